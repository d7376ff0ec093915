package de.jalriren.dragonride.core.utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public final class MathUtils {

    private MathUtils() {
    }

    /**
     * Blocks from the location down to the first solid block, the location's own block counted;
     * moves the location down. Example: Y 80 over ground whose top block is at Y 65 gives 15.
     */
    public static int getDistanceToGround(Location location) {
        int distance = 0;
        while (location.getY() > 0 && !location.getBlock().getType().isSolid()) {
            location.add(0, -1, 0);
            distance++;
        }
        return distance;
    }

    /** The entities of the type within the radius of the location, all but the excluded player. */
    public static <T extends Entity> List<T> getNearbyEntities(Class<T> type, Location location, double radius, Player excluded) {
        List<T> nearby = new ArrayList<>();
        for (Entity entity : location.getWorld().getEntities()) {
            if (type.isInstance(entity) && entity != excluded && entity.getLocation().distance(location) <= radius) {
                nearby.add(type.cast(entity));
            }
        }
        return nearby;
    }

    public static void display(Particle particle, Location location, float offsetX, float offsetY, float offsetZ, float speed, int amount) {
        location.getWorld().spawnParticle(particle, location, amount, offsetX, offsetY, offsetZ, speed);
    }
}

package de.jalriren.dragonride.core.movement;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * The flight of one rider: the dragon heads for the block ahead of where the rider looks.
 */
public class Flight {

    private final Player player;

    public Flight(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * One block from the rider along the rider's look, in block coordinates. Example: a rider at
     * (0.5, 80, 0.5) looking along -x gives (-1, 80, 0).
     */
    public Location getNextLoc() {
        Location next = player.getLocation().add(player.getEyeLocation().getDirection());
        return new Location(next.getWorld(), next.getBlockX(), next.getBlockY(), next.getBlockZ());
    }
}

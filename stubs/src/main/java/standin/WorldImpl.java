/*
 * Stand-in for the Minecraft server's world (not part of the plug-in): flat, solid below GROUND and
 * air from there up, holding the entities that the server ticks.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class WorldImpl implements World {
    /** The height that a player stands on: the top of the highest solid blocks. */
    static final int GROUND = 64;

    final ServerImpl server;
    private final List<EntityImpl> entities = new ArrayList<>();

    public WorldImpl(ServerImpl server) {
        this.server = server;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        Material type = y < GROUND ? Material.DIRT : Material.AIR;
        return () -> type;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (EntityImpl entity : entities) {
            if (entity instanceof Player) {
                players.add((Player) entity);
            }
        }
        return players;
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    /** Spawns a Fireball, or a DragonFireball when that is the class asked for. */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        FireballImpl fireball = clazz == DragonFireball.class ? new FireballImpl.Dragon(this, location) : new FireballImpl(this, "FIREBALL", location);
        add(fireball);
        return clazz.cast(fireball);
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        server.out().println("particle " + particle + " x" + count + " at " + location);
    }

    void add(EntityImpl entity) {
        entities.add(entity);
        server.out().println("spawned " + entity + " at " + entity.getLocation());
    }

    void remove(EntityImpl entity) {
        if (entities.remove(entity)) {
            server.out().println("removed " + entity);
        }
    }

    /** Ticks every entity, then moves each one's passenger along with it. */
    void tick() {
        for (EntityImpl entity : new ArrayList<>(entities)) {
            entity.tick();
            entity.carryPassenger();
        }
    }

    void list() {
        for (EntityImpl entity : entities) {
            server.out().println(entity.describe());
        }
    }
}

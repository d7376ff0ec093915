/* Stand-in for the Minecraft server's entities (not part of the plug-in): position, velocity and a passenger. */
package standin;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

/**
 * Adds the velocity to the position unchanged on every tick, with no gravity or drag as in
 * Minecraft, and moves a passenger onto its vehicle only when carryPassenger is called.
 */
public class EntityImpl implements Entity {
    final WorldImpl world;
    final Set<String> permissions = new HashSet<>();
    private final String type;
    private final String name;
    private final UUID uniqueId;
    double x;
    double y;
    double z;
    float yaw;
    float pitch;
    private Vector velocity = new Vector(0, 0, 0);
    private EntityImpl passenger;
    private EntityImpl vehicle;
    boolean dead;

    EntityImpl(WorldImpl world, String type, String name, UUID uniqueId, Location location) {
        this.world = world;
        this.type = type;
        this.name = name;
        this.uniqueId = uniqueId;
        moveTo(location);
    }

    final void moveTo(Location location) {
        x = location.getX();
        y = location.getY();
        z = location.getZ();
    }

    /** Moves by the velocity. */
    void tick() {
        x += velocity.getX();
        y += velocity.getY();
        z += velocity.getZ();
    }

    void carryPassenger() {
        if (passenger != null) {
            passenger.moveTo(getLocation());
        }
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public void remove() {
        eject();
        if (vehicle != null) {
            vehicle.eject();
        }
        dead = true;
        world.remove(this);
    }

    @Override
    public boolean setPassenger(Entity entity) {
        eject();
        passenger = (EntityImpl) entity;
        passenger.vehicle = this;
        carryPassenger();
        world.server.out().println(passenger.getName() + " mounts " + this);
        return true;
    }

    @Override
    public boolean eject() {
        if (passenger == null) {
            return false;
        }
        world.server.out().println(passenger.getName() + " gets off " + this);
        passenger.vehicle = null;
        passenger = null;
        return true;
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public void sendMessage(String message) {
        world.server.out().println("to " + getName() + ": " + message);
    }

    /**
     * Only nodes added to the permissions set count here; Bukkit also grants permissions by
     * default and through operator status.
     */
    @Override
    public boolean hasPermission(String node) {
        return permissions.contains(node);
    }

    String describe() {
        return this + " at " + getLocation() + String.format(" yaw %.1f", getLocation().getYaw())
                + " passengers [" + (passenger == null ? "" : passenger.getName()) + "]";
    }

    @Override
    public String toString() {
        return getName() == null || getName().isEmpty() ? type : type + " " + getName();
    }
}

/* Stand-in for the Minecraft server's living entities (not part of the plug-in): health, eyes and damage. */
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageEvent;

public class LivingImpl extends EntityImpl implements LivingEntity {
    private double health;

    LivingImpl(WorldImpl world, String type, String name, UUID uniqueId, Location location, double health) {
        super(world, type, name, uniqueId, location);
        this.health = health;
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    @Override
    public double getHealth() {
        return health;
    }

    /** Fires an EntityDamageEvent, then takes the damage unless the event was cancelled. */
    @Override
    public void damage(double amount) {
        EntityDamageEvent event = new EntityDamageEvent(this);
        world.server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            world.server.out().println("damage to " + getName() + " cancelled");
            return;
        }
        health = Math.max(0, health - amount);
        dead = health == 0;
        world.server.out().println(this + " takes " + amount + " damage, health " + health);
    }

    @Override
    String describe() {
        return super.describe() + " health " + health;
    }
}

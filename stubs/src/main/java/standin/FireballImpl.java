/* Stand-in for the Minecraft server's fireballs (not part of the plug-in): they fly along their direction. */
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.Fireball;
import org.bukkit.util.Vector;

public class FireballImpl extends EntityImpl implements Fireball {
    FireballImpl(WorldImpl world, String type, Location location) {
        super(world, type, "", UUID.randomUUID(), location);
    }

    /** Sets off along the direction, one block a tick for a unit vector. */
    @Override
    public void setDirection(Vector direction) {
        setVelocity(direction);
    }

    static class Dragon extends FireballImpl implements DragonFireball {
        Dragon(WorldImpl world, Location location) {
            super(world, "DRAGON_FIREBALL", location);
        }
    }
}

/*
 * Stand-in for the Minecraft server's ender dragon, shared by each version's net.minecraft.server
 * EntityEnderDragon (not part of the plug-in). Position and rotation live in its fields; its
 * Bukkit entity reads them, and the world ticks it through tick(), which each version routes to
 * the tick method of its own name. N is the type of the custom name: text up to 1.12, a chat
 * component from 1.13.
 */
package standin;

import java.util.UUID;

import org.bukkit.Location;

public class NmsDragon<N> {
    public double locX;
    public double locY;
    public double locZ;
    public float yaw;
    public float pitch;
    private N customName;
    private final LivingImpl bukkitEntity;

    /** unnamed: the custom name of a dragon that has none. */
    protected NmsDragon(NmsWorld world, N unnamed) {
        customName = unnamed;
        bukkitEntity = new LivingImpl(world.world, "ENDER_DRAGON", "", UUID.randomUUID(), new Location(world.world, 0, 0, 0), 200) {
            @Override
            public Location getLocation() {
                return new Location(world, locX, locY, locZ, NmsDragon.this.yaw, NmsDragon.this.pitch);
            }

            @Override
            public String getName() {
                return customName instanceof ChatComponent ? ((ChatComponent) customName).getText() : (String) customName;
            }

            @Override
            void tick() {
                NmsDragon.this.tick();
            }
        };
    }

    /** The dragon's own flight, which the stand-in leaves out. */
    public void tick() {
    }

    public void setPosition(double x, double y, double z) {
        locX = x;
        locY = y;
        locZ = z;
    }

    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        setPosition(x, y, z);
        setYawPitch(yaw, pitch);
    }

    public void setYawPitch(float yaw, float pitch) {
        this.yaw = yaw % 360;
        this.pitch = pitch % 360;
    }

    public N getCustomName() {
        return customName;
    }

    public void setCustomName(N name) {
        customName = name;
    }

    public double locX() {
        return locX;
    }

    public double locY() {
        return locY;
    }

    public double locZ() {
        return locZ;
    }

    public LivingImpl getBukkitEntity() {
        return bukkitEntity;
    }
}

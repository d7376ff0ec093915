/*
 * Spawns an ender dragon entity that carries a player toward the target held by a Flight and turns
 * to face it as the rider looks around. startFlight must run first: it stores the flight and
 * rider, records the rider's eye yaw, and calls setMoveFlight to split the configured speed into
 * per-axis steps. After that each call of e() runs flight(), which moves each axis one step toward
 * the target, re-aims the body once the rider's yaw has moved far enough, and recomputes the
 * steps. getEnderDragonHead reads interpolated history through a1 to place the head relative to
 * the body.
 */
package de.jalriren.dragonride.nms.v1_7_R3;

import de.jalriren.dragonride.DragonRide;
import de.jalriren.dragonride.core.movement.Flight;
import de.jalriren.dragonride.core.server.IRyeDragon;

import net.minecraft.server.v1_7_R3.EntityEnderDragon;
import net.minecraft.server.v1_7_R3.MathHelper;
import net.minecraft.server.v1_7_R3.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R3.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class RyeDragon extends EntityEnderDragon implements IRyeDragon
{

    /**
     * Read once per instance from the plugin config; a missing or non-numeric option makes
     * Float.parseFloat throw, so construction fails. It is the combined length of one step.
     */
    private final float dragonSpeed = Float.parseFloat(DragonRide.getInstance().getConfig().getString("Options.DragonSpeed"));
    /**
     * Degrees the rider's eye yaw must move past before flight() re-aims the dragon.
     */
    private final float rotateSensitivity = Float.parseFloat(DragonRide.getInstance().getConfig().getString("Options.RotateSensitivity"));
    private Player rider;
    private float riderYaw;
    /**
     * Target used by the previous setMoveFlight, kept to spot a new target at the same height.
     */
    private Location previousLocation;

    private Flight flight;
    /**
     * Unsigned step sizes; flight() chooses the sign from which side of the target the dragon is
     * on.
     */
    private double xPerTick;
    private double yPerTick;
    private double zPerTick;

    public RyeDragon(Location loc)
    {
        // The location's world must be a CraftWorld, because the cast is what reaches the server
        // world.
        this(loc, ((CraftWorld) loc.getWorld()).getHandle());
    }

    public RyeDragon(Location loc, World notchWorld)
    {
        super(notchWorld);
        this.setPosition(loc.getX(), loc.getY(), loc.getZ());
        // The body faces opposite to the location's yaw. Example: a yaw of 270 gives 450, which
        // the first loop brings to 90; the strict comparisons leave exactly 360 as it is.
        this.yaw = loc.getYaw() + 180;
        this.pitch = 0;

        while (this.yaw > 360)
            this.yaw -= 360;

        while (this.yaw < 0)
            this.yaw += 360;
        // Added to the world only after position and rotation are set.
        notchWorld.addEntity(this);
    }

    /**
     * Sets no position and does not add the entity to the world.
     */
    public RyeDragon(World notchWorld)
    {
        super(notchWorld);
    }

    /**
     * Replaces the inherited e() with a call to flight() and no super call.
     */
    @Override
    public void e()
    {
        this.flight();
    }

    private void setX(double x)
    {
        this.setPosition(x, this.locY, this.locZ);
    }

    private void setY(double y)
    {
        this.setPosition(this.locX, y, this.locZ);
    }

    private void setZ(double z)
    {
        this.setPosition(this.locX, this.locY, z);
    }

    @Override
    public void flight()
    {
        // An axis moves only while its int-truncated coordinate differs from the target's.
        // Example: 10.7 against a target of 10 counts as arrived, so that axis stops.
        if ((int) this.locX != flight.getNextLoc().getX())
        {
            if (this.locX < flight.getNextLoc().getX())
                this.setX(this.locX + this.xPerTick);
            else
                this.setX(this.locX - this.xPerTick);

        }

        if ((int) this.locY != flight.getNextLoc().getY())
        {
            if (this.locY < flight.getNextLoc().getY())
                this.setY(this.locY + this.yPerTick);
            else
                this.setY(this.locY - this.yPerTick);

        }

        if ((int) this.locZ != flight.getNextLoc().getZ())
        {
            if (this.locZ < flight.getNextLoc().getZ())
                this.setZ(this.locZ + this.zPerTick);
            else
                this.setZ(this.locZ - this.zPerTick);
        }

        // Heading is recomputed only when the rider's eye yaw differs by more than
        // rotateSensitivity from the one stored at the last recompute.
        if (this.riderYaw != this.rider.getEyeLocation().getYaw())
            if (this.riderYaw > this.rider.getEyeLocation().getYaw() + this.rotateSensitivity || this.riderYaw < this.rider.getEyeLocation().getYaw() - this.rotateSensitivity)
        {
            double distX = flight.getNextLoc().getX() - this.getEntity().getLocation().getX();
            double distY = flight.getNextLoc().getY() - this.getEntity().getLocation().getY();
            double distZ = flight.getNextLoc().getZ() - this.getEntity().getLocation().getZ();
            float yaw = 0;
            float pitch = (float) -Math.atan(distY / Math.sqrt(distX * distX + distZ * distZ));
            // Yaw is pi/2 for positive distX and 1.5 pi for negative, minus atan(distZ/distX);
            // with distX 0 it is pi for negative distZ, otherwise 0. Example: distX 1, distZ 0
            // gives pi/2, set below as -90 - 180 = -270 degrees.
            if (distX != 0)
            {
                if (distX < 0)
                    yaw = (float) (Math.PI * 1.5);
                else
                    yaw = (float) (Math.PI / 2);
                yaw -= (float) Math.atan(distZ / distX);
            } else if (distZ < 0)
            {
                yaw = (float) Math.PI;
            }
            // Both angles go from radians to degrees here, and the yaw takes the -180 shift.
            this.setPositionRotation(this.locX, this.locY, this.locZ, -yaw * 180 / (float) Math.PI - 180, pitch * 180 / (float) Math.PI);
            // Stored only after a re-aim, so small turns add up until together they pass
            // rotateSensitivity.
            this.riderYaw = this.rider.getEyeLocation().getYaw();
        }
        // Steps are rebuilt every call from the current position, so they follow a changed target.
        this.setMoveFlight();
    }

    @Override
    public void setMoveFlight()
    {
        double distX = flight.getNextLoc().getX() - this.getEntity().getLocation().getX();
        double distY = flight.getNextLoc().getY() - this.getEntity().getLocation().getY();

        // When the new target has the same Y as the last one and the dragon has reached it,
        // vertical distance is ignored and the whole speed goes into horizontal travel.
        if (this.previousLocation != null)
            if (this.previousLocation.getY() == flight.getNextLoc().getY() && (int) this.locY == flight.getNextLoc().getY())
                distY = 0;

        double distZ = flight.getNextLoc().getZ() - this.getEntity().getLocation().getZ();

        //Calculate ticks needed to reach the next location
        double tick = Math.sqrt((distX * distX) + (distY * distY) + (distZ * distZ)) / dragonSpeed;

        //Move to X per tick
        this.xPerTick = Math.abs(distX) / tick;
        // Each step is its axis's share of the distance. Example: distX 3, distY 0, distZ 4 with
        // speed 1 give tick 5 and steps 0.6, 0 and 0.8.
        this.yPerTick = Math.abs(distY) / tick;
        this.zPerTick = Math.abs(distZ) / tick;

        this.previousLocation = flight.getNextLoc();
    }

    @Override
    public void startFlight(Flight flight)
    {
        this.flight = flight;
        this.rider = this.flight.getPlayer();
        // Taken as the baseline that later yaw changes are measured against.
        this.riderYaw = this.rider.getEyeLocation().getYaw();
        this.setMoveFlight();
    }

    @Override
    public Entity getEntity()
    {
        // Returns the Bukkit wrapper, or null when getBukkitEntity() gives null.
        if (this.getBukkitEntity() != null)
        {
            return this.getBukkitEntity();
        } else
        {
            return null;
        }

    }

    @Override
    public Location getEnderDragonHead()
    {
        // The second a1 component at offset 5 minus that at offset 10, times 10, turned to radians
        // by 0.017453292 (pi/180).
        float neckAngle = (float) (this.a1(5, 1.0F)[1] - this.a1(10, 1.0F)[1]) * 10.0F * 0.017453292F;
        float neckCos = MathHelper.cos(neckAngle);
        float neckSin = MathHelper.sin(neckAngle);
        float yawSin = MathHelper.sin(this.yaw * 0.017453292F - 0.008F);
        float yawCos = MathHelper.cos(this.yaw * 0.017453292F - 0.008F);
        float headYOffset = this.getHeadHeightOffset();
        float headDistance = 6.5F;
        // The head sits 6.5 units from the body along the yaw, shortened horizontally by
        // cos(neckAngle) and raised by 6.5 times sin(neckAngle) plus the height offset.
        float offsetZ = -yawCos * headDistance * neckCos;
        float offsetY = headYOffset + neckSin * headDistance;
        float offsetX = yawSin * headDistance * neckCos;
        return new Location(this.getEntity().getWorld(), this.locX + offsetX, this.locY + offsetY, this.locZ + offsetZ);
    }

    /**
     * Second a1 component at offset 5 minus that at offset 0.
     */
    private float getHeadHeightOffset()
    {
        double[] earlier = this.a1(5, 1.0F);
        double[] current = this.a1(0, 1.0F);
        return (float) (earlier[1] - current[1]);
    }

    // Interpolated entry of the dragon's movement history ring buffer
    public double[] a1(int offset, float partialTicks)
    {
        // Weight is inverted: partialTicks 1.0 gives weight 0, returning the index entry unblended.
        partialTicks = 1.0F - partialTicks;
        // Subtraction binds before &, and & 63 keeps the index in 0..63 even when negative.
        // Example: bo 3, offset 5 gives -2 & 63 = 62, with previousIndex 61.
        int index = this.bo - offset & 63;
        int previousIndex = this.bo - offset - 1 & 63;
        double[] result = new double[3];
        double base = this.bn[index][0];
        double delta = MathHelper.g(this.bn[previousIndex][0] - base);
        result[0] = base + delta * partialTicks;
        base = this.bn[index][1];
        delta = this.bn[previousIndex][1] - base;
        result[1] = base + delta * partialTicks;
        result[2] = this.d(partialTicks, this.bn[index][2], this.bn[previousIndex][2]);
        return result;
    }

    /**
     * Linear interpolation: pct 0 gives start, 1 gives end; d(0.25, 2, 6) is 3.
     */
    public double d(double pct, double start, double end)
    {
        return start + pct * (end - start);
    }

    public Player getRider()
    {
        return rider;
    }

    public void setRider(Player rider)
    {
        this.rider = rider;
    }

    public Flight getFlight()
    {
        return flight;
    }

    /**
     * Does not call setMoveFlight, so the old steps stay until flight() rebuilds them.
     */
    public void setFlight(Flight flight)
    {
        this.flight = flight;
    }

    public double getxPerTick()
    {
        return xPerTick;
    }

    public void setxPerTick(double xPerTick)
    {
        this.xPerTick = xPerTick;
    }

    public double getyPerTick()
    {
        return yPerTick;
    }

    public void setyPerTick(double yPerTick)
    {
        this.yPerTick = yPerTick;
    }

    public double getzPerTick()
    {
        return zPerTick;
    }

    public void setzPerTick(double zPerTick)
    {
        this.zPerTick = zPerTick;
    }

    @Override
    public String getCustomDragonName()
    {
        return this.getCustomName();
    }

    @Override
    public void setCustomDragonName(String name)
    {
        this.setCustomName(name);
    }
}

/*
 * Moves a rideable ender dragon toward the successive targets of a Flight, one fixed step per
 * flight() call. startFlight stores the flight and its player, takes the rider's yaw as a baseline
 * and plans the first step. Each flight() call nudges each axis toward flight.getNextLoc(),
 * re-aims the dragon when the rider's yaw leaves the sensitivity band, and replans through
 * setMoveFlight. Speed and sensitivity come from the plugin configuration at construction.
 * getEnderDragonHead places a head point using values from a1.
 */
package de.jalriren.dragonride.nms.v1_8_R3;

import de.jalriren.dragonride.DragonRide;
import de.jalriren.dragonride.core.movement.Flight;
import de.jalriren.dragonride.core.server.IRyeDragon;

import net.minecraft.server.v1_8_R3.EntityEnderDragon;
import net.minecraft.server.v1_8_R3.MathHelper;
import net.minecraft.server.v1_8_R3.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class RyeDragon extends EntityEnderDragon implements IRyeDragon {

    /**
     * Parsed from the configuration string for each new instance, so an unparsable value makes
     * construction throw; it is the planned length of each combined step.
     */
    private final float dragonSpeed = Float.parseFloat(DragonRide.getInstance().getConfig().getString("Options.DragonSpeed"));
    /**
     * Degrees of rider yaw change tolerated before flight() turns the dragon toward its target.
     */
    private final float rotateSensitivity = Float.parseFloat(DragonRide.getInstance().getConfig().getString("Options.RotateSensitivity"));

    private Player rider;
    private float riderYaw;
    /**
     * Only its height is used, to compare consecutive targets in setMoveFlight.
     */
    private Location previousLocation;
    private Flight flight;

    /**
     * Magnitudes only; flight() adds or subtracts them depending on which side of the target the
     * dragon is.
     */
    private double xPerTick;
    private double yPerTick;
    private double zPerTick;

    public RyeDragon(Location loc) {
        this(loc, ((CraftWorld) loc.getWorld()).getHandle());
    }

    /**
     * Yaw is loc's yaw turned by 180 and brought into 0 to 360: loc yaw 270 gives 450, then 90;
     * the entity is then added to the world.
     */
    public RyeDragon(Location loc, World notchWorld) {
        super(notchWorld);
        setPosition(loc.getX(), loc.getY(), loc.getZ());
        yaw = loc.getYaw() + 180F;
        pitch = 0F;
        while (yaw > 360F) {
            yaw -= 360F;
        }
        while (yaw < 0F) {
            yaw += 360F;
        }
        notchWorld.addEntity(this);
    }

    /**
     * Passes the world to the superclass without setting a position or adding the entity.
     */
    public RyeDragon(World notchWorld) {
        super(notchWorld);
    }

    /**
     * Every call advances the dragon by one flight() step.
     */
    public void m() {
        flight();
    }

    private void setX(double x) {
        this.setPosition(x, locY, locZ);
    }

    private void setY(double y) {
        this.setPosition(locX, y, locZ);
    }

    private void setZ(double z) {
        this.setPosition(locX, locY, z);
    }

    @Override
    public void flight() {
        // An axis is left alone once its coordinate, truncated toward zero, equals the target's:
        // at x = 12.7 with target 12 no X step is taken.
        if ((int) locX != flight.getNextLoc().getX()) {
            if (locX < flight.getNextLoc().getX()) {
                setX(locX + xPerTick);
            } else {
                setX(locX - xPerTick);
            }
        }

        if ((int) locY != flight.getNextLoc().getY()) {
            if (locY < flight.getNextLoc().getY()) {
                setY(locY + yPerTick);
            } else {
                setY(locY - yPerTick);
            }
        }

        if ((int) locZ != flight.getNextLoc().getZ()) {
            if (locZ < flight.getNextLoc().getZ()) {
                setZ(locZ + zPerTick);
            } else {
                setZ(locZ - zPerTick);
            }
        }

        // Re-aims only outside the band riderYaw ± rotateSensitivity: with riderYaw 90 and
        // sensitivity 10, rider yaw 95 is ignored and 105 re-aims.
        if (riderYaw != rider.getEyeLocation().getYaw() && (riderYaw > (rider.getEyeLocation().getYaw() + rotateSensitivity) || riderYaw < (rider.getEyeLocation().getYaw() - rotateSensitivity))) {

            double distX = flight.getNextLoc().getX() - getEntity().getLocation().getX();
            double distY = flight.getNextLoc().getY() - getEntity().getLocation().getY();
            double distZ = flight.getNextLoc().getZ() - getEntity().getLocation().getZ();
            float yaw = 0;
            // Pitch is minus the elevation angle: distY 10 over horizontal distance 10 gives -π/4,
            // which becomes -45 degrees below.
            float pitch = (float) -Math.atan(distY / Math.sqrt(distX * distX + distZ * distZ));
            // Quadrant choice in radians: distX 10, distZ 0 yields 0.5π and setYawPitch receives
            // -270; when distX is 0 the yaw is π for negative distZ, else 0.
            if (distX != 0) {
                if (distX < 0) {
                    yaw = (float) (1.5 * Math.PI);
                } else {
                    yaw = (float) (0.5 * Math.PI);
                }

                yaw -= (float) Math.atan(distZ / distX);
            } else if (distZ < 0) {
                yaw = (float) Math.PI;
            }
            setYawPitch(-yaw * 180 / (float) Math.PI - 180, pitch * 180 / (float) Math.PI);
            // The new baseline requires another turn past the sensitivity before the next re-aim.
            riderYaw = rider.getEyeLocation().getYaw();
        }

        // Replanning every call keeps the combined step at dragonSpeed however far the target is.
        setMoveFlight();
    }

    /**
     * tick counts the steps needed for the remaining distance and each axis takes its share:
     * distance (30, 0, 40) at speed 2 gives tick 25, xPerTick 1.2, zPerTick 1.6, combined length
     * 2.
     */
    @Override
    public void setMoveFlight() {
        double distX = flight.getNextLoc().getX() - getEntity().getLocation().getX();
        double distY = flight.getNextLoc().getY() - getEntity().getLocation().getY();

        // Consecutive targets at equal height that the dragon has reached zero the vertical step,
        // so the dragon keeps its current height.
        if (previousLocation != null) {
            if (previousLocation.getY() == flight.getNextLoc().getY() && (int) locY == flight.getNextLoc().getY()) {
                distY = 0;
            }
        }

        double distZ = flight.getNextLoc().getZ() - getEntity().getLocation().getZ();

        double tick = Math.sqrt((distX * distX) + (distY * distY) + (distZ * distZ)) / dragonSpeed;
        xPerTick = Math.abs(distX) / tick;
        yPerTick = Math.abs(distY) / tick;
        zPerTick = Math.abs(distZ) / tick;
        // Recorded after the height check so the next call compares against this target.
        previousLocation = flight.getNextLoc();
    }

    /**
     * Has to precede flight(), which dereferences flight and rider; also records the yaw baseline
     * and plans the first step.
     */
    @Override
    public void startFlight(Flight flight) {
        this.flight = flight;
        this.rider = flight.getPlayer();
        riderYaw = rider.getEyeLocation().getYaw();
        setMoveFlight();
    }

    @Override
    public Entity getEntity() {
        if (getBukkitEntity() != null) {
            return getBukkitEntity();
        } else {
            return null;
        }
    }

    /**
     * The head lies 6.5 units from the body along the yaw, tilted by neckAngle: cosine scales the
     * horizontal offset, sine plus getHeadHeightOffset gives the height.
     */
    @Override
    public Location getEnderDragonHead() {
        // Difference of the second components of a1 entries 5 and 10, times 10, converted from
        // degrees to radians by 0.017453292F.
        float neckAngle = (float) (a1(5, 1.0F)[1] - a1(10, 1.0F)[1]) * 10.0F * 0.017453292F;

        float neckCos = MathHelper.cos(neckAngle);
        float neckSin = MathHelper.sin(neckAngle);
        float yawSin = MathHelper.sin(this.yaw * 0.017453292F - 0.008F);
        float yawCos = MathHelper.cos(this.yaw * 0.017453292F - 0.008F);

        float headHeight = getHeadHeightOffset();
        return new Location(getEntity().getWorld(), this.locX + yawSin * 6.5F * neckCos, this.locY + (headHeight + neckSin * 6.5F), this.locZ + -yawCos * 6.5F * neckCos);
    }

    /**
     * Second component of a1 entry 5 minus that of entry 0.
     */
    private float getHeadHeightOffset() {
        double[] neckPosition = a1(5, 1.0F);
        double[] bodyPosition = a1(0, 1.0F);
        return (float) (neckPosition[1] - bodyPosition[1]);
    }

    // Interpolates an entry of the dragon's movement history ring buffer
    public double[] a1(int offset, float partialTicks) {
        // After inversion, passing 1.0F returns the entry at index exactly and 0.0F the preceding
        // entry.
        partialTicks = 1.0F - partialTicks;
        // & binds looser than subtraction, so the index wraps into 0..63: bl 2 with offset 5 gives
        // -3 & 63 = 61.
        int index = bl - offset & 63;
        int previousIndex = bl - offset - 1 & 63;
        double[] result = new double[3];
        double start = bk[index][0];
        double delta = MathHelper.g(bk[previousIndex][0] - start);
        result[0] = start + delta * partialTicks;
        start = bk[index][1];
        delta = bk[previousIndex][1] - start;
        result[1] = start + delta * partialTicks;
        result[2] = d(partialTicks, bk[index][2], bk[previousIndex][2]);
        return result;
    }

    /**
     * Linear interpolation from from to to: factor 0.25 between 4 and 8 gives 5.
     */
    public double d(double factor, double from, double to) {
        return from + factor * (to - from);
    }

    public Player getRider() {
        return rider;
    }

    public void setRider(Player rider) {
        this.rider = rider;
    }

    public Flight getFlight() {
        return flight;
    }

    /**
     * The new flight's steps are only planned at the end of the next flight() call.
     */
    public void setFlight(Flight flight) {
        this.flight = flight;
    }

    public double getxPerTick() {
        return xPerTick;
    }

    public void setxPerTick(double xPerTick) {
        this.xPerTick = xPerTick;
    }

    public double getyPerTick() {
        return yPerTick;
    }

    public void setyPerTick(double yPerTick) {
        this.yPerTick = yPerTick;
    }

    public double getzPerTick() {
        return zPerTick;
    }

    public void setzPerTick(double zPerTick) {
        this.zPerTick = zPerTick;
    }

    @Override
    public String getCustomDragonName() {
        return this.getCustomName();
    }

    @Override
    public void setCustomDragonName(String name) {
        this.setCustomName(name);
    }
}

/*
 * An ender dragon entity that steers itself toward a Flight's next location and turns to face it
 * as its rider looks around. The Location constructor reads speed and turn sensitivity from the
 * plugin config, then places, orients and spawns the entity. startFlight stores the flight and
 * rider and computes per-axis steps through setMoveFlight. B_ then hands each call to flight(),
 * which steps each axis, re-aims when the rider turns far enough and recomputes the steps.
 */
package de.jalriren.dragonride.nms.v1_12_R1;

import de.jalriren.dragonride.DragonRide;
import de.jalriren.dragonride.core.movement.Flight;
import de.jalriren.dragonride.core.server.IRyeDragon;

import net.minecraft.server.v1_12_R1.EntityEnderDragon;
import net.minecraft.server.v1_12_R1.MathHelper;
import net.minecraft.server.v1_12_R1.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class RyeDragon extends EntityEnderDragon implements IRyeDragon {
    /**
     * Straight-line distance moved per flight() call; setMoveFlight divides the remaining distance
     * by it.
     */
    private final float dragonSpeed;
    /**
     * How many degrees the rider's yaw must move away from riderYaw before the dragon re-aims.
     */
    private final float rotateSensitivity;

    private Player rider;
    private float riderYaw;
    private Location previousLocation;
    private Flight flight;

    /**
     * Per-axis step magnitudes taken with Math.abs in setMoveFlight; flight() picks the direction
     * by comparing with the target.
     */
    private double xPerTick;
    private double yPerTick;
    private double zPerTick;

    public RyeDragon(Location loc) {
        this(loc, ((CraftWorld) loc.getWorld()).getHandle());
    }

    public RyeDragon(Location loc, World notchWorld) {
        super(notchWorld);
        // Float.parseFloat throws if the config entry is missing or not a number, so the dragon
        // cannot be built without both options.
        this.dragonSpeed = Float.parseFloat(DragonRide.getInstance().getConfig().getString("Options.DragonSpeed"));
        this.rotateSensitivity = Float.parseFloat(DragonRide.getInstance().getConfig().getString("Options.RotateSensitivity"));

        this.setPosition(loc.getX(), loc.getY(), loc.getZ());
        this.yaw = loc.getYaw() + 180; // rotate by 180 degrees
        // The loops below wrap yaw into 0..360, e.g. a location yaw of 270 becomes 450 and then
        // 90.
        this.pitch = 0.0F;
	    while (this.yaw > 360F) this.yaw -= 360;
	    while (this.yaw < 0F) this.yaw += 360F;

        notchWorld.addEntity(this);
    }

    public RyeDragon(World notchWorld) {
        super(notchWorld);
        this.dragonSpeed = Float.parseFloat(DragonRide.getInstance().getConfig().getString("Options.DragonSpeed"));
        this.rotateSensitivity = Float.parseFloat(DragonRide.getInstance().getConfig().getString("Options.RotateSensitivity"));
    }
    
    /**
     * super is not called, so only flight() runs here; flight and rider must already be set by
     * startFlight.
     */
    @Override
    public void B_()
    {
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
        // The cast truncates toward zero, so an axis stops once its whole part matches the target;
        // e.g. locX 10.7 against target 10 stops, while 9.9 against 10 still gets another step.
        if ((int) locX != flight.getNextLoc().getX()) {
            if (locX < flight.getNextLoc().getX())
                setX(locX + xPerTick);
            else
                setX(locX - xPerTick);
        }

        if ((int) locY != flight.getNextLoc().getY()) {
            if (locY < flight.getNextLoc().getY())
                setY(locY + yPerTick);
            else
                setY(locY - yPerTick);
        }

        if ((int) locZ != flight.getNextLoc().getZ()) {
            if (locZ < flight.getNextLoc().getZ())
                setZ(locZ + zPerTick);
            else
                setZ(locZ - zPerTick);
        }
        
        // Re-aims only when the rider's yaw is more than rotateSensitivity away from riderYaw;
        // e.g. sensitivity 5 and riderYaw 90 react to 96 but not to 94.
        if (riderYaw != rider.getEyeLocation().getYaw() &&
                (riderYaw > rider.getEyeLocation().getYaw() + rotateSensitivity ||
                        riderYaw < rider.getEyeLocation().getYaw() - rotateSensitivity)) {
            double distX = flight.getNextLoc().getX() - this.getEntity().getLocation().getX();
            double distY = flight.getNextLoc().getY() - this.getEntity().getLocation().getY();
            double distZ = flight.getNextLoc().getZ() - this.getEntity().getLocation().getZ();
            float yaw = 0;
            float pitch = (float) -Math.atan(distY / Math.sqrt(distX * distX + distZ * distZ));

            // Yaw in radians from +Z: e.g. distX 10 and distZ 10 give PI/2 - PI/4 = PI/4, which
            // setYawPitch receives as -45 - 180 = -225 degrees.
            if (distX != 0) {
                if (distX < 0)
                    yaw = (float) (3 * Math.PI / 2);
                else
                    yaw = (float) (Math.PI / 2);

                yaw = yaw - (float) Math.atan(distZ / distX);
            }
            else if (distZ < 0)
                yaw = (float) Math.PI;

            this.setYawPitch(-yaw * 180 / (float) Math.PI - 180, pitch * 180 / (float) Math.PI);
            riderYaw = rider.getEyeLocation().getYaw();
        }

        this.setMoveFlight();
    }

    @Override
    public void setMoveFlight() {
        double distX = flight.getNextLoc().getX() - this.getEntity().getLocation().getX();

        double distY = flight.getNextLoc().getY() - this.getEntity().getLocation().getY();
        // This runs every tick and stores the target below. Vertical speed is zero only when the
        // target's Y is unchanged since the last call and the dragon has reached it.
        if (previousLocation != null && previousLocation.getY() == flight.getNextLoc().getY() && (int) locY == flight.getNextLoc().getY())
            distY = 0;

        double distZ = flight.getNextLoc().getZ() - this.getEntity().getLocation().getZ();
        // tick is the number of calls needed at dragonSpeed, and each axis gets its share; e.g.
        // distances 6, 0, 8 at speed 2 give 10 / 2 = 5 calls and steps 1.2, 0 and 1.6.
        double tick = (Math.sqrt(distX * distX + distY * distY + distZ * distZ)) / dragonSpeed;

        xPerTick = Math.abs(distX) / tick;
        yPerTick = Math.abs(distY) / tick;
        zPerTick = Math.abs(distZ) / tick;

        previousLocation = flight.getNextLoc();
    }

    @Override
    public void startFlight(Flight flight) {
        this.flight = flight;
        this.rider = flight.getPlayer();

        // Seeding riderYaw with the current yaw keeps the first flight() from re-aiming unless the
        // rider turns.
        riderYaw = rider.getEyeLocation().getYaw();

        this.setMoveFlight();
    }

    @Override
    public Entity getEntity() {
        if (this.getBukkitEntity() != null)
            return this.getBukkitEntity();
        else
            return null;
    }

    @Override
    public Location getEnderDragonHead(){
        // The neck angle is the Y difference between entries 5 and 10 of a(), times 10, converted
        // to radians by 0.017453292.
        float heightDifference = (float)(this.a(5, 1.0F)[1] - this.a(10, 1.0F)[1]);
        float neckCos = MathHelper.cos(heightDifference * 10.0F * 0.017453292F);
        float neckSin = MathHelper.sin(heightDifference * 10.0F * 0.017453292F);
        float yawSin = MathHelper.sin(this.yaw * 0.017453292F - 0.008F);
        float yawCos = MathHelper.cos(this.yaw * 0.017453292F - 0.008F);
        float headYOffset = headOffset(); // vertical offset of the head
        return new Location(this.getEntity().getWorld(), this.locX + (yawSin * 6.5F * neckCos), this.locY + (headYOffset + neckSin * 6.5F), this.locZ + (-yawCos * 6.5F * neckCos));
    }

    private float headOffset() {
        double[] headSegment = this.a(5, 1.0F);
        double[] bodySegment = this.a(0, 1.0F);
        return (float)(headSegment[1] - bodySegment[1]);
    }

    /**
     * Builds each component from row (c - offset) of b and the row before it, weighted by 1 -
     * partialTicks.
     */
    public double[] a(int offset, float partialTicks)
    {
        // Callers pass 1, which makes this weight 0, so every component equals the entry at index.
        partialTicks = 1.0F - partialTicks;
        // Subtraction binds before &, so (c - offset) wraps into 0..63. For example, c 2 and
        // offset 5 give 61.
        int index = this.c - offset & 63;
        // The previous row wraps as well, e.g. c 0 and offset 0 give -1 & 63 = 63.
        int previousIndex = this.c - offset - 1 & 63;
        double[] result = new double[3];
        double base = b[index][0];

        double delta = MathHelper.g(b[previousIndex][0] - base);
        result[0] = base + delta * partialTicks;

        base = b[index][1];
        delta = b[previousIndex][1] - base;
        result[1] = base + delta * partialTicks;

        result[2] = this.d(partialTicks, b[index][2], b[previousIndex][2]);

        return result;
    }

    public double d(double factor, double from, double to)
    {
        // Linear step by factor from one value toward the other, e.g. d(0.25, 4, 8) = 5.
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

    public void setFlight(Flight flight) {
        this.flight = flight;
    }

    public double getxPerTick() {
        return xPerTick;
    }

    /**
     * Lasts only until the next setMoveFlight, which flight() runs at its end.
     */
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
    public String getCustomDragonName()
    {
        return this.getCustomName();
    }

    @Override
    public void setCustomDragonName(String name)
    {
        setCustomName(name);
    }
}

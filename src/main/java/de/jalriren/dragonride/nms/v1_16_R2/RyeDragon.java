/*
 * Flies a rideable ender dragon toward the current target of a Flight, in place of the entity's
 * own per-tick behaviour. startFlight stores the flight and its player, records the player's yaw
 * and calls setMoveFlight to split the configured speed into per-axis steps. Each tick then runs
 * flight(), which moves one step on every axis not yet at the target, turns the body when the
 * rider has looked far enough away, and recomputes the steps. getEnderDragonHead derives a point
 * in front of the body from the entity's movement history, and the name methods convert between
 * strings and chat components.
 */
package de.jalriren.dragonride.nms.v1_16_R2;

import de.jalriren.dragonride.DragonRide;
import de.jalriren.dragonride.core.movement.Flight;
import de.jalriren.dragonride.core.server.IRyeDragon;

import net.minecraft.server.v1_16_R2.EntityEnderDragon;
import net.minecraft.server.v1_16_R2.EntityTypes;
import net.minecraft.server.v1_16_R2.IChatBaseComponent;
import net.minecraft.server.v1_16_R2.MathHelper;
import net.minecraft.server.v1_16_R2.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R2.util.CraftChatMessage;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class RyeDragon extends EntityEnderDragon implements IRyeDragon {

    /**
     * Read and parsed once per instance from the plugin config; a missing or non-numeric value
     * makes Float.parseFloat throw, so construction fails. dragonSpeed is the total distance
     * covered per tick in setMoveFlight.
     */
    private final float dragonSpeed = Float.parseFloat(DragonRide.getInstance().getConfig().getString("Options.DragonSpeed"));
    private final float rotateSensitivity = Float.parseFloat(DragonRide.getInstance().getConfig().getString("Options.RotateSensitivity"));

    private Player rider;
    /**
     * Rider's eye yaw at the last heading update; set in startFlight and again only when flight()
     * turns the dragon.
     */
    private float riderYaw;
    /**
     * Next-location value from the previous setMoveFlight call, null until that method first runs.
     */
    private Location previousLocation;
    private Flight flight;

    /**
     * Step sizes per tick, never negative because they come from Math.abs; flight() picks the sign
     * by comparing with the target.
     */
    private double xPerTick;
    private double yPerTick;
    private double zPerTick;

    public RyeDragon(Location loc) {
        this(loc,((CraftWorld) loc.getWorld()).getHandle());
    }

    /**
     * The dragon faces opposite the given yaw and flies level, with the yaw wrapped into range:
     * loc yaw 270 gives 450, then 90; yaw -90 gives 90.
     */
    public RyeDragon(Location loc,World notchWorld) {
        super(EntityTypes.ENDER_DRAGON, notchWorld);

        this.setPosition(loc.getX(), loc.getY(), loc.getZ());
        this.yaw = loc.getYaw() + 180;
        this.pitch = 0;
        while(this.yaw > 360) {
            this.yaw -= 360;
        }

        while(this.yaw < 0) {
            this.yaw += 360;
        }
        // Added only after position and heading are set, so it enters the world already at loc.
        notchWorld.addEntity(this);
    }

    /**
     * Leaves position, heading and flight unset and does not add the entity to the world.
     */
    public RyeDragon(World notchWorld) {
        super(EntityTypes.ENDER_DRAGON, notchWorld);
    }
    /**
     * Replaces the inherited tick without calling super, so only flight() runs; startFlight must
     * have run first, since flight() reads flight and rider without null checks.
     */
    public void tick() {
        flight();
    }

    private void setX(final double x) { this.setPosition(x, locY(), locZ()); }

    private void setY(final double y) { this.setPosition(locX(), y, locZ()); }

    private void setZ(final double z) { this.setPosition(locX(), locY(), z); }

    /**
     * Moves one step, possibly turns toward the target, then recomputes the steps from the new
     * position so they follow a target that changes between ticks.
     */
    @Override
    public void flight(){
        // An axis counts as reached when its truncated coordinate equals the target's, e.g. x 9.7
        // against target 9. The direction comes from the exact coordinate.
        if ((int) locX() != flight.getNextLoc().getX()) {
            if (locX() < flight.getNextLoc().getX()) {
                setX(locX() + this.xPerTick);
            } else {
                setX(locX() - this.xPerTick);
            }
        }

        if ((int) locY() != flight.getNextLoc().getY()) {
            if (locY() < flight.getNextLoc().getY()) {
                setY(locY() + this.yPerTick);
            } else {
                setY(locY() - this.yPerTick);
            }
        }

        if ((int) locZ() != flight.getNextLoc().getZ()) {
            if (locZ() < flight.getNextLoc().getZ()) {
                setZ(locZ() + this.zPerTick);
            } else {
                setZ(locZ() - this.zPerTick);
            }
        }

        // The heading is recomputed only when the rider's yaw differs by more than
        // rotateSensitivity from the last recorded value. riderYaw then stores the new value.
        if (this.riderYaw != this.rider.getEyeLocation().getYaw() &&
                (this.riderYaw > this.rider.getEyeLocation().getYaw() + this.rotateSensitivity ||
                        this.riderYaw < this.rider.getEyeLocation().getYaw() - this.rotateSensitivity)) {
            // Distances are measured after this tick's moves, from the Bukkit view of the entity.
            double distX = this.flight.getNextLoc().getX() - this.getEntity().getLocation().getX();
            double distY = this.flight.getNextLoc().getY() - this.getEntity().getLocation().getY();
            double distZ = this.flight.getNextLoc().getZ() - this.getEntity().getLocation().getZ();

            float yaw = 0;
            // Pitch in radians is minus the arctangent of rise over horizontal distance, so
            // climbing is negative: distY 10 over horizontal 10 gives -pi/4, later -45 degrees.
            float pitch = (float) -Math.atan(distY / Math.sqrt(distX * distX + distZ * distZ));
            // The base quarter turn depends on the sign of distX, then atan(distZ/distX) is
            // subtracted: distX 10, distZ 10 gives pi/2 - pi/4 = pi/4. With distX 0 the yaw is pi
            // for negative distZ, otherwise 0.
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

            // Converted to degrees, the yaw shifted by -180. For a target due +X, yaw pi/2 gives
            // -90 - 180 = -270.
            setYawPitch(-yaw * 180 / (float) Math.PI - 180, pitch * 180 / (float) Math.PI);
            // Stored only here, so small head movements pile up until their total passes the
            // sensitivity.
            this.riderYaw = this.rider.getEyeLocation().getYaw();
        }

        this.setMoveFlight();
    }

    /**
     * Splits dragonSpeed over the axes in proportion to the distance on each, so one step has
     * length dragonSpeed: distX 3, distY 0, distZ 4 at speed 1 gives tick 5, xPerTick 0.6 and
     * zPerTick 0.8.
     */
    @Override
    public void setMoveFlight() {
        double distX = flight.getNextLoc().getX() - this.getEntity().getLocation().getX();
        double distY = flight.getNextLoc().getY() - this.getEntity().getLocation().getY();

        // While the target's Y matches the one stored on the previous call and the dragon has
        // reached it, vertical distance is ignored and the dragon flies level.
        if (this.previousLocation != null &&
                (this.previousLocation.getY() == this.flight.getNextLoc().getY()) && (int) locY() == this.flight.getNextLoc().getY()) {

            distY = 0;
        }

        double distZ = flight.getNextLoc().getZ() - this.getEntity().getLocation().getZ();
        double tick = (Math.sqrt(distX * distX + distY * distY + distZ * distZ) / this.dragonSpeed);

        this.xPerTick = Math.abs(distX) / tick;
        this.yPerTick = Math.abs(distY) / tick;
        this.zPerTick = Math.abs(distZ) / tick;

        // Stores the reference returned by getNextLoc for the Y comparison on the next call.
        this.previousLocation = this.flight.getNextLoc();
    }

    /**
     * Sets rider from the flight's player and fills the steps so the first tick can move.
     */
    @Override
    public void startFlight(Flight flight) {
        this.flight = flight;
        this.rider = this.flight.getPlayer();
        this.riderYaw = this.rider.getEyeLocation().getYaw();

        this.setMoveFlight();
    }

    @Override
    public Entity getEntity() {
        if (this.getBukkitEntity() != null) return this.getBukkitEntity();
        return null;
    }

    /**
     * Places the point 6.5 blocks from the body along the yaw, shortened horizontally by the
     * cosine of the neck angle and raised by its sine plus getHeadOffsetY.
     */
    @Override
    public Location getEnderDragonHead(){
        // Neck angle is the difference between the second components of a() at offsets 5 and 10,
        // times 10, turned into radians.
        float neckAngle = (float)(a(5, 1.0F)[1] - a(10, 1.0F)[1]) * 10.0F * ((float)Math.PI / 180F);
        float neckCos = MathHelper.cos(neckAngle);
        float neckSin = MathHelper.sin(neckAngle);

        float yawSin = MathHelper.sin(this.yaw * ((float)Math.PI / 180F) - 0.008F);
        float yawCos = MathHelper.cos(this.yaw * ((float)Math.PI / 180F) - 0.008F);
        float headOffsetY = getHeadOffsetY();
        return new Location(this.getEntity().getWorld(),locX() + (yawSin * 6.5F * neckCos), locY() + (headOffsetY + neckSin * 6.5F),locZ() + (-yawCos * 6.5F * neckCos));
    }

    /**
     * Difference between the second components of a() at offsets 5 and 0.
     */
    private float getHeadOffsetY() {
        double[] headHistory = a(5, 1.0F);
        double[] currentHistory = a(0, 1.0F);
        return (float)(headHistory[1] - currentHistory[1]);
    }

    // Interpolates between two entries of the dragon's movement history buffer
    public double[] a(int offset, float partialTicks) {
        // Every caller here passes 1.0F, which makes the weight 0, so the first two result
        // components equal the entry at index.
        partialTicks = 1.0F - partialTicks;
        // Subtraction binds before &, and & 63 wraps the result into 0..63: d 2 with offset 5
        // gives -3 & 63 = 61.
        int index = this.d - offset & 63;
        int previousIndex = this.d - offset - 1 & 63;
        double[] result = new double[3];
        double base = this.c[index][0];
        double delta = MathHelper.g(this.c[previousIndex][0] - base);
        result[0] = base + delta * partialTicks;
        base = this.c[index][1];
        delta = this.c[previousIndex][1] - base;
        result[1] = base + delta * partialTicks;
        result[2] = MathHelper.d(partialTicks, this.c[index][2], this.c[previousIndex][2]);
        return result;
    }

    public Player getRider() {
        return rider;
    }

    /**
     * Changes the rider without updating riderYaw, so the next yaw comparison uses the old rider's
     * last value.
     */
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

    /**
     * Only the first component of the array from CraftChatMessage.fromString becomes the name.
     */
    @Override
    public void setCustomDragonName(String name) {
        IChatBaseComponent nameInNewType = CraftChatMessage.fromString(name)[0];
        setCustomName(nameInNewType);
    }
    @Override
    public void setCustomName(IChatBaseComponent name){
        super.setCustomName(name);

    }
    /**
     * Reads the component through getCustomName and converts it back to a plain string.
     */
    @Override
    public String getCustomDragonName(){
        IChatBaseComponent nameInNewType = getCustomName();
        return CraftChatMessage.fromComponent(nameInNewType);
    }
    @Override
    public IChatBaseComponent getCustomName() {
        return super.getCustomName();

    }
}

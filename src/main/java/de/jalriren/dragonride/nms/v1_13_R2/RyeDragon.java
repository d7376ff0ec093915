/*
 * Flies an ender dragon and its rider toward the target location supplied by a Flight, one step
 * each time tick runs. startFlight must run first: it stores the Flight and its player and sizes
 * the per-axis steps through setMoveFlight. Each flight() call moves every axis toward
 * flight.getNextLoc() and turns the dragon to face that target once the rider's yaw has moved past
 * the configured sensitivity. It then recomputes the steps for the next call. getEnderDragonHead
 * derives a head position from samples returned by a.
 */
package de.jalriren.dragonride.nms.v1_13_R2;

import de.jalriren.dragonride.DragonRide;
import de.jalriren.dragonride.core.movement.Flight;
import de.jalriren.dragonride.core.server.IRyeDragon;

import net.minecraft.server.v1_13_R2.EntityEnderDragon;
import net.minecraft.server.v1_13_R2.IChatBaseComponent;
import net.minecraft.server.v1_13_R2.MathHelper;
import net.minecraft.server.v1_13_R2.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_13_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_13_R2.util.CraftChatMessage;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class RyeDragon extends EntityEnderDragon implements IRyeDragon{
    /**
     * Length of each step in blocks, read from the plugin config when the dragon is built, so a
     * missing or non-numeric value makes construction throw.
     */
    private final float dragonSpeed = Float.parseFloat(DragonRide.getInstance().getConfig().getString("Options.DragonSpeed")); //bukkit config
    /**
     * Rider yaw change, in degrees, that must be strictly exceeded before flight() re-aims the
     * dragon.
     */
    private final float rotateSensitivity = Float.parseFloat(DragonRide.getInstance().getConfig().getString("Options.RotateSensitivity"));//bukkit config
    
    private Player rider;
    /**
     * Rider yaw at the last re-aim, or at startFlight, compared with the eye yaw on each flight()
     * call.
     */
    private float riderYaw;
    private Location previousLocation;
    private Flight flight;
    private double xPerTick, yPerTick, zPerTick;

    public RyeDragon(Location loc) {
        this(loc, ((CraftWorld) loc.getWorld()).getHandle());
    }

    public RyeDragon(Location loc, World notchWorld) {
        super(notchWorld);
        setPosition(loc.getX(), loc.getY(), loc.getZ());
        // The facing is the location's yaw turned 180 degrees, then wrapped. A yaw of 270 gives
        // 450, and one pass of the first loop leaves 90.
        this.yaw = loc.getYaw() + 180;
        this.pitch = 0f;
        while (yaw > 360) {
            yaw -= 360;
        }
        while (yaw < 0) {
            yaw += 360;
        }
        // Spawns the dragon in the world; the World-only constructor below does not.
        notchWorld.addEntity(this);
    }

    public RyeDragon (World notchWorld) {
	super(notchWorld);
    }
    
    /**
     * Each call moves one step, and flight() reads flight and rider, so startFlight or both
     * setters must have run first.
     */
    public void tick() {
    	flight();
    }
    
    private void setX(double x) {
        setPosition(x, this.locY, this.locZ);
    }

    private void setY(double y) {
        setPosition(this.locX, y, this.locZ);
    }

    private void setZ(double z) {
        setPosition(this.locX, this.locY, z);
    }

    @Override
    public void flight() {
        // (int) truncates toward zero, so locX 10.7 against a target X of 10 counts as arrived and
        // X stops moving. Otherwise X moves by its step toward the target.
        if ((int)locX != flight.getNextLoc().getX()) {
            if (locX < flight.getNextLoc().getX()) {
                setX(locX + xPerTick);
            } else {
                setX(locX - xPerTick);
            }
        }

        if ((int)locY != flight.getNextLoc().getY()) {
            if (locY < flight.getNextLoc().getY()) {
                setY(locY + yPerTick);
            } else {
                setY(locY - yPerTick);
            }
        }

        if ((int)locZ != flight.getNextLoc().getZ()) {
            if (locZ < flight.getNextLoc().getZ()) {
                setZ(locZ + zPerTick);
            } else {
                setZ(locZ - zPerTick);
            }
        }

        // Check Rotation
        if (riderYaw != rider.getEyeLocation().getYaw() &&
                (riderYaw > rider.getEyeLocation().getYaw() + rotateSensitivity || riderYaw < rider.getEyeLocation().getYaw() - rotateSensitivity)) {
            double distX = flight.getNextLoc().getX() - getEntity().getLocation().getX();
            double distY = flight.getNextLoc().getY() - getEntity().getLocation().getY();
            double distZ = flight.getNextLoc().getZ() - getEntity().getLocation().getZ();
            float yaw = 0;
            // Pitch in radians, negative when climbing: a rise of 10 over a horizontal 10 gives
            // -atan(1), which is -45 degrees after conversion.
            float pitch = (float) -Math.atan(distY / Math.sqrt(distX * distX + distZ * distZ));
            // The yaw is measured from +Z turning toward +X: 0 along +Z, π/2 along +X, π along -Z,
            // 3π/2 along -X. The two bases put atan's (-π/2, π/2) result on the right half.
            if (distX != 0) {
                if (distX < 0) {
                    yaw = (float) ((3 * Math.PI) / 2);
                } else {
                    yaw = (float) (Math.PI / 2);
                }
                yaw = yaw - (float) Math.atan(distZ / distX);
            } else if (distZ < 0) {
                yaw = (float) Math.PI;
            }

            // Radians are negated, turned into degrees and shifted by 180, so a target along +X
            // gives -90 - 180 = -270.
            setYawPitch(-yaw*180f/(float)Math.PI - 180, pitch*180f/(float)Math.PI);
            // The snapshot is only taken here, so small head turns add up until they pass the
            // threshold.
            riderYaw = rider.getEyeLocation().getYaw();
        }

        setMoveFlight();
    }
    
    @Override
    public void setMoveFlight() {
        double distX = flight.getNextLoc().getX()-getEntity().getLocation().getX();
        double distY = flight.getNextLoc().getY()-getEntity().getLocation().getY();
        // Vertical distance is dropped when the target Y matches the one seen by the previous
        // call and the dragon has reached it, and the full speed goes to horizontal travel.
        if (previousLocation != null && previousLocation.getY() == flight.getNextLoc().getY() && (int) locY == flight.getNextLoc().getY()) {
            distY = 0;
        }
        double distZ = flight.getNextLoc().getZ()-getEntity().getLocation().getZ();
        // This is the number of steps to the target, and dividing each axis distance by it scales
        // the step vector to dragonSpeed. A distance of (3, 0, 4) at speed 1 gives 5 steps, with X
        // and Z steps of 0.6 and 0.8.
        double tick = Math.sqrt(distX*distX + distY*distY + distZ*distZ) / dragonSpeed;
        
        xPerTick = Math.abs(distX) / tick;
        yPerTick = Math.abs(distY) / tick;
        zPerTick = Math.abs(distZ) / tick;

        previousLocation = flight.getNextLoc();
    }

    @Override
    public void startFlight(Flight flight) {
        this.flight = flight;
        this.rider = flight.getPlayer();
        this.riderYaw = rider.getEyeLocation().getYaw();
        setMoveFlight();
    }

    @Override
    public Entity getEntity() {
        if (this.getBukkitEntity() != null) {
            return this.getBukkitEntity();
        }
        return null;
    }
    
    @Override
    public Location getEnderDragonHead() {
        // The neck tilt is the height difference between samples 5 and 10, times 10, converted to
        // radians (0.017453292 is π/180).
        float neckAngle = (float)(a(5, 1.0F)[1] - a(10, 1.0F)[1]) * 10.0F * 0.017453292F;
        float neckCos = MathHelper.cos(neckAngle);
        float neckSin = MathHelper.sin(neckAngle);
        float yawSin = MathHelper.sin(this.yaw * 0.017453292F - 0.008F);
        float yawCos = MathHelper.cos(this.yaw * 0.017453292F - 0.008F);
        float headYOffset = headHeightOffset();
        
        // The head sits 6.5 blocks out along the facing, tilted by neckAngle. At yaw 0 with level
        // samples the offset is about (-0.05, headYOffset, -6.5).
        return new Location(getEntity().getWorld(),locX+(yawSin * 6.5F * neckCos), locY+(headYOffset + neckSin * 6.5F), locZ+(-yawCos * 6.5F * neckCos));
    }
    
    // Height difference between two samples of the movement history
    private float headHeightOffset() {
    	double[] headSegment = a(5, 1);
        double[] bodySegment = a(0, 1);
        return (float)(headSegment[1] - bodySegment[1]);
    }
    
    // Interpolated sample of the dragon's movement history
    public double[] a(int offset, float partialTick) {
        // Flipped so that 1 gives weight 0. Callers here pass 1 and get the index entry as is.
        partialTick = 1.0F - partialTick;
        // & 63 wraps the index into 0..63, also for negative differences: 2 - 5 = -3 gives 61.
        // previousIndex is the entry one step before index.
        int index = c - offset & 63;
        int previousIndex = c - offset - 1 & 63;
        double[] result = new double[3];
        double base = b[index][0];
        double delta = MathHelper.g(b[previousIndex][0] - base);

        // Each component is the index entry plus the weighted difference to the previous entry. A
        // weight of 0.5 on entries 10 and 14 would give 12 in result[1].
        result[0] = base + delta * partialTick;
        base = b[index][1];
        delta = b[previousIndex][1] - base;
        result[1] = base + delta * partialTick;
        result[2] = d(partialTick, b[index][2], b[previousIndex][2]);
        return result;
    }
    
    /**
     * Linear interpolation from {@code from} to {@code to} by factor. For example, d(0.25, 4, 8)
     * gives 5.
     */
    public double d(double factor, double from, double to)
    {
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
     * A value set here lasts only until the next setMoveFlight, which each flight() call runs.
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
	public void setCustomDragonName(String name) {
	        // Only the first component from the conversion becomes the name.
	        IChatBaseComponent nameInNewType = CraftChatMessage.fromString(name)[0];
	        setCustomName(nameInNewType);
	}
	
	@Override
    public String getCustomDragonName() {
	        IChatBaseComponent nameInNewType = getCustomName();
	        return CraftChatMessage.fromComponent(nameInNewType);
	}

	@Override
	public void setCustomName(IChatBaseComponent name) {
		super.setCustomName(name);		
	}
	
    @Override
    public IChatBaseComponent getCustomName() {
        return super.getCustomName();
    }
}

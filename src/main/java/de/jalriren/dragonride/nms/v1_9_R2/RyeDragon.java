package de.jalriren.dragonride.nms.v1_9_R2;

import de.jalriren.dragonride.DragonRide;
import de.jalriren.dragonride.core.movement.Flight;
import de.jalriren.dragonride.core.server.IRyeDragon;

import net.minecraft.server.v1_9_R2.EntityEnderDragon;
import net.minecraft.server.v1_9_R2.MathHelper;
import net.minecraft.server.v1_9_R2.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_9_R2.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Ticks needed to reach the next point at dragonSpeed blocks per tick; each axis gets its share of
 * that speed. Example: distX 6, distY 0, distZ 8 and speed 2 give a distance of 10, 5 ticks, and
 * steps of 1.2 and 1.6.
 */
public class RyeDragon extends EntityEnderDragon implements IRyeDragon {

	/**
	 * Read for each new dragon. A missing or non-numeric value makes parseFloat throw, so the
	 * dragon is never created.
	 */
	private final float dragonSpeed = Float.parseFloat(DragonRide.getInstance().getConfig().getString("Options.DragonSpeed"));
	private final float rotateSensitivity = Float.parseFloat(DragonRide.getInstance().getConfig().getString("Options.RotateSensitivity"));
	
	private Player rider;
	private float riderYaw;
	private Location previousLocation;
	
	private Flight flight;
	
	private double xPerTick, yPerTick, zPerTick;
	
	public RyeDragon(Location loc) {
		this(loc, ((CraftWorld) loc.getWorld()).getHandle());
	}
	
	public RyeDragon(Location loc, World notchWorld) {
		super(notchWorld);
		this.setPosition(loc.getX(), loc.getY(), loc.getZ());
		// Adds a half turn and wraps the yaw into 0..360. A location yaw of 270 becomes 450, then
		// 90.
		yaw = loc.getYaw() + 180;
		pitch = 0;
		while (yaw > 360)
			yaw -= 360;
		while (yaw < 0)
			yaw += 360;
		notchWorld.addEntity(this);
	}
	
	public RyeDragon(World notchWorld) {
		super(notchWorld);
	}
	
	/*
	 * Replaces the default dragon update with the ride movement
	 */
	public void m() {		
		flight();
	}
	
	private void setX(double x) {
		setPosition(x, locY, locZ);
	}
	
	private void setY(double y) {
		setPosition(locX, y, locZ);
	}
	
	private void setZ(double z) {
		setPosition(locX, locY, z);
	}
	
	@Override
	public void flight() {
		
		// Compares the truncated coordinate with the target, so an axis stops once its integer
		// part matches. For example, locX 4.7 against a target of 4.0 counts as arrived.
		if ((int) locX != flight.getNextLoc().getX()) {			
			if (locX < flight.getNextLoc().getX()) 
				setX(locX + xPerTick);
			else setX(locX - xPerTick);
		}
			
		if ((int) locY != flight.getNextLoc().getY()) {			
			if (locY < flight.getNextLoc().getY()) 
				setY(locY + yPerTick);
			else setY(locY - yPerTick);
		}

		if ((int) locZ != flight.getNextLoc().getZ()) {			
			if (locZ < flight.getNextLoc().getZ()) 
				setZ(locZ + zPerTick);
			else setZ(locZ - zPerTick);
		}
		
		// Facing is only recomputed when the rider's eye yaw has changed by more than
		// rotateSensitivity since the last turn.
		if (riderYaw != rider.getEyeLocation().getYaw()) {
			if (riderYaw > (rider.getEyeLocation().getYaw() + rotateSensitivity) || riderYaw < (rider.getEyeLocation().getYaw() - rotateSensitivity)) {
				
	            // Face the dragon towards the next flight point
	            double distX = flight.getNextLoc().getX() - this.getEntity().getLocation().getX();
	            double distY = flight.getNextLoc().getY() - this.getEntity().getLocation().getY();
	            double distZ = flight.getNextLoc().getZ() - this.getEntity().getLocation().getZ();

	            float yaw = 0;
	            // Pitch in radians from the height difference over the horizontal distance. It is
	            // negated because Minecraft pitch is positive when looking down.
	            float pitch = (float) -Math.atan(distY / (Math.sqrt(distX * distX + distZ * distZ)));
	          
	            // The half-turn comes from the sign of distX and is corrected by the angle of
	            // distZ over distX. When distX is zero, yaw stays 0 unless distZ is negative.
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
	            
	            this.setYawPitch(-yaw * 180 / (float) Math.PI - 180, pitch * 180 / (float) Math.PI);
	            riderYaw = rider.getEyeLocation().getYaw();
			}
		}
        
		setMoveFlight();
	}

	@Override
	public void setMoveFlight() {
		double distX = flight.getNextLoc().getX() - this.getEntity().getLocation().getX();
		double distY = flight.getNextLoc().getY() - this.getEntity().getLocation().getY();
		// If the next point has the same Y as the last one and the dragon has reached it, height
		// is ignored, so the whole speed goes into horizontal movement.
		if (previousLocation != null && previousLocation.getY() == flight.getNextLoc().getY() && (int) locY == flight.getNextLoc().getY())
			distY = 0.0;
		double distZ = flight.getNextLoc().getZ() - this.getEntity().getLocation().getZ();
		double tick = Math.sqrt(distX * distX + distY * distY + distZ * distZ) / dragonSpeed;
		xPerTick = Math.abs(distX) / tick;
		yPerTick = Math.abs(distY) / tick;
		zPerTick = Math.abs(distZ) / tick;

		// Kept only for the same-height check on the next call.
		previousLocation = flight.getNextLoc();
	}
	
	@Override
	public void startFlight(Flight flight) {
		// flight() reads flight and rider, so this must run before the first tick.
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
	public org.bukkit.Location getEnderDragonHead() {

		// 0.017453292 converts degrees to radians.
		float neckAngle = (float) (this.a(5, 1.0F)[1] - this.a(10, 1.0F)[1]) * 10.0F * 0.017453292F;
        float neckCos = MathHelper.cos(neckAngle);
        float neckSin = MathHelper.sin(neckAngle);
        float yawSin = MathHelper.sin(this.yaw * 0.017453292F - 0.008F);
        float yawCos = MathHelper.cos(this.yaw * 0.017453292F - 0.008F);
        float headHeight = this.headYOffset();
        
        // Places the point 6.5 units out along the body yaw, shortened horizontally by
        // cos neckAngle and raised by sin neckAngle.
        yawSin *= 6.5F;
        yawCos *= 6.5F;
        headHeight += neckSin * 6.5F;

        return new org.bukkit.Location(getEntity().getWorld(), this.locX + yawSin * neckCos, this.locY + headHeight, this.locZ + -yawCos * neckCos);
	}
	
	private float headYOffset() {
		double[] headSegment = this.a(5, 1.0F);
        double[] bodySegment = this.a(0, 1.0F);
        return (float) (headSegment[1] - bodySegment[1]);
	}
	
	/**
	 * Blends the entries at index and previousIndex with weight 1 - partialTicks. With partialTicks
	 * 1.0, as every caller here passes, the result is the index entry unchanged.
	 */
	public double[] a(int offset, float partialTicks) {
        partialTicks = 1.0F - partialTicks;
        // The mask wraps the index into 0..63, so stepping back past zero lands near the top: c 2
        // and offset 5 give 61. previousIndex is one entry earlier than index.
        int index = this.c - offset & 63;
        int previousIndex = this.c - offset - 1 & 63;
        double[] result = new double[3];
        double base = this.b[index][0];
        double delta = MathHelper.g(this.b[previousIndex][0] - base);

        result[0] = base + delta * partialTicks;
        base = this.b[index][1];
        delta = this.b[previousIndex][1] - base;
        result[1] = base + delta * partialTicks;
        result[2] = this.d(partialTicks, this.b[index][2], this.b[previousIndex][2]);
        return result;
    }
	
	/**
	 * Linear interpolation from {@code from} towards {@code to} by the fraction factor.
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

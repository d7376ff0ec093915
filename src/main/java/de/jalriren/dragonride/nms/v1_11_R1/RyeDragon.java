/*
 * Rideable ender dragon built on the v1_11_R1 server classes. After startFlight binds a Flight and
 * its player, each A_() call runs flight(). Every axis steps toward getNextLoc() by an amount
 * setMoveFlight derived from dragonSpeed, and the body turns to face that target once the rider's
 * yaw has moved more than rotateSensitivity. getEnderDragonHead combines the yaw with segment rows
 * interpolated by a().
 */
package de.jalriren.dragonride.nms.v1_11_R1;

import de.jalriren.dragonride.DragonRide;
import de.jalriren.dragonride.core.movement.Flight;
import de.jalriren.dragonride.core.server.IRyeDragon;

import net.minecraft.server.v1_11_R1.EntityEnderDragon;
import net.minecraft.server.v1_11_R1.MathHelper;
import net.minecraft.server.v1_11_R1.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_11_R1.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class RyeDragon extends EntityEnderDragon implements IRyeDragon {

	// Speed of dragon (How fast moves per tick)
	private final float dragonSpeed = Float.parseFloat(DragonRide.getInstance().getConfig().getString("Options.DragonSpeed"));
	/**
	 * Parsed from the config string; turning is recomputed only after the rider's yaw moves
	 * further than this from riderYaw.
	 */
	private final float rotateSensitivity = Float.parseFloat(DragonRide.getInstance().getConfig().getString("Options.RotateSensitivity"));

	private Player rider;
	private float riderYaw;

	/**
	 * Target read by the last setMoveFlight call; null until startFlight triggers the first one.
	 */
	private Location previousLocation;

	private Flight flight;

	// this value is set by "setMoveFlight()"
	private double xPerTick, yPerTick, zPerTick;

	public RyeDragon(final Location loc) {
		this(loc, ((CraftWorld) loc.getWorld()).getHandle());
	}

	@SuppressWarnings("resource")
	public RyeDragon(final Location loc, final World notchWorld) {
		super(notchWorld);
		super.setPosition(loc.getX(), loc.getY(), loc.getZ());
		// Turned 180 degrees from the spawn yaw, then kept within 0 to 360: a location yaw of -170
		// gives 10.
		this.yaw = loc.getYaw() + 180;
		this.pitch = 0;

		while (this.yaw > 360) this.yaw -= 360;
		while (this.yaw < 0) this.yaw += 360;

		// Only this constructor spawns the dragon; the World-only one sets no position and adds
		// nothing.
		notchWorld.addEntity(this);
	}

	public RyeDragon(final World notchWorld) {
		super(notchWorld);
	}

	@Override
	public void A_() {
		// No super call, so flight() takes over what A_() does in the parent.
		flight();
	}

	private void setX(final double x) {
		super.setPosition(x, this.locY, this.locZ);
	}

	private void setY(final double y) {
		super.setPosition(this.locX, y, this.locZ);
	}

	private void setZ(final double z) {
		super.setPosition(this.locX, this.locY, z);
	}

	@Override
	public void flight() {
		// MOVEMENT FORWARD
	    if (((int)this.locX) != this.flight.getNextLoc().getX()) {
            // Each axis advances by its own step until its truncated coordinate matches the
            // target's; truncation goes toward zero, so -3.7 compares as -3.
            if (this.locX < this.flight.getNextLoc().getX()) {
                setX(this.locX + this.xPerTick);
            } else {
                setX(this.locX - this.xPerTick);
            }
        }
        
        if (((int)this.locY) != this.flight.getNextLoc().getY()) {
            if (this.locY < this.flight.getNextLoc().getY()) {
                setY(this.locY + this.yPerTick);
            } else {
                setY(this.locY - this.yPerTick);
            }
        }
        
        if (((int)this.locZ) != this.flight.getNextLoc().getZ()) {
            if (this.locZ < this.flight.getNextLoc().getZ()) {
                setZ(this.locZ + this.zPerTick);
            } else {
                setZ(this.locZ - this.zPerTick);
            }
        }

		// MOVEMENT ROTATION
		if (this.riderYaw != this.rider.getEyeLocation().getYaw()) {
			if (this.riderYaw > (this.rider.getEyeLocation().getYaw() + this.rotateSensitivity) || this.riderYaw < (this.rider.getEyeLocation().getYaw() - this.rotateSensitivity)) {
				final double distX = this.flight.getNextLoc().getX() - this.getEntity().getLocation().getX();
				final double distY = this.flight.getNextLoc().getY() - this.getEntity().getLocation().getY();
				final double distZ = this.flight.getNextLoc().getZ() - this.getEntity().getLocation().getZ();

				float yaw = 0;
				// Radians. A target at the same height gives pitch 0.
				float pitch = (float) -Math.atan(distY / Math.sqrt(distX * distX + distZ * distZ));

				if (distX != 0) {
					if (distX < 0) {
						yaw = 3.0F * (float) Math.PI / 2.0F;
					} else {
						yaw = (float) Math.PI / 2.0F;
					}
					// Example: distX -2, distZ 2 gives 3π/2 - atan(-1) = 7π/4 (315 degrees), sent
					// as -315 - 180 = -495.
					yaw -= (float) Math.atan(distZ / distX);
				} else if (distZ < 0) {
					yaw = (float) Math.PI;
				}
				// pitch comes out negative when the target is above the dragon.
				setYawPitch(-yaw * 180f / (float) Math.PI - 180f, pitch * 180f / (float) Math.PI);
				this.riderYaw = this.rider.getEyeLocation().getYaw();
			}
		}
		setMoveFlight();
	}

	/**
	 * set the movement to move towards the next point.
	 */
	@Override
	public void setMoveFlight() {
		final double distX = this.flight.getNextLoc().getX() - this.getEntity().getLocation().getX();
		double distY = this.flight.getNextLoc().getY() - this.getEntity().getLocation().getY();
		// A new target at the same height as the previous one, once the dragon has reached that
		// height, drops vertical distance, so the whole speed is spent horizontally.
		if (this.previousLocation != null && this.previousLocation.getY() == this.flight.getNextLoc().getY() && ((int) this.locY) == this.flight.getNextLoc().getY()) distY = 0.0;
		final double distZ = this.flight.getNextLoc().getZ() - this.getEntity().getLocation().getZ();
		// tick is the number of calls needed for the whole distance, so each axis step scales the
		// vector to length dragonSpeed: distX 6, distY 8, distZ 0 at speed 2 give tick 5 and steps
		// 1.2, 1.6, 0.
		final double tick = Math.sqrt(distX * distX + distY * distY + distZ * distZ) / this.dragonSpeed;

		this.xPerTick = Math.abs(distX) / tick;
		this.yPerTick = Math.abs(distY) / tick;
		this.zPerTick = Math.abs(distZ) / tick;

		this.previousLocation = this.flight.getNextLoc();
	}

	/**
	 * Set the Flight and rider of dragon
	 *
	 * @param flight route to follow
	 */
	@Override
	public void startFlight(final Flight flight) {
		this.flight = flight;
		this.rider = flight.getPlayer();
		// Because riderYaw starts at the rider's present yaw, no turn happens until the rider
		// looks more than rotateSensitivity away.
		this.riderYaw = this.rider.getEyeLocation().getYaw();
		setMoveFlight();
	}

	@Override
	public Entity getEntity() {
		if (this.getBukkitEntity() != null) return this.getBukkitEntity();
		return null;
	}

	@Override
	public Location getEnderDragonHead() {
		// Y difference of segments 5 and 10, times 10, converted from degrees to radians.
		final float neckAngle = (float) (this.a(5, 1f)[1] - this.a(10, 1f)[1]) * 10.0F * 0.017453292F;
		final float neckCos = MathHelper.cos(neckAngle);
		final float neckSin = MathHelper.sin(neckAngle);
		final float yawSin = MathHelper.sin(this.yaw * 0.017453292F - 0.008f);
		final float yawCos = MathHelper.cos(this.yaw * 0.017453292F - 0.008f);
		final float headYOffset = this.getHeadYOffset();
		// Head point 6.5 blocks along the yaw, with horizontal reach scaled by the neck cosine and
		// height taken from the neck sine plus getHeadYOffset.
		return new Location(this.getEntity().getWorld(), this.locX + (yawSin * 6.5F * neckCos), locY + (headYOffset + neckSin * 6.5F), locZ + (-yawCos * 6.5F * neckCos));
	}

	private float getHeadYOffset() {
		final double[] headSegment = this.a(5, 1f);
		final double[] bodySegment = this.a(0, 1f);
		return (float) (headSegment[1] - bodySegment[1]);
	}

	public double[] a(final int segment, final float partialTicks) {
		// factor 0 (partialTicks 1) returns the row at index unchanged; larger factors blend in
		// the row before it.
		final float factor = 1.0f - partialTicks;
		// & 63 wraps into 0..63, negatives included: c 0 and segment 10 give 54 and 53.
		final int index = this.c - segment & 63;
		final int previousIndex = this.c - segment - 1 & 63;
		final double[] result = new double[3];
		double base = this.b[index][0];
		// Only the first element passes through MathHelper.g before blending; the other two are
		// blended directly.
		final double delta = MathHelper.g(this.b[previousIndex][0] - base);
		result[0] = base + delta * factor;
		base = this.b[index][1];
		result[1] = base + (this.b[previousIndex][1] - base) * factor;
		result[2] = d(factor, this.b[index][2], this.b[previousIndex][2]);
		return result;
	}

	public double d(final double distFromSegment, final double nextSegment, final double previousSegment) {
		return nextSegment + distFromSegment * (previousSegment - nextSegment);
	}

	public Player getRider() {
		return this.rider;
	}

	public void setRider(final Player rider) {
		this.rider = rider;
	}

	public Flight getFlight() {
		return this.flight;
	}

	public void setFlight(final Flight flight) {
		this.flight = flight;
	}

	public double getxPerTick() {
		return this.xPerTick;
	}

	public void setxPerTick(final double xPerTick) {
		this.xPerTick = xPerTick;
	}

	public double getyPerTick() {
		return this.yPerTick;
	}

	public void setyPerTick(final double yPerTick) {
		this.yPerTick = yPerTick;
	}

	public double getzPerTick() {
		return this.zPerTick;
	}

	public void setzPerTick(final double zPerTick) {
		this.zPerTick = zPerTick;
	}

	@Override
	public String getCustomDragonName() {
		return getCustomName();
	}

	@Override
	public void setCustomDragonName(final String name) {
		setCustomName(name);
	}
}

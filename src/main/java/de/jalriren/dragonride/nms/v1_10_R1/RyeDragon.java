/*
 * Ender dragon entity built on the v1_10_R1 server classes that carries a rider toward the points
 * of a Flight. startFlight stores the Flight and its player and has setMoveFlight work out
 * per-axis steps. The overridden m() then runs flight(), which moves each axis by its step,
 * re-aims the dragon at the target when the rider's yaw has shifted past the configured
 * sensitivity, and recomputes the steps.
 */
package de.jalriren.dragonride.nms.v1_10_R1;

import de.jalriren.dragonride.DragonRide;
import de.jalriren.dragonride.core.movement.Flight;
import de.jalriren.dragonride.core.server.IRyeDragon;

import net.minecraft.server.v1_10_R1.EntityEnderDragon;
import net.minecraft.server.v1_10_R1.MathHelper;
import net.minecraft.server.v1_10_R1.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_10_R1.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class RyeDragon extends EntityEnderDragon implements IRyeDragon {
	
	/**
	 * Read as a string from the plugin config and parsed once per dragon; setMoveFlight scales
	 * each step vector to this length.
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
		setPosition(loc.getX(), loc.getY(), loc.getZ());
		// Example: a spawn yaw of 270 becomes 450, which the loops below bring back to 90.
		this.yaw = loc.getYaw() + 180;
		this.pitch = 0;

		while (yaw > 360)
			yaw = yaw - 360;
		while (yaw < 0)
			yaw = yaw + 360;

		// Only this constructor spawns the dragon; the World-only one sets no position and adds
		// nothing to the world.
		notchWorld.addEntity(this);
	}

	public RyeDragon(World notchWorld) {
		super(notchWorld);
	}

	@Override
	public void m() {
		// super.m() is not called, so flight() replaces the inherited behaviour of this method.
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
		// MOVEMENT FORWARD
		if (((int) locX) != flight.getNextLoc().getX()) {
			// Each axis moves on its own until its truncated coordinate equals the target
			// coordinate; (int) truncates toward zero, so 12.9 compares as 12.
			if (locX < flight.getNextLoc().getX())
				setX(locX + xPerTick);
			else
				setX(locX - xPerTick);
		}
		if (((int) locY) != flight.getNextLoc().getY()) {
			if (locY < flight.getNextLoc().getY())
				setY(locY + yPerTick);
			else
				setY(locY - yPerTick);
		}
		if (((int) locZ) != flight.getNextLoc().getZ()) {
			if (locZ < flight.getNextLoc().getZ())
				setZ(locZ + zPerTick);
			else
				setZ(locZ - zPerTick);
		}
		// MOVEMENT ROTATION
		if (riderYaw != rider.getEyeLocation().getYaw()) {
			// Re-aiming happens only when the rider's yaw differs from the stored one by more than
			// rotateSensitivity, and the new heading points at the target rather than along the
			// rider's view.
			if (riderYaw > (rider.getEyeLocation().getYaw() + rotateSensitivity) || riderYaw < (rider.getEyeLocation().getYaw() - rotateSensitivity)) {
				double distX = flight.getNextLoc().getX() - getEntity().getLocation().getX();
				double distY = flight.getNextLoc().getY() - getEntity().getLocation().getY();
				double distZ = flight.getNextLoc().getZ() - getEntity().getLocation().getZ();

				float yaw = 0;
				// Angles here are in radians. Level flight gives pitch 0.
				float pitch = (float) -Math.atan(distY / Math.sqrt(distX * distX + distZ * distZ));

				if (distX != 0) {
					if (distX < 0)
						yaw = 3.0f * (float) Math.PI / 2.0f;
					else
						yaw = (float) Math.PI / 2.0f;
					// Example: distX 1, distZ 0 gives π/2, sent as -90 - 180 = -270 degrees; with
					// distX 0, yaw is π when distZ is negative and 0 otherwise.
					yaw -= (float) Math.atan(distZ / distX);
				} else if (distZ < 0)
					yaw = (float) Math.PI;
				setYawPitch(-yaw * 180f / (float) Math.PI - 180, pitch * 180f / (float) Math.PI);
				riderYaw = rider.getEyeLocation().getYaw();
			}
		}
		setMoveFlight();
	}

	@Override
	public void setMoveFlight() {
		double distX = flight.getNextLoc().getX() - getEntity().getLocation().getX();
		double distY = flight.getNextLoc().getY() - getEntity().getLocation().getY();
		// When the new target has the same height as the previous one and the dragon has reached
		// it (flight() moves no further up or down), vertical distance is ignored and the whole
		// speed goes to horizontal movement.
		if (previousLocation != null && previousLocation.getY() == flight.getNextLoc().getY() && ((int) locY) == flight.getNextLoc().getY()) {
			distY = 0.0;
		}
		double distZ = flight.getNextLoc().getZ() - getEntity().getLocation().getZ();
		// tick is the number of calls needed to cover the distance, so dividing each axis by it
		// gives a step vector of length dragonSpeed. Example: distX 3, distY 0, distZ 4 at speed 1
		// gives tick 5 and steps 0.6, 0, 0.8.
		double tick = Math.sqrt(distX * distX + distY * distY + distZ * distZ) / dragonSpeed;

		xPerTick = Math.abs(distX) / tick;
		yPerTick = Math.abs(distY) / tick;
		zPerTick = Math.abs(distZ) / tick;

		previousLocation = flight.getNextLoc();
	}

	@Override
	public void startFlight(Flight flight) {
		// flight() dereferences flight and rider, so this must run before the dragon is first
		// moved.
		this.flight = flight;
		rider = flight.getPlayer();
		riderYaw = rider.getEyeLocation().getYaw();
		setMoveFlight();
	}

	@Override
	public Entity getEntity() {
		if (this.getBukkitEntity() != null) {
			return this.getBukkitEntity();
		} else {
			return null;
		}
	}

	@Override
	public Location getEnderDragonHead() {
		// Y difference of segments 5 and 10, scaled by 10 and turned from degrees into radians.
		float neckAngle = (float) (this.a(5, 1.0F)[1] - this.a(10, 1.0F)[1]) * 10.0F * 0.017453292F;
		float neckCos = MathHelper.cos(neckAngle);
		float neckSin = MathHelper.sin(neckAngle);
		float yawSin = MathHelper.sin(this.yaw * 0.017453292F - 0.008F);
		float yawCos = MathHelper.cos(this.yaw * 0.017453292F - 0.008F);
		float headYOffset = this.getHeadYOffset();
		// The head lies 6.5 blocks out along the yaw, shortened horizontally by the neck cosine
		// and raised by the neck sine plus the head-to-body height offset.
		return new Location(this.getEntity().getWorld(), this.locX + (yawSin * 6.5F * neckCos), this.locY + (headYOffset + neckSin * 6.5F), this.locZ + (-yawCos * 6.5F * neckCos));
	}

	private float getHeadYOffset() {
		double[] headSegment = a(5, 1F);
		double[] bodySegment = a(0, 1F);
		return (float) (headSegment[1] - bodySegment[1]);
	}

	public double[] a(int segment, float partialTicks) {
		// At partialTicks 1 the factor is 0, and all three results equal the row at index.
		partialTicks = 1.0F - partialTicks;
		// & 63 keeps the index in 0..63 even for negative offsets: c 2 and segment 5 give 61 and
		// 60.
		int index = this.c - segment & 63;
		int previousIndex = this.c - segment - 1 & 63;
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

	public double d(double distFromSegment, double nextSegment, double previousSegment) {
		return nextSegment + distFromSegment * (previousSegment - nextSegment);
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
		return getCustomName();
	}

	@Override
	public void setCustomDragonName(String name) {
		setCustomName(name);
	}
}

/*
 * Moves an ender dragon and its rider step by step toward the target that a Flight reports, one
 * step per tick call. startFlight stores the Flight and rider and computes the first per-axis step
 * sizes, and flight() depends on both. Each flight() call steps every axis toward the target and
 * re-aims the dragon when the rider's yaw drifts past the configured threshold. It then refreshes
 * the step sizes through setMoveFlight. The head position and the string name conversions build on
 * the parent entity's data.
 */
package de.jalriren.dragonride.nms.v1_14_R1;

import de.jalriren.dragonride.DragonRide;
import de.jalriren.dragonride.core.movement.Flight;
import de.jalriren.dragonride.core.server.IRyeDragon;

import net.minecraft.server.v1_14_R1.EntityEnderDragon;
import net.minecraft.server.v1_14_R1.EntityTypes;
import net.minecraft.server.v1_14_R1.IChatBaseComponent;
import net.minecraft.server.v1_14_R1.MathHelper;
import net.minecraft.server.v1_14_R1.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_14_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_14_R1.util.CraftChatMessage;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class RyeDragon extends EntityEnderDragon implements IRyeDragon{
    /**
     * Step length per move in blocks, parsed from the config at construction, which throws if the
     * value is missing or not a number.
     */
    private final float dragonSpeed = Float.parseFloat(DragonRide.getInstance().getConfig().getString("Options.DragonSpeed")); //bukkit config
    /**
     * Rider yaw difference in degrees that must be passed, not just reached, before the dragon
     * turns.
     */
    private final float rotateSensitivity = Float.parseFloat(DragonRide.getInstance().getConfig().getString("Options.RotateSensitivity"));//bukkit config
    
    private Player rider;
    /**
     * Eye yaw recorded when the dragon last turned, or when the flight started.
     */
    private float riderYaw;
    /**
     * Target from the last setMoveFlight, compared to see whether the target height stayed the
     * same.
     */
    private Location previousLocation;
    private Flight flight;
    private double xPerTick, yPerTick, zPerTick;

    public RyeDragon(Location loc) {
        this(loc, ((CraftWorld) loc.getWorld()).getHandle());
    }

    public RyeDragon(Location loc, World notchWorld) {
        // The parent constructor also takes the entity type here.
        super(EntityTypes.ENDER_DRAGON, notchWorld);
        setPosition(loc.getX(), loc.getY(), loc.getZ());
        // Facing is the location's yaw plus 180, wrapped back. For example, yaw 200 becomes 380
        // and then 20.
        this.yaw = loc.getYaw() + 180;
        this.pitch = 0f;
        while (yaw > 360) {
            yaw -= 360;
        }
        while (yaw < 0) {
            yaw += 360;
        }
        notchWorld.addEntity(this);
    }

    public RyeDragon (World notchWorld) {
	super(EntityTypes.ENDER_DRAGON, notchWorld);
    }
    
    /**
     * flight() dereferences flight and rider, so startFlight must precede the first tick.
     */
    public void tick() { //update every tick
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
        // Truncating with (int) means a position of 10.7 already matches a target X of 10 and X
        // stops. Until an axis matches, it moves by its step size in the target's direction.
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
            // Offsets are taken from the position after this call's moves.
            double distX = flight.getNextLoc().getX() - getEntity().getLocation().getX();
            double distY = flight.getNextLoc().getY() - getEntity().getLocation().getY();
            double distZ = flight.getNextLoc().getZ() - getEntity().getLocation().getZ();
            float yaw = 0;
            // Negative pitch means climbing. A target 5 up over a horizontal 5 gives -45 degrees,
            // and one straight above gives -90, since atan of infinity is π/2.
            float pitch = (float) -Math.atan(distY / Math.sqrt(distX * distX + distZ * distZ));
            // Yaw runs from +Z toward +X: +Z is 0, +X π/2, -Z π, -X 3π/2. Picking the base by the
            // sign of distX covers the half that atan alone cannot.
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

            // Converted to degrees after negating and subtracting 180, so a target along -Z gives
            // -180 - 180 = -360.
            setYawPitch(-yaw*180f/(float)Math.PI - 180, pitch*180f/(float)Math.PI);
            riderYaw = rider.getEyeLocation().getYaw();
        }

        // Step sizes follow the new position on every call.
        setMoveFlight();
    }
    
    @Override
    public void setMoveFlight() {
        double distX = flight.getNextLoc().getX()-getEntity().getLocation().getX();
        double distY = flight.getNextLoc().getY()-getEntity().getLocation().getY();
        // When the target Y matches the one from the previous call and the dragon has reached it,
        // height is ignored and all of its speed goes into horizontal travel.
        if (previousLocation != null && previousLocation.getY() == flight.getNextLoc().getY() && (int) locY == flight.getNextLoc().getY()) {
            distY = 0;
        }
        double distZ = flight.getNextLoc().getZ()-getEntity().getLocation().getZ();
        // This is the number of steps left, so every step has length dragonSpeed. With a distance
        // of (6, 8, 0) and speed 2, there are 5 steps of 1.2 on X and 1.6 on Y.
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
        // 0.017453292 is π/180. The tilt is ten times the height difference between samples 5 and
        // 10, in radians.
        float neckAngle = (float)(a(5, 1.0F)[1] - a(10, 1.0F)[1]) * 10.0F * 0.017453292F;
        float neckCos = MathHelper.cos(neckAngle);
        float neckSin = MathHelper.sin(neckAngle);
        float yawSin = MathHelper.sin(this.yaw * 0.017453292F - 0.008F);
        float yawCos = MathHelper.cos(this.yaw * 0.017453292F - 0.008F);
        float headYOffset = headHeightOffset();
        
        // The head is placed 6.5 blocks along the facing, tilted by neckAngle. At yaw 0 with level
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
        // Reversed so 1 means weight 0. All callers here pass 1 and get the index entry unchanged.
        partialTick = 1.0F - partialTick;
        // & 63 keeps the index in 0..63 even when the difference is negative: 2 - 5 = -3 gives 61.
        // previousIndex is one entry before index.
        int index = d - offset & 63;
        int previousIndex = d - offset - 1 & 63;
        double[] result = new double[3];
        double base = c[index][0];
        double delta = MathHelper.g(c[previousIndex][0] - base);

        // Each value is the index entry moved toward the previous entry by the weight. With weight
        // 0.25 and entries 8 and 12, result[1] would be 9.
        result[0] = base + delta * partialTick;
        base = c[index][1];
        delta = c[previousIndex][1] - base;
        result[1] = base + delta * partialTick;
        result[2] = MathHelper.d(partialTick, c[index][2], c[previousIndex][2]);
        return result;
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
     * flight() overwrites this on its next call through setMoveFlight.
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
	        // The string is converted to chat components, and only the first is used.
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

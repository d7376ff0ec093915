package de.jalriren.dragonride.nms.v1_16_R1;

import de.jalriren.dragonride.DragonRide;
import de.jalriren.dragonride.core.movement.Flight;
import de.jalriren.dragonride.core.server.IRyeDragon;

import net.minecraft.server.v1_16_R1.EntityEnderDragon;
import net.minecraft.server.v1_16_R1.EntityTypes;
import net.minecraft.server.v1_16_R1.IChatBaseComponent;
import net.minecraft.server.v1_16_R1.MathHelper;
import net.minecraft.server.v1_16_R1.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R1.util.CraftChatMessage;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class RyeDragon extends EntityEnderDragon implements IRyeDragon {

    /**
     * Both values are parsed from the plugin config whenever a dragon is built. A missing or
     * non-numeric entry makes construction throw, so the keys must exist before the first dragon.
     */
    private final float dragonSpeed = Float.parseFloat(DragonRide.getInstance().getConfig().getString("Options.DragonSpeed"));
    private final float rotateSensitivity = Float.parseFloat(DragonRide.getInstance().getConfig().getString("Options.RotateSensitivity"));
    private Player rider;
    private float riderYaw;
    private Location previousLocation;
    private Flight flight;
    private double xPerTick;
    private double yPerTick;
    private double zPerTick;

    /**
     * Constructor for RyeDragon Class.
     * @param loc Location.
     */
    public RyeDragon(Location loc) {
        this(loc, ((CraftWorld) loc.getWorld()).getHandle());
    }

    /**
     * Constructor for RyeDragon Class.
     * @param loc Location.
     * @param notchWorld NMS world.
     */
    public RyeDragon(Location loc, World notchWorld) {
        super(EntityTypes.ENDER_DRAGON, notchWorld);
        this.setPosition(loc.getX(), loc.getY(), loc.getZ());
        // Yaw is stored turned by 180 degrees, because getEnderDragonHead puts the head along
        // (sin, -cos) of yaw, which is opposite the usual facing vector.
        this.yaw = loc.getYaw() + 180F;
        this.pitch = 0F;

        // Keeps yaw within 0 to 360, with 360 left as is. For example, a location yaw of 270
        // becomes 450, then 90.
        while (this.yaw > 360f) {
            this.yaw -= 360f;
        }
        while (this.yaw < 0f) {
            this.yaw += 360f;
        }

        // Spawns the dragon right after positioning it. The World-only constructor does neither.
        notchWorld.addEntity(this);
    }

    /**
     * Constructor for RyeDragon Class.
     * @param notchWorld NMS world.
     */
    public RyeDragon(World notchWorld) {
        // Position, yaw and spawning are left to the caller.
        super(EntityTypes.ENDER_DRAGON, notchWorld);
    }

    /**
     * Replaces the vanilla tick so the dragon only follows its flight.
     */
    @Override
    public void tick() {
        flight();
    }

    /**
     * Sets the X location.
     * @param x X location.
     */
    private void setX(double x) {
        this.setPosition(x, this.locY(), this.locZ());
    }

    /**
     * Sets the Y location.
     * @param y Y location.
     */
    private void setY(double y) {
        this.setPosition(this.locX(), y, this.locZ());
    }

    /**
     * Sets the Z location.
     * @param z Z location.
     */
    private void setZ(double z) {
        this.setPosition(this.locX(), this.locY(), z);
    }

    /**
     * Runs every tick. It moves each axis toward the flight's next location, re-aims when the
     * rider looked around, then resizes the steps. startFlight must run first, since flight and
     * rider are used with no null checks.
     */
    @Override
    public void flight() {

        // An axis keeps moving by its step toward the target until its truncated coordinate equals
        // the target coordinate.
        if((int) this.locX() != this.flight.getNextLoc().getX()) {
            if(this.locX() < this.flight.getNextLoc().getX()) {
                this.setX(this.locX() + this.xPerTick);
            } else {
                this.setX(this.locX() - this.xPerTick);
            }
        }
        if((int) this.locY() != this.flight.getNextLoc().getY()) {
            if(this.locY() < this.flight.getNextLoc().getY()) {
                this.setY(this.locY() + this.yPerTick);
            } else {
                this.setY(this.locY() - this.yPerTick);
            }
        }
        if((int) this.locZ() != this.flight.getNextLoc().getZ()) {
            if(this.locZ() < this.flight.getNextLoc().getZ()) {
                this.setZ(this.locZ() + this.zPerTick);
            } else {
                this.setZ(this.locZ() - this.zPerTick);
            }
        }

        //Flight rotation
        if(this.riderYaw != this.rider.getEyeLocation().getYaw() && (this.riderYaw > this.rider.getEyeLocation().getYaw() + this.rotateSensitivity || this.riderYaw < this.rider.getEyeLocation().getYaw() - this.rotateSensitivity)) {
            double distX = this.flight.getNextLoc().getX() - this.getEntity().getLocation().getX();
            double distY = this.flight.getNextLoc().getY() - this.getEntity().getLocation().getY();
            double distZ = this.flight.getNextLoc().getZ() - this.getEntity().getLocation().getZ();

            float yaw = 0;
            // Pitch in radians from the height difference over the horizontal distance.
            float pitch = (float) -Math.atan(distY / (Math.sqrt((distX * distX) + (distZ * distZ))));

            // Yaw in radians toward the target. With distX zero it is pi when distZ is negative
            // and 0 otherwise. For example, distX 1 and distZ 0 give pi/2.
            if(distX != 0) {
                if(distX < 0){
                    yaw = (float) (1.5D * Math.PI);
                } else {
                    yaw = (float) (0.5D * Math.PI);
                }
                yaw = yaw - (float) Math.atan(distZ / distX);
            } else if(distZ < 0) {
                yaw = (float) Math.PI;
            }
            // Radians become degrees, with yaw negated and shifted by 180. The pi/2 example
            // becomes -270.
            this.setYawPitch(-yaw * 180F / (float) Math.PI - 180F, pitch * 180F / (float) Math.PI);
            this.riderYaw = this.rider.getEyeLocation().getYaw();
        }

        // Resized after moving, so the steps follow the distance that remains.
        this.setMoveFlight();
    }

    /**
     * Sets the movement of the flight.
     */
    @Override
    public void setMoveFlight() {
        double distX = this.flight.getNextLoc().getX() - this.getEntity().getLocation().getX();
        double distY = this.flight.getNextLoc().getY() - this.getEntity().getLocation().getY();
        // If the next location has the same height as last time and the dragon has reached it,
        // vertical movement is dropped and the dragon flies level.
        if((this.previousLocation != null) && this.previousLocation.getY() == this.flight.getNextLoc().getY() && (int) this.locY() == this.flight.getNextLoc().getY()) {
            distY = 0;
        }
        double distZ = this.flight.getNextLoc().getZ() - this.getEntity().getLocation().getZ();

        // Divides the distance so the combined step per tick equals dragonSpeed. For example,
        // distX 3, distY 0, distZ 4 and speed 2 give a distance of 5 and 2.5 ticks, so the steps
        // are 1.2 on x and 1.6 on z.
        double tick = Math.sqrt((distX * distX) + (distY * distY) + (distZ * distZ)) / this.dragonSpeed;

        this.xPerTick = Math.abs(distX) / tick;
        this.yPerTick = Math.abs(distY) / tick;
        this.zPerTick = Math.abs(distZ) / tick;

        // Stored for the height comparison on the next call.
        this.previousLocation = this.flight.getNextLoc();
    }

    /**
     * Sets up the flight.
     * @param flight Flight.
     */
    @Override
    public void startFlight(Flight flight) {
        this.flight = flight;
        this.rider = flight.getPlayer();
        // Baseline for the rotation check in flight.
        this.riderYaw = this.rider.getEyeLocation().getYaw();
        this.setMoveFlight();
    }

    /**
     * Gets the Bukkit entity of the dragon.
     * @return Entity.
     */
    @Override
    public Entity getEntity() {
        return this.getBukkitEntity() != null ? this.getBukkitEntity() : null;
    }

    /**
     * Gets the location of the Dragons Head.
     * @return Location.
     */
    @Override
    public Location getEnderDragonHead() {
        // Body pitch is the height difference between samples 5 and 10, times 10, read as degrees
        // and converted to radians. A difference of 1.5 gives 15 degrees.
        float bodyPitch = (float) (this.a(5, 1f)[1] - this.a(10, 1f)[1]) * 10 * ((float) Math.PI / 180f);
        float cosPitch = MathHelper.cos(bodyPitch);
        float sinPitch = MathHelper.sin(bodyPitch);
        float sinYaw = MathHelper.sin(this.yaw * ((float) Math.PI / 180f) - 0.008F);
        float cosYaw = MathHelper.cos(this.yaw * ((float) Math.PI / 180f) - 0.008F);
        float yOffset = getHeadOffset();

        // The head is placed 6.5 blocks from the body along the reversed yaw. It comes in
        // horizontally and rises as the body pitches up, and yOffset adds the height between
        // samples 5 and 0.
        return new Location(this.getEntity().getWorld(), this.locX() + (sinYaw * 6.5F * cosPitch), this.locY() + (yOffset + sinPitch * 6.5F), this.locZ() + (-cosYaw * 6.5F * cosPitch));

    }

    /**
     * Gets the Dragon head offset.
     * @return Head offset as a float.
     */
    private float getHeadOffset() {
        double[] position = this.a(5, 1f);
        double[] tailPosition = this.a(0, 1f);
        return (float) (position[1] - tailPosition[1]);
    }

    /**
     * Get the position of the Dragon.
     * @param offset Int of offset.
     * @param partialTicks Float of partialTicks.
     * @return Array of Doubles.
     */
    public double[] a(int offset, float partialTicks) {
        // Every caller here passes 1, so the weight is 0 and the first two values are exactly
        // those at index.
        partialTicks = 1f - partialTicks;
        // Subtraction binds before &, giving (d - offset) & 63, always 0 to 63, even when the
        // difference is negative. For example, d 2 and offset 5 give 61. previousIndex is one slot
        // further back.
        int index = this.d - offset & 63;
        int previousIndex = this.d - offset - 1 & 63;

        double[] position = new double[3];
        double start = this.c[index][0];
        double delta = MathHelper.g(this.c[previousIndex][0] - start);

        position[0] = start + delta * partialTicks;
        start = this.c[index][1];
        delta = this.c[previousIndex][1] - start;
        position[1] = start + delta * partialTicks;
        position[2] = MathHelper.d(partialTicks, this.c[index][2], this.c[previousIndex][2]);

        return position;
    }

    /**
     * Gets the player rider.
     * @return Player.
     */
    public Player getRider() {
        return this.rider;
    }

    /**
     * Sets the rider.
     * @param rider Player.
     */
    public void setRider(Player rider) {
        this.rider = rider;
    }

    /**
     * Gets the Flight.
     * @return Flight.
     */
    public Flight getFlight() {
        return this.flight;
    }

    /**
     * Sets the Flight.
     * @param flight Flight.
     */
    public void setFlight(Flight flight) {
        this.flight = flight;
    }

    /**
     * Gets the X per tick.
     * @return double.
     */
    public double getxPerTick() {
        return this.xPerTick;
    }

    /**
     * Sets the X per tick.
     * @param xPerTick double.
     */
    public void setxPerTick(double xPerTick) {
        this.xPerTick = xPerTick;
    }

    /**
     * Gets the Y per tick.
     * @return double.
     */
    public double getyPerTick() {
        return this.yPerTick;
    }

    /**
     * Sets the Y per tick.
     * @param yPerTick double.
     */
    public void setyPerTick(double yPerTick) {
        this.yPerTick = yPerTick;
    }

    /**
     * Gets the Z per tick.
     * @return double.
     */
    public double getzPerTick() {
        return this.zPerTick;
    }

    /**
     * Sets the Z per tick.
     * @param zPerTick double.
     */
    public void setzPerTick(double zPerTick) {
        this.zPerTick = zPerTick;
    }

    /**
     * Sets up the dragons custom name.
     * @param name Name of the Dragon.
     */
    @Override
    public void setCustomDragonName(String name) {
        // Only the first component from fromString is used.
        IChatBaseComponent nameInNewType = CraftChatMessage.fromString(name)[0];
        setCustomName(nameInNewType);
    }

    /**
     * Sets the Custom name.
     * @param name Name as Text.
     */
    @Override
    public void setCustomName(IChatBaseComponent name) {
        super.setCustomName(name);
    }

    /**
     * Gets the Dragon custom name.
     * @return String.
     */
    @Override
    public String getCustomDragonName() {
        IChatBaseComponent nameInNewType = getCustomName();
        return CraftChatMessage.fromComponent(nameInNewType);
    }

    /**
     * Gets the CustomName.
     * @return IChatBaseComponent.
     */
    @Override
    public IChatBaseComponent getCustomName() {
        return super.getCustomName();
    }
}

/* Stand-in for the Minecraft server's class of this version (not part of the plug-in). */
package net.minecraft.server.v1_16_R2;

public class EntityEnderDragon extends standin.NmsDragon<IChatBaseComponent> {
    /** The movement history that the head follows; the stand-in never moves it. */
    public double[][] c = new double[64][3];
    public int d;

    public EntityEnderDragon(EntityTypes<? extends EntityEnderDragon> type, World world) {
        super(world, null);
    }
}

/* Stand-in for the Minecraft server's class of this version (not part of the plug-in). */
package net.minecraft.server.v1_13_R1;

public class EntityEnderDragon extends standin.NmsDragon<IChatBaseComponent> {
    /** The movement history that the head follows; the stand-in never moves it. */
    public double[][] b = new double[64][3];
    public int c;

    public EntityEnderDragon(World world) {
        super(world, null);
    }
}

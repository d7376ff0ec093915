/* Stand-in for the Minecraft server's class of this version (not part of the plug-in). */
package net.minecraft.server.v1_7_R3;

public class EntityEnderDragon extends standin.NmsDragon<String> {
    /** The movement history that the head follows; the stand-in never moves it. */
    public double[][] bn = new double[64][3];
    public int bo;

    public EntityEnderDragon(World world) {
        super(world, "");
    }

    @Override
    public void tick() {
        e();
    }

    /** The dragon's own flight, which the stand-in leaves out. */
    public void e() {
    }
}

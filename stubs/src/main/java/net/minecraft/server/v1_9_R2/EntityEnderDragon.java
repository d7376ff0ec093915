/* Stand-in for the Minecraft server's class of this version (not part of the plug-in). */
package net.minecraft.server.v1_9_R2;

public class EntityEnderDragon extends standin.NmsDragon<String> {
    /** The movement history that the head follows; the stand-in never moves it. */
    public double[][] b = new double[64][3];
    public int c;

    public EntityEnderDragon(World world) {
        super(world, "");
    }

    @Override
    public void tick() {
        m();
    }

    /** The dragon's own flight, which the stand-in leaves out. */
    public void m() {
    }
}

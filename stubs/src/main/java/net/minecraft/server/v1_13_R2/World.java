/* Stand-in for the Minecraft server's class of this version (not part of the plug-in). */
package net.minecraft.server.v1_13_R2;

public class World extends standin.NmsWorld {
    public World(standin.WorldImpl world) {
        super(world);
    }
}

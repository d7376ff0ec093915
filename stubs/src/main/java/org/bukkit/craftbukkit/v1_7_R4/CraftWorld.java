/* Stand-in for CraftBukkit's class of this version (not part of the plug-in). */
package org.bukkit.craftbukkit.v1_7_R4;

import net.minecraft.server.v1_7_R4.World;
import standin.ServerImpl;
import standin.WorldImpl;

public class CraftWorld extends WorldImpl {
    private final World handle = new World(this);

    public CraftWorld(ServerImpl server) {
        super(server);
    }

    public World getHandle() {
        return handle;
    }
}

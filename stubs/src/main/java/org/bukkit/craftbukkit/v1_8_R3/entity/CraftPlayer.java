/* Stand-in for CraftBukkit's class of this version (not part of the plug-in). */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import org.bukkit.Location;
import standin.PlayerImpl;
import standin.WorldImpl;

public class CraftPlayer extends PlayerImpl {
    public CraftPlayer(WorldImpl world, String name, Location location) {
        super(world, name, location);
    }
}

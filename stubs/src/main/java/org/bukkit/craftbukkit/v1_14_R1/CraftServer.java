/* Stand-in for CraftBukkit's class of this version (not part of the plug-in). */
package org.bukkit.craftbukkit.v1_14_R1;

public class CraftServer extends standin.ServerImpl {
}

/* Stand-in for CraftBukkit's server of a version that the plug-in has no dragon for (not part of the plug-in). */
package org.bukkit.craftbukkit.v1_17_R1;

public class CraftServer extends standin.ServerImpl {
}

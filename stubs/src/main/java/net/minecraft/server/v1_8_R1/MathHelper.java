/* Stand-in for the Minecraft server's class of this version (not part of the plug-in). */
package net.minecraft.server.v1_8_R1;

public class MathHelper extends standin.NmsMath {
}

/* Stand-in for the Minecraft server's class of this version (not part of the plug-in). */
package net.minecraft.server.v1_16_R3;

public class EntityTypes<T> {
    public static final EntityTypes<EntityEnderDragon> ENDER_DRAGON = new EntityTypes<>();
}

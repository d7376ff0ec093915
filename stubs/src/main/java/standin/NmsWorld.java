/* Stand-in for the Minecraft server's world, shared by each version's net.minecraft.server World (not part of the plug-in). */
package standin;

public class NmsWorld {
    final WorldImpl world;

    protected NmsWorld(WorldImpl world) {
        this.world = world;
    }

    public boolean addEntity(NmsDragon entity) {
        world.add(entity.getBukkitEntity());
        return true;
    }
}

/* Stand-in for the Bukkit API (not part of the plug-in): only the members that the plug-in and the stand-in server call. */
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public interface World {
    List<Player> getPlayers();

    List<Entity> getEntities();

    <T extends Entity> T spawn(Location location, Class<T> clazz);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);

    Block getBlockAt(int x, int y, int z);
}

/* Stand-in for the Bukkit API (not part of the plug-in): only the members that the plug-in and the stand-in server call. */
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    int broadcastMessage(String message);
}

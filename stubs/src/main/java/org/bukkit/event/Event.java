/* Stand-in for the Bukkit API (not part of the plug-in): only the members that the plug-in and the stand-in server call. */
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();
}

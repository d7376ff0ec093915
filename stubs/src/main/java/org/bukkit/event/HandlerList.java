/* Stand-in for the Bukkit API (not part of the plug-in): only the members that the plug-in and the stand-in server call. */
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/** The handlers of one event type, by priority. */
public class HandlerList {
    private final List<Registered> handlers = new ArrayList<>();

    public void register(EventPriority priority, Plugin plugin, Consumer<Event> handler) {
        handlers.add(new Registered(priority, plugin, handler));
        handlers.sort(Comparator.comparing(registered -> registered.priority));
    }

    public void unregister(Plugin plugin) {
        handlers.removeIf(registered -> registered.plugin == plugin);
    }

    /** Calls every handler, from the lowest priority to MONITOR. */
    public void call(Event event) {
        for (Registered registered : new ArrayList<>(handlers)) {
            registered.handler.accept(event);
        }
    }

    private static final class Registered {
        private final EventPriority priority;
        private final Plugin plugin;
        private final Consumer<Event> handler;

        Registered(EventPriority priority, Plugin plugin, Consumer<Event> handler) {
            this.priority = priority;
            this.plugin = plugin;
            this.handler = handler;
        }
    }
}

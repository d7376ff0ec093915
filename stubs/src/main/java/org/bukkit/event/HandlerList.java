/* Stand-in for the Bukkit API (not part of the plug-in): only the members that the plug-in and the stand-in server call. */
package org.bukkit.event;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** The handlers of one event type, by priority. */
public class HandlerList {
    private final Map<EventPriority, List<Consumer<Event>>> handlers = new EnumMap<>(EventPriority.class);

    public void register(EventPriority priority, Consumer<Event> handler) {
        handlers.computeIfAbsent(priority, key -> new ArrayList<>()).add(handler);
    }

    /** Calls every handler, from the lowest priority to MONITOR. */
    public void call(Event event) {
        handlers.values().forEach(list -> list.forEach(handler -> handler.accept(event)));
    }
}

/*
 * Stand-in for the Minecraft server's plug-in manager (not part of the plug-in): each @EventHandler
 * method joins the HandlerList of its event type, and callEvent runs that list by priority.
 */
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class PluginManagerImpl implements PluginManager {
    private final ServerImpl server;
    private final Set<HandlerList> handlerLists = new HashSet<>();

    PluginManagerImpl(ServerImpl server) {
        this.server = server;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null) {
                continue;
            }
            method.setAccessible(true);
            try {
                HandlerList handlers = (HandlerList) method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null);
                handlers.register(handler.priority(), plugin, event -> call(method, listener, event));
                handlerLists.add(handlers);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot register " + method, e);
            }
        }
    }

    /** A handler that throws is reported, and the other handlers still run. */
    private void call(Method method, Listener listener, Event event) {
        try {
            method.invoke(listener, event);
        } catch (InvocationTargetException e) {
            server.out().println("error: could not pass " + event.getClass().getSimpleName() + " to " + method.getName() + ": " + e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the disabled plug-in's handlers out. */
    void disable(Plugin plugin) {
        handlerLists.forEach(handlers -> handlers.unregister(plugin));
    }

    @Override
    public void callEvent(Event event) {
        event.getHandlers().call(event);
    }
}

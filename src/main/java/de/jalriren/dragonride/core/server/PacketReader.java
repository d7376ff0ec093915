/*
 * Hooks a handler into a player's Netty pipeline, ahead of the server's packet_handler. It passes
 * every incoming packet on and, for a use-entity packet, schedules a DragonPlayerInteractEvent on
 * the main thread. getChannel reaches the channel by reflection from the player's handle through
 * playerConnection and networkManager. inject and uninject share the handler name, so uninject
 * finds what inject added; Netty refuses a second handler of the same name.
 */
package de.jalriren.dragonride.core.server;

import de.jalriren.dragonride.DragonRide;
import de.jalriren.dragonride.core.events.DragonPlayerInteractEvent;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;

import java.lang.reflect.Field;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Reads the packets that a player's client sends: a use-entity packet, which a rider's right-click
 * sends, fires DragonPlayerInteractEvent on the main thread.
 */
public class PacketReader {

    private static final String HANDLER = "DragonRidePacketReader";
    private final DragonRide plugin;

    public PacketReader(DragonRide plugin) {
        this.plugin = plugin;
    }

    public void inject(Player player) {
        // Going before packet_handler lets the reader see each packet before the server handles
        // it; Netty throws if the pipeline has no handler of that name.
        getChannel(player).pipeline().addBefore("packet_handler", HANDLER, new ChannelDuplexHandler() {
            @Override
            public void channelRead(ChannelHandlerContext context, Object packet) throws Exception {
                // Matching the simple class name lets one check serve every version package.
                if (packet.getClass().getSimpleName().equals("PacketPlayInUseEntity")) {
                    // channelRead runs on a Netty thread, so the event is fired a tick later on
                    // the main thread; it carries only the player, not the entity clicked.
                    Bukkit.getScheduler().runTask(plugin, () -> Bukkit.getPluginManager().callEvent(new DragonPlayerInteractEvent(player)));
                }
                // Without this the server would never receive the packet.
                super.channelRead(context, packet);
            }
        });
    }

    /** Takes the reader out of the player's pipeline; nothing when it is not there. */
    public void uninject(Player player) {
        Channel channel = getChannel(player);
        // The check is needed because removing an absent name throws in Netty.
        if (channel.pipeline().get(HANDLER) != null) {
            channel.pipeline().remove(HANDLER);
        }
    }

    /** The Netty channel behind the player's handle, its playerConnection and networkManager. */
    private Channel getChannel(Player player) {
        try {
            Object handle = player.getClass().getMethod("getHandle").invoke(player);
            Object connection = handle.getClass().getField("playerConnection").get(handle);
            Object manager = connection.getClass().getField("networkManager").get(connection);
            // Takes the first Channel-typed field that the class declares itself; setAccessible
            // opens it even if it is private.
            for (Field field : manager.getClass().getDeclaredFields()) {
                if (Channel.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    return (Channel) field.get(manager);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not reach the channel of " + player.getName(), e);
        }
        // Reached when the manager declares no Channel field.
        throw new IllegalStateException("No channel for " + player.getName());
    }
}

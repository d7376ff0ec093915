/*
 * Stand-in for the Minecraft server's players (not part of the plug-in). Its handle is the player
 * itself: playerConnection prints each packet sent to the player, and its networkManager holds the
 * player's Netty channel, whose "packet_handler" is where the server takes the packets in.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerImpl extends LivingImpl implements Player {
    public final PlayerConnection playerConnection = new PlayerConnection();

    public PlayerImpl(WorldImpl world, String name, Location location) {
        super(world, "PLAYER", name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location, 20);
    }

    public PlayerImpl getHandle() {
        return this;
    }

    void look(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public class PlayerConnection {
        public final NetworkManager networkManager = new NetworkManager();

        public void sendPacket(Object packet) {
            world.server.out().println("packet to " + getName() + ": " + packet);
        }
    }

    public class NetworkManager {
        public final EmbeddedChannel channel = new EmbeddedChannel();

        NetworkManager() {
            channel.pipeline().addLast("packet_handler", new ChannelInboundHandlerAdapter() {
                @Override
                public void channelRead(ChannelHandlerContext context, Object packet) {
                    world.server.out().println("packet from " + getName() + ": " + packet.getClass().getSimpleName());
                }
            });
        }
    }
}

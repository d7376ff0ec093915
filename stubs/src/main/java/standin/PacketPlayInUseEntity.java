/* Stand-in for the Minecraft server's use-entity packet (not part of the plug-in): a client's click on an entity. */
package standin;

public class PacketPlayInUseEntity {
}

/* Stand-in for the Minecraft server's chat component, shared by each version's IChatBaseComponent (not part of the plug-in). */
package standin;

public interface ChatComponent {
    String getText();
}

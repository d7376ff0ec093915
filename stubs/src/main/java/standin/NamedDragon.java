/* Stand-in for the Minecraft server's ender dragon up to 1.12, whose custom name is text (not part of the plug-in). */
package standin;

public class NamedDragon extends NmsDragon {
    protected NamedDragon(NmsWorld world) {
        super(world);
    }

    public String getCustomName() {
        return customName == null ? "" : (String) customName;
    }

    public void setCustomName(String name) {
        customName = name;
    }
}

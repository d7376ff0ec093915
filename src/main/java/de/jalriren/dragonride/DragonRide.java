/*
 * Sets the plug-in up and answers /dragonride. onEnable stores the static instance, writes the
 * default config and builds the version handler, the dragon manager and the packet reader. It then
 * registers the player listener. onCommand reads the manager's toggles and damage times and the
 * config to decide whether to dismount, refuse or spawn and mount. The getters and getInstance
 * hand out these shared objects, so onEnable must have run before anything uses them.
 */
package de.jalriren.dragonride;

import de.jalriren.dragonride.core.listeners.PlayerListener_OldVersions;
import de.jalriren.dragonride.core.manager.DragonManager;
import de.jalriren.dragonride.core.server.IRyeDragon;
import de.jalriren.dragonride.core.server.NmsHandler;
import de.jalriren.dragonride.core.server.PacketReader;
import de.jalriren.dragonride.core.utils.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in: enables the listener and runs the dragonride command that plugin.yml declares.
 */
public class DragonRide extends JavaPlugin {

    /**
     * Set in onEnable and null until then.
     */
    private static DragonRide instance;
    private NmsHandler nmsHandler;
    private DragonManager dragonManager;
    private PacketReader packetReader;

    public static DragonRide getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        // Writes config.yml only when the data folder has none, so a file placed there beforehand
        // is kept; onCommand reads Options and Messages from it.
        saveDefaultConfig();
        nmsHandler = new NmsHandler();
        dragonManager = new DragonManager();
        packetReader = new PacketReader(this);
        getServer().getPluginManager().registerEvents(new PlayerListener_OldVersions(this), this);
    }

    /**
     * /dragonride mounts the player on a new dragon, or dismounts a player who is riding. A player
     * damaged within the last Options.DamageRestriction seconds is refused.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning false makes Bukkit answer a console sender with the command's usage.
        if (!(sender instanceof Player)) { return false; }
        Player player = (Player) sender;
        // The toggle is checked first, so a rider is never refused for recent damage and never
        // gets a second dragon.
        if (dragonManager.getPlayerToggles().contains(player.getUniqueId())) {
            dragonManager.dismount(player);
            return true;
        }
        Long damaged = dragonManager.getDamageReceipts().get(player.getUniqueId());
        // With Options.DamageRestriction 5 the window is 5000 ms, so a hit 3000 ms ago refuses the
        // ride and a hit 6000 ms ago does not; a missing key reads as 0 and refuses nothing.
        if (damaged != null && System.currentTimeMillis() - damaged < getConfig().getInt("Options.DamageRestriction") * 1000L) {
            player.sendMessage(MessageUtil.convertColor(getConfig().getString("Messages.General.Error.DamageRestriction")));
            return true;
        }
        // Null means the running version has no RyeDragon class.
        IRyeDragon dragon = nmsHandler.spawnDragon(player.getLocation());
        if (dragon == null) {
            player.sendMessage("§cThis version is not supported!");
            return true;
        }
        // mount also adds the toggle, so the next /dragonride takes the branch above and
        // dismounts.
        dragonManager.mount(player, dragon);
        return true;
    }

    public NmsHandler getNmsHandler() {
        return nmsHandler;
    }

    public DragonManager getDragonManager() {
        return dragonManager;
    }

    public PacketReader getPacketReader() {
        return packetReader;
    }
}

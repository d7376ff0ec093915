/* Stand-in for the Bukkit API (not part of the plug-in): only the members that the plug-in and the stand-in server call. */
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** A command that plugin.yml declares; with no executor of its own set, its plug-in runs it. */
public final class PluginCommand extends Command {
    private final Plugin owner;

    public PluginCommand(Plugin owner) {
        this.owner = owner;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return owner.onCommand(sender, this, label, args);
    }
}

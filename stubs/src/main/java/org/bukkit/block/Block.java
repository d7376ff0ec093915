/* Stand-in for the Bukkit API (not part of the plug-in): only the members that the plug-in and the stand-in server call. */
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    Material getType();
}

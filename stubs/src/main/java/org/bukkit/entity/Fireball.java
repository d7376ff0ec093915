/* Stand-in for the Bukkit API (not part of the plug-in): only the members that the plug-in and the stand-in server call. */
package org.bukkit.entity;

import org.bukkit.util.Vector;

public interface Fireball extends Entity {
    void setDirection(Vector direction);
}

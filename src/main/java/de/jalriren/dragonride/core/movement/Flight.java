package de.jalriren.dragonride.core.movement;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * The flight of one rider: the dragon heads for a point ahead of where the rider looks.
 */
public class Flight {

    private final Player player;

    public Flight(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Ten blocks from the rider along the rider's heading, and as far up or down as the look
     * rises or falls over ten blocks. Example: a rider at (0.5, 80, 0.5) looking level along -x
     * gives (-9.5, 80, 0.5).
     * <p>
     * It lies that far because the dragon flies DragonSpeed blocks a tick toward it before its
     * rider is carried after the dragon: a point within one step is reached, which leaves no
     * distance to share out among the axes (0/0), and a point rounded to a block is mostly the
     * dragon's own block, where it stops. Ten blocks stay ahead of any DragonSpeed below ten. The
     * heading is taken from the yaw alone, so that a rider looking straight up or down still gives
     * a horizontal distance.
     */
    public Location getNextLoc() {
        Location rider = player.getLocation();
        double yaw = Math.toRadians(rider.getYaw());
        Vector ahead = new Vector(-Math.sin(yaw), rider.getDirection().getY(), Math.cos(yaw));
        return rider.add(ahead.multiply(10));
    }
}

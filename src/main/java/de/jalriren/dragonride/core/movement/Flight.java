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
     * Twenty blocks from the rider along the rider's heading, and as far up or down as the look
     * rises or falls over twenty blocks. Example: a rider at (0.5, 80, 0.5) looking level along -x
     * gives (-19.5, 80, 0.5).
     * <p>
     * It lies that far because the dragon flies DragonSpeed blocks a tick toward it before its
     * rider is carried after the dragon, so the dragon's steps are set toward a point only twenty
     * less DragonSpeed blocks ahead. A point within one step is reached, which leaves no distance
     * to share out among the axes (0/0); a point rounded to a block is mostly the dragon's own
     * block, where it stops; and a sideways miss grows each tick by DragonSpeed over that distance,
     * so the dragon would fly off the rider's heading after a turn. Twenty blocks keep all three
     * away for any DragonSpeed below ten. The heading is taken from the yaw alone, so that a rider
     * looking straight up or down still gives a horizontal distance.
     */
    public Location getNextLoc() {
        Location rider = player.getLocation();
        double yaw = Math.toRadians(rider.getYaw());
        Vector ahead = new Vector(-Math.sin(yaw), rider.getDirection().getY(), Math.cos(yaw));
        return rider.add(ahead.multiply(20));
    }
}

package de.jalriren.dragonride.core.events;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * A player's right-click on an entity, read from the player's packets by PacketReader.
 */
public class DragonPlayerInteractEvent extends PlayerEvent {

    private static final HandlerList handlers = new HandlerList();

    public DragonPlayerInteractEvent(Player player) {
        super(player);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}

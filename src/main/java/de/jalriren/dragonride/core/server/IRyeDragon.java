package de.jalriren.dragonride.core.server;

import de.jalriren.dragonride.core.movement.Flight;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * A ridden ender dragon; each server version in the nms package has its own RyeDragon.
 */
public interface IRyeDragon {

    /** One tick of flight toward the flight's next location. */
    void flight();

    /** Sizes the per-tick steps so that one tick covers Options.DragonSpeed blocks. */
    void setMoveFlight();

    void startFlight(Flight flight);

    Entity getEntity();

    Location getEnderDragonHead();

    void setCustomDragonName(String name);

    String getCustomDragonName();
}

package de.jalriren.dragonride.core.manager;

import de.jalriren.dragonride.core.movement.Flight;
import de.jalriren.dragonride.core.server.IRyeDragon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Player;

/**
 * Who rides which dragon, the riders' toggles, the players' last damage and the launched fireballs.
 */
public class DragonManager {

    private final Map<Player, IRyeDragon> riderDragons = new HashMap<>();
    /** Players for whom /dragonride is on, so that typing it again dismounts. */
    private final Set<UUID> playerToggles = new HashSet<>();
    /** The time in milliseconds of each player's last damage. */
    private final Map<UUID, Long> damageReceipts = new HashMap<>();
    private final List<Fireball> launchedFireballs = new ArrayList<>();
    private final List<DragonFireball> launchedDragonFireballs = new ArrayList<>();

    public Map<Player, IRyeDragon> getRiderDragons() {
        return riderDragons;
    }

    public Set<UUID> getPlayerToggles() {
        return playerToggles;
    }

    public Map<UUID, Long> getDamageReceipts() {
        return damageReceipts;
    }

    public void addLaunchedFireball(Fireball fireball) {
        launchedFireballs.add(fireball);
    }

    public void addLaunchedDragonFireball(DragonFireball dragonFireball) {
        launchedDragonFireballs.add(dragonFireball);
    }

    /** Puts the player on the dragon and starts its flight. */
    public void mount(Player player, IRyeDragon dragon) {
        dragon.getEntity().setPassenger(player);
        dragon.startFlight(new Flight(player));
        riderDragons.put(player, dragon);
        playerToggles.add(player.getUniqueId());
    }

    /** Takes the player off the dragon and removes it. */
    public void dismount(Player player) {
        playerToggles.remove(player.getUniqueId());
        removeRiderAndDragon(riderDragons.get(player).getEntity());
    }

    /** Ejects the rider, removes the dragon and drops the rider's record. */
    public void removeRiderAndDragon(Entity dragon) {
        riderDragons.values().removeIf(rideDragon -> rideDragon.getEntity() == dragon);
        dragon.eject();
        dragon.remove();
    }
}

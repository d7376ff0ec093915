/*
 * Handles what a player riding a dragon can do, and what happens to them on join, quit, kick,
 * damage, commands, item pickup and sneaking, on servers whose NMS version is one of the 1.7, 1.8
 * and 1.9 versions named in the breath switch. A right-click event starts a per-player breath
 * task. Each tick that task moves a point one block forward, redraws smoke along every point so
 * far and damages living entities near the newest point. The playerLocations map holds each
 * breath's points, and while a player has an entry a second breath is blocked. A left click in the
 * air launches a fireball from above the dragon's head. Join injects the plugin's packet reader,
 * and quit or kick uninjects it and removes the rider and dragon through the dragon manager.
 */
package de.jalriren.dragonride.core.listeners;

import de.jalriren.dragonride.DragonRide;
import de.jalriren.dragonride.core.events.DragonPlayerInteractEvent;
import de.jalriren.dragonride.core.utils.MathUtils;
import de.jalriren.dragonride.core.utils.MessageUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.server.v1_8_R3.EnumParticle;
import net.minecraft.server.v1_8_R3.PacketPlayOutWorldParticles;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class PlayerListener_OldVersions implements Listener {

    private final DragonRide plugin;
    /**
     * NMS version string, read once at construction. The breath switch picks its particle code by
     * an exact match on it, and the fireball code by its v1_8 or v1_7 prefix.
     */
    private final String version;
    /**
     * Points of each player's running breath, oldest first. An entry exists from the click until
     * the task stops, and while it exists a new right-click is ignored. Keys are Player objects,
     * so the map holds on to each player until their entry is removed.
     */
    private final Map<Player, List<Location>> playerLocations;

    /**
     * Needs the plugin's NMS handler ready, since the version is read here and the final field is
     * never updated.
     */
    public PlayerListener_OldVersions(DragonRide plugin){
        this.plugin = plugin;
        this.version = plugin.getNmsHandler().getVersion();
        this.playerLocations = new HashMap<>();
    }

    /**
     * Starts a dragon breath when a riding player triggers the plugin's interact event, no breath
     * of theirs is running and the RightClick option is set to true. A missing option counts as
     * off and returns before anything is stored.
     */
    @EventHandler(priority = EventPriority.HIGH)
    private void onInteractEnt(DragonPlayerInteractEvent event){
        if(!plugin.getDragonManager().getRiderDragons().containsKey(event.getPlayer())) { return; }
        if (playerLocations.containsKey(event.getPlayer())) { return; }
        if (plugin.getConfig().get("Options.EnderDragonAbilities.RightClick") == null) { return; }
        if(plugin.getConfig().getBoolean("Options.EnderDragonAbilities.RightClick")) {
            Player p = event.getPlayer();
            // A copy of the look direction is kept fixed for the whole breath, so turning the head
            // later does not bend it. Bukkit returns it as a unit vector, so each tick moves the
            // point one block.
            Vector dir = p.getEyeLocation().getDirection().clone();
            // The start point is one direction step in front of the dragon's head. Each tick of
            // the task then moves loc itself forward.
            Location loc = plugin.getDragonManager().getRiderDragons().get(p).getEnderDragonHead().add(dir);

            // A copy is passed, so the ground search cannot move loc.
            int blocksToGround = MathUtils.getDistanceToGround(loc.clone());
            // Y level of the ground below the start point, used as the floor for the whole breath.
            // Example: start Y 80 with 15 blocks to the ground gives 65, and the breath runs until
            // its newest point is at or below Y 65. A breath that doesn't sink never gets there, so
            // it runs as many blocks as there were to the ground, 15 here.
            double height = loc.getY()-blocksToGround;
            // Storing the first point before scheduling marks the breath as running, which the
            // containsKey check above relies on. The clone keeps this stored point fixed when loc
            // moves.
            playerLocations.put(p, new LinkedList<>(Collections.singletonList(loc.clone())));

            // Each supported version builds its particle packets with that version's server
            // classes, so the branches differ only in how smoke is sent. On an unknown version a
            // message goes to every online player and no task is scheduled.
            switch (version){
                case "v1_8_R1": {
                    // Runs one tick after the click and then every tick. Each run takes the list
                    // out of the map, and if the breath goes on it draws smoke at every stored
                    // point, steps loc forward, hits nearby living entities, appends a copy of loc
                    // and puts the list back. Otherwise the task cancels itself. Work per tick
                    // grows with points times players: 10 points and 4 players in the world send
                    // 40 packets.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            // The entry is removed before the check and put back only when the
                            // breath continues, so a stopped breath leaves no entry and the player
                            // can breathe again without extra cleanup.
                            if (playerLocations.containsKey(p)) {
                                List<Location> list = playerLocations.get(p);
                                playerLocations.remove(p);
                                // Only the newest point is compared, so the breath stops when its
                                // leading end reaches the floor, or after blocksToGround blocks
                                // when it doesn't sink. Points drawn earlier never stop it.
                                if (list.get(list.size() - 1).getY() > height && (dir.getY() < 0 || list.size() <= blocksToGround)) {
                                    // The whole trail is resent each tick, not only the newest
                                    // point, so every point gets fresh smoke for as long as the
                                    // breath lasts.
                                    for (Player player : Objects.requireNonNull(loc.getWorld()).getPlayers()) {
                                        for (Location location : list) {
                                            // Zero offsets and zero speed with a count of 2 place
                                            // the smoke exactly on the point. The false argument
                                            // is the packet's long-distance flag.
                                            net.minecraft.server.v1_8_R1.PacketPlayOutWorldParticles particles = new net.minecraft.server.v1_8_R1.PacketPlayOutWorldParticles(net.minecraft.server.v1_8_R1.EnumParticle.SMOKE_NORMAL,
                                                    false,
                                                    (float) location.getX(),
                                                    (float) location.getY(),
                                                    (float) location.getZ(),
                                                    0.0f,
                                                    0.0f,
                                                    0.0f,
                                                    0.0f,
                                                    2, new int[0]);
                                            ((org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer)player).getHandle().playerConnection.sendPacket(particles);
                                        }
                                    }
                                    // loc advances after drawing, so the damage check and the new
                                    // stored point use the next position, and that point is first
                                    // drawn on the following tick.
                                    loc.add(dir);
                                    // Radius 2 around the new point, with the rider passed to the
                                    // helper. An entity that stays in the path is hit on every
                                    // tick, 5 damage each time, so three ticks deal 15.
                                    for (LivingEntity entity : MathUtils.getNearbyEntities(LivingEntity.class, loc, 2, p)) {
                                        // Entities already dead or at zero health are skipped, so
                                        // no damage is applied to them.
                                        if (!entity.isDead() && entity.getHealth() != 0) {
                                            entity.damage(5);
                                        }
                                    }
                                    // A new Location is stored rather than loc itself, because loc
                                    // keeps moving and every stored reference to it would move
                                    // too.
                                    list.add(new Location(loc.getWorld(), loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch()));
                                    playerLocations.put(p, list);
                                } else {
                                    cancel();
                                }
                            }
                        }
                    }.runTaskTimer(plugin, 1, 1);
                    break;
                }
                // Same breath as the v1_8_R1 branch, built with the v1_8_R3 classes imported at
                // the top of the file.
                case "v1_8_R3": {
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            if (playerLocations.containsKey(p)) {
                                List<Location> list = playerLocations.get(p);
                                playerLocations.remove(p);
                                if (list.get(list.size() - 1).getY() > height && (dir.getY() < 0 || list.size() <= blocksToGround)) {
                                    for (Player player : Objects.requireNonNull(loc.getWorld()).getPlayers()) {
                                        for (Location location : list) {
                                            PacketPlayOutWorldParticles particles = new PacketPlayOutWorldParticles(EnumParticle.SMOKE_NORMAL,
                                                    false,
                                                    (float) location.getX(),
                                                    (float) location.getY(),
                                                    (float) location.getZ(),
                                                    0.0f,
                                                    0.0f,
                                                    0.0f,
                                                    0.0f,
                                                    2, new int[0]);
                                            ((CraftPlayer)player).getHandle().playerConnection.sendPacket(particles);
                                        }
                                    }
                                    loc.add(dir);
                                    for (LivingEntity entity : MathUtils.getNearbyEntities(LivingEntity.class, loc, 2, p)) {
                                        if (!entity.isDead() && entity.getHealth() != 0) {
                                            entity.damage(5);
                                        }
                                    }
                                    list.add(new Location(loc.getWorld(), loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch()));
                                    playerLocations.put(p, list);
                                } else {
                                    cancel();
                                }
                            }
                        }
                    }.runTaskTimer(plugin, 1, 1);
                    break;
                }
                // 1.7 versions use the older packet constructor, which names the particle by the
                // string "smoke" and has no long-distance flag or data array.
                case "v1_7_R4": {
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            if (playerLocations.containsKey(p)) {
                                List<Location> list = playerLocations.get(p);
                                playerLocations.remove(p);
                                if (list.get(list.size() - 1).getY() > height && (dir.getY() < 0 || list.size() <= blocksToGround)) {
                                    for (Player player : Objects.requireNonNull(loc.getWorld()).getPlayers()) {
                                        for (Location location : list) {
                                            net.minecraft.server.v1_7_R4.PacketPlayOutWorldParticles particles =
                                                    new net.minecraft.server.v1_7_R4.PacketPlayOutWorldParticles("smoke",
                                                            (float) location.getX(),
                                                            (float) location.getY(),
                                                            (float) location.getZ(),
                                                            0.0f,
                                                            0.0f,
                                                            0.0f,
                                                            0.0f,
                                                            2);
                                            ((org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer)player).getHandle().playerConnection.sendPacket(particles);
                                        }
                                    }
                                    loc.add(dir);
                                    for (LivingEntity entity : MathUtils.getNearbyEntities(LivingEntity.class, loc, 2, p)) {
                                        if (!entity.isDead() && entity.getHealth() != 0) {
                                            entity.damage(5);
                                        }
                                    }
                                    list.add(new Location(loc.getWorld(), loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch()));
                                    playerLocations.put(p, list);
                                } else {
                                    cancel();
                                }
                            }
                        }
                    }.runTaskTimer(plugin, 1, 1);
                    break;
                }
                // Same as the v1_7_R4 branch, with that version's classes.
                case "v1_7_R3": {
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            if (playerLocations.containsKey(p)) {
                                List<Location> list = playerLocations.get(p);
                                playerLocations.remove(p);
                                if (list.get(list.size() - 1).getY() > height && (dir.getY() < 0 || list.size() <= blocksToGround)) {
                                    for (Player player : Objects.requireNonNull(loc.getWorld()).getPlayers()) {
                                        for (Location location : list) {
                                            net.minecraft.server.v1_7_R3.PacketPlayOutWorldParticles particles =
                                                    new net.minecraft.server.v1_7_R3.PacketPlayOutWorldParticles("smoke",
                                                            (float) location.getX(),
                                                            (float) location.getY(),
                                                            (float) location.getZ(),
                                                            0.0f,
                                                            0.0f,
                                                            0.0f,
                                                            0.0f,
                                                            2);
                                            ((org.bukkit.craftbukkit.v1_7_R3.entity.CraftPlayer)player).getHandle().playerConnection.sendPacket(particles);
                                        }
                                    }
                                    loc.add(dir);
                                    for (LivingEntity entity : MathUtils.getNearbyEntities(LivingEntity.class, loc, 2, p)) {
                                        if (!entity.isDead() && entity.getHealth() != 0) {
                                            entity.damage(5);
                                        }
                                    }
                                    list.add(new Location(loc.getWorld(), loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch()));
                                    playerLocations.put(p, list);
                                } else {
                                    cancel();
                                }
                            }
                        }
                    }.runTaskTimer(plugin, 1, 1);
                    break;
                }
                // 1.9 versions draw through MathUtils.display with the Bukkit Particle enum and a
                // count of 10 per point, instead of building packets for each player here.
                case"v1_9_R2": {
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            if (playerLocations.containsKey(p)) {
                                List<Location> list = playerLocations.get(p);
                                playerLocations.remove(p);
                                if (list.get(list.size() - 1).getY() > height && (dir.getY() < 0 || list.size() <= blocksToGround)) {
                                    for (Location location : list) {
                                        MathUtils.display(Particle.SMOKE_NORMAL, location, 0.0f, 0.0f, 0.0f, 0.0f, 10);
                                    }
                                    loc.add(dir);
                                    for (LivingEntity entity : MathUtils.getNearbyEntities(LivingEntity.class, loc, 2, p)) {
                                        if (!entity.isDead() && entity.getHealth() != 0) {
                                            entity.damage(5);
                                        }
                                    }
                                    list.add(new Location(loc.getWorld(), loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch()));
                                    playerLocations.put(p, list);
                                } else {
                                    cancel();
                                }
                            }
                        }
                    }.runTaskTimer(plugin, 1, 1);
                    break;
                }
                // Same as the v1_9_R2 branch.
                case"v1_9_R1": {
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            if (playerLocations.containsKey(p)) {
                                List<Location> list = playerLocations.get(p);
                                playerLocations.remove(p);
                                if (list.get(list.size() - 1).getY() > height && (dir.getY() < 0 || list.size() <= blocksToGround)) {
                                    for (Location location : list) {
                                        MathUtils.display(Particle.SMOKE_NORMAL, location, 0.0f, 0.0f, 0.0f, 0.0f, 10);
                                    }
                                    loc.add(dir);
                                    for (LivingEntity entity : MathUtils.getNearbyEntities(LivingEntity.class, loc, 2, p)) {
                                        if (!entity.isDead() && entity.getHealth() != 0) {
                                            entity.damage(5);
                                        }
                                    }
                                    list.add(new Location(loc.getWorld(), loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch()));
                                    playerLocations.put(p, list);
                                } else {
                                    cancel();
                                }
                            }
                        }
                    }.runTaskTimer(plugin, 1, 1);
                    break;
                }
                default:
                    Bukkit.broadcastMessage("§cThis version is not supported!");
                    break;
            }
        }
    }

    /**
     * Launches a fireball when a rider left-clicks air and the LeftClick option is set to true. A
     * missing option counts as off. Clicks on blocks and right-clicks pass through untouched.
     */
    @EventHandler(priority = EventPriority.LOW)
    private void onInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if(!plugin.getDragonManager().getRiderDragons().containsKey(player)) { return; }
        if (!event.getAction().equals(Action.LEFT_CLICK_AIR)) { return; }
        if (plugin.getConfig().get("Options.EnderDragonAbilities.LeftClick") == null) { return; }
        if (plugin.getConfig().getBoolean("Options.EnderDragonAbilities.LeftClick")) {
            // 1.7 and 1.8 get a plain Fireball aimed by direction only. Other versions get a
            // DragonFireball given both the direction and a velocity of 1.5 times the unit look
            // vector, so it moves 1.5 blocks per tick.
            if (version.startsWith("v1_8") || version.startsWith("v1_7")) {
                // The ball spawns two blocks above the dragon's head and is then registered with
                // the dragon manager.
                Fireball fireball = player.getWorld().spawn(plugin.getDragonManager().getRiderDragons().get(player).getEnderDragonHead().add(0,2,0), Fireball.class);
                fireball.setDirection(player.getEyeLocation().getDirection());
                plugin.getDragonManager().addLaunchedFireball(fireball);
            } else {
                DragonFireball dragonFireball = player.getWorld().spawn(plugin.getDragonManager().getRiderDragons().get(player).getEnderDragonHead().add(0,2,0), DragonFireball.class);
                dragonFireball.setDirection(player.getEyeLocation().getDirection());
                dragonFireball.setVelocity(player.getEyeLocation().getDirection().multiply(1.5));
                plugin.getDragonManager().addLaunchedDragonFireball(dragonFireball);
            }
        }
    }
    /**
     * Kick and quit run the same cleanup at LOWEST priority. The packet reader is uninjected for
     * every player, then a rider's toggle entry is removed and their rider and dragon are removed.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    private void onPlayerKick(PlayerKickEvent event) {
        Player player = event.getPlayer();
        // Uninjecting comes before the rider check, so it runs for every player and matches the
        // inject done for every player on join.
        plugin.getPacketReader().uninject(player);
        if(!plugin.getDragonManager().getRiderDragons().containsKey(player)) { return; }
        plugin.getDragonManager().getPlayerToggles().remove(player.getUniqueId());
        // The dragon entity is read from the rider map as the argument, so the lookup happens
        // before removeRiderAndDragon runs.
        plugin.getDragonManager().removeRiderAndDragon(plugin.getDragonManager().getRiderDragons().get(player).getEntity());
    }

    /**
     * Same cleanup as a kick, for a normal disconnect.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    private void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        plugin.getPacketReader().uninject(player);
        if(!plugin.getDragonManager().getRiderDragons().containsKey(player)) { return; }
        plugin.getDragonManager().getPlayerToggles().remove(player.getUniqueId());
        plugin.getDragonManager().removeRiderAndDragon(plugin.getDragonManager().getRiderDragons().get(player).getEntity());
    }
    /**
     * Records, per player UUID, the time in milliseconds of their latest damage event, unless the
     * player has the bypass permission. LOWEST runs before other handlers, so the time is stored
     * even if a later handler cancels the damage.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    private void onPlayerDamage(EntityDamageEvent event){
        if(!(event.getEntity() instanceof Player)) { return; }
        if(event.getEntity().hasPermission("DragonRide.IgnoreDamageRestriction")) { return; }
        plugin.getDragonManager().getDamageReceipts().put(event.getEntity().getUniqueId(), System.currentTimeMillis());
    }

    /**
     * Blocks a rider's command when the full message contains any configured entry anywhere, slash
     * and arguments included. Example: an entry "home" blocks both "/home" and "/sethome base".
     */
    @EventHandler(priority = EventPriority.LOWEST)
    private void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        if (!plugin.getDragonManager().getRiderDragons().containsKey(event.getPlayer())) { return; }

        List<String> commands = plugin.getConfig().getStringList("Options.CommandPrevent");

        // The loop does not stop at the first match, so each matching entry sends the error
        // message again, and two matching entries send it twice.
        for (String command : commands) {
            if (event.getMessage().contains(command)) {
                event.setCancelled(true);
                event.getPlayer().sendMessage(MessageUtil.convertColor(plugin.getConfig().getString("Messages.General.Error.CommandPrevented")));
            }
        }
    }

    /**
     * Riders cannot pick up items. HIGHEST runs after the lower priorities, so this cancel
     * overrides what they decided.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    private void onPlayerItemPick(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player)) { return; }
        if (plugin.getDragonManager().getRiderDragons().containsKey(event.getEntity())) { event.setCancelled(true);}
    }

    // On Shift Dismount
    @EventHandler(priority = EventPriority.HIGHEST)
    private void onPlayerDismount(PlayerToggleSneakEvent event) {
        // Dismounts a rider on a sneak toggle when DismountOnShift is set to true. A missing
        // option leaves sneaking without effect. Bukkit fires this event both when sneaking starts
        // and when it stops.
        if(!plugin.getDragonManager().getRiderDragons().containsKey(event.getPlayer())) { return; }
        Player player = event.getPlayer();
        if (plugin.getConfig().get("Options.DismountOnShift") != null) {
            if (plugin.getConfig().getBoolean("Options.DismountOnShift")) {
                plugin.getDragonManager().dismount(player);
            }
        }
    }

    /**
     * MONITOR runs last among the handlers. The packet reader injected here is removed again on
     * kick or quit.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    private void onPlayerJoin(PlayerJoinEvent event) {
        plugin.getPacketReader().inject(event.getPlayer());
    }
}

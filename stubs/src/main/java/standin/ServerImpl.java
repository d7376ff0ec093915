/*
 * Stand-in for the Minecraft server (not part of the plug-in): one flat world, a scheduler, the
 * plug-in loaded through its plugin.yml, and a console that reads one action a line. Each
 * version's org.bukkit.craftbukkit.<version>.CraftServer is this class, so that the version is the
 * package of the running server.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Runs a server driven by console lines. start picks the server class by the version's package
 * name, builds the world, and reads plugin.yml from the plug-in jar or folder to load, initialise
 * and enable the main class. run then turns each line into ticks, joins or player actions, which
 * fire Bukkit events through the plug-in manager. Each tick runs the scheduler before the world.
 * stop disables the plug-in and then takes its event handlers out.
 */
public class ServerImpl implements Server {
    private final SchedulerImpl scheduler = new SchedulerImpl(this);
    private final PluginManagerImpl pluginManager = new PluginManagerImpl(this);
    private final Map<String, PlayerImpl> players = new LinkedHashMap<>();
    private PrintStream out;
    private WorldImpl world;
    private JavaPlugin plugin;
    private String pluginName;

    /** Arguments: the plug-in jar, then the server version (v1_16_R3 when left out). */
    public static void main(String[] args) throws Exception {
        ServerImpl server = start(args.length > 1 ? args[1] : "v1_16_R3", new File(args[0]), new File("plugins"), System.out);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            server.run(line);
        }
        server.stop();
    }

    /** Starts the server of the version with the plug-in (a jar or a folder) loaded and enabled. */
    public static ServerImpl start(String version, File pluginFile, File pluginsFolder, PrintStream out) throws Exception {
        ServerImpl server = (ServerImpl) Class.forName("org.bukkit.craftbukkit." + version + ".CraftServer").getConstructor().newInstance();
        server.out = out;
        server.world = (WorldImpl) server.versioned(".CraftWorld", WorldImpl.class).getConstructor(ServerImpl.class).newInstance(server);
        Bukkit.setServer(server);
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, ServerImpl.class.getClassLoader());
        Map<?, ?> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        server.pluginName = String.valueOf(description.get("name"));
        server.plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main"))).getConstructor().newInstance();
        server.plugin.init(server, description, new File(pluginsFolder, server.pluginName), loader);
        out.println("[" + server.pluginName + "] Enabling " + server.pluginName + " v" + description.get("version") + " on " + version);
        server.plugin.onEnable();
        return server;
    }

    /** This version's class of the name, or the fallback where the version has none. */
    private Class<?> versioned(String name, Class<?> fallback) {
        try {
            return Class.forName(getClass().getPackage().getName() + name);
        } catch (ClassNotFoundException e) {
            return fallback;
        }
    }

    /** Carries out one console line; a failure is printed and the server goes on. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words[0].isEmpty()) {
                return;
            }
            switch (words[0]) {
                case "join":
                    join(words);
                    break;
                case "tick":
                    for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                        scheduler.tick();
                        world.tick();
                    }
                    break;
                case "list":
                    world.list();
                    break;
                default:
                    act(player(words[1]), words, line);
            }
        } catch (Exception e) {
            out.println("error: " + line.trim() + ": " + e);
        }
    }

    private void join(String[] words) throws ReflectiveOperationException {
        Location location = words.length > 4
                ? new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]))
                : new Location(world, 0.5, WorldImpl.GROUND, 0.5);
        PlayerImpl player = (PlayerImpl) versioned(".entity.CraftPlayer", PlayerImpl.class)
                .getConstructor(WorldImpl.class, String.class, Location.class).newInstance(world, words[1], location);
        players.put(words[1], player);
        world.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private PlayerImpl player(String name) {
        PlayerImpl player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    private void act(PlayerImpl player, String[] words, String line) {
        switch (words[0]) {
            case "look":
                player.look(Float.parseFloat(words[2]), Float.parseFloat(words[3]));
                break;
            case "chat":
                chat(player, line.trim().split("\\s+", 3)[2]);
                break;
            case "click":
                if (words[2].equals("left")) {
                    pluginManager.callEvent(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR));
                } else {
                    player.playerConnection.networkManager.channel.writeInbound(new PacketPlayInUseEntity());
                }
                break;
            case "sneak":
                pluginManager.callEvent(new PlayerToggleSneakEvent(player));
                break;
            case "damage":
                player.damage(Double.parseDouble(words[2]));
                break;
            case "pickup":
                EntityPickupItemEvent pickup = new EntityPickupItemEvent(player);
                pluginManager.callEvent(pickup);
                out.println(pickup.isCancelled() ? "pickup by " + player.getName() + " cancelled" : player.getName() + " picks up an item");
                break;
            case "perm":
                player.permissions.add(words[2]);
                break;
            case "kick":
                PlayerKickEvent kick = new PlayerKickEvent(player);
                pluginManager.callEvent(kick);
                if (kick.isCancelled()) {
                    out.println("kick of " + player.getName() + " cancelled");
                    break;
                }
                out.println(player.getName() + " was kicked");
                quit(player);
                break;
            case "quit":
                quit(player);
                break;
            default:
                throw new IllegalArgumentException("unknown action " + words[0]);
        }
    }

    /** A leading / makes the text a command, which runs unless its preprocess event is cancelled. */
    private void chat(PlayerImpl player, String text) {
        if (!text.startsWith("/")) {
            broadcastMessage("<" + player.getName() + "> " + text);
            return;
        }
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            out.println("command of " + player.getName() + " cancelled: " + text);
            return;
        }
        String[] words = text.substring(1).split(" ");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            player.sendMessage("Unknown command.");
        } else {
            command.execute(player, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private void quit(PlayerImpl player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
        player.remove();
        out.println(player.getName() + " left the game");
    }

    /** Disables the plug-in. */
    public void stop() {
        out.println("[" + pluginName + "] Disabling " + pluginName);
        plugin.onDisable();
        pluginManager.disable(plugin);
    }

    PrintStream out() {
        return out;
    }

    @Override
    public PluginManagerImpl getPluginManager() {
        return pluginManager;
    }

    @Override
    public SchedulerImpl getScheduler() {
        return scheduler;
    }

    @Override
    public int broadcastMessage(String message) {
        // Bukkit sends a broadcast to each player allowed to see it and returns how many received
        // it; this only prints the message to the console stream and returns the number of players
        // in the world.
        out.println("broadcast: " + message);
        return world.getPlayers().size();
    }
}

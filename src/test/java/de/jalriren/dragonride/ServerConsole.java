package de.jalriren.dragonride;

import static org.junit.jupiter.api.Assertions.assertFalse;

import de.jalriren.dragonride.core.manager.DragonManager;
import de.jalriren.dragonride.core.server.IRyeDragon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.UnaryOperator;

import org.bukkit.entity.Player;
import standin.ServerImpl;

/**
 * The stand-in server of one version with this build's plug-in, loaded from target/classes through
 * its plugin.yml as the server loads a plug-in jar; console lines go in, what they print comes out.
 */
final class ServerConsole {

    private static ServerImpl running;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    /** Stops the server that the test before started, then starts this one. */
    ServerConsole(String version, File pluginsFolder) throws Exception {
        if (running != null) {
            running.stop();
        }
        running = ServerImpl.start(version, new File("target/classes"), pluginsFolder, new PrintStream(output, true, "UTF-8"));
    }

    /** Writes the default config.yml, changed by edit, where the plug-in will find it. */
    static File withConfig(File pluginsFolder, UnaryOperator<String> edit) throws IOException {
        File config = new File(pluginsFolder, "DragonRide/config.yml");
        config.getParentFile().mkdirs();
        String text = new String(Files.readAllBytes(new File("target/classes/config.yml").toPath()), StandardCharsets.UTF_8);
        Files.write(config.toPath(), edit.apply(text).getBytes(StandardCharsets.UTF_8));
        return pluginsFolder;
    }

    /** Runs the lines and returns what they printed, which holds no error. */
    String run(String... lines) throws IOException {
        output.reset();
        for (String line : lines) {
            running.run(line);
        }
        String printed = output.toString("UTF-8");
        assertFalse(printed.contains("error:"), printed);
        return printed;
    }

    static DragonManager manager() {
        return DragonRide.getInstance().getDragonManager();
    }

    static Player rider(String name) {
        return manager().getRiderDragons().keySet().stream().filter(player -> player.getName().equals(name)).findFirst().orElse(null);
    }

    static IRyeDragon dragonOf(String name) {
        return manager().getRiderDragons().get(rider(name));
    }
}

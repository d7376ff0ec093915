/*
 * Checks that the plug-in, loaded through plugin.yml from the built classes, enables fully: it
 * copies the default config, reads the version and mounts on the command.
 */
package de.jalriren.dragonride;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.PlayerImpl;

class DragonRideTest {

    @TempDir
    File plugins;

    @Test
    void enablesFromPluginYmlWritesTheDefaultConfigAndRegistersListenerAndCommand() throws Exception {
        ServerConsole console = new ServerConsole("v1_16_R3", plugins);

        // saveDefaultConfig copies the bundled resource unchanged, so the bytes match exactly.
        assertArrayEquals(Files.readAllBytes(Paths.get("target/classes/config.yml")), Files.readAllBytes(new File(plugins, "DragonRide/config.yml").toPath()));
        assertEquals("v1_16_R3", DragonRide.getInstance().getNmsHandler().getVersion());
        String printed = console.run("join Steve", "chat Steve /dragonride");
        assertTrue(printed.contains("Steve mounts ENDER_DRAGON"), printed);
        PlayerImpl steve = (PlayerImpl) ServerConsole.rider("Steve");
        // The reader's handler in Steve's pipeline shows the registered listener injected it by
        // the time he mounted.
        assertTrue(steve.playerConnection.networkManager.channel.pipeline().names().contains("DragonRidePacketReader"));
    }
}

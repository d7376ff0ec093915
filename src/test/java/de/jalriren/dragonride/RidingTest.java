/*
 * Tests riding through console lines on a fresh server per test. It covers the mount, the spawn
 * pose, the head, the name, and steering by yaw and pitch at the configured DragonSpeed. It also
 * covers turning, dismounting by command, sneak, quit or kick, the damage restriction and a
 * version without a dragon. Assertions read the manager's maps through ServerConsole and compare
 * locations before and after single ticks.
 */
package de.jalriren.dragonride;

import static de.jalriren.dragonride.ServerConsole.dragonOf;
import static de.jalriren.dragonride.ServerConsole.manager;
import static de.jalriren.dragonride.ServerConsole.rider;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jalriren.dragonride.core.server.IRyeDragon;

import java.io.File;

import io.netty.channel.Channel;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;
import standin.PlayerImpl;

class RidingTest {

    @TempDir
    File plugins;

    /**
     * Every version from v1_7_R3 to v1_16_R3 must mount, fly and name its dragon the same way.
     */
    @ParameterizedTest
    @ValueSource(strings = {"v1_7_R3", "v1_7_R4", "v1_8_R1", "v1_8_R3", "v1_9_R1", "v1_9_R2", "v1_10_R1", "v1_11_R1",
            "v1_12_R1", "v1_13_R1", "v1_13_R2", "v1_14_R1", "v1_15_R1", "v1_16_R1", "v1_16_R2", "v1_16_R3"})
    void mountFlyTurnHeadAndNameOnEachVersion(String version) throws Exception {
        ServerConsole console = new ServerConsole(version, plugins);
        console.run("join Steve", "chat Steve /dragonride");

        IRyeDragon dragon = dragonOf("Steve");
        Location spawn = dragon.getEntity().getLocation();
        // The dragon spawns where Steve joins by default, facing yaw 180.
        assertEquals("(0.50, 64.00, 0.50)", spawn.toString());
        assertEquals(180, spawn.getYaw());
        assertTrue(manager().getPlayerToggles().contains(rider("Steve").getUniqueId()));

        Location head = dragon.getEnderDragonHead();
        // The head lies 6.5 blocks from the body along its facing: x 0.5 + 6.5·sin(π − 0.008) ≈
        // 0.552 and z 0.5 + 6.5·cos(0.008) ≈ 7.0.
        assertEquals(0.5 + 6.5 * Math.sin(Math.PI - 0.008), head.getX(), 1e-3);
        assertEquals(64, head.getY(), 1e-3);
        assertEquals(0.5 + 6.5 * Math.cos(0.008), head.getZ(), 1e-3);

        dragon.setCustomDragonName("Smaug");
        assertEquals("Smaug", dragon.getCustomDragonName());

        // Turned to a diagonal heading (+x and +z), the dragon flies DragonSpeed 1 a tick along it,
        // level, then climbing while the rider looks up and sinking while the rider looks down:
        // on every tick after the first, which still takes the step set before the look.
        console.run("look Steve 315 0", "tick 10");
        // The first ten ticks let the dragon settle onto yaw 315 before the measured ticks.
        for (int pitch : new int[] {0, -45, 45}) {
            console.run("look Steve 315 " + pitch);
            for (int tick = 0; tick < 6; tick++) {
                Location before = dragon.getEntity().getLocation();
                console.run("tick");
                Location after = dragon.getEntity().getLocation();
                // Exactly one block a tick, the default DragonSpeed of 1.0.
                assertEquals(1, after.distance(before), 1e-9);
                assertTrue(after.getX() > before.getX());
                // Equal x and z gains show the diagonal: Flight.getNextLoc takes −sin 315° = 0.707
                // and cos 315° = 0.707.
                assertEquals(after.getX() - before.getX(), after.getZ() - before.getZ(), 1e-9);
                if (tick > 0) {
                    // A negative pitch looks up, so pitch −45 expects Y to rise, and 45 expects it
                    // to fall.
                    assertEquals(Math.signum(-pitch), Math.signum(after.getY() - before.getY()), "tick " + tick);
                }
            }
            // After each pitch the rider is carried along at the dragon's location.
            assertEquals(dragon.getEntity().getLocation().toString(), rider("Steve").getLocation().toString());
        }
        Location body = dragon.getEntity().getLocation();
        head = dragon.getEnderDragonHead();
        // atan2(dx, dz) is the head's bearing from +z toward +x, and π/4 is the diagonal; it must
        // be within 10 degrees.
        double headingOff = Math.atan2(head.getX() - body.getX(), head.getZ() - body.getZ()) - Math.PI / 4;
        assertEquals(0, headingOff, Math.toRadians(10));
    }

    /**
     * Speed 0.5 looking straight up and 3.0 looking straight down.
     */
    @ParameterizedTest
    @CsvSource({"0.5, -90", "3.0, 90"})
    void lookingStraightUpOrDownFarFromTheSpawnKeepsFlyingAtDragonSpeed(double speed, int pitch) throws Exception {
        ServerConsole console = new ServerConsole("v1_11_R1",
                ServerConsole.withConfig(plugins, text -> text.replace("DragonSpeed: 1.0", "DragonSpeed: " + speed)));
        console.run("join Steve 1000.5 100 1000.5", "look Steve 0 " + pitch, "chat Steve /dragonride");
        Entity dragon = dragonOf("Steve").getEntity();

        for (int tick = 0; tick < 6; tick++) {
            Location before = dragon.getLocation();
            console.run("tick");
            // A vertical look still moves exactly DragonSpeed a tick, since Flight takes the
            // horizontal heading from yaw alone.
            assertEquals(speed, dragon.getLocation().distance(before), 1e-9);
        }
        // The dragon ends above Y 100 when looking up and below it when looking down.
        assertEquals(Math.signum(-pitch), Math.signum(dragon.getLocation().getY() - 100));
    }

    @Test
    void aFastDragonTurnsOntoTheRidersNewHeading() throws Exception {
        ServerConsole console = new ServerConsole("v1_13_R2",
                ServerConsole.withConfig(plugins, text -> text.replace("DragonSpeed: 1.0", "DragonSpeed: 8")));
        // At DragonSpeed 8, 30 ticks are given to turn from yaw 30 back to yaw 0.
        console.run("join Steve 0.5 100 0.5", "look Steve 30 0", "chat Steve /dragonride", "tick 6", "look Steve 0 0", "tick 30");
        Location before = dragonOf("Steve").getEntity().getLocation();

        console.run("tick");
        Location after = dragonOf("Steve").getEntity().getLocation();
        // Yaw 0 gives the heading (0, 0, 1), so a full tick of 8 blocks must fall on z alone.
        assertEquals(0, after.getX() - before.getX(), 0.01);
        assertEquals(8, after.getZ() - before.getZ(), 0.01);
    }

    @Test
    void typingTheCommandAgainDismounts() throws Exception {
        ServerConsole console = new ServerConsole("v1_16_R3", plugins);
        console.run("join Steve", "chat Steve /dragonride");
        Entity dragon = dragonOf("Steve").getEntity();

        // The second command takes the toggle branch and removes both rider and dragon.
        String printed = console.run("chat Steve /dragonride");
        assertTrue(printed.contains("Steve gets off ENDER_DRAGON") && printed.contains("removed ENDER_DRAGON"), printed);
        assertTrue(dragon.isDead());
        assertTrue(manager().getRiderDragons().isEmpty());
        assertTrue(manager().getPlayerToggles().isEmpty());

        // With the toggle cleared, a third command mounts again.
        console.run("chat Steve /dragonride");
        assertNotNull(rider("Steve"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void sneakingDismountsWhenDismountOnShiftIsOn(boolean dismountOnShift) throws Exception {
        ServerConsole console = new ServerConsole("v1_12_R1",
                ServerConsole.withConfig(plugins, text -> text.replace("DismountOnShift: true", "DismountOnShift: " + dismountOnShift)));
        console.run("join Steve", "chat Steve /dragonride");

        String printed = console.run("sneak Steve");
        // The removal, the rider record and the toggle all follow the DismountOnShift switch.
        assertEquals(dismountOnShift, printed.contains("removed ENDER_DRAGON"), printed);
        assertEquals(dismountOnShift, rider("Steve") == null);
        assertEquals(dismountOnShift, manager().getPlayerToggles().isEmpty());
    }

    @ParameterizedTest
    @ValueSource(strings = {"quit", "kick"})
    void leavingUninjectsAndRemovesRiderAndDragon(String leave) throws Exception {
        ServerConsole console = new ServerConsole("v1_8_R3", plugins);
        console.run("join Steve", "chat Steve /dragonride");
        Channel channel = ((PlayerImpl) rider("Steve")).playerConnection.networkManager.channel;
        Entity dragon = dragonOf("Steve").getEntity();

        console.run(leave + " Steve");
        // Leaving takes the packet reader out of the channel that was captured before.
        assertFalse(channel.pipeline().names().contains("DragonRidePacketReader"));
        assertTrue(dragon.isDead());
        assertTrue(manager().getRiderDragons().isEmpty());
        assertTrue(manager().getPlayerToggles().isEmpty());
    }

    @Test
    void recentDamageRefusesTheRideUnlessIgnoredOrOld() throws Exception {
        ServerConsole console = new ServerConsole("v1_16_R3", plugins);
        // Alex holds the permission, so only Steve's damage time is stored.
        console.run("join Steve", "join Alex", "perm Alex DragonRide.IgnoreDamageRestriction", "damage Steve 2", "damage Alex 2");
        assertEquals(1, manager().getDamageReceipts().size());

        String printed = console.run("chat Steve /dragonride", "chat Alex /dragonride");
        assertTrue(printed.contains("to Steve: §cYou were damaged too recently to ride a dragon."), printed);
        assertNull(rider("Steve"));
        assertNotNull(rider("Alex"));

        // Moving the stored time back 10000 ms leaves the window only while the default
        // DamageRestriction is under 10 seconds.
        manager().getDamageReceipts().replaceAll((player, time) -> time - 10_000);
        console.run("chat Steve /dragonride");
        assertNotNull(rider("Steve"));
    }

    @Test
    void aVersionWithoutRyeDragonRefusesWithAMessage() throws Exception {
        // v1_17_R1 has no RyeDragon class, so spawnDragon returns null.
        ServerConsole console = new ServerConsole("v1_17_R1", plugins);

        String printed = console.run("join Steve", "chat Steve /dragonride", "list");
        assertTrue(printed.contains("to Steve: §cThis version is not supported!"), printed);
        assertFalse(printed.contains("ENDER_DRAGON"), printed);
        // No toggle is set, so a later command tries to mount again instead of dismounting.
        assertTrue(manager().getPlayerToggles().isEmpty());
    }
}

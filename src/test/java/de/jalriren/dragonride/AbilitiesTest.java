/*
 * Checks the rider's abilities by running console lines and counting what the server prints. The
 * tests cover the right-click smoke breath and the damage it deals, a single breath at a time, and
 * the click switches in the config. They also cover the left-click fireball, the command block
 * while riding and the item pickup ban. Each test starts a server of one version with a fresh
 * temporary plugins folder.
 */
package de.jalriren.dragonride;

import static de.jalriren.dragonride.ServerConsole.dragonOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class AbilitiesTest {

    @TempDir
    File plugins;

    /**
     * A limit of -1 keeps trailing empty pieces, so matches at the end count: count("a,b,", ",")
     * splits into ["a", "b", ""] and gives 2; Pattern.quote makes "(" and "." literal.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /**
     * Each row gives the version, the exact smoke line its particle path prints, how often it
     * appears and Alex's hits; v1_7 and v1_8 print packets sent to Alex, v1_9 on print particles,
     * and the v1_16_R3 row expects its refusal line once and no damage.
     */
    @ParameterizedTest
    @CsvSource({
            "v1_7_R4, 'packet to Alex: PacketPlayOutWorldParticles smoke x2 at (0.55, 70.00, 8.00)', 7, 4",
            "v1_8_R1, 'packet to Alex: PacketPlayOutWorldParticles SMOKE_NORMAL x2 at (0.55, 70.00, 8.00)', 7, 4",
            "v1_9_R1, 'particle SMOKE_NORMAL x10 at (0.55, 70.00, 8.00)', 7, 4",
            "v1_16_R3, 'broadcast: §cThis version is not supported!', 1, 0"})
    void rightClickBreathesSmokeThatHurtsWhatItPasses(String version, String smoke, int times, int hits) throws Exception {
        ServerConsole console = new ServerConsole(version, plugins);
        console.run("join Steve 0.5 70 0.5", "join Alex 0.5 70 12.5", "chat Steve /dragonride");

        String printed = console.run("click Steve right", "tick 8");
        // The breath runs from the second tick on and redraws its start point each time. Level, it
        // never sinks to the ground, so it ends after the 7 blocks that there were to the ground.
        assertEquals(times, count(printed, smoke), printed);
        // Alex, 12 blocks ahead, is hurt by the breath, while the rider Steve never is.
        assertEquals(hits, count(printed, "PLAYER Alex takes 5.0 damage"), printed);
        assertFalse(printed.contains("PLAYER Steve takes"), printed);
        // Once the breath has ended, another tick draws nothing at its start point.
        assertFalse(console.run("tick").contains("(0.55, 70.00, 8.00)"));
    }

    @Test
    void oneBreathAtATimeEndingAtTheGroundBelowItsStart() throws Exception {
        ServerConsole console = new ServerConsole("v1_9_R2", plugins);
        // Pitch 45 tilts the look downward, so the breath sinks as it goes.
        console.run("join Steve 0.5 70 0.5", "look Steve 0 45", "chat Steve /dragonride");

        // It starts at Y 69.29 over ground whose top block is at 63, and moves 0.71 down a tick.
        String printed = console.run("click Steve right", "tick 3", "click Steve right", "tick 20");
        // Nine drawing ticks print 45 lines, one more each tick; the click three ticks in adds
        // none, since a breath is already running.
        assertEquals(1 + 2 + 3 + 4 + 5 + 6 + 7 + 8 + 9, count(printed, "particle SMOKE_NORMAL"), printed);
        // Only the farthest point has z 13.36; eight steps of about 0.71 down from 69.29 put it at
        // Y 63.64.
        Matcher last = Pattern.compile("particle SMOKE_NORMAL x10 at \\(0.55, ([0-9.]+), 13.36\\)").matcher(printed);
        assertTrue(last.find() && last.group(1).equals("63.64"), printed);
        // The breath has ended, so nothing more is drawn.
        assertFalse(console.run("tick").contains("particle"));
    }

    @Test
    void clicksDoNothingWhenTheirSwitchIsOffOrMissing() throws Exception {
        // RightClick is set to false and the LeftClick key is deleted outright; both must switch
        // their click off.
        ServerConsole console = new ServerConsole("v1_9_R2", ServerConsole.withConfig(plugins,
                text -> text.replace("RightClick: true", "RightClick: false").replace("LeftClick: true", "")));
        console.run("join Steve 0.5 70 0.5", "join Alex 0.5 70 12.5", "chat Steve /dragonride");

        String printed = console.run("click Steve right", "click Steve left", "tick 8");
        assertFalse(printed.contains("particle") || printed.contains("FIREBALL") || printed.contains("damage"), printed);
    }

    /**
     * Rows give the version, the printed entity name, its Bukkit interface and its distance along
     * +z per tick.
     */
    @ParameterizedTest
    @CsvSource({"v1_8_R3, FIREBALL, org.bukkit.entity.Fireball, 1.0", "v1_16_R3, DRAGON_FIREBALL, org.bukkit.entity.DragonFireball, 1.5"})
    void leftClickLaunchesAFireballAboveTheHeadWhereTheRiderLooks(String version, String name, Class<?> type, double speed) throws Exception {
        ServerConsole console = new ServerConsole(version, plugins);
        console.run("join Steve", "join Alex", "chat Steve /dragonride");
        // The expected spawn is two blocks above the head; add changes the Location that
        // getEnderDragonHead returned.
        Location above = dragonOf("Steve").getEnderDragonHead().add(0, 2, 0);

        // Alex is not riding, so only Steve's click may spawn anything.
        String printed = console.run("click Alex left", "click Steve left");
        assertEquals(1, count(printed, "spawned"), printed);
        assertTrue(printed.contains("spawned " + name + " at " + above), printed);
        Entity fireball = above.getWorld().getEntities().stream().filter(entity -> entity instanceof Fireball).findFirst().get();
        // The first interface of the server's entity class is the Bukkit type that the row names.
        assertEquals(type, fireball.getClass().getInterfaces()[0]);

        console.run("tick");
        // One tick moves the fireball along +z by the row's speed, with nothing gained on the
        // other axes.
        assertEquals(above.getZ() + speed, fireball.getLocation().getZ(), 1e-9);
    }

    @Test
    void aRidersCommandOnThePreventListIsCancelledWithTheColouredMessage() throws Exception {
        ServerConsole console = new ServerConsole("v1_16_R3", plugins);
        console.run("join Steve", "join Alex", "chat Steve /dragonride");

        // The same command is sent by the rider and by a player who is not riding.
        String printed = console.run("chat Steve /home base", "chat Alex /home base");
        assertTrue(printed.contains("command of Steve cancelled: /home base"), printed);
        assertTrue(printed.contains("to Steve: §cYou can't use this command while riding a dragon!"), printed);
        // Alex is not riding, so his command goes through.
        assertFalse(printed.contains("command of Alex cancelled"), printed);
    }

    @Test
    void ridersCannotPickUpItems() throws Exception {
        ServerConsole console = new ServerConsole("v1_16_R3", plugins);

        // Only the rider's pickup is cancelled.
        String printed = console.run("join Steve", "join Alex", "chat Steve /dragonride", "pickup Steve", "pickup Alex");
        assertTrue(printed.contains("pickup by Steve cancelled"), printed);
        assertTrue(printed.contains("Alex picks up an item"), printed);
    }
}

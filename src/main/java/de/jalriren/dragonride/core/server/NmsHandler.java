package de.jalriren.dragonride.core.server;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * Knows the running server version and creates its RyeDragon.
 */
public class NmsHandler {

    /** The craftbukkit package of the running server, such as "v1_16_R3". */
    private final String version = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];

    public String getVersion() {
        return version;
    }

    /**
     * Spawns this version's RyeDragon at the location, or returns null on a version that has none.
     */
    public IRyeDragon spawnDragon(Location location) {
        Class<?> dragonClass;
        try {
            dragonClass = Class.forName("de.jalriren.dragonride.nms." + version + ".RyeDragon");
        } catch (ClassNotFoundException e) {
            return null;
        }
        try {
            return (IRyeDragon) dragonClass.getConstructor(Location.class).newInstance(location);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not spawn the dragon of " + version, e);
        }
    }
}

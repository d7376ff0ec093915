/* Stand-in for the Minecraft server's MathHelper, shared by each version's one (not part of the plug-in). */
package standin;

public class NmsMath {
    public static float sin(float radians) {
        return (float) Math.sin(radians);
    }

    public static float cos(float radians) {
        return (float) Math.cos(radians);
    }

    /** An angle in degrees, wrapped into -180 to 180. */
    public static double g(double degrees) {
        double wrapped = degrees % 360;
        if (wrapped >= 180) {
            wrapped -= 360;
        }
        if (wrapped < -180) {
            wrapped += 360;
        }
        return wrapped;
    }

    /** The linear blend from start to end: 0 gives start, 1 gives end. */
    public static double d(double fraction, double start, double end) {
        return start + fraction * (end - start);
    }
}

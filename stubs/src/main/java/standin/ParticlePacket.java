/* Stand-in for the Minecraft server's particle packet, shared by each version's PacketPlayOutWorldParticles (not part of the plug-in). */
package standin;

public class ParticlePacket {
    private final String text;

    protected ParticlePacket(Object particle, float x, float y, float z, int count) {
        text = String.format("PacketPlayOutWorldParticles %s x%d at (%.2f, %.2f, %.2f)", particle, count, x, y, z);
    }

    @Override
    public String toString() {
        return text;
    }
}

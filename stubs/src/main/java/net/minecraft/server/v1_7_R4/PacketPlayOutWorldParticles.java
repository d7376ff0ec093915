/* Stand-in for the Minecraft server's class of this version (not part of the plug-in). */
package net.minecraft.server.v1_7_R4;

public class PacketPlayOutWorldParticles extends standin.ParticlePacket {
    public PacketPlayOutWorldParticles(String particle, float x, float y, float z, float offsetX, float offsetY, float offsetZ, float speed, int count) {
        super(particle, x, y, z, count);
    }
}

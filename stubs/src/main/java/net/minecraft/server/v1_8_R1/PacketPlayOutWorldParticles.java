/* Stand-in for the Minecraft server's class of this version (not part of the plug-in). */
package net.minecraft.server.v1_8_R1;

public class PacketPlayOutWorldParticles extends standin.ParticlePacket {
    public PacketPlayOutWorldParticles(EnumParticle particle, boolean longDistance, float x, float y, float z, float offsetX, float offsetY, float offsetZ, float speed, int count, int... data) {
        super(particle, x, y, z, count);
    }
}

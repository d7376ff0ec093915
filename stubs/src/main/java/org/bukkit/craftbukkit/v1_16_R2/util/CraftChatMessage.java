/* Stand-in for CraftBukkit's class of this version (not part of the plug-in). */
package org.bukkit.craftbukkit.v1_16_R2.util;

import java.util.Arrays;

import net.minecraft.server.v1_16_R2.IChatBaseComponent;

public final class CraftChatMessage {
    private CraftChatMessage() {
    }

    /** One component a line of the text. */
    public static IChatBaseComponent[] fromString(String message) {
        return Arrays.stream(message.split("\n")).map(line -> (IChatBaseComponent) () -> line).toArray(IChatBaseComponent[]::new);
    }

    public static String fromComponent(IChatBaseComponent component) {
        return component == null ? "" : component.getText();
    }
}

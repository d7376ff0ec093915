package de.jalriren.dragonride.core.utils;

public final class MessageUtil {

    private MessageUtil() {
    }

    /** Turns & colour codes into the § codes of chat: "&cNo" gives "§cNo". */
    public static String convertColor(String message) {
        return message.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }
}

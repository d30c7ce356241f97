package com.norrenor.magicalchalk.compat;

/**
 * Detects a hybrid server (Youer/Mohist) by the presence of the Bukkit API.
 */
public final class BukkitDetector {
    private BukkitDetector() {
    }

    public static boolean isBukkitPresent() {
        try {
            Class.forName("org.bukkit.Bukkit");
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}

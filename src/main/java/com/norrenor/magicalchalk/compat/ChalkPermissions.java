/*
 * Decides whether a server player may use each Magical Chalk feature. isAdmin is the shared gate:
 * it returns false for null, true for permission level 2 or higher, and otherwise asks
 * LuckPermsCompat for the admin or use node. Each can-method passes on isAdmin or on its own node,
 * so granting only a single node such as PLACE opens only that feature.
 */
package com.norrenor.magicalchalk.compat;

import net.minecraft.server.level.ServerPlayer;

/**
 * Permission nodes checked through LuckPerms.
 * Operators (level 2) and holders of magicalchalk.admin or magicalchalk.use pass every check.
 */
public final class ChalkPermissions {
    /**
     * HybridBukkitPermissions registers these same constants with Bukkit, so the strings here
     * decide the node names on both sides.
     */
    public static final String ADMIN = "magicalchalk.admin";
    public static final String USE = "magicalchalk.use";
    public static final String SELECT = "magicalchalk.select";
    public static final String CREATE = "magicalchalk.create";
    public static final String PLACE = "magicalchalk.place";
    public static final String IMPORT = "magicalchalk.import";
    public static final String CONVERT = "magicalchalk.convert";
    public static final String BUILDER = "magicalchalk.builder";

    private ChalkPermissions() {
    }

    public static boolean canBuilder(ServerPlayer player) {
        return isAdmin(player) || LuckPermsCompat.has(player, BUILDER);
    }

    /**
     * The USE node counts as admin here, so it grants every feature that the ADMIN node grants.
     */
    public static boolean isAdmin(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        if (player.hasPermissions(2)) {
            return true;
        }
        return LuckPermsCompat.has(player, ADMIN) || LuckPermsCompat.has(player, USE);
    }

    public static boolean canSelect(ServerPlayer player) {
        return isAdmin(player) || LuckPermsCompat.has(player, SELECT);
    }

    public static boolean canCreate(ServerPlayer player) {
        return isAdmin(player) || LuckPermsCompat.has(player, CREATE);
    }

    public static boolean canPlace(ServerPlayer player) {
        return isAdmin(player) || LuckPermsCompat.has(player, PLACE);
    }

    public static boolean canImport(ServerPlayer player) {
        return isAdmin(player) || LuckPermsCompat.has(player, IMPORT);
    }

    public static boolean canConvert(ServerPlayer player) {
        return isAdmin(player) || LuckPermsCompat.has(player, CONVERT);
    }
}

package com.norrenor.magicalchalk.compat;

import java.util.UUID;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.minecraft.server.level.ServerPlayer;

/**
 * Asks LuckPerms for a permission node. Without LuckPerms every node reads as not granted.
 */
public final class LuckPermsCompat {
    private LuckPermsCompat() {
    }

    /**
     * False when LuckPerms is not loaded (its API throws IllegalStateException) or its classes are
     * missing at run time, and for players LuckPerms has not loaded.
     */
    public static boolean has(ServerPlayer player, String node) {
        if (player == null || node == null) {
            return false;
        }
        try {
            return Api.check(player.getUUID(), node);
        } catch (IllegalStateException | NoClassDefFoundError e) {
            return false;
        }
    }

    /** Kept apart so the LuckPerms classes are only resolved when a check runs. */
    private static final class Api {
        static boolean check(UUID id, String node) {
            User user = LuckPermsProvider.get().getUserManager().getUser(id);
            if (user == null) {
                return false;
            }
            return user.getCachedData().getPermissionData().checkPermission(node).asBoolean();
        }
    }
}

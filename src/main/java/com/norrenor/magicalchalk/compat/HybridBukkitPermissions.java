/*
 * Registers the Magical Chalk permission nodes with the Bukkit plugin manager on hybrid servers,
 * each defaulting to operators. All Bukkit access goes through reflection, so the class needs no
 * Bukkit classes at compile time and returns at once when BukkitDetector finds none.
 * registerDefaultsForOperators resolves the plugin manager, the Permission class and the OP
 * default once. It then passes them to registerNode, which adds each node that is not already
 * known.
 */
package com.norrenor.magicalchalk.compat;

import com.norrenor.magicalchalk.MagicalChalk;

/**
 * Registra permisos Magical Chalk en Bukkit (Youer/Mohist) con default OP.
 * No añade nunca permisos explícitos a ops.
 */
public final class HybridBukkitPermissions {
    /**
     * Includes the command nodes, which have no constant in ChalkPermissions. A node added to
     * ChalkPermissions must also be listed here to be registered.
     */
    private static final String[] PERMISSION_NODES = {
        ChalkPermissions.ADMIN,
        ChalkPermissions.USE,
        ChalkPermissions.SELECT,
        ChalkPermissions.CREATE,
        ChalkPermissions.PLACE,
        ChalkPermissions.IMPORT,
        ChalkPermissions.CONVERT,
        "magicalchalk.command",
        "magicalchalk.command.chalk",
        "magicalchalk.command.magicalchalk",
        ChalkPermissions.BUILDER,
    };

    private HybridBukkitPermissions() {
    }

    public static void registerDefaultsForOperators() {
        if (!BukkitDetector.isBukkitPresent()) {
            return;
        }
        try {
            Class<?> bukkitClass = Class.forName("org.bukkit.Bukkit");
            Object pluginManager = bukkitClass.getMethod("getPluginManager").invoke(null);
            Class<?> permClass = Class.forName("org.bukkit.permissions.Permission");
            // PermissionDefault is loaded as a raw enum class so that Enum.valueOf can pick its OP
            // constant without compiling against Bukkit.
            @SuppressWarnings({"unchecked", "rawtypes"})
            Class<? extends Enum> defaultClass = (Class<? extends Enum>) Class.forName(
                    "org.bukkit.permissions.PermissionDefault");
            @SuppressWarnings({"unchecked", "rawtypes"})
            Object defaultOp = Enum.valueOf(defaultClass, "OP");

            for (String node : PERMISSION_NODES) {
                registerNode(pluginManager, permClass, defaultOp, node);
            }
            // Logged once the loop ends, whether or not each node was added, because registerNode
            // swallows its own failures.
            MagicalChalk.LOGGER.info("[MagicalChalk] Bukkit permissions registered (default OP) for Youer/Mohist.");
        } catch (Throwable t) {
            MagicalChalk.LOGGER.warn("[MagicalChalk] Bukkit permission registration failed: {}", t.getMessage());
        }
    }

    private static void registerNode(
        Object pluginManager,
        Class<?> permClass,
        Object defaultOp,
        String node
    ) {
        // A permission already registered under the same name is left untouched and is not
        // replaced.
        try {
            Object existing = pluginManager.getClass()
                    .getMethod("getPermission", String.class)
                    .invoke(pluginManager, node);
            if (existing != null) {
                return;
            }
        } catch (Throwable ignored) {
            // Continue and attempt registration
        }

        try {
            // Looks up the Permission(String, PermissionDefault) constructor through the enum's
            // declaring class, so the parameter type matches exactly.
            Object perm = permClass
                    .getConstructor(String.class, ((Enum<?>) defaultOp).getDeclaringClass())
                    .newInstance(node, defaultOp);
            pluginManager.getClass().getMethod("addPermission", permClass).invoke(pluginManager, perm);
        } catch (Throwable ignored) {
            // Registration is best effort
        }
    }
}

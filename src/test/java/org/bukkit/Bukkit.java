// Test stand-in for Bukkit (not the real thing): only what HybridBukkitPermissions calls.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.permissions.Permission;

/** Test helper: just the Bukkit plugin manager calls HybridBukkitPermissions makes. */
public final class Bukkit {
    private static final PluginManager MANAGER = new PluginManager();

    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return MANAGER;
    }

    public static final class PluginManager {
        public final Map<String, Permission> permissions = new LinkedHashMap<>();

        public Permission getPermission(String name) {
            return permissions.get(name);
        }

        public void addPermission(Permission permission) {
            permissions.put(permission.name(), permission);
        }
    }
}

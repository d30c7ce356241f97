// Test stand-in for Bukkit (not the real thing): only what HybridBukkitPermissions calls.
package org.bukkit.permissions;

/** Test helper: a Bukkit permission node and its default. */
public record Permission(String name, PermissionDefault defaultValue) {
}

// Test stand-in for Bukkit (not the real thing): only what HybridBukkitPermissions calls.
package org.bukkit.permissions;

/** Test helper: Bukkit's permission defaults. */
public enum PermissionDefault { TRUE, FALSE, OP, NOT_OP }

package org.bukkit.permissions;

/** Test helper: Bukkit's permission defaults. */
public enum PermissionDefault { TRUE, FALSE, OP, NOT_OP }

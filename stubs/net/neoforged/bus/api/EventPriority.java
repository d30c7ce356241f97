// Stand-in for NeoForge (not the real thing): only what Magical Chalk calls.
package net.neoforged.bus.api;

public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}

// Stand-in for NeoForge (not the real thing): only what Magical Chalk calls.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

}

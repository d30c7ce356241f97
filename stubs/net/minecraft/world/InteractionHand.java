// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}

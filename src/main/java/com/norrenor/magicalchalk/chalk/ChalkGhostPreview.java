/*
 * Holds one global box as two corner positions and a visibility flag in public static fields; set
 * stores both corners and shows the box, and clear resets all three.
 */
package com.norrenor.magicalchalk.chalk;

import net.minecraft.core.BlockPos;

public final class ChalkGhostPreview {
    public static BlockPos min;
    public static BlockPos max;
    public static boolean visible;
    public static void set(BlockPos min, BlockPos max) {
        ChalkGhostPreview.min = min;
        ChalkGhostPreview.max = max;
        visible = true;
    }
    public static void clear() {
        min = null;
        max = null;
        visible = false;
    }
}

/*
 * Keeps a single preview box, given by two corners, plus a list of marker positions and a fixed
 * colour, all in static fields. show replaces everything at once, and clear resets it. The box
 * counts as visible only while both corners are present. The colour is stored as 0–255 components
 * and read back as 0–1 floats.
 */
package com.norrenor.magicalchalk.chalk;

import java.util.List;

import net.minecraft.core.BlockPos;

public final class ChalkPreviewCache {
    /**
     * Components on a 0–255 scale. red(), green() and blue() divide by 255, so the red component 9
     * becomes about 0.035.
     */
    public static final int BLUE_R = 9;
    public static final int BLUE_G = 16;
    public static final int BLUE_B = 56;

    private static BlockPos min;
    private static BlockPos max;
    private static List<BlockPos> markers = List.of();
    private static boolean visible;

    private ChalkPreviewCache() {
    }

    public static void show(BlockPos min, BlockPos max, List<BlockPos> markers) {
        ChalkPreviewCache.min = min;
        ChalkPreviewCache.max = max;
        // The list is copied, so later changes to the caller's list do not reach the cache.
        // List.copyOf throws if any element is null.
        ChalkPreviewCache.markers = markers == null ? List.of() : List.copyOf(markers);
        visible = ChalkPreviewCache.min != null && ChalkPreviewCache.max != null;
    }

    public static void clear() {
        min = null;
        max = null;
        markers = List.of();
        visible = false;
    }

    /**
     * Requires the flag and both corners, so direct field changes cannot report a box with a
     * missing corner.
     */
    public static boolean isVisible() {
        return visible && min != null && max != null;
    }

    public static BlockPos getMin() {
        return min;
    }

    public static BlockPos getMax() {
        return max;
    }

    public static List<BlockPos> getMarkers() {
        return markers;
    }

    public static float red() {
        return BLUE_R / 255f;
    }

    public static float green() {
        return BLUE_G / 255f;
    }

    public static float blue() {
        return BLUE_B / 255f;
    }
}

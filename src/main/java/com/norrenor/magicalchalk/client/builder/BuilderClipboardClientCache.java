/*
 * Keeps the last clipboard sent to the client, its x/y/z size and preview blocks, for drawing a
 * ghost placement preview. set replaces everything at once, and clear empties it;
 * BuilderClientState.applySync calls clear when the builder turns off.
 */
package com.norrenor.magicalchalk.client.builder;

import com.norrenor.magicalchalk.chalk.ClientPreviewBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Client copy of the copied clipboard for ghost placement preview.
 */
public final class BuilderClipboardClientCache {
    private static int sizeX;
    private static int sizeY;
    private static int sizeZ;
    private static List<ClientPreviewBlock> blocks = List.of();
    private static boolean visible;

    private BuilderClipboardClientCache() {
    }

    public static void set(int sx, int sy, int sz, List<ClientPreviewBlock> newBlocks) {
        // Negative sizes are stored as 0.
        sizeX = Math.max(0, sx);
        sizeY = Math.max(0, sy);
        sizeZ = Math.max(0, sz);
        // Copies the list and wraps it as unmodifiable, so later changes to the caller's list do
        // not reach the cache. Null becomes an empty list.
        blocks = newBlocks == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(newBlocks));
        visible = !blocks.isEmpty();
    }

    public static void clear() {
        sizeX = 0;
        sizeY = 0;
        sizeZ = 0;
        blocks = List.of();
        visible = false;
    }

    public static boolean isVisible() {
        // Both the flag and a non-empty list are required.
        return visible && !blocks.isEmpty();
    }

    public static int getSizeX() {
        return sizeX;
    }

    public static int getSizeY() {
        return sizeY;
    }

    public static int getSizeZ() {
        return sizeZ;
    }

    public static List<ClientPreviewBlock> getBlocks() {
        return blocks;
    }
}

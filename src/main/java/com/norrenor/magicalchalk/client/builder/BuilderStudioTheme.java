package com.norrenor.magicalchalk.client.builder;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Shared drawing helpers for the builder pickers and the import screen.
 */
public final class BuilderStudioTheme {
    private static final int SCROLL_TRACK = 0xFF1E1E24;
    private static final int SCROLL_THUMB = 0xFF6A6A78;
    /** The bar sits in a 12-pixel strip: a 3-pixel margin, then 6 pixels wide. */
    private static final int SCROLL_INSET = 3;
    private static final int SCROLL_W = 6;
    private static final int MIN_THUMB_H = 8;

    private BuilderStudioTheme() {
    }

    /** A filled rectangle with its four corner pixels left out. */
    public static void fillRounded(GuiGraphics g, int x, int y, int w, int h, int argb) {
        if (w < 3 || h < 3) {
            g.fill(x, y, x + w, y + h, argb);
            return;
        }
        g.fill(x + 1, y, x + w - 1, y + h, argb);
        g.fill(x, y + 1, x + 1, y + h - 1, argb);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /** A one-pixel border inside the rectangle. */
    public static void outline(GuiGraphics g, int x, int y, int w, int h, int argb) {
        g.fill(x, y, x + w, y + 1, argb);
        g.fill(x, y + h - 1, x + w, y + h, argb);
        g.fill(x, y + 1, x + 1, y + h - 1, argb);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /**
     * Track and thumb for a list of total rows showing visible of them from scroll. The thumb is
     * sized visible/total of the track; nothing is drawn when everything fits.
     */
    public static void drawScrollBar(GuiGraphics g, int x, int y, int h, int total, int visible, int scroll) {
        if (total <= visible || h <= 0) {
            return;
        }
        int left = x + SCROLL_INSET;
        fillRounded(g, left, y, SCROLL_W, h, SCROLL_TRACK);
        int thumbH = Math.min(h, Math.max(MIN_THUMB_H, h * Math.max(visible, 0) / total));
        int maxScroll = total - Math.max(visible, 0);
        int clamped = Math.max(0, Math.min(scroll, maxScroll));
        int thumbY = y + (h - thumbH) * clamped / maxScroll;
        fillRounded(g, left, thumbY, SCROLL_W, thumbH, SCROLL_THUMB);
    }
}

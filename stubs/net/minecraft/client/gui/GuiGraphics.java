// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Paints GUI drawing onto an image. GUI coordinates are multiplied by the image's scale (the
 * window's GUI scale); colours are ARGB; a scissor stack clips; the pose stack translates.
 */
public class GuiGraphics {
    private final BufferedImage image;
    private final Graphics2D g;
    private final int scale;
    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private java.awt.Font awtFont;
    private boolean awtTextBroken;

    public GuiGraphics(Minecraft minecraft, BufferedImage image) {
        this.image = image;
        this.scale = Math.max(1, image.getWidth() / minecraft.getWindow().getGuiScaledWidth());
        this.guiWidth = image.getWidth() / scale;
        this.guiHeight = image.getHeight() / scale;
        this.g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    /** Stand-in only. */
    public BufferedImage image() {
        return image;
    }

    private int px(double x) {
        return (int) Math.round(pose.last().transform(x, 0, 0)[0] * scale);
    }

    private int py(double y) {
        return (int) Math.round(pose.last().transform(0, y, 0)[1] * scale);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) {
            return;
        }
        int ax = Math.min(x1, x2), bx = Math.max(x1, x2), ay = Math.min(y1, y2), by = Math.max(y1, y2);
        g.setColor(new Color(color, true));
        g.fillRect(px(ax), py(ay), px(bx) - px(ax), py(by) - py(ay));
    }

    public void fill(int x1, int y1, int x2, int y2, int z, int color) {
        // The z argument is ignored here, so a later fill always paints over an earlier one,
        // unlike the game, where z sets the depth at which the rectangle is drawn.
        fill(x1, y1, x2, y2, color);
    }

    public void renderOutline(int x, int y, int w, int h, int color) {
        fill(x, y, x + w, y + 1, color);
        fill(x, y + h - 1, x + w, y + h, color);
        fill(x, y + 1, x + 1, y + h - 1, color);
        fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /** Clips later drawing to the box (GUI coordinates), intersected with any enclosing scissor. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(px(x1), py(y1), Math.max(0, px(x2) - px(x1)), Math.max(0, py(y2) - py(y1)));
        Rectangle outer = scissors.peek();
        if (outer != null) {
            r = r.intersection(outer);
            if (r.isEmpty()) {
                r = new Rectangle(r.x, r.y, 0, 0);
            }
        }
        scissors.push(r);
        g.setClip(r);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("disableScissor without enableScissor");
        }
        scissors.pop();
        g.setClip(scissors.peek());
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    /** Text with alpha bits 0 is drawn opaque, as the game does; returns the x after the text. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return x;
        }
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        if (dropShadow) {
            int shadow = (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
            paintText(text, x + 1, y + 1, shadow);
        }
        paintText(text, x, y, color);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text == null ? null : text.getString(), x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text == null ? null : text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text == null ? "" : text.getString(), x, y, color);
    }

    /** An item as a 16x16 square in a colour taken from its id, with its count when above 1. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        // In the game, renderItem draws the item's model or icon; this stub draws a flat square
        // whose colour comes from the hash of the item's string form, with the count in the game's
        // spot.
        int rgb = String.valueOf(stack.getItem()).hashCode() & 0xFFFFFF;
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | rgb);
        renderOutline(x + 1, y + 1, 14, 14, 0xFF000000 | ((rgb & 0xFEFEFE) >> 1));
        if (stack.getCount() > 1) {
            String count = Integer.toString(stack.getCount());
            drawString(new Font(), count, x + 17 - count.length() * Font.CHAR_WIDTH, y + 9, 0xFFFFFFFF);
        }
    }

    /**
     * Text is painted with a system monospaced font stretched to 6 px per character, or as blocks
     * when no font can be made, unlike the game, which draws the glyphs of its own resource fonts.
     */
    private void paintText(String text, int x, int y, int argb) {
        g.setColor(new Color(argb, true));
        if (!awtTextBroken) {
            try {
                if (awtFont == null) {
                    java.awt.Font base = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9 * scale);
                    double adv = g.getFontMetrics(base).charWidth('M');
                    awtFont = base.deriveFont(AffineTransform.getScaleInstance(Font.CHAR_WIDTH * scale / adv, 1.0));
                    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                }
                g.setFont(awtFont);
                g.drawString(text, px(x), py(y) + 7 * scale);
                return;
            } catch (Throwable noFonts) {
                awtTextBroken = true;
            }
        }
        // No system fonts: one block a visible character.
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                int cx = x + i * Font.CHAR_WIDTH;
                g.fillRect(px(cx), py(y + 1), 5 * scale, 7 * scale);
            }
        }
    }

    /** Stand-in only: releases the painter. */
    public void flush() {
        // In the game, flush draws pending batches and the object stays usable; here it disposes
        // the Graphics2D, so later drawing goes through a disposed painter.
        g.dispose();
    }
}

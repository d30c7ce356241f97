// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** A monospaced GUI font: every character is 6 px wide, a line 9 px high. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }
}

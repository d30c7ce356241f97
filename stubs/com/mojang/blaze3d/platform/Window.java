// Stand-in for Blaze3D (not the real thing): only what Magical Chalk calls.
package com.mojang.blaze3d.platform;

/** A window of fixed pixel size with a whole-number GUI scale. */
public class Window {
    private final int screenWidth;
    private final int screenHeight;
    private int guiScale;

    public Window(int screenWidth, int screenHeight, int guiScale) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.guiScale = guiScale;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getWidth() {
        return screenWidth;
    }

    public int getHeight() {
        return screenHeight;
    }

    public void setGuiScale(double scale) {
        this.guiScale = Math.max(1, (int) scale);
    }

    public int getGuiScaledWidth() {
        return screenWidth / guiScale;
    }

    public int getGuiScaledHeight() {
        return screenHeight / guiScale;
    }
}

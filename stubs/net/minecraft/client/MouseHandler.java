// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.client;

/** Cursor position in window pixels, button states and the grab flag. */
public class MouseHandler {
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed = true;
    private final boolean[] down = new boolean[3];

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    public void grabMouse() {
        mouseGrabbed = true;
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }

    public boolean isLeftPressed() {
        return down[0];
    }

    public boolean isRightPressed() {
        return down[1];
    }

    public boolean isMiddlePressed() {
        return down[2];
    }

    /** Stand-in only. */
    public void setPosition(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }

    /** Stand-in only. */
    public void setButton(int button, boolean pressed) {
        if (button >= 0 && button < down.length) {
            down[button] = pressed;
        }
    }
}

// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.client.player;

/** Movement keys of one tick and the impulses made from them. */
public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;

    /** Impulses from the key flags; sneaking slows them. */
    public void tick(boolean slowDown, float slowFactor) {
        forwardImpulse = up == down ? 0F : (up ? 1F : -1F);
        leftImpulse = left == right ? 0F : (left ? 1F : -1F);
        if (slowDown) {
            forwardImpulse *= slowFactor;
            leftImpulse *= slowFactor;
        }
    }
}

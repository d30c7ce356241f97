// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** Where the world is seen from this frame: the player's eyes. */
public class Camera {
    private final Vec3 position;
    private final float yRot;
    private final float xRot;

    public Camera(Vec3 position, float yRot, float xRot) {
        this.position = position;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }
}

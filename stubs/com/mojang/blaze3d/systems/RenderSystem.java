// Stand-in for Blaze3D (not the real thing): only what Magical Chalk calls.
package com.mojang.blaze3d.systems;

/** Nothing is drawn on a GPU; the blend flag and shader colour are only tracked (the recorders read the colour). */
public final class RenderSystem {
    private static boolean blend;
    private static final float[] SHADER_COLOR = {1f, 1f, 1f, 1f};

    private RenderSystem() {
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

}

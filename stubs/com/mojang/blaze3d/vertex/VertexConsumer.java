// Stand-in for Blaze3D (not the real thing): only what Magical Chalk calls.
package com.mojang.blaze3d.vertex;

/**
 * Receives vertices: addVertex starts one, the set* calls fill in its attributes.
 * Positions given with a pose go through it.
 */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int r, int g, int b, int a);

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        double[] p = pose.transform(x, y, z);
        return addVertex((float) p[0], (float) p[1], (float) p[2]);
    }

    default VertexConsumer setColor(float r, float g, float b, float a) {
        return setColor(Math.round(r * 255f), Math.round(g * 255f), Math.round(b * 255f), Math.round(a * 255f));
    }

    default VertexConsumer setColor(int argb) {
        return setColor((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >>> 24) & 0xFF);
    }

    default VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        return this;
    }
}

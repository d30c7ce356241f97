// Stand-in for Blaze3D (not the real thing): only what Magical Chalk calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** A stack of translate+scale transforms (no rotation: the mod only translates and scales). */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(0, 0, 0, 1, 1, 1));
    }

    public void pushPose() {
        stack.push(stack.peek().copy());
    }

    public void popPose() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("popPose without pushPose");
        }
        stack.pop();
    }

    public boolean clear() {
        return stack.size() == 1;
    }

    /**
     * All arithmetic here stays in doubles, while the game's pose matrices are floats, so
     * positions can differ from the game's in the last digits.
     */
    public void translate(double x, double y, double z) {
        Pose p = stack.peek();
        p.tx += p.sx * x;
        p.ty += p.sy * y;
        p.tz += p.sz * z;
    }

    public void translate(float x, float y, float z) {
        translate((double) x, (double) y, (double) z);
    }

    public void scale(float x, float y, float z) {
        Pose p = stack.peek();
        p.sx *= x;
        p.sy *= y;
        p.sz *= z;
    }

    public Pose last() {
        return stack.peek();
    }

    public static final class Pose {
        double tx, ty, tz, sx, sy, sz;

        Pose(double tx, double ty, double tz, double sx, double sy, double sz) {
            this.tx = tx;
            this.ty = ty;
            this.tz = tz;
            this.sx = sx;
            this.sy = sy;
            this.sz = sz;
        }

        public Pose copy() {
            return new Pose(tx, ty, tz, sx, sy, sz);
        }

        /** Stand-in only: a local point through this pose. */
        public double[] transform(double x, double y, double z) {
            return new double[] {tx + sx * x, ty + sy * y, tz + sz * z};
        }
    }
}

// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.StandInClient;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

/** World drawing helpers; what they draw is recorded for the frame (see StandInClient.render). */
public class LevelRenderer {
    /** Packed block and sky light; the stand-in world is fully lit. */
    public static int getLightColor(LevelAccessor level, BlockPos pos) {
        return 15 << 20 | 15 << 4;
    }

    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box,
            float red, float green, float blue, float alpha) {
        renderLineBox(poseStack, consumer, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ,
                red, green, blue, alpha);
    }

    /** The twelve edges of the box, through the pose; recorded as one line box. */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer,
            double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
            float red, float green, float blue, float alpha) {
        double[] a = poseStack.last().transform(minX, minY, minZ);
        double[] b = poseStack.last().transform(maxX, maxY, maxZ);
        StandInClient.recordShape("line box", RenderType.lines(), a[0], a[1], a[2], b[0], b[1], b[2], red, green, blue, alpha);
    }
}

// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.StandInClient;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

/** Draws one block model at the pose's origin; recorded for the frame with its position. */
public class BlockRenderDispatcher {
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight, int packedOverlay) {
        double[] at = poseStack.last().transform(0, 0, 0);
        StandInClient.recordBlock(at[0], at[1], at[2], state);
    }
}

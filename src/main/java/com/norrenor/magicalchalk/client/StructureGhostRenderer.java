package com.norrenor.magicalchalk.client;

import com.norrenor.magicalchalk.chalk.ChalkPlacementService;
import com.norrenor.magicalchalk.chalk.ChalkPreviewCache;
import com.norrenor.magicalchalk.chalk.ChalkStructureBlock;
import com.norrenor.magicalchalk.chalk.ClientPreviewBlock;
import com.norrenor.magicalchalk.chalk.MagicalChalkClientPreviewCache;
import com.norrenor.magicalchalk.chalk.StructurePreviewSampler;
import com.norrenor.magicalchalk.item.MagicalChalkItem;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Renders a translucent 3-D ghost of the imported structure at the position the player is aiming at.
 *
 * <p>Uses {@link RenderLevelStageEvent.Stage#AFTER_TRANSLUCENT_BLOCKS} with blending enabled.
 * Each block is rendered as its world model with a blue tint at alpha 0.55, plus a faint
 * bounding-box shell and an outline at the outer boundary.
 *
 * <p>Only active while the player holds a {@link MagicalChalkItem} in the main hand and
 * {@link MagicalChalkClientPreviewCache#isVisible()} is {@code true}.
 */
@EventBusSubscriber(modid = "magicalchalk", value = Dist.CLIENT)
public final class StructureGhostRenderer {
    /** Tint alpha applied to the ghost block models. */
    private static final float GHOST_ALPHA = 0.55f;

    /** Alpha of the volume shell in normal preview mode. */
    private static final float SHELL_ALPHA = 0.12f;
    /**
     * Shell alpha used when the preview mode is VOLUME.
     */
    private static final float VOLUME_SHELL_ALPHA = 0.28f;

    private StructureGhostRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only draw once per frame, after translucent blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            return;
        }

        // Nothing is drawn unless the cache is visible and the main hand holds the chalk; the off
        // hand is not checked.
        if (!MagicalChalkClientPreviewCache.isVisible()) {
            return;
        }

        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof MagicalChalkItem)) {
            return;
        }

        StructurePreviewSampler.MagicalChalkPreviewMode mode = MagicalChalkClientPreviewCache.getPreviewMode();
        List<ClientPreviewBlock> blocks = MagicalChalkClientPreviewCache.getBlocks();

        // Origin and rotation are computed once per frame and shared by every block, the shell and
        // the outline.
        BlockPos origin = PlacementPreviewHelper.getPlacementOrigin(player);
        Rotation rotation = ChalkPlacementService.getPlacementRotation(player);
        Vec3 cam = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();

        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();

        boolean volumePreview = mode == StructurePreviewSampler.MagicalChalkPreviewMode.VOLUME;

        // Blend and tint are set before any drawing. They are reset at the end so later rendering
        // isn't tinted.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(0.15f, 0.25f, 1.0f, GHOST_ALPHA);

        poseStack.pushPose();
        // Cancels the camera offset once, so each block can then be translated by its absolute
        // world position.
        poseStack.translate(-cam.x, -cam.y, -cam.z);

        renderVolumeShell(poseStack, buffer, origin, rotation, volumePreview);

        // Render each block's actual model at its world position with a blue-tinted alpha.
        for (ClientPreviewBlock entry : blocks) {
            // Each relative position is rotated first, then offset from the origin.
            BlockPos rotated = ChalkPlacementService.rotate(entry.relativePos(), rotation);
            BlockPos worldPos = origin.offset(rotated);

            // The state is rebuilt from its id and state string every frame. Null or air results
            // draw nothing.
            BlockState state = ChalkPlacementService.restoreState(new ChalkStructureBlock(
                    entry.relativePos(),
                    ResourceLocation.parse(entry.blockId()),
                    entry.blockStateString()));
            if (state == null || state.isAir()) {
                continue;
            }
            try {
                state = state.rotate(mc.level, worldPos, rotation);
            } catch (Exception ignored) {
                // fall back to the unrotated state rather than skipping the block
            }

            poseStack.pushPose();
            poseStack.translate(worldPos.getX(), worldPos.getY(), worldPos.getZ());

            // Uses the real light at the target position, so the ghost is shaded like a block
            // placed there.
            int light = LevelRenderer.getLightColor(mc.level, worldPos);
            mc.getBlockRenderer().renderSingleBlock(
                    state, poseStack, buffer, light, OverlayTexture.NO_OVERLAY);

            poseStack.popPose();
        }

        renderBounds(poseStack, buffer, origin, rotation);

        poseStack.popPose();
        // Every buffered batch is drawn here (the block models go to the block-sheet types), while
        // blend and tint are still set, so this flush must stay before the state reset.
        buffer.endBatch();
        buffer.endBatch(RenderType.lines());

        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.disableBlend();
    }

    private static void renderVolumeShell(
            PoseStack poseStack,
            MultiBufferSource buffer,
            BlockPos origin,
            Rotation rotation,
            boolean volumePreview) {
        int sx = MagicalChalkClientPreviewCache.getSizeX();
        int sy = MagicalChalkClientPreviewCache.getSizeY();
        int sz = MagicalChalkClientPreviewCache.getSizeZ();
        // An empty or zero-size structure gets no shell.
        if (sx <= 0 || sy <= 0 || sz <= 0) {
            return;
        }

        // Uses the last block's corner (sx - 1, ...) and adds 1 after sorting, as renderBounds
        // does, since rotating the exclusive corner would shift the box on a negated axis.
        BlockPos[] corners = {
                new BlockPos(0, 0, 0),
                new BlockPos(sx - 1, sy - 1, sz - 1),
        };
        BlockPos min = origin.offset(ChalkPlacementService.rotate(corners[0], rotation));
        BlockPos max = origin.offset(ChalkPlacementService.rotate(corners[1], rotation));

        int x1 = Math.min(min.getX(), max.getX());
        int y1 = Math.min(min.getY(), max.getY());
        int z1 = Math.min(min.getZ(), max.getZ());
        int x2 = Math.max(min.getX(), max.getX()) + 1;
        int y2 = Math.max(min.getY(), max.getY()) + 1;
        int z2 = Math.max(min.getZ(), max.getZ()) + 1;

        AABB box = new AABB(x1, y1, z1, x2, y2, z2);
        float alpha = volumePreview ? VOLUME_SHELL_ALPHA : SHELL_ALPHA;
        PreviewVolumeShell.render(poseStack, buffer, box, 0.15f, 0.25f, 1.0f, alpha);
    }

    /**
     * Draws the chalk selection box from min to max + 1 and a one-block box at each marker, in
     * the chalk preview colour.
     */
    @SubscribeEvent
    public static void onRenderChalkSelection(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || !ChalkPreviewCache.isVisible()) {
            return;
        }
        Vec3 cam = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = Minecraft.getInstance().renderBuffers().bufferSource();
        poseStack.pushPose();
        poseStack.translate(-cam.x, -cam.y, -cam.z);
        renderChalkBox(poseStack, buffer, ChalkPreviewCache.getMin(), ChalkPreviewCache.getMax());
        for (BlockPos marker : ChalkPreviewCache.getMarkers()) {
            renderChalkBox(poseStack, buffer, marker, marker);
        }
        poseStack.popPose();
        buffer.endBatch(RenderType.lines());
    }

    private static void renderChalkBox(PoseStack poseStack, MultiBufferSource buffer, BlockPos min, BlockPos max) {
        AABB box = new AABB(min.getX(), min.getY(), min.getZ(), max.getX() + 1, max.getY() + 1, max.getZ() + 1);
        LevelRenderer.renderLineBox(poseStack, buffer.getBuffer(RenderType.lines()), box,
                ChalkPreviewCache.red(), ChalkPreviewCache.green(), ChalkPreviewCache.blue(), 1f);
    }

    /**
     * Draws an outline along the edges of the rotated structure volume.
     */
    private static void renderBounds(PoseStack poseStack, MultiBufferSource buffer, BlockPos origin, Rotation rotation) {
        int sx = MagicalChalkClientPreviewCache.getSizeX();
        int sy = MagicalChalkClientPreviewCache.getSizeY();
        int sz = MagicalChalkClientPreviewCache.getSizeZ();
        if (sx <= 0 || sy <= 0 || sz <= 0) {
            return;
        }

        // Uses the last block's corner (sx - 1, …) and adds 1 after sorting, so a size of 3 along
        // x from origin x 0 gives an outline from 0 to 3.
        BlockPos[] corners = {
                new BlockPos(0, 0, 0),
                new BlockPos(sx - 1, sy - 1, sz - 1),
        };
        BlockPos min = origin.offset(ChalkPlacementService.rotate(corners[0], rotation));
        BlockPos max = origin.offset(ChalkPlacementService.rotate(corners[1], rotation));

        int x1 = Math.min(min.getX(), max.getX());
        int y1 = Math.min(min.getY(), max.getY());
        int z1 = Math.min(min.getZ(), max.getZ());
        int x2 = Math.max(min.getX(), max.getX()) + 1;
        int y2 = Math.max(min.getY(), max.getY()) + 1;
        int z2 = Math.max(min.getZ(), max.getZ()) + 1;

        AABB box = new AABB(x1, y1, z1, x2, y2, z2);
        // Drawn into the lines buffer, which is flushed after the translucent batch.
        LevelRenderer.renderLineBox(
                poseStack,
                buffer.getBuffer(RenderType.lines()),
                box,
                ChalkPreviewCache.red(),
                ChalkPreviewCache.green(),
                ChalkPreviewCache.blue(),
                1f);
    }

}

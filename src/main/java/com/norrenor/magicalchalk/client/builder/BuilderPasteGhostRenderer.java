/*
 * Draws a tinted ghost of the clipboard at the placement origin while the paste tool is active and
 * the clipboard is visible. It draws in the after-translucent-blocks stage. Each clipboard entry
 * is rebuilt into a block state through ChalkPlacementService and rendered with a global blue
 * shader tint. A faint volume shell and a line box mark the clipboard's size. All geometry is
 * placed in absolute world coordinates under one camera offset and flushed in a single endBatch.
 */
package com.norrenor.magicalchalk.client.builder;

import com.norrenor.magicalchalk.builder.BuilderTool;
import com.norrenor.magicalchalk.chalk.ChalkPlacementService;
import com.norrenor.magicalchalk.chalk.ChalkPreviewCache;
import com.norrenor.magicalchalk.chalk.ChalkStructureBlock;
import com.norrenor.magicalchalk.chalk.ClientPreviewBlock;
import com.norrenor.magicalchalk.client.PreviewVolumeShell;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "magicalchalk", value = Dist.CLIENT)
public final class BuilderPasteGhostRenderer {
	/**
	 * The ghost alpha goes into the global shader colour; the shell uses its own lower alpha.
	 */
	private static final float GHOST_ALPHA = 0.55F;
	private static final float SHELL_ALPHA = 0.12F;

	private BuilderPasteGhostRenderer() {
	}

	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
			return;
		}
		// The ghost is hidden while movement is frozen as well as outside paste mode.
		if (!BuilderClientState.isActive()
				|| BuilderClientState.getTool() != BuilderTool.PASTE
				|| BuilderClientState.isMovementFrozen()
				|| !BuilderClipboardClientCache.isVisible()) {
			return;
		}

		Minecraft mc = Minecraft.getInstance();
		LocalPlayer player = mc.player;
		if (player == null || mc.level == null) {
			return;
		}

		List<ClientPreviewBlock> blocks = BuilderClipboardClientCache.getBlocks();
		BlockPos origin = BuilderClientState.placementOrigin(player);
		Vec3 cam = event.getCamera().getPosition();
		PoseStack poseStack = event.getPoseStack();
		MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();

		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.setShaderColor(0.15F, 0.25F, 1.0F, GHOST_ALPHA);

		poseStack.pushPose();
		// Offsetting by the negated camera lets each later translation use plain world block
		// coordinates.
		poseStack.translate(-cam.x, -cam.y, -cam.z);
		renderVolumeShell(poseStack, buffer, origin);
		for (ClientPreviewBlock entry : blocks) {
			// The relative position is added to the origin. For example, origin (10,64,-5) plus
			// (1,0,2) gives (11,64,-3).
			BlockPos worldPos = origin.offset(entry.relativePos());
			BlockState state = ChalkPlacementService.restoreState(new ChalkStructureBlock(
					entry.relativePos(),
					ResourceLocation.parse(entry.blockId()),
					entry.blockStateString()));
			// Entries whose state cannot be restored, or that restore to air, draw nothing.
			if (state == null || state.isAir()) {
				continue;
			}
			poseStack.pushPose();
			poseStack.translate(worldPos.getX(), worldPos.getY(), worldPos.getZ());
			// Light is sampled at the target world position, so the ghost is lit like the spot it
			// would fill.
			int light = LevelRenderer.getLightColor(mc.level, worldPos);
			mc.getBlockRenderer().renderSingleBlock(
					state, poseStack, buffer, light, OverlayTexture.NO_OVERLAY);
			poseStack.popPose();
		}
		renderBounds(poseStack, buffer, origin);
		poseStack.popPose();

		// Flush every batch (the block models go to the block-sheet types) while the tint and
		// blend are still set, then restore defaults.
		buffer.endBatch();
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		RenderSystem.disableBlend();
	}

	/**
	 * The box spans from the origin to origin plus size, exclusive. A 3x2x4 clipboard at (0,64,0)
	 * covers (0,64,0) to (3,66,4). Any size axis of zero or less skips drawing.
	 */
	private static void renderVolumeShell(PoseStack poseStack, MultiBufferSource buffer, BlockPos origin) {
		int sx = BuilderClipboardClientCache.getSizeX();
		int sy = BuilderClipboardClientCache.getSizeY();
		int sz = BuilderClipboardClientCache.getSizeZ();
		if (sx <= 0 || sy <= 0 || sz <= 0) {
			return;
		}
		int x1 = origin.getX();
		int y1 = origin.getY();
		int z1 = origin.getZ();
		int x2 = x1 + sx;
		int y2 = y1 + sy;
		int z2 = z1 + sz;
		AABB box = new AABB(x1, y1, z1, x2, y2, z2);
		PreviewVolumeShell.render(poseStack, buffer, box, 0.15F, 0.25F, 1.0F, SHELL_ALPHA);
	}

	/**
	 * Outlines the same box as the shell at full alpha in the chalk preview colour, drawn after
	 * the blocks.
	 */
	private static void renderBounds(PoseStack poseStack, MultiBufferSource buffer, BlockPos origin) {
		int sx = BuilderClipboardClientCache.getSizeX();
		int sy = BuilderClipboardClientCache.getSizeY();
		int sz = BuilderClipboardClientCache.getSizeZ();
		if (sx <= 0 || sy <= 0 || sz <= 0) {
			return;
		}
		int x1 = origin.getX();
		int y1 = origin.getY();
		int z1 = origin.getZ();
		int x2 = x1 + sx;
		int y2 = y1 + sy;
		int z2 = z1 + sz;
		AABB box = new AABB(x1, y1, z1, x2, y2, z2);
		LevelRenderer.renderLineBox(poseStack, buffer.getBuffer(RenderType.lines()), box,
				ChalkPreviewCache.red(), ChalkPreviewCache.green(), ChalkPreviewCache.blue(), 1.0F);
	}
}

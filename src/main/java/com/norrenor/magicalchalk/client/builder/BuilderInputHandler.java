/*
 * Turns builder-mode clicks into server requests. activateTool picks the target block: the
 * looked-at block for erasing, or the client's placement origin otherwise. It then advances the
 * multi-click state kept in BuilderClientState and sends a use-tool payload. tick counts down a
 * shared cooldown that activateToolRepeat checks, so a held button fires at most once between
 * decrements. selectTool and selectBlock update the local state and mirror the choice to the
 * server, and isUiBlocking reports whether the cursor sits over an overlay.
 */
package com.norrenor.magicalchalk.client.builder;

import com.norrenor.magicalchalk.builder.BuilderPlacementMode;
import com.norrenor.magicalchalk.builder.BuilderSelectBlockPayload;
import com.norrenor.magicalchalk.builder.BuilderSelectToolPayload;
import com.norrenor.magicalchalk.builder.BuilderTool;
import com.norrenor.magicalchalk.builder.BuilderUseToolPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class BuilderInputHandler {
	/**
	 * Length in blocks of the fallback ray, used only when the vanilla crosshair has no block hit.
	 */
	private static final double REACH = 128D;

	/**
	 * Set to 1 by each activateTool that sends a payload and counted down by tick. It is reset to
	 * 0 while the builder is inactive, so a stale value cannot swallow the first click after
	 * reactivation.
	 */
	private static int repeatCooldown;

	private BuilderInputHandler() {
	}

	public static void tick() {
		if (!BuilderClientState.isActive()) {
			repeatCooldown = 0;
			return;
		}
		if (repeatCooldown > 0) {
			repeatCooldown--;
		}
	}

	public static void activateTool(boolean erase) {
		if (!BuilderClientState.isActive() || BuilderClientState.isMovementFrozen()) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		LocalPlayer player = mc.player;
		if (player == null) {
			return;
		}
		BuilderTool tool = erase ? BuilderTool.ERASE : BuilderClientState.getTool();
		// Erasing (right click or the picked Erase tool) targets the block under the crosshair;
		// every other tool acts at the client's placement origin.
		BlockPos pos = tool == BuilderTool.ERASE ? getLookedBlock(player) : BuilderClientState.placementOrigin(player);
		// Width/height tools run three stages. Stage 0 stores anchor A. Stage 1 stores the width
		// corner, flattened to A's Y: with A=(0,64,0), a click at (5,70,3) stores (5,64,3). Any
		// later stage clears the flow. The payload below is sent on every click whatever the
		// stage.
		if (tool.usesWidthHeightClicks()) {
			int stage = BuilderClientState.getBuildStage();
			if (stage == 0) {
				BuilderClientState.setPendingA(pos);
				BuilderClientState.setBuildStage(1);
			} else if (stage == 1) {
				BlockPos anchor = BuilderClientState.getPendingA();
				// A missing anchor at stage 1 makes this click act as a fresh first click.
				if (anchor == null) {
					BuilderClientState.setPendingA(pos);
					BuilderClientState.setBuildStage(1);
				} else {
					BuilderClientState.setPendingWidth(new BlockPos(pos.getX(), anchor.getY(), pos.getZ()));
					BuilderClientState.setBuildStage(2);
				}
			} else {
				BuilderClientState.clearBuildFlow();
			}
		} else if (tool.needsSecondClick()) {
			if (BuilderClientState.getPendingA() == null) {
				BuilderClientState.setPendingA(pos);
			} else {
				BuilderClientState.clearPendingA();
			}
		} else {
			BuilderClientState.clearPendingA();
		}
		// The raw erase argument is sent, so a left click with the picked Erase tool sends false
		// even though it targets the looked block. The mode travels as an ordinal, so enum order
		// matters on both sides.
		PacketDistributor.sendToServer(new BuilderUseToolPayload(
				pos.getX(), pos.getY(), pos.getZ(), erase, BuilderPlacementMode.NORMAL.ordinal()));
		repeatCooldown = 1;
	}

	public static void activateToolRepeat(boolean erase) {
		if (repeatCooldown > 0) {
			return;
		}
		activateTool(erase);
	}

	public static void selectTool(BuilderTool tool) {
		BuilderClientState.setTool(tool);
		BuilderClientState.closeToolPicker();
		PacketDistributor.sendToServer(new BuilderSelectToolPayload(tool.ordinal()));
	}

	public static void selectBlock(ResourceLocation blockId) {
		if (blockId == null) {
			return;
		}
		BuilderClientState.setBlockId(blockId.toString());
		PacketDistributor.sendToServer(new BuilderSelectBlockPayload(blockId.toString()));
	}

	/**
	 * Prefers the vanilla crosshair hit. Failing that, it casts its own REACH-long ray against
	 * block outlines, ignoring fluids. If that also misses, it returns the player's own block, so
	 * the result is never null.
	 */
	public static BlockPos getLookedBlock(LocalPlayer player) {
		Minecraft mc = Minecraft.getInstance();
		var crosshair = mc.hitResult;
		if (crosshair instanceof BlockHitResult blockHit && crosshair.getType() == HitResult.Type.BLOCK) {
			return blockHit.getBlockPos();
		}
		Vec3 eye = player.getEyePosition(1.0F);
		Vec3 end = eye.add(player.getViewVector(1.0F).scale(REACH));
		BlockHitResult ray = player.level().clip(new ClipContext(
				eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
		if (ray.getType() == HitResult.Type.BLOCK) {
			return ray.getBlockPos();
		}
		return player.blockPosition();
	}

	/**
	 * True when the point is over the sidebar, the tool picker or the block picker, each checked
	 * only while shown. Callers use it to keep world clicks from passing through the UI.
	 */
	public static boolean isUiBlocking(double mouseX, double mouseY, int screenW, int screenH) {
		if (BuilderStudioOverlay.isMouseOverSidebar(mouseX, screenW)) {
			return true;
		}
		if (BuilderClientState.isToolPickerVisible()
				&& BuilderToolPickerOverlay.isOver(mouseX, mouseY, screenW, screenH)) {
			return true;
		}
		return BuilderClientState.isBlockPickerVisible()
				&& BuilderBlockPickerOverlay.isOver(mouseX, mouseY, screenW, screenH);
	}
}

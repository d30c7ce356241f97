/*
 * Pins the local player in place while BuilderClientState reports movement frozen. On the first
 * frozen apply it captures position, rotation and mouse-grab state and releases the mouse. Every
 * later apply snaps the player back and zeroes velocity and impulses. It runs before and after
 * each client tick and on every movement-input update, so motion the tick introduces is undone. On
 * unfreezing, the mouse is regrabbed if it had been grabbed.
 */
package com.norrenor.magicalchalk.client.builder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;

@EventBusSubscriber(modid = "magicalchalk", value = Dist.CLIENT)
public final class BuilderMovementLock {
	/**
	 * Captured once per freeze span and meaningful only while wasFrozen is true.
	 */
	private static Vec3 lockedPos;
	private static float lockedYaw;
	private static float lockedPitch;
	private static boolean wasFrozen;
	private static boolean wasMouseGrabbed;

	private BuilderMovementLock() {
	}

	@SubscribeEvent
	public static void onClientTickPre(ClientTickEvent.Pre event) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player != null) {
			apply(mc);
		}
	}

	/**
	 * The post-tick pass runs only while frozen, cancelling any movement the tick just applied.
	 */
	@SubscribeEvent
	public static void onClientTickPost(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player != null && BuilderClientState.isMovementFrozen()) {
			apply(mc);
		}
	}

	@SubscribeEvent
	public static void onMovementInput(MovementInputUpdateEvent event) {
		if (!BuilderClientState.isMovementFrozen()) {
			return;
		}
		zeroInput(event.getInput());
	}

	public static void tick(Minecraft mc) {
		apply(mc);
	}

	/**
	 * Does the capture-or-restore work shown above. A missing player clears wasFrozen, so the next
	 * freeze recaptures fresh values.
	 */
	private static void apply(Minecraft mc) {
		LocalPlayer player = mc.player;
		if (player == null) {
			wasFrozen = false;
			return;
		}
		boolean frozen = BuilderClientState.isMovementFrozen();
		if (frozen) {
			if (!wasFrozen) {
				lockedPos = player.position();
				lockedYaw = player.getYRot();
				lockedPitch = player.getXRot();
				wasMouseGrabbed = mc.mouseHandler.isMouseGrabbed();
				if (wasMouseGrabbed) {
					mc.mouseHandler.releaseMouse();
				}
				wasFrozen = true;
			}
			player.setPos(lockedPos);
			player.setDeltaMovement(Vec3.ZERO);
			player.xxa = 0F;
			player.zza = 0F;
			player.yya = 0F;
			player.setYRot(lockedYaw);
			player.setXRot(lockedPitch);
			if (player.input != null) {
				zeroInput(player.input);
			}
		} else if (wasFrozen) {
			// The mouse is regrabbed only with no screen open, since an open screen needs a free
			// cursor.
			if (wasMouseGrabbed && mc.screen == null) {
				mc.mouseHandler.grabMouse();
			}
			wasFrozen = false;
		}
	}

	private static void zeroInput(Input input) {
		input.forwardImpulse = 0F;
		input.leftImpulse = 0F;
		input.up = false;
		input.down = false;
		input.left = false;
		input.right = false;
		input.jumping = false;
		input.shiftKeyDown = false;
	}
}

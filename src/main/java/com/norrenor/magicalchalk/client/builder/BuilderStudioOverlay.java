/*
 * Draws the builder studio sidebar and handles its clicks. render paints the title, shortcut hint,
 * player position, current block and one button row per StudioCommand. It also records the sidebar
 * width and the top of the command rows, which handleMouseClick uses to map clicks back, so clicks
 * depend on a prior render. Visibility is a local flag that only counts while the builder is
 * active.
 */
package com.norrenor.magicalchalk.client.builder;

import com.norrenor.magicalchalk.builder.BuilderHubActionPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class BuilderStudioOverlay {
	private static final int PAD = 12;
	private static final int LINE = 20;

	/**
	 * May stay true after the builder turns off; isVisible combines it with the active state.
	 */
	private static boolean visible;
	/**
	 * Taken from the most recent render and zero before any, in which case every click is rejected
	 * by the width check.
	 */
	private static int lastSidebarW;
	private static int lastCommandsY;

	private BuilderStudioOverlay() {
	}

	public static boolean isVisible() {
		return visible && BuilderClientState.isActive();
	}

	public static void toggle() {
		if (!BuilderClientState.isActive()) {
			return;
		}
		visible = !visible;
	}

	public static void open() {
		visible = true;
	}

	public static void close() {
		visible = false;
	}

	public static int sidebarWidth(int screenWidth) {
		// Uses 32% of the screen width, clamped to 280..400. A 1000-wide screen gives 320, 600
		// gives 280 and 1600 gives 400.
		return Math.min(400, Math.max(280, screenWidth * 32 / 100));
	}

	public static boolean isMouseOverSidebar(double mouseX, int screenW) {
		return isVisible() && mouseX < sidebarWidth(screenW);
	}

	public static void render(GuiGraphics g, int screenW, int screenH) {
		if (!isVisible()) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		Font font = mc.font;
		int sidebarW = sidebarWidth(screenW);
		lastSidebarW = sidebarW;

		g.fill(0, 0, sidebarW, screenH, 0xFF1E1E23);
		g.fill(sidebarW, 0, sidebarW + 2, screenH, 0xFF3D3D47);

		int x = PAD;
		int y = PAD;
		g.drawString(font, Component.translatable("magicalchalk.builder.studio.title"), x, y, 0xFFF2F2F7);
		y += 12;
		g.drawString(font, Component.translatable("magicalchalk.builder.studio.shortcuts"), x, y, 0xFFB8C6D9);
		y += 16;

		if (mc.player != null) {
			int px = (int) Math.floor(mc.player.getX());
			int py = (int) Math.floor(mc.player.getY());
			int pz = (int) Math.floor(mc.player.getZ());
			g.drawString(font, Component.translatable("magicalchalk.builder.studio.position", px, py, pz), x, y, 0xFFB8C6D9);
			y += LINE;

			ItemStack preview = new ItemStack(BuilderClientState.getBlock().asItem());
			g.renderItem(preview, x, y);
			// The vanilla namespace is dropped for display only.
			g.drawString(font, BuilderClientState.getBlockId().replace("minecraft:", ""), x + 20, y + 5, 0xFFF2F2F7);
			y += LINE + 8;
		}

		// One row per sidebar command; the click handler maps rows back from this top edge.
		lastCommandsY = y;
		for (StudioCommand command : StudioCommand.ALL) {
			g.fill(x, y, sidebarW - PAD, y + LINE - 4, command.color());
			g.drawString(font, command.label(), x + 6, y + 6, 0xFFF2F2F7);
			y += LINE;
		}

		// The footer sits at the bottom edge but never rises above 8 pixels below the last command
		// row.
		int msgY = Math.max(y + 8, screenH - PAD - 12);
		g.drawString(font, Component.translatable("magicalchalk.builder.studio.free_build"), x, msgY, 0xFFB8C6D9);
	}

	public static boolean handleMouseClick(double mouseX, double mouseY, int button) {
		if (!isVisible() || button != 0 || mouseX >= lastSidebarW) {
			return false;
		}
		// Row is floor((mouseY - top) / LINE). With the top at 60, mouseY 105 gives row 2, Undo.
		// The 4-pixel gap under each button counts as that button.
		int row = (int) Math.floor((mouseY - lastCommandsY) / LINE);
		if (row >= 0 && row < StudioCommand.ALL.length && mouseX >= PAD && mouseX < lastSidebarW - PAD) {
			StudioCommand command = StudioCommand.ALL[row];
			// The server has nothing to do for "hide", so the sidebar is closed here.
			if ("hide".equals(command.action())) {
				close();
			}
			PacketDistributor.sendToServer(new BuilderHubActionPayload(command.action(), ""));
		}
		// Any left click inside the sidebar is consumed, even when it hits no row.
		return true;
	}

	/**
	 * Scrolling over the sidebar is consumed without changing anything.
	 */
	public static boolean handleMouseScroll(double mouseX, double mouseY, double delta) {
		if (!isVisible()) {
			return false;
		}
		if (mouseX >= lastSidebarW) {
			return false;
		}
		return mouseX < lastSidebarW;
	}
}

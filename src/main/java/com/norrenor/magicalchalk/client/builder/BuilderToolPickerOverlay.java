/*
 * Shows a scrollable list of every BuilderTool, placed right of the studio sidebar when it is
 * visible. panelH sizes the panel from the tool count and the screen height. render clamps the
 * scroll, draws the visible rows clipped to the list, adds a scrollbar and records the list bounds
 * that handleClick and handleScroll rely on. Clicking a row goes through
 * BuilderInputHandler.selectTool, which also closes the picker.
 */
package com.norrenor.magicalchalk.client.builder;

import com.norrenor.magicalchalk.builder.BuilderTool;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class BuilderToolPickerOverlay {
	private static final int PAD = 10;
	private static final int ROW_H = 28;
	private static final int W = 212;
	private static final int SCROLLBAR_W = 14;
	private static final int MIN_VISIBLE_ROWS = 4;

	/**
	 * Index of the first visible tool, reset to 0 by onOpen.
	 */
	private static int scroll;
	private static int lastListY;
	private static int lastListH;

	private BuilderToolPickerOverlay() {
	}

	public static void onOpen() {
		scroll = 0;
	}

	public static int panelX(int screenW) {
		return BuilderStudioOverlay.isVisible()
				? BuilderStudioOverlay.sidebarWidth(screenW) + 8
				: PAD;
	}

	public static int panelY() {
		return 40;
	}

	/**
	 * The list shows all tools where space allows, shrinks to fit below y=40, and never drops
	 * under four rows; a header row and padding are added. On a 240-high screen the space is 154
	 * and the floor 112. Ten tools (280) give listH 154 and panel 192.
	 */
	public static int panelH(int screenH) {
		int maxListH = screenH - panelY() - PAD - 36;
		int contentH = BuilderTool.values().length * ROW_H;
		int listH = Math.min(contentH, Math.max(ROW_H * MIN_VISIBLE_ROWS, maxListH));
		return ROW_H + listH + PAD;
	}

	public static boolean isOver(double mouseX, double mouseY, int screenW, int screenH) {
		if (!BuilderClientState.isToolPickerVisible()) {
			return false;
		}
		int x = panelX(screenW);
		int y = panelY();
		int h = panelH(screenH);
		return mouseX >= x && mouseX < x + W && mouseY >= y && mouseY < y + h;
	}

	public static void render(GuiGraphics g, int screenW, int screenH) {
		if (!BuilderClientState.isToolPickerVisible()) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		Font font = mc.font;
		int x = panelX(screenW);
		int y = panelY();
		int h = panelH(screenH);

		BuilderStudioTheme.fillRounded(g, x, y, W, h, 0xFF29292E);
		BuilderStudioTheme.outline(g, x, y, W, h, 0xFF3D3D47);
		g.drawString(font, Component.translatable("magicalchalk.builder.tools.title"), x + PAD, y + PAD, 0xFFF2F2F7);

		int listY = y + PAD + 18;
		// Removes the title area and bottom padding; the 192 panel above yields a 154 list.
		int listH = h - PAD - 18 - PAD;
		lastListY = listY;
		lastListH = listH;

		BuilderTool[] tools = BuilderTool.values();
		// At least one row is treated as visible even on a list shorter than a row.
		int visible = Math.max(1, listH / ROW_H);
		int maxScroll = Math.max(0, tools.length - visible);
		// Pulls the scroll back when the screen grows and fewer rows are hidden.
		scroll = Math.min(scroll, maxScroll);

		int listX = x + PAD;
		int listW = W - PAD * 2 - SCROLLBAR_W;
		BuilderStudioTheme.fillRounded(g, listX, listY, listW + SCROLLBAR_W, listH, 0xFF1E1E23);
		// The scissor stops at the list width, so rows never paint over the scrollbar column.
		g.enableScissor(listX, listY, listX + listW, listY + listH);

		BuilderTool current = BuilderClientState.getTool();
		for (int i = 0; i < visible; i++) {
			int idx = scroll + i;
			if (idx >= tools.length) {
				break;
			}
			BuilderTool tool = tools[idx];
			int rowY = listY + i * ROW_H;
			boolean selected = tool == current;
			int color = selected ? 0xFF2D73BF : 0xFF29292E;
			BuilderStudioTheme.fillRounded(g, listX + 2, rowY + 1, listW - 4, ROW_H - 4, color);
			g.drawString(font, tool.labelComponent(), listX + 10, rowY + 8, 0xFFF2F2F7);
		}
		g.disableScissor();

		BuilderStudioTheme.drawScrollBar(g, listX + listW, listY, listH, tools.length, visible, scroll);
	}

	public static boolean handleClick(double mouseX, double mouseY, int screenW, int screenH) {
		if (!BuilderClientState.isToolPickerVisible()) {
			return false;
		}
		int x = panelX(screenW);
		int listX = x + PAD;
		int listW = W - PAD * 2 - SCROLLBAR_W;
		// Clicks outside the list area are still consumed if they land on the panel.
		if (mouseX < listX || mouseX > listX + listW
				|| mouseY < lastListY || mouseY >= lastListY + lastListH) {
			return isOver(mouseX, mouseY, screenW, screenH);
		}
		// With the cursor 30 pixels below the list top and scroll 2, the row is 1 + 2 = 3.
		int row = (int) ((mouseY - lastListY) / ROW_H) + scroll;
		BuilderTool[] tools = BuilderTool.values();
		if (row >= 0 && row < tools.length) {
			BuilderInputHandler.selectTool(tools[row]);
			return true;
		}
		return isOver(mouseX, mouseY, screenW, screenH);
	}

	public static boolean handleScroll(double mouseX, double mouseY, double delta, int screenW, int screenH) {
		if (!BuilderClientState.isToolPickerVisible() || !isOver(mouseX, mouseY, screenW, screenH)) {
			return false;
		}
		int visible = Math.max(1, lastListH / ROW_H);
		int maxScroll = Math.max(0, BuilderTool.values().length - visible);
		// Positive delta scrolls toward the top. The result is clamped to 0..maxScroll and then
		// truncated: scroll 2 with delta 0.5 gives 1.
		scroll = (int) Math.max(0, Math.min(maxScroll, scroll - delta));
		return true;
	}
}

/*
 * Draws a block picker panel anchored to the bottom of the screen, with a search field, six
 * category tabs and a scrollable icon grid 14 columns wide. It maps clicks, wheel scrolling and
 * key presses back onto that same layout. All state is static: categories is built once from the
 * block registry, and selectedTab, scrollRow, searchQuery and searchFocused carry over between
 * frames. render, handleClick and handleScroll each rebuild the layout from the screen size using
 * the same searchY/tabY offsets, so a layout change has to be made in all three. visibleBlocks
 * decides what the grid shows, and clicking a cell passes that block's id to
 * BuilderInputHandler.selectBlock.
 */
package com.norrenor.magicalchalk.client.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.lwjgl.glfw.GLFW;

/**
 * Block picker panel for the Builder's Chalk: categories + searchable full registry scan.
 */
public final class BuilderBlockPickerOverlay {
    private static final int PAD = 10;
    private static final int CELL = 22;
    /**
     * Grid index is row * COLS + col, and a full row of cells is 14 * 22 = 308 pixels wide.
     */
    private static final int COLS = 14;
    /**
     * The grid is 6 * 22 = 132 pixels tall, and this also sets maxScroll as total rows minus 6.
     */
    private static final int VISIBLE_ROWS = 6;
    private static final int TAB_H = 24;
    private static final int SEARCH_H = 14;
    /**
     * handleKey stops appending characters once the query reaches this length, but it still
     * consumes the key.
     */
    private static final int MAX_SEARCH_LEN = 40;

    /**
     * labelKey is a translation key that render passes to Component.translatable for the tab
     * label.
     */
    private record BlockCategory(String labelKey, List<Block> blocks) {
    }

    /**
     * Stays null until the first ensureLoaded call. Index 0 always holds the All tab, which
     * visibleBlocks searches.
     */
    private static List<BlockCategory> categories;
    /**
     * onOpen does not reset this, so the last chosen tab is still selected when the panel is
     * reopened.
     */
    private static int selectedTab;
    /**
     * First grid row on screen, clamped to 0..maxScroll by render and handleScroll. A tab change
     * and each query edit reset it to 0.
     */
    private static int scrollRow;
    private static String searchQuery = "";
    /**
     * While true, handleKey turns key presses into query edits and consumes them.
     */
    private static boolean searchFocused;

    private BuilderBlockPickerOverlay() {
    }
    /**
     * Called by BuilderClientState.toggleBlockPicker when the panel opens. It resets scroll, query
     * and focus but keeps the selected tab.
     */
    public static void onOpen() {
        scrollRow = 0;
        searchQuery = "";
        searchFocused = false;
    }

    /**
     * Clears query and focus but leaves scrollRow, which render clamps and onOpen resets anyway.
     */
    public static void onClose() {
        searchQuery = "";
        searchFocused = false;
    }

    /**
     * Builds the categories from the block registry on first use. Every later call returns at
     * once, and each list keeps registry iteration order.
     */
    private static void ensureLoaded() {
        if (categories != null) {
            return;
        }
        List<Block> building = new ArrayList<>();
        List<Block> nature = new ArrayList<>();
        List<Block> wood = new ArrayList<>();
        List<Block> decor = new ArrayList<>();
        List<Block> redstone = new ArrayList<>();
        List<Block> all = new ArrayList<>();

        for (Block block : BuiltInRegistries.BLOCK) {
            // The three air blocks have nothing to show in the grid.
            if (block == Blocks.AIR || block == Blocks.CAVE_AIR || block == Blocks.VOID_AIR) {
                continue;
            }
            // The grid draws each block as an ItemStack of asItem(), so blocks with no item form
            // are left out.
            if (block.asItem() == Items.AIR) {
                continue;
            }
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            // Categories are chosen by plain substring tests on the lowercased registry path.
            String path = id.getPath().toLowerCase(Locale.ROOT);
            all.add(block);
            // The first matching branch wins, so each block goes into exactly one specific tab as
            // well as All. For example, "redstone_ore" matches both "redstone" and "ore" but lands
            // in redstone, and "stone_bricks" lands in nature rather than building.
            if (path.contains("redstone") || path.contains("piston") || path.contains("repeater")
                    || path.contains("comparator") || path.contains("observer") || path.contains("hopper")) {
                redstone.add(block);
            } else if (path.contains("log") || path.contains("plank") || path.contains("wood")
                    || path.contains("stem") || path.contains("hyphae") || path.contains("bamboo")) {
                wood.add(block);
            } else if (path.contains("grass") || path.contains("dirt") || path.contains("sand")
                    || path.contains("stone") || path.contains("deepslate") || path.contains("ore")
                    || path.contains("leaf") || path.contains("snow") || path.contains("ice")) {
                nature.add(block);
            } else if (path.contains("glass") || path.contains("wool") || path.contains("carpet")
                    || path.contains("terracotta") || path.contains("concrete") || path.contains("banner")
                    || path.contains("candle") || path.contains("flower")) {
                decor.add(block);
            } else {
                // Building gets every block that no substring test above matched.
                building.add(block);
            }
        }

        // The list order sets the tab order on screen, and All must stay first for visibleBlocks.
        categories = List.of(
                new BlockCategory("magicalchalk.builder.blocks.tab.all", all),
                new BlockCategory("magicalchalk.builder.blocks.tab.building", building),
                new BlockCategory("magicalchalk.builder.blocks.tab.nature", nature),
                new BlockCategory("magicalchalk.builder.blocks.tab.wood", wood),
                new BlockCategory("magicalchalk.builder.blocks.tab.decor", decor),
                new BlockCategory("magicalchalk.builder.blocks.tab.redstone", redstone)
        );
    }

    /**
     * With an empty trimmed query it returns the selected tab's own list. Otherwise it returns a
     * new list of All blocks whose path or full "namespace:path" id contains the lowercased query,
     * ignoring the selected tab. For example, "oak" matches minecraft:oak_planks, and "minecraft:"
     * matches every vanilla block through the full id.
     */
    private static List<Block> visibleBlocks() {
        ensureLoaded();
        String query = searchQuery.trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            return categories.get(selectedTab).blocks();
        }
        List<Block> matches = new ArrayList<>();
        for (Block block : categories.get(0).blocks()) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            if (id.getPath().contains(query) || id.toString().contains(query)) {
                matches.add(block);
            }
        }
        return matches;
    }

    private static int searchY(int panelY) {
        // The search field sits 14 pixels below the title line, giving panelY + 24.
        return panelY + PAD + 14;
    }

    private static int tabY(int panelY) {
        // Tabs start 4 pixels below the search field: panelY + 24 + 14 + 4 = panelY + 42.
        return searchY(panelY) + SEARCH_H + 4;
    }

    public static int panelHeight() {
        // Fixed height. The contents end within it: the grid starts at panelY + 74, ends at panelY
        // + 206, and the result count is drawn at panelY + 210.
        return 236;
    }

    /**
     * Only the vertical band from screenH - 246 to screenH - 10 is tested, so any x inside that
     * band counts.
     */
    public static boolean isOver(double mouseX, double mouseY, int screenW, int screenH) {
        if (!BuilderClientState.isBlockPickerVisible()) {
            return false;
        }
        int h = panelHeight();
        int y = screenH - h - 10;
        return mouseY >= y && mouseY < screenH - 10;
    }

    public static void render(GuiGraphics g, int screenW, int screenH) {
        if (!BuilderClientState.isBlockPickerVisible()) {
            return;
        }
        ensureLoaded();
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;

        int h = panelHeight();
        // The panel has 10-pixel margins at the left, right and bottom; handleClick repeats these
        // numbers.
        int x = 10;
        int y = screenH - h - 10;
        int w = screenW - 20;

        g.fill(x, y, x + w, y + h, 0xE0141418);
        BuilderStudioTheme.outline(g, x, y, w, h, 0xFF3D3D47);

        g.drawString(font, Component.translatable("magicalchalk.builder.blocks.title"), x + PAD, y + PAD, 0xFFF2F2F7);

        int searchTop = searchY(y);
        int searchW = w - PAD * 2;
        int searchBg = searchFocused ? 0xFF2A3040 : 0xFF29292E;
        BuilderStudioTheme.fillRounded(g, x + PAD, searchTop, searchW, SEARCH_H, searchBg);
        if (searchFocused) {
            BuilderStudioTheme.outline(g, x + PAD, searchTop, searchW, SEARCH_H, 0xFF2D73BF);
        }
        String placeholder = Component.translatable("magicalchalk.builder.blocks.search").getString();
        String display = searchQuery.isEmpty() ? placeholder : searchQuery;
        int textColor = searchQuery.isEmpty() ? 0xFF888888 : 0xFFF2F2F7;
        g.drawString(font, display, x + PAD + 4, searchTop + 3, textColor);
        // The caret shows when currentTimeMillis / 500 is even, so it blinks every 500 ms. It is
        // drawn after whatever text is displayed, including the placeholder.
        if (searchFocused && (System.currentTimeMillis() / 500L) % 2L == 0L) {
            int caretX = x + PAD + 4 + font.width(display);
            g.fill(caretX, searchTop + 2, caretX + 1, searchTop + SEARCH_H - 2, 0xFFF2F2F7);
        }

        int tabTop = tabY(y);
        int tabX = x + PAD;
        int tabW = 72;
        // While a query is active, every tab is drawn dimmed and unselected, because search
        // ignores tabs and handleClick ignores tab clicks.
        boolean filtering = !searchQuery.trim().isEmpty();
        // Each tab is 72 pixels wide with a 4-pixel gap, so tab i starts at x + PAD + 76 * i.
        for (int i = 0; i < categories.size(); i++) {
            int color = (!filtering && i == selectedTab) ? 0xFF2D73BF : 0xFF29292E;
            if (filtering) {
                color = 0xFF222228;
            }
            BuilderStudioTheme.fillRounded(g, tabX, tabTop, tabW, TAB_H, color);
            int labelColor = filtering ? 0xFF666666 : 0xFFF2F2F7;
            g.drawCenteredString(font, Component.translatable(categories.get(i).labelKey()), tabX + tabW / 2, tabTop + 7, labelColor);
            tabX += tabW + 4;
        }

        int gridY = tabTop + TAB_H + 8;
        int gridH = VISIBLE_ROWS * CELL;
        BuilderStudioTheme.fillRounded(g, x + PAD, gridY, w - PAD * 2, gridH, 0xFF29292E);
        List<Block> blocks = visibleBlocks();
        // Ceiling division: 30 blocks give (30 + 13) / 14 = 3 rows, and maxScroll = max(0, 3 - 6)
        // = 0.
        int totalRows = (blocks.size() + COLS - 1) / COLS;
        int maxScroll = Math.max(0, totalRows - VISIBLE_ROWS);
        // The list may have shrunk since the last frame, from a tab change or an edited query, so
        // scrollRow is pulled back into range before it is used.
        scrollRow = Math.min(scrollRow, maxScroll);

        // Clips item icons to the grid rectangle.
        g.enableScissor(x + PAD, gridY, x + w - PAD, gridY + gridH);
        String currentId = BuilderClientState.getBlockId();
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            int absRow = scrollRow + row;
            for (int col = 0; col < COLS; col++) {
                int idx = absRow * COLS + col;
                // Cells past the end of the list are skipped, so the last row may be partly empty.
                if (idx >= blocks.size()) {
                    continue;
                }
                Block block = blocks.get(idx);
                ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
                int cx = x + PAD + 4 + col * CELL;
                int cy = gridY + 4 + row * CELL;
                // Compares the full id string, e.g. "minecraft:stone", against the block id held
                // by BuilderClientState to highlight the current choice.
                if (id.toString().equals(currentId)) {
                    BuilderStudioTheme.fillRounded(g, cx - 1, cy - 1, CELL, CELL, 0xFF2D73BF);
                }
                ItemStack stack = new ItemStack(block.asItem());
                g.renderItem(stack, cx, cy);
            }
        }
        g.disableScissor();

        if (filtering) {
            g.drawString(font, Component.translatable("magicalchalk.builder.blocks.results", blocks.size()),
                    x + PAD, gridY + gridH + 4, 0xFFAAAAAA);
        }

        BuilderStudioTheme.drawScrollBar(g, x + w - PAD - 12, gridY, gridH, totalRows, VISIBLE_ROWS, scrollRow);
    }

    /**
     * Tests the search field, then the tabs, then the grid. When none of them takes the click, it
     * returns isOver, so a click anywhere in the panel band is still reported as consumed.
     */
    public static boolean handleClick(double mouseX, double mouseY, int screenW, int screenH) {
        if (!BuilderClientState.isBlockPickerVisible()) {
            return false;
        }
        ensureLoaded();
        int h = panelHeight();
        int x = 10;
        int y = screenH - h - 10;
        int w = screenW - 20;

        int searchTop = searchY(y);
        if (mouseY >= searchTop && mouseY < searchTop + SEARCH_H
                && mouseX >= x + PAD && mouseX < x + PAD + w - PAD * 2) {
            searchFocused = true;
            return true;
        }

        int tabTop = tabY(y);
        int tabX = x + PAD;
        int tabW = 72;
        // Tab clicks only count while no query is set. Picking a tab resets scroll and drops
        // search focus.
        if (mouseY >= tabTop && mouseY < tabTop + TAB_H && searchQuery.trim().isEmpty()) {
            for (int i = 0; i < categories.size(); i++) {
                if (mouseX >= tabX && mouseX < tabX + tabW) {
                    selectedTab = i;
                    scrollRow = 0;
                    searchFocused = false;
                    return true;
                }
                tabX += tabW + 4;
            }
        }

        int gridY = tabTop + TAB_H + 8;
        int gridH = VISIBLE_ROWS * CELL;
        if (mouseY >= gridY && mouseY < gridY + gridH) {
            searchFocused = false;
            // Example: with mouseX = x + PAD + 4 + 50, col = (int) (50 / 22.0) = 2. Clicking 30
            // pixels below gridY + 4 with scrollRow 3 gives row 1 + 3 = 4, so idx = 4 * 14 + 2 =
            // 58.
            int col = (int) ((mouseX - x - PAD - 4) / CELL);
            int row = (int) ((mouseY - gridY - 4) / CELL) + scrollRow;
            // The grid background is w - 2 * PAD wide, which can be wider than 14 cells, so clicks
            // beyond the last column are dropped here.
            if (col >= 0 && col < COLS) {
                int idx = row * COLS + col;
                List<Block> blocks = visibleBlocks();
                // Clicks on empty cells past the end of the list select nothing but still fall
                // through to isOver.
                if (idx >= 0 && idx < blocks.size()) {
                    ResourceLocation id = BuiltInRegistries.BLOCK.getKey(blocks.get(idx));
                    BuilderInputHandler.selectBlock(id);
                    return true;
                }
            }
        }
        return isOver(mouseX, mouseY, screenW, screenH);
    }

    /**
     * A positive delta (wheel up) lowers scrollRow. A fractional step is truncated: from row 3
     * with delta 0.5, 2.5 becomes 2. It returns true only over the panel, so the scroll is
     * consumed there.
     */
    public static boolean handleScroll(double mouseX, double mouseY, double delta, int screenW, int screenH) {
        if (!BuilderClientState.isBlockPickerVisible() || !isOver(mouseX, mouseY, screenW, screenH)) {
            return false;
        }
        ensureLoaded();
        List<Block> blocks = visibleBlocks();
        int totalRows = (blocks.size() + COLS - 1) / COLS;
        int maxScroll = Math.max(0, totalRows - VISIBLE_ROWS);
        scrollRow = (int) Math.max(0, Math.min(maxScroll, scrollRow - delta));
        return true;
    }

    public static boolean isSearchFocused() {
        return searchFocused;
    }

    /**
     * While the panel is visible and the field is focused, it returns true for every press and
     * repeat, even unmapped keys, so they never reach other handlers. Escape first clears the
     * query, and a second Escape removes focus.
     */
    public static boolean handleKey(int key, int action) {
        if (!BuilderClientState.isBlockPickerVisible() || !searchFocused) {
            return false;
        }
        // Releases are ignored.
        if (action != GLFW.GLFW_PRESS && action != GLFW.GLFW_REPEAT) {
            return false;
        }
        if (key == GLFW.GLFW_KEY_BACKSPACE) {
            if (!searchQuery.isEmpty()) {
                searchQuery = searchQuery.substring(0, searchQuery.length() - 1);
                scrollRow = 0;
            }
            return true;
        }
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            if (!searchQuery.isEmpty()) {
                searchQuery = "";
                scrollRow = 0;
            } else {
                searchFocused = false;
            }
            return true;
        }
        char typed = keyToChar(key);
        // keyToChar returns 0 for keys it does not map, so 0 means nothing to append.
        if (typed != 0 && searchQuery.length() < MAX_SEARCH_LEN) {
            searchQuery += typed;
            scrollRow = 0;
        }
        return true;
    }

    /**
     * Maps GLFW key codes, not typed characters, so letters are always lowercase whatever the
     * modifier state. A..Z and 0..9 are contiguous ranges, so KEY_C gives 'a' + 2 = 'c'. The main
     * and keypad minus keys both give '_' so queries can match registry paths like "oak_planks".
     */
    private static char keyToChar(int key) {
        if (key >= GLFW.GLFW_KEY_A && key <= GLFW.GLFW_KEY_Z) {
            return (char) ('a' + (key - GLFW.GLFW_KEY_A));
        }
        if (key >= GLFW.GLFW_KEY_0 && key <= GLFW.GLFW_KEY_9) {
            return (char) ('0' + (key - GLFW.GLFW_KEY_0));
        }
        if (key == GLFW.GLFW_KEY_MINUS || key == GLFW.GLFW_KEY_KP_SUBTRACT) {
            return '_';
        }
        if (key == GLFW.GLFW_KEY_PERIOD) {
            return '.';
        }
        return 0;
    }
}

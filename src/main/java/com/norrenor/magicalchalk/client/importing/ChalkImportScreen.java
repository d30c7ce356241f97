/*
 * Shows a two-panel browser of importable structures: a searchable file list on the left and
 * details of the chosen entry on the right. Entries come from the server or, when none arrive,
 * from the client catalog, and are kept in a fixed list. A filtered copy, the selection and a
 * scroll offset are shared by the search responder, rendering, clicking and wheel scrolling.
 * Layout helpers recompute panel bounds from the current width and height, so drawing and
 * hit-testing agree after a resize. Pressing import sends the selected entry's import name to the
 * server and closes the screen.
 */
package com.norrenor.magicalchalk.client.importing;

import com.norrenor.magicalchalk.chalk.ChalkImportCatalog;
import com.norrenor.magicalchalk.chalk.ChalkImportConfirmPayload;
import com.norrenor.magicalchalk.chalk.ImportStructureEntry;
import com.norrenor.magicalchalk.chalk.StructureInfoFormatter;
import com.norrenor.magicalchalk.client.builder.BuilderStudioTheme;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client-side structure import browser. */
public class ChalkImportScreen extends Screen {
    private static final int PAD = 12;
    private static final int HEADER_H = 32;
    private static final int FOOTER_H = 36;
    private static final int ROW_H = 24;
    private static final int INFO_W = 240;
    private static final int PANEL_BG = 0xFF222B2C;
    private static final int PANEL_BORDER = 0xFF4A4A58;
    private static final int HEADER_BG = 0xFF1A1A22;
    private static final int OVERLAY = 0xCC090910;
    /**
     * Uses the system default zone, so modification times appear in the client's local time.
     */
    private static final DateTimeFormatter DATE_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        .withZone(ZoneId.systemDefault());

    /**
     * Never changes after construction; every filter pass rebuilds filteredEntries from it.
     */
    private final List<ImportStructureEntry> allEntries;
    private List<ImportStructureEntry> filteredEntries;

    private EditBox searchBox;
    /**
     * Rows are highlighted by identity (entry == selected), while applyFilter keeps the selection
     * using contains, which relies on equals.
     */
    private ImportStructureEntry selected;
    /**
     * Index of the first visible row; renderFileList and mouseScrolled clamp it to
     * 0..size-visibleRows.
     */
    private int listScroll;

    public ChalkImportScreen(List<ImportStructureEntry> entries) {
        super(Component.translatable("magicalchalk.import.title"));
        // A null list becomes empty, and copying means later changes to the caller's list do not
        // reach the screen.
        this.allEntries = entries == null ? List.of() : List.copyOf(entries);
        this.filteredEntries = new ArrayList<>(allEntries);
        this.selected = filteredEntries.isEmpty() ? null : filteredEntries.getFirst();
    }

    /**
     * Server entries take priority; if the catalog throws IOException the list stays empty and the
     * screen shows its empty message.
     */
    public static void open(List<ImportStructureEntry> serverEntries) {
        List<ImportStructureEntry> entries = new ArrayList<>();
        if (serverEntries != null) entries.addAll(serverEntries);
        // Fall back to client-side catalog when no entries were sent from the server.
        if (entries.isEmpty()) {
            try {
                entries.addAll(ChalkImportCatalog.listImportableFiles());
            } catch (IOException ignored) {
            }
        }
        Minecraft.getInstance().setScreen(new ChalkImportScreen(entries));
    }

    private int listX() { return PAD; }
    private int listY() { return HEADER_H + 12; }
    /**
     * Width left after the info panel and three paddings, e.g. width 640 gives 640-240-36 = 364,
     * never below 160.
     */
    private int listW() { return Math.max(160, width - INFO_W - PAD * 3); }
    /**
     * E.g. height 360 gives 360-32-36-24 = 268, never below 80.
     */
    private int listH() { return Math.max(80, height - HEADER_H - FOOTER_H - ROW_H); }
    private int infoX() { return width - INFO_W - PAD; }

    @Override
    protected void init() {
        // A quarter of the width clamped to 140..220, e.g. width 640 gives 160; searchX then ends
        // the box at the info panel's left edge less padding (640-240-12-160 = 228).
        int searchW = Math.min(220, Math.max(140, width / 4));
        int searchX = Math.max(PAD, width - INFO_W - PAD - searchW);
        // A resize rebuilds the box, so the query typed so far is carried over to match the list.
        String query = searchBox == null ? "" : searchBox.getValue();
        searchBox = new EditBox(font, searchX, 8, searchW, 18,
            Component.translatable("magicalchalk.import.search"));
        searchBox.setMaxLength(64);
        searchBox.setValue(query);
        // The responder is attached after the saved query is restored, so restoring it does not
        // rerun the filter and reset the scroll; filteredEntries already matches because fields
        // survive re-init.
        searchBox.setResponder(this::applyFilter);
        searchBox.setHint(Component.translatable("magicalchalk.import.search"));
        addRenderableWidget(searchBox);

        addRenderableWidget(Button.builder(Component.translatable("magicalchalk.import.button"), b -> doImport())
            .bounds(PAD, height - FOOTER_H + (FOOTER_H - 20) / 2, 120, 20).build());

        if (selected == null && !filteredEntries.isEmpty()) selected = filteredEntries.getFirst();
    }

    private void applyFilter(String query) {
        // Matching is case-insensitive and ignores surrounding spaces; a blank query shows every
        // entry.
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        filteredEntries = new ArrayList<>();
        if (q.isEmpty()) {
            filteredEntries.addAll(allEntries);
        } else {
            for (ImportStructureEntry e : allEntries) {
                // An entry matches when the query is a substring of any of its four name fields.
                if (e.fileName().toLowerCase(Locale.ROOT).contains(q)
                    || e.importName().toLowerCase(Locale.ROOT).contains(q)
                    || e.displayName().toLowerCase(Locale.ROOT).contains(q)
                    || e.structureId().toLowerCase(Locale.ROOT).contains(q)) {
                    filteredEntries.add(e);
                }
            }
        }
        // Scrolling returns to the top after every query change, since the old offset may exceed
        // the new list.
        listScroll = 0;
        // The selection survives when it is still listed; otherwise it moves to the first match,
        // or null when nothing matches.
        if (selected == null || !filteredEntries.contains(selected)) {
            selected = filteredEntries.isEmpty() ? null : filteredEntries.getFirst();
        }
    }

    private void doImport() {
        // With no selection the button does nothing and the screen stays open.
        if (selected == null) return;
        PacketDistributor.sendToServer(new ChalkImportConfirmPayload(selected.importName()));
        onClose();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background is drawn from render() instead.
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The vanilla background is drawn here explicitly, before the overlay and panels;
        // super.render at the end then draws the search box and button on top.
        super.renderBackground(g, mouseX, mouseY, partialTick);
        g.fill(0, 0, width, height, OVERLAY);

        g.fill(0, 0, width, HEADER_H, HEADER_BG);
        g.fill(0, HEADER_H - 1, width, HEADER_H, PANEL_BORDER);
        g.drawString(font, Component.translatable("magicalchalk.import.path"), PAD, (HEADER_H - 9) / 2, 0xFFF2F2F7);
        g.drawString(font, title, PAD, height - FOOTER_H + 14, 0xFF888888);

        int lx = listX();
        int ly = listY();
        int lw = listW();
        int lh = listH();
        int ix = infoX();
        int iy = ly;

        drawPanel(g, lx, ly, lw, lh);
        drawPanel(g, ix, iy, INFO_W, lh);

        renderFileList(g, lx, ly, lw, lh, mouseX, mouseY);
        renderInfoPanel(g, ix + 10, iy + 10, INFO_W - 20, lh - 20);

        super.render(g, mouseX, mouseY, partialTick);
    }

    /**
     * Fills the panel, then draws a 1 px border on each of the four edges.
     */
    private static void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, PANEL_BG);
        g.fill(x, y, x + w, y + 1, PANEL_BORDER);
        g.fill(x, y + h - 1, x + w, y + h, PANEL_BORDER);
        g.fill(x, y, x + 1, y + h, PANEL_BORDER);
        g.fill(x + w - 1, y, x + w, y + h, PANEL_BORDER);
    }

    private void renderFileList(GuiGraphics g, int x, int y, int w, int h, int mouseX, int mouseY) {
        if (filteredEntries.isEmpty()) {
            g.drawCenteredString(font, Component.translatable("magicalchalk.import.empty"), x + w / 2, y + h / 2 - 4,
                0xFFAAAAAA);
            return;
        }
        // Whole rows that fit after 4 px padding top and bottom, e.g. height 268 gives 260/24 = 10
        // rows; with 25 entries maxScroll is 15.
        int visibleRows = Math.max(1, (h - 8) / ROW_H);
        int maxScroll = Math.max(0, filteredEntries.size() - visibleRows);
        // Clamps here as well because a resize or a shorter list can leave the offset past the
        // end.
        listScroll = Math.min(listScroll, maxScroll);

        // Clipping keeps row fills and long names inside the panel border.
        g.enableScissor(x + 1, y + 1, x + w - 1, y + h - 1);
        for (int row = 0; row < visibleRows; row++) {
            int idx = listScroll + row;
            if (idx >= filteredEntries.size()) break;
            ImportStructureEntry entry = filteredEntries.get(idx);
            int rowY = y + 4 + row * ROW_H;
            // Hover excludes the 2 px gap at the bottom of each row, matching the drawn row fill.
            boolean hover = mouseX >= x + 4 && mouseX < x + w - 4
                && mouseY >= rowY && mouseY < rowY + ROW_H - 2;
            boolean sel = entry == selected;
            int bg = sel ? 0xFF2D73BF : hover ? 0xFF3A4050 : 0xFF2C2C36;
            g.fill(x + 4, rowY, x + w - 4, rowY + ROW_H - 2, bg);

            // Format badge
            int badgeColor = "chalk".equals(entry.format()) ? 0xFF4488FF : 0xFFFFCC44;
            g.fill(x + 8, rowY + 4, x + 22, rowY + ROW_H - 6, badgeColor);
            g.drawCenteredString(font, Component.literal(entry.format().substring(0, 1).toUpperCase(Locale.ROOT)),
                x + 15, rowY + 6, 0xFF111111);

            g.drawString(font, Component.literal(entry.fileName()), x + 28, rowY + 6, 0xFFFFFFFF);
        }
        g.disableScissor();
        // The scroll bar occupies the right 12 px of the list panel and uses the same row count
        // and offset as the drawing loop.
        BuilderStudioTheme.drawScrollBar(g, x + w - 12, y + 4, h - 8,
            filteredEntries.size(), visibleRows, listScroll);
    }

    private void renderInfoPanel(GuiGraphics g, int x, int y, int w, int h) {
        if (selected == null) {
            g.drawString(font, Component.translatable("magicalchalk.import.no_selection"), x, y,
                0xFFAAAAAA);
            return;
        }
        // Each drawInfoLine call returns the y for the next pair, 22 px lower.
        int line = y;
        line = drawInfoLine(g, x, line, "magicalchalk.import.info.name", selected.displayName());
        line = drawInfoLine(g, x, line, "magicalchalk.import.info.id", selected.structureId());
        line = drawInfoLine(g, x, line, "magicalchalk.import.info.file", selected.fileName());
        line = drawInfoLine(g, x, line, "magicalchalk.import.info.format", selected.format().toUpperCase(Locale.ROOT));

        String modified = DATE_FMT.format(Instant.ofEpochMilli(selected.modifiedEpochMs()));
        line = drawInfoLine(g, x, line, "magicalchalk.import.info.modified", modified);
        line = drawInfoLine(g, x, line, "magicalchalk.import.info.size",
            selected.sizeX() + " x " + selected.sizeY() + " x " + selected.sizeZ());

        // Widened to long before multiplying, e.g. 2000 x 2000 x 1000 = 4,000,000,000 would
        // overflow int.
        long volume = (long) selected.sizeX() * selected.sizeY() * selected.sizeZ();
        line = drawInfoLine(g, x, line, "magicalchalk.import.info.volume", StructureInfoFormatter.formatCount(volume));

        // The block count line appears only when the count is positive.
        if (selected.blockCount() > 0) {
            line = drawInfoLine(g, x, line, "magicalchalk.import.info.blocks",
                StructureInfoFormatter.formatCount(selected.blockCount()));
        }

        drawInfoLine(g, x, line, "magicalchalk.import.info.filesize",
            formatFileSize(selected.fileSizeBytes()));
    }

    private int drawInfoLine(GuiGraphics g, int x, int y, String labelKey, String value) {
        g.drawString(font, Component.translatable(labelKey), x, y, 0xFFAAAAAA);
        g.drawString(font, Component.literal(value), x, y + 10, 0xFFFFFFFF);
        // Label at y, value 10 px below, and the next pair starts 22 px below.
        return y + 22;
    }

    /**
     * E.g. 1023 gives "1023 B", 1536 gives "1.5 KB", 3145728 gives "3.0 MB"; Locale.ROOT keeps the
     * decimal point a dot.
     */
    private static String formatFileSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0);
        return String.format(Locale.ROOT, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks that land on a list row are consumed; everything else reaches the
        // widgets.
        if (button == InputConstants.MOUSE_BUTTON_LEFT && handleListClick(mouseX, mouseY)) {
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private boolean handleListClick(double mouseX, double mouseY) {
        int lx = listX();
        int ly = listY();
        int lw = listW();
        int lh = listH();
        // The rightmost 14 px are left to the scroll bar.
        if (mouseX < lx || mouseX >= lx + lw - 14
            || mouseY < ly || mouseY >= ly + lh) return false;
        int visibleRows = Math.max(1, (lh - 8) / ROW_H);
        // E.g. a click 30 px below the panel top gives (30-4)/24 = 1, the second visible row; a
        // click in the 4 px top padding truncates to row 0.
        int row = (int)((mouseY - ly - 4) / ROW_H) + listScroll;
        // The listScroll + visibleRows bound rejects clicks in the partial strip below the last
        // whole row.
        if (row >= 0 && row < listScroll + visibleRows && row < filteredEntries.size()) {
            selected = filteredEntries.get(row);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int lx = listX();
        int ly = listY();
        int lw = listW();
        int lh = listH();
        // Unlike clicks, the wheel works over the whole list panel, including the scroll bar
        // strip.
        if (mouseX >= lx && mouseX < lx + lw && mouseY >= ly && mouseY < ly + lh) {
            int visibleRows = Math.max(1, (lh - 8) / ROW_H);
            int maxScroll = Math.max(0, filteredEntries.size() - visibleRows);
            // Wheel up (positive scrollY) lowers the offset, e.g. 3 - 1 = 2; the result is clamped
            // to 0..maxScroll and truncated to int.
            listScroll = (int)Math.max(0, Math.min(maxScroll, listScroll - scrollY));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the browser is open.
        return false;
    }
}

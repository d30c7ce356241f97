/*
 * Drives the builder studio end to end through one game started by StandInLauncher, shared by
 * every test in the class and fed console lines such as tp, key, mouse, scroll and tick. Each test
 * starts from builder mode with stone selected and no picker or layer shift, aims by teleporting
 * above a column and looking down, then clicks over the world or on HUD text. hud() posts a
 * RenderGuiEvent.Post with a GuiGraphics that records where each string is drawn, which lets
 * clickText find buttons by their label. Results are read back from the server level, the
 * server-side player state, the client state and the player's chat log.
 */
package com.norrenor.magicalchalk.client.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrenor.magicalchalk.builder.BuilderModeService;
import com.norrenor.magicalchalk.builder.BuilderPlayerState;
import com.norrenor.magicalchalk.builder.BuilderTool;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.StandInClient;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J20-J24, J26: the builder studio, its pickers and the mouse and keys in builder mode. */
class BuilderStudioJobsTest {
    @TempDir
    static Path dir;
    static StandInLauncher game;

    @BeforeAll
    static void start() {
        game = StandInLauncher.start(dir, true);
    }

    /** Builder mode on with the studio open (as /builder leaves it), stone, no picker, no layer shift. */
    @BeforeEach
    void builderMode() {
        // This runs before each test because tests change the tool, the block, the pickers and the
        // layer offset. Without it, one test's leftovers would change where the next one places
        // blocks.
        game.run("/builder");
        BuilderInputHandler.selectBlock(ResourceLocation.parse("minecraft:stone"));
        BuilderClientState.closeAllPickers();
        BuilderClientState.resetLayer();
        // Clearing the log means that contains() checks only see lines produced by the current
        // test.
        game.player().chatLog.clear();
    }

    private static void run(String... lines) {
        for (String line : lines) {
            game.run(line);
        }
    }

    private static void key(String letter) {
        // The tick after the key press lets the client act on the key before the test asserts
        // anything.
        run("key " + letter, "tick");
    }

    /** Stands above (x, z) looking straight down, so the tool acts on the cell above the highest block there. */
    private static void aim(int x, int z) {
        // The +0.5 centres the player on the column, and pitch 90 looks straight down. The asserts
        // show the first block landing at y -60, on top of the stone at -61.
        run("tp " + (x + 0.5) + " -50 " + (z + 0.5) + " 0 90");
    }

    /** A click over the world, away from the sidebar and the pickers. */
    private static void click(String button) {
        // Screen point (700, 270) is clear of the sidebar on the left and of the picker panels, so
        // the click reaches the world.
        run("mouse " + button + " 700 270");
    }

    private static Block block(int x, int y, int z) {
        return game.level().getBlockState(new BlockPos(x, y, z)).getBlock();
    }

    private static List<String> chat() {
        return game.player().chatLog;
    }

    /** What the HUD (RenderGuiEvent.Post) draws this frame: each text and where, in GUI coordinates. */
    private static Map<String, int[]> hud() {
        // The map is keyed by text, so if the same string is drawn twice in a frame, only its last
        // position is kept.
        Map<String, int[]> texts = new HashMap<>();
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = new GuiGraphics(mc, new BufferedImage(mc.getWindow().getScreenWidth(),
                mc.getWindow().getScreenHeight(), BufferedImage.TYPE_INT_ARGB)) {
            @Override
            public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
                texts.put(text, new int[] {x, y});
                return super.drawString(font, text, x, y, color, shadow);
            }
        };
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, 1.0F));
        return texts;
    }

    private static void clickText(String label) {
        // The +2 offset clicks just inside the text's top-left corner. If the label was not drawn
        // this frame, at is null and the call throws.
        int[] at = hud().get(label);
        run("mouse left " + (at[0] + 2) + " " + (at[1] + 2));
    }

    @Test
    void keyHTogglesTheSidebarAndItsRowsSendHubActions() {
        // The studio sidebar is already visible because /builder opens it.
        assertTrue(BuilderStudioOverlay.isVisible());
        key("h");
        assertFalse(BuilderStudioOverlay.isVisible());
        key("h");
        assertTrue(BuilderStudioOverlay.isVisible());

        BuilderInputHandler.selectTool(BuilderTool.SINGLE);
        aim(50, 50);
        click("left");
        assertEquals(Blocks.STONE, block(50, -60, 50));
        clickText("Undo");
        assertEquals(Blocks.AIR, block(50, -60, 50));
        assertTrue(chat().contains("Undone."), chat().toString());

        // Hiding the menu only hides the sidebar: builder mode stays active on the server.
        clickText("Masquer menu");
        assertFalse(BuilderStudioOverlay.isVisible());
        assertTrue(BuilderModeService.isActive(game.player()));
    }

    @Test
    void toolPickerScrollsAndAClickChoosesTheToolOnTheServer() {
        // The sidebar is hidden first, so the tool picker is laid out on its own.
        key("h");
        // A 480x270 GUI, so the picker shows 6 of the 15 tools and can scroll.
        Minecraft.getInstance().getWindow().setGuiScale(4);
        try {
            key("r");
            assertTrue(BuilderClientState.isToolPickerVisible());
            // At scale 4 the first picker row starts at y 68, and its label is drawn 8 pixels
            // lower, at 76.
            assertEquals(76, hud().get("Single")[1]);
            // Scrolling by -3 moves the list down three rows, so the fourth tool, Fill, now has
            // the first row's label position.
            run("scroll -3 30 100");
            // Rows start at y 68, 28 px each; the first one now shows the fourth tool.
            assertEquals(76, hud().get("Fill")[1]);
            // (40, 80) falls inside the first row, so the click picks Fill and closes the picker.
            run("mouse left 40 80");
        } finally {
            // The scale is restored in finally so a failed assert cannot leave the other tests on
            // the 480x270 layout.
            Minecraft.getInstance().getWindow().setGuiScale(2);
        }
        assertEquals(BuilderTool.FILL, BuilderPlayerState.getTool(game.player()));
        assertEquals(BuilderTool.FILL, BuilderClientState.getTool());
        assertFalse(BuilderClientState.isToolPickerVisible());
        assertTrue(chat().contains("Tool: Fill"), chat().toString());
    }

    @Test
    void blockPickerSearchAndClickChooseTheBlockOnTheServer() {
        key("n");
        assertTrue(BuilderClientState.isBlockPickerVisible());
        // The panel is 236 high, 10 above the bottom: search box at y 318, grid cells from (24, 372).
        run("mouse left 100 322", "type stairs", "tick");
        // After searching for "stairs", the HUD count shows a single match.
        assertTrue(hud().containsKey("1 blocks"));
        // (30, 378) is inside the first grid cell, which starts at (24, 372), so it picks that one
        // match, oak stairs.
        run("mouse left 30 378");
        assertEquals(Blocks.OAK_STAIRS, BuilderPlayerState.getBlock(game.player()));
        assertEquals("minecraft:oak_stairs", BuilderClientState.getBlockId());
    }

    @Test
    void mouseUsesTheToolsAndRightClickErases() {
        BuilderInputHandler.selectTool(BuilderTool.SINGLE);
        aim(60, 60);
        click("left");
        assertEquals(Blocks.STONE, block(60, -60, 60));
        // Right click erases a box, like a two-click tool: here the aimed block alone.
        click("right");
        click("right");
        assertEquals(Blocks.AIR, block(60, -60, 60));
        assertEquals(Blocks.STONE, block(60, -61, 60));
        // The picked Erase tool, with left clicks, erases the aimed blocks too.
        run("setblock 64 -60 60 minecraft:glass", "setblock 65 -60 60 minecraft:glass");
        BuilderInputHandler.selectTool(BuilderTool.ERASE);
        aim(64, 60);
        click("left");
        aim(65, 60);
        click("left");
        assertEquals(Blocks.AIR, block(64, -60, 60));
        assertEquals(Blocks.AIR, block(65, -60, 60));

        BuilderInputHandler.selectTool(BuilderTool.FILL);
        aim(60, 60);
        click("left");
        aim(62, 61);
        click("left");
        // The corners (60, 60) and (62, 61) at y -60 span 3*2 = 6 cells.
        assertTrue(chat().contains("Fill: 6 blocks changed (normal)."), chat().toString());
        assertEquals(Blocks.STONE, block(60, -60, 60));
        assertEquals(Blocks.STONE, block(62, -60, 61));

        // Pyramid: anchor, width point, then a height point two layers up (V twice; U brings it back).
        BuilderInputHandler.selectTool(BuilderTool.PYRAMID);
        aim(70, 70);
        click("left");
        aim(72, 70);
        click("left");
        // Two V presses raise the layer offset to 2, so the third click marks a point two layers
        // above the base.
        run("key v", "key v", "tick");
        assertEquals(2, BuilderClientState.getLayerOffset());
        aim(70, 70);
        click("left");
        // The width point is 2 blocks from the anchor, so the base is a 5x5 square centred on (70,
        // 70), then 3x3, then the apex at y -58: 25 + 9 + 1 = 35. This is why (72, -60, 72) is
        // stone but (72, -59, 72) is air.
        assertTrue(chat().contains("Pyramid: 35 blocks changed (normal)."), chat().toString());
        assertEquals(Blocks.STONE, block(70, -58, 70));
        assertEquals(Blocks.STONE, block(72, -60, 72));
        assertEquals(Blocks.AIR, block(72, -59, 72));
        run("key u", "key u", "tick");
        assertEquals(0, BuilderClientState.getLayerOffset());

        // Selection copies the box, Paste puts it at the aimed cell.
        run("setblock 80 -60 80 minecraft:oak_log", "setblock 81 -60 81 minecraft:bricks");
        BuilderInputHandler.selectTool(BuilderTool.SELECTION);
        aim(80, 81);
        click("left");
        aim(81, 80);
        click("left");
        // The box from (80, 80) to (81, 81) holds 4 positions, but only the log and the bricks are
        // copied.
        assertTrue(chat().contains("Selection 80, -60, 80 -> 81, -60, 81 (2 blocks copied)."), chat().toString());
        BuilderInputHandler.selectTool(BuilderTool.PASTE);
        aim(90, 90);
        click("left");
        assertTrue(chat().contains("Pasted 2 blocks."), chat().toString());
        assertEquals(Blocks.OAK_LOG, block(90, -60, 90));
        assertEquals(Blocks.BRICKS, block(91, -60, 91));

        // Too large a zone is refused and changes nothing.
        BuilderInputHandler.selectTool(BuilderTool.FILL);
        aim(100, 100);
        click("left");
        aim(400, 400);
        click("left");
        // From 100 to 400 inclusive is 301 cells on each axis: 301*301 = 90601, above the 65536
        // limit. The refusal also clears the pending first corner.
        assertTrue(chat().contains("Zone too large: 90601 positions (max 65536)."), chat().toString());
        assertEquals(Blocks.AIR, block(200, -60, 200));
        assertFalse(BuilderPlayerState.hasPending(game.player()));
    }

    @Test
    void holdingGRepeatsTheTool() {
        BuilderInputHandler.selectTool(BuilderTool.SINGLE);
        aim(110, 110);
        // Holding G for 3 ticks places three blocks. Each lands above the highest block in the
        // column, so they stack at y -60, -59 and -58 and nothing reaches -57.
        run("key g hold", "tick 3", "key g release", "tick 2");
        assertEquals(Blocks.STONE, block(110, -58, 110));
        assertEquals(Blocks.AIR, block(110, -57, 110));
    }

    @Test
    void keysZAndYUndoAndRedo() {
        BuilderInputHandler.selectTool(BuilderTool.SINGLE);
        aim(120, 120);
        click("left");
        // Z undoes the placement and Y redoes it, and each sends its own chat line.
        key("z");
        assertEquals(Blocks.AIR, block(120, -60, 120));
        key("y");
        assertEquals(Blocks.STONE, block(120, -60, 120));
        assertTrue(chat().containsAll(List.of("Undone.", "Redone.")), chat().toString());
    }

    @Test
    void anOpenPickerKeepsThePlayerFromMovingBreakingPlacingAndSwitchingSlots() {
        BuilderInputHandler.selectTool(BuilderTool.SINGLE);
        aim(130, 130);
        List<String> reached = new ArrayList<>();
        // worldAction is swapped for a recorder, so every action that would reach the world is
        // listed. The old hook is put back in finally.
        Consumer<String> old = StandInClient.worldAction;
        StandInClient.worldAction = reached::add;
        try {
            key("r");
            assertTrue(BuilderClientState.isMovementFrozen());
            Vec3 at = Minecraft.getInstance().player.position();
            // None of the inputs in these lines should get through while the picker is open:
            // walking, a hotbar key, both clicks and scrolling.
            run("key w hold", "tick 3", "key w release", "key 1", "tick");
            click("left");
            click("right");
            run("scroll 1 700 270", "tick");
            assertEquals(at, Minecraft.getInstance().player.position());
            assertEquals(at, game.player().position());
            assertEquals(Blocks.AIR, block(130, -60, 130));
            assertEquals(Blocks.STONE, block(130, -61, 130));
            // An empty list shows that nothing reached the world, on top of the unchanged position
            // and blocks.
            assertEquals(List.of(), reached);

            // Pressing R again closes the picker, so the same hotbar key now gets through.
            key("r");
            run("key 1", "tick");
            assertEquals(List.of("hotbar 1"), reached);
        } finally {
            StandInClient.worldAction = old;
        }
    }
}

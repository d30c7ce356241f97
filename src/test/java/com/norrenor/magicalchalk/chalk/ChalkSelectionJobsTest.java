/*
 * Tests the chalk selection through the launcher's console: /chalk puts chalk in the hand, "use x
 * y z up" clicks set the two corners, and "/chalk magic create" saves the box as a structure. The
 * client's render list shows the corner boxes and the full selection as lines. One launched game
 * is shared, and chat is never cleared, so each test starts its own selection with /chalk and
 * reads only the last chat line. Saved structures are read back from the level's saved data.
 */
package com.norrenor.magicalchalk.chalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.StandInClient;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1-J4 and J31: the chalk selection, driven through the launcher's console. */
class ChalkSelectionJobsTest {
    /**
     * The colour suffix, as RGBA, that the renderer adds to every selection line box.
     */
    private static final String COLOUR = " color 0.04 0.06 0.22 1.00";
    /**
     * The reply to a save attempt when no complete selection exists, whether it was cancelled or
     * already used up.
     */
    private static final String INCOMPLETE =
            "Selection incomplete: utilise l'outil Selection du Studio (2 clics) ou la Craie.";

    @TempDir
    static Path dir;
    static StandInLauncher game;

    @BeforeAll
    static void start() {
        game = StandInLauncher.start(dir, true);
    }

    private static String lastChat() {
        // Throws if the chat log is empty; every caller first runs a command that replies.
        return game.player().chatLog.getLast();
    }

    private static ChalkStructure saved(String name) {
        return ChalkStructureSavedData.get(game.level().getDataStorage()).getStructure(name);
    }

    @Test
    void chalkCommandPutsChalkInHandAndStartsSelection() { // J1
        game.run("/chalk");
        assertEquals("Chalk selection started: right-click two blocks.", lastChat());
        assertEquals("hand: magicalchalk:chalk x1", StandInClient.hand().getFirst());
    }

    @Test
    void twoClicksSetCornersAndTheBoxIsDrawn() { // J2
        game.run("/chalk");
        game.run("use 0 -61 0 up");
        assertEquals("Corner A set at 0 -61 0.", lastChat());
        // A single corner is drawn as a one-block box from the clicked block to one past it on
        // each axis, and it appears twice while only corner A is set.
        String cornerA = "line box 0 -61 0 to 1 -60 1" + COLOUR;
        assertEquals(List.of(cornerA, cornerA), StandInClient.render());

        game.run("use 2 -59 3 up");
        // The full box runs from the smaller corner to one past the larger: corners 0,-61,0 and
        // 2,-59,3 give 0,-61,0 to 3,-58,4. Both corner boxes are drawn as well.
        List<String> box = List.of("line box 0 -61 0 to 3 -58 4" + COLOUR, cornerA, "line box 2 -59 3 to 3 -58 4" + COLOUR);
        assertEquals(box, StandInClient.render());

        // A third click neither moves a corner nor changes what is drawn.
        game.run("use 7 -61 7 up");
        assertEquals("Selection already complete. Use /chalk cancel to start over.", lastChat());
        assertEquals(box, StandInClient.render());
    }

    @Test
    void cancelClearsSelectionAndPreview() { // J3
        game.run("/chalk");
        game.run("use 0 -61 0 up");
        game.run("use 1 -61 1 up");
        game.run("/chalk cancel");
        assertEquals("Chalk selection cancelled.", lastChat());
        assertEquals(List.of(), StandInClient.render());
        // After the cancel there is nothing left to save.
        game.run("/chalk magic create cancelled");
        assertEquals(INCOMPLETE, lastChat());
    }

    @Test
    void magicCreateSavesTheChalkSelectionOnce() { // J4
        // The stairs sit one block above the lower corner at y -61, so they end up at relative y
        // 1.
        game.run("setblock 40 -60 40 minecraft:oak_stairs[facing=east,half=top]");
        game.run("/chalk");
        game.run("use 40 -61 40 up");
        game.run("use 41 -59 41 up");
        game.run("/chalk magic create hut");
        // Of the 12 cells in the 2x3x2 box, only 5 are saved as blocks.
        assertEquals("Structure 'magicalchalk:hut' saved (5 blocks).", lastChat());
        ChalkStructure hut = saved("magicalchalk:hut");
        assertEquals(List.of(2, 3, 2), List.of(hut.getSizeX(), hut.getSizeY(), hut.getSizeZ()));
        // The block state string keeps the stairs' facing and half properties.
        assertEquals("Block{minecraft:oak_stairs}[facing=east,half=top]", hut.getBlocks().stream()
                .filter(b -> b.relativePos().getY() == 1).findFirst().orElseThrow().blockStateString());
        // Saving clears the selection, so nothing is drawn any more.
        assertEquals(List.of(), StandInClient.render());

        // The selection is used up: nothing selected any more, so the next save is refused.
        game.run("/chalk magic create again");
        assertEquals(INCOMPLETE, lastChat());
    }

    @Test
    void magicCreateTakesTheBuilderSelection() { // J4 through BuilderSelectionBridge
        game.run("setblock 61 -60 61 minecraft:oak_log");
        game.run("/builder");
        game.run("key r");
        game.run("tick");
        // R opens the tool picker; the click lands on a fixed screen position.
        game.run("mouse left 400 418"); // the SELECTION row of the tool picker
        game.run("tick");
        // Each teleport looks straight down with pitch 90, so the following left click marks the
        // block under the player.
        game.run("tp 60.5 -60 60.5 0 90");
        game.run("mouse left");
        game.run("tp 62.5 -60 63.5 0 90");
        game.run("mouse left");
        // Corners 60,-60,60 and 62,-60,63 make a 3x1x4 box; its only non-air block is the oak log
        // at 61,-60,61.
        assertEquals("Selection 60, -60, 60 -> 62, -60, 63 (1 blocks copied).", lastChat());

        game.run("/chalk magic create logbox");
        // The chalk save uses the builder's selection when no chalk selection exists, and then
        // uses it up in the same way.
        assertEquals("Structure 'magicalchalk:logbox' saved (1 blocks).", lastChat());
        ChalkStructure box = saved("magicalchalk:logbox");
        assertEquals(List.of(3, 1, 4), List.of(box.getSizeX(), box.getSizeY(), box.getSizeZ()));
        game.run("/chalk magic create logbox2");
        assertEquals(INCOMPLETE, lastChat());
        game.run("key b"); // builder mode off again
        game.run("tick");
    }

    @Test
    void selectionSurvivesRelogAndDeath() { // J31
        game.run("/chalk");
        // Corner A is set before the relog and corner B after it, so the half-made selection has
        // to survive the player being replaced.
        game.run("use 80 -61 80 up");
        game.run("relog");
        game.run("use 82 -61 81 up");
        assertTrue(game.player().chatLog.contains("Corner B set at 82 -61 81."));
        // Dying in between still leaves the completed selection in place for the save.
        game.run("die");
        game.run("/chalk magic create kept");
        // Corners 80,-61,80 and 82,-61,81 make a 3x1x2 box, and all 6 of its cells are saved.
        assertEquals("Structure 'magicalchalk:kept' saved (6 blocks).", lastChat());
    }
}

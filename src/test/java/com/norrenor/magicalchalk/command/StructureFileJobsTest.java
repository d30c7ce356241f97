/*
 * Runs the /chalk file commands against one game started by StandInLauncher in a temporary folder,
 * reading the files they write from the game's config folder. Each test first saves a structure
 * through make(), which uses the chalk on the stone and log pair placed once in start(). The
 * commands then export, import, rename, remove or convert that structure. chat() returns the lines
 * a single command adds to the chat log, and saved() reads the structure store from the
 * overworld's data storage.
 */
package com.norrenor.magicalchalk.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrenor.magicalchalk.chalk.ChalkBinaryCodec;
import com.norrenor.magicalchalk.chalk.ChalkStructure;
import com.norrenor.magicalchalk.chalk.ChalkStructureSavedData;
import com.norrenor.magicalchalk.client.importing.ChalkImportScreen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J9-J16: the /chalk commands that write, read, rename, remove and convert structure files. */
class StructureFileJobsTest {
    @TempDir
    static Path dir;
    static StandInLauncher game;
    static Path structures;

    @BeforeAll
    static void start() {
        // The game runs in a subfolder so that files outside it, such as pillar.nbt below, have
        // room in the same temporary directory.
        game = StandInLauncher.start(dir.resolve("game"), true);
        structures = dir.resolve("game/config/magicalchalk/structures");
        // Both blocks are placed once for the whole class, and every make() call selects these
        // same two positions.
        game.run("setblock 0 -60 2 minecraft:stone");
        game.run("setblock 1 -60 2 minecraft:oak_log[axis=x]");
    }

    @Test
    void exportWritesChalkFileOrSaysNotFound() throws IOException {
        make("j9");
        // The export is named after the bare name, while the stored structure gets the
        // magicalchalk: namespace.
        assertEquals(List.of("Exported to config/magicalchalk/structures/j9.chalk"), chat("/chalk export j9"));
        ChalkStructure read = ChalkBinaryCodec.read(structures.resolve("j9.chalk"));
        assertEquals("magicalchalk:j9", read.getName());
        assertEquals(2, read.getBlocks().size());

        assertEquals(List.of("Cannot export: structure 'nope' not found."), chat("/chalk export nope"));
    }

    @Test
    void legacyExportWritesJson() throws IOException {
        make("j10");
        assertEquals(List.of("Exported to config/magicalchalk/structures/j10.json"), chat("/chalk legacyexport j10"));
        JsonObject json = JsonParser.parseString(Files.readString(structures.resolve("j10.json"))).getAsJsonObject();
        assertEquals("magicalchalk:j10", json.get("id").getAsString());
        assertEquals(2, json.getAsJsonArray("blocks").size());
    }

    @Test
    void mcStructureExportWritesTemplateAndDatapackHint() throws IOException {
        make("j11");
        assertEquals(List.of("Exported to config/magicalchalk/mcstructures/j11.nbt",
                        "For a datapack, copy it to data/magicalchalk/structure/j11.nbt"),
                chat("/chalk exportmcstructure j11"));
        CompoundTag nbt = NbtIo.readCompressed(dir.resolve("game/config/magicalchalk/mcstructures/j11.nbt"),
                NbtAccounter.unlimitedHeap());
        // List type 10 holds compound tags and type 3 holds ints. The two blocks give two palette
        // entries, and the x size is 2.
        assertEquals(2, nbt.getList("palette", 10).size());
        assertEquals(2, nbt.getList("blocks", 10).size());
        assertEquals(2, nbt.getList("size", 3).getInt(0));
        assertTrue(nbt.contains("DataVersion"), "stamped, so the game does not upgrade it as ancient data");
    }

    @Test
    void importByNameSavesTheFileOrSaysNotFound() throws IOException {
        writeJson("j12.json", "magicalchalk:j12");
        assertEquals(List.of("Structure 'magicalchalk:j12' imported."), chat("/chalk import j12"));
        assertEquals(1, saved().getStructure("magicalchalk:j12").getBlocks().size());

        // An import whose file is missing answers with a single chat line.
        assertEquals(List.of("Import file 'nope' not found."), chat("/chalk import nope"));
    }

    @Test
    void importScreenSearchPickAndImport() throws IOException {
        writeJson("alpha.json", "magicalchalk:alpha");
        writeJson("zeta_one.json", "magicalchalk:zeta_one");
        writeJson("zeta_two.json", "magicalchalk:zeta_two");
        Files.writeString(structures.resolve("broken.json"), "[1, 2]"); // left out of the list
        game.run("/chalk import");
        assertInstanceOf(ChalkImportScreen.class, Minecraft.getInstance().screen);
        // The click focuses the search box, so the typed text filters the list.
        game.run("mouse left 600 17");   // search box
        game.run("type zeta");
        // Resizing to 960x540 rebuilds the screen, so children() counts only the widgets that
        // remain after filtering.
        Minecraft.getInstance().screen.resize(Minecraft.getInstance(), 960, 540);
        assertEquals(2, Minecraft.getInstance().screen.children().size(), "one search box and one button");
        // The filter leaves zeta_one and zeta_two, so the second row is zeta_two, the only one
        // that should be saved.
        game.run("mouse left 100 82");   // second row of the filtered list
        game.run("mouse left 70 520");   // Import
        assertNull(Minecraft.getInstance().screen);
        assertNotNull(saved().getStructure("magicalchalk:zeta_two"));
        assertNull(saved().getStructure("magicalchalk:zeta_one"));
    }

    @Test
    void renameMovesEntryAndExportFiles() {
        make("j14");
        game.run("/chalk export j14");
        game.run("/chalk legacyexport j14");
        game.run("/chalk exportmcstructure j14");
        // Rename changes the stored entry and moves all three export files to the new name.
        assertEquals(List.of("Structure 'j14' renamed to 'j14b'."), chat("/chalk rename j14 j14b"));
        assertNull(saved().getStructure("magicalchalk:j14"));
        assertEquals("magicalchalk:j14b", saved().getStructure("magicalchalk:j14b").getName());
        for (String f : List.of("structures/j14b.chalk", "structures/j14b.json", "mcstructures/j14b.nbt")) {
            assertTrue(Files.exists(dir.resolve("game/config/magicalchalk/" + f)), f);
        }
        assertFalse(Files.exists(structures.resolve("j14.chalk")));

        make("j14c");
        // Renaming onto an existing name is refused with a message.
        assertEquals(List.of("A structure named 'j14c' already exists."), chat("/chalk rename j14b j14c"));
    }

    @Test
    void removeKeepsFilesUnlessDeleteFile() {
        make("j15");
        game.run("/chalk export j15");
        // A plain remove drops only the stored entry, and the exported .chalk file stays on disk.
        assertEquals(List.of("Structure 'j15' removed."), chat("/chalk remove j15"));
        assertNull(saved().getStructure("magicalchalk:j15"));
        assertTrue(Files.exists(structures.resolve("j15.chalk")));

        // The entry is imported back from that .chalk file, so remove with true has both an entry
        // and a file to delete.
        game.run("/chalk import j15");
        game.run("/chalk remove j15 true");
        assertNull(saved().getStructure("magicalchalk:j15"));
        assertFalse(Files.exists(structures.resolve("j15.chalk")));
    }

    @Test
    void convertSchemLitematicAndNbt() throws IOException {
        // Sponge .schem in <game>/schematics, found by its bare name and named after the file.
        CompoundTag palette = new CompoundTag();
        palette.putInt("minecraft:air", 0);
        palette.putInt("minecraft:stone", 1);
        CompoundTag schem = new CompoundTag();
        schem.putInt("Version", 2);
        schem.putShort("Width", (short) 2);
        schem.putShort("Height", (short) 1);
        schem.putShort("Length", (short) 1);
        schem.put("Palette", palette);
        // The 2x1x1 data holds stone at x 0 and air at x 1, so one block is kept.
        schem.putByteArray("BlockData", new byte[] {1, 0});
        Files.createDirectories(dir.resolve("game/schematics"));
        NbtIo.writeCompressed(schem, dir.resolve("game/schematics/hut.schem"));
        assertEquals(List.of("Converted and saved as 'hut'. Use /magicalchalk hut to get its chalk."),
                chat("/chalk convert hut.schem"));
        assertEquals(1, saved().getStructure("magicalchalk:hut").getBlocks().size());
        // A second argument overrides the name taken from the file.
        assertEquals(List.of("Converted and saved as 'glassy'. Use /magicalchalk glassy to get its chalk."),
                chat("/chalk convert hut.schem glassy"));

        // .litematic in the structures folder, named after its metadata: one 1x1x1 region of stone.
        ListTag states = new ListTag();
        states.add(state("minecraft:air"));
        states.add(state("minecraft:stone"));
        CompoundTag region = new CompoundTag();
        region.put("Position", vec(0));
        region.put("Size", vec(1));
        region.put("BlockStatePalette", states);
        // One entry with value 1 selects the palette's stone for the single cell.
        region.putLongArray("BlockStates", new long[] {1});
        CompoundTag regions = new CompoundTag();
        regions.put("main", region);
        CompoundTag meta = new CompoundTag();
        meta.putString("Name", "Keep");
        CompoundTag lit = new CompoundTag();
        lit.putInt("Version", 6);
        lit.put("Metadata", meta);
        lit.put("Regions", regions);
        NbtIo.writeCompressed(lit, structures.resolve("k1.litematic"));
        game.run("/chalk convert k1.litematic");
        // The saved id is built from the metadata name "Keep" in lower case, not from the file
        // name k1.
        assertEquals(1, saved().getStructure("magicalchalk:keep").getBlocks().size());

        // Vanilla .nbt given by its quoted full path: the template /chalk exportmcstructure wrote.
        make("j16");
        game.run("/chalk exportmcstructure j16");
        Path nbt = Files.copy(dir.resolve("game/config/magicalchalk/mcstructures/j16.nbt"), dir.resolve("pillar.nbt"));
        // The path is quoted because it is absolute, and the name pillar is taken from the file.
        game.run("/chalk convert \"" + nbt.toAbsolutePath() + "\"");
        assertEquals(2, saved().getStructure("magicalchalk:pillar").getBlocks().size());

        assertEquals(List.of("File 'none.schem' not found."), chat("/chalk convert none.schem"));
    }

    /** Saves the stone + log pair at (0..1, -60, 2) under name with the chalk. */
    private static void make(String name) {
        // /chalk starts a selection, the two uses pick the corners, and create saves the selected
        // blocks under the name.
        game.run("/chalk");
        game.run("use 0 -60 2 up");
        game.run("use 1 -60 2 up");
        game.run("/chalk magic create " + name);
    }

    private static void writeJson(String file, String id) throws IOException {
        Files.createDirectories(structures);
        Files.writeString(structures.resolve(file), "{\"id\":\"" + id + "\",\"sizeX\":1,\"sizeY\":1,\"sizeZ\":1,"
                + "\"blocks\":[{\"x\":0,\"y\":0,\"z\":0,\"blockId\":\"minecraft:stone\"}]}");
    }

    /** The chat lines a console line made. */
    private static List<String> chat(String line) {
        List<String> log = game.player().chatLog;
        // Marks the log size before the command so that only the lines this command adds are
        // returned, as a copy.
        int from = log.size();
        game.run(line);
        return List.copyOf(log.subList(from, log.size()));
    }

    private static ChalkStructureSavedData saved() {
        return ChalkStructureSavedData.get(game.server().overworld().getDataStorage());
    }

    private static CompoundTag state(String name) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", name);
        return tag;
    }

    private static CompoundTag vec(int v) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("x", v);
        tag.putInt("y", v);
        tag.putInt("z", v);
        return tag;
    }
}

/*
 * Integration tests that boot one game for the whole class in a temporary directory and share it
 * across all three tests. start() writes structure JSON into the config folder, puts mod data in
 * two classpath packs and adds a register-event listener before the game starts. Each test then
 * reads results back through the overworld's ChalkStructureSavedData, MagicalChalkAPI and
 * BiomeBindingRegistry. Because the game, the fired counter and the structures folder are static
 * and shared, a test can see structures, bindings and the op state left by the others.
 */
package com.norrenor.magicalchalk.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrenor.magicalchalk.api.event.RegisterMagicalChalkStructuresEvent;
import com.norrenor.magicalchalk.api.network.ApiRegisterBiomeBindingPayload;
import com.norrenor.magicalchalk.api.network.ApiRegisterStructurePayload;
import com.norrenor.magicalchalk.chalk.ChalkBinaryCodec;
import com.norrenor.magicalchalk.chalk.ChalkStructure;
import com.norrenor.magicalchalk.chalk.ChalkStructureBlock;
import com.norrenor.magicalchalk.chalk.ChalkStructureSavedData;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J17 loading at start and on /chalk reload, J28 the API, J29 the API packets. */
class ServerJobsTest {
    /**
     * Biome ids used as binding targets and expected lookup results.
     */
    static final ResourceLocation PLAINS = ResourceLocation.parse("minecraft:plains");
    static final ResourceLocation DESERT = ResourceLocation.parse("minecraft:desert");

    /**
     * Static, so JUnit makes one directory for the class, and every file the tests write lives
     * under it.
     */
    @TempDir
    static Path dir;
    static StandInLauncher game;
    static Path structures;
    /**
     * Counts runs of the listener added in start(), so tests can check how often the register
     * event fired.
     */
    static int fired;

    @BeforeAll
    static void start() throws IOException {
        // The config folder sits inside dir/game, the directory the game is started with.
        structures = dir.resolve("game/config/magicalchalk/structures");
        // Nested under vanilla/ on purpose: the first test expects it migrated to
        // vanilla_house.json and the folder removed.
        writeJson(structures.resolve("vanilla/house.json"), "old_house");
        Files.writeString(structures.resolve("broken.json"), "[1, 2]"); // skipped, the others still load
        // Mod data in a pack only this game sees: data/testmod/magicalchalk/structures/*.json|*.chalk.
        Path modData = dir.resolve("pack/data/testmod/magicalchalk/structures");
        writeJson(modData.resolve("tiny.json"), "testmod:tiny");
        ChalkBinaryCodec.write(modData.resolve("tiny.chalk"), structure("testmod:tiny_chalk"));
        // A lower-priority pack with the same path: the pack above it wins.
        ChalkBinaryCodec.write(dir.resolve("lower/data/testmod/magicalchalk/structures/tiny.chalk"),
                structure("testmod:tiny_lower"));
        // Both pack roots go on the context class loader, lower listed before pack, with the old
        // loader as parent; the first test expects the pack copy of tiny.chalk to win and
        // tiny_lower to be absent.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(
                new URL[] {dir.resolve("lower").toUri().toURL(), dir.resolve("pack").toUri().toURL()},
                Thread.currentThread().getContextClassLoader()));
        // Added before start so it already runs at server start; each run registers evt and binds
        // it to PLAINS again, which is what lets reload restore that binding.
        NeoForge.EVENT_BUS.addListener((RegisterMagicalChalkStructuresEvent event) -> {
            fired++;
            event.registerStructure(id("evt"), structure("evt"));
            event.bindBiome(id("evt"), PLAINS);
        });
        game = StandInLauncher.start(dir.resolve("game"), true);
    }

    @Test
    void startAndReloadLoadStructuresAndSavedDataSurvivesRestart() throws IOException {
        // saved() looks the data up afresh on each call, so each assert sees the current contents.
        assertNotNull(saved().getStructure("magicalchalk:old_house"));
        assertTrue(Files.exists(structures.resolve("vanilla_house.json")), "migrated out of vanilla/");
        assertFalse(Files.exists(structures.resolve("vanilla")));
        assertNotNull(saved().getStructure("testmod:tiny"));
        assertNotNull(saved().getStructure("testmod:tiny_chalk"));
        assertNull(saved().getStructure("testmod:tiny_lower"));
        // These bindings come from data the test never writes, so they check that bindings load
        // along with the mod.
        assertEquals(4, BiomeBindingRegistry.getBindings(id("eternal_end_fortress")).size());
        assertTrue(BiomeBindingRegistry.getBindings(id("fantasy_epic_hub")).contains(PLAINS));

        // Written after start, so the structure can only appear through the /chalk reload that
        // follows.
        writeJson(structures.resolve("late.json"), "late");
        assertEquals(List.of("Magical Chalk structures reloaded."), chat("/chalk reload"));
        assertNotNull(saved().getStructure("magicalchalk:late"));

        // The two uses mark the ends of a two-cell box along X; after create and a restart the
        // saved structure still holds both blocks.
        game.run("/chalk");
        game.run("use 0 -61 0 up");
        game.run("use 1 -61 0 up");
        game.run("/chalk magic create kept");
        game.run("restart");
        assertEquals(2, saved().getStructure("magicalchalk:kept").getBlocks().size());
    }

    @Test
    void apiRegistersFindsBindsAndReloads() {
        assertTrue(fired > 0, "register event fired at server start");
        assertNotNull(MagicalChalkAPI.getStructure(game.server(), id("evt")));

        ChalkStructure one = structure("x");
        MagicalChalkAPI.registerStructure(game.server(), id("api_one"), one);
        // assertSame: the API and the saved data keep the registered object itself, not a copy.
        assertSame(one, MagicalChalkAPI.getStructure(game.server(), id("api_one")));
        assertSame(one, saved().getStructure("magicalchalk:api_one"));

        MagicalChalkAPI.bindBiomes(id("api_one"), PLAINS, DESERT);
        // Binding DESERT a second time adds no duplicate, and the order of first binding is kept.
        MagicalChalkAPI.bindBiome(id("api_one"), DESERT);
        assertEquals(List.of(PLAINS, DESERT), BiomeBindingRegistry.getBindings(id("api_one")));
        assertTrue(BiomeBindingRegistry.matches(id("api_one"), null, DESERT));
        assertFalse(BiomeBindingRegistry.matches(id("api_one"), null, ResourceLocation.parse("minecraft:snowy_plains")));
        // With no bindings an id matches any biome.
        assertTrue(BiomeBindingRegistry.matches(id("unbound"), null, DESERT), "no bindings: any biome");

        int before = fired;
        // Fires the event once by hand, running the listener exactly once more.
        MagicalChalkAPI.fireRegisterEvent(game.server());
        assertEquals(before + 1, fired);

        // Reload starts bindings afresh: only what the register event binds comes back.
        MagicalChalkAPI.reload(game.server());
        // Reload fires the event again (before + 2) and clears bindings, so api_one has none while
        // evt gets PLAINS back from the listener; the structure itself survives in saved data.
        assertEquals(before + 2, fired);
        assertEquals(List.of(), BiomeBindingRegistry.getBindings(id("api_one")));
        assertEquals(List.of(PLAINS), BiomeBindingRegistry.getBindings(id("evt")));
        assertNotNull(MagicalChalkAPI.getStructure(game.server(), id("api_one")), "kept in saved data");
    }

    @Test
    void apiPacketsAreForAdminsOnly() throws IOException {
        writeJson(structures.resolve("pkt.json"), "pkt");
        writeJson(structures.resolve("pkt2.json"), "pkt2");
        // Sent while the player is op, so both the registration and the DESERT binding take
        // effect.
        PacketDistributor.sendToServer(new ApiRegisterStructurePayload("pkt"));
        PacketDistributor.sendToServer(new ApiRegisterBiomeBindingPayload("pkt", "minecraft:desert"));
        assertNotNull(MagicalChalkAPI.getStructure(game.server(), id("pkt")));
        assertEquals(List.of(DESERT), BiomeBindingRegistry.getBindings(id("pkt")));

        // As non-op both packets must be ignored: pkt2 stays unregistered and pkt keeps only
        // DESERT. Op is restored before the asserts so other tests still run as admin.
        game.run("deop");
        PacketDistributor.sendToServer(new ApiRegisterStructurePayload("pkt2"));
        PacketDistributor.sendToServer(new ApiRegisterBiomeBindingPayload("pkt", "minecraft:plains"));
        game.run("op");
        assertNull(MagicalChalkAPI.getStructure(game.server(), id("pkt2")));
        assertEquals(List.of(DESERT), BiomeBindingRegistry.getBindings(id("pkt")));
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("magicalchalk", path);
    }

    /**
     * A 1x1x1 structure with one stone block at the origin; the name doubles as the id in saved
     * data.
     */
    static ChalkStructure structure(String name) {
        ChalkStructure s = new ChalkStructure();
        s.setName(name);
        s.setSizeX(1);
        s.setSizeY(1);
        s.setSizeZ(1);
        s.setBlocks(List.of(new ChalkStructureBlock(BlockPos.ZERO, ResourceLocation.parse("minecraft:stone"), "")));
        return s;
    }

    /**
     * Creates parent folders first, so paths such as vanilla/ need not exist; writes a one-stone
     * structure under the given id.
     */
    static void writeJson(Path file, String id) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"id\":\"" + id + "\",\"sizeX\":1,\"sizeY\":1,\"sizeZ\":1,"
                + "\"blocks\":[{\"x\":0,\"y\":0,\"z\":0,\"blockId\":\"minecraft:stone\"}]}");
    }

    /**
     * Returns only the lines added while the command ran, copied so later chat does not change the
     * result.
     */
    static List<String> chat(String line) {
        List<String> log = game.player().chatLog;
        int from = log.size();
        game.run(line);
        return List.copyOf(log.subList(from, log.size()));
    }

    static ChalkStructureSavedData saved() {
        return ChalkStructureSavedData.get(game.server().overworld().getDataStorage());
    }
}

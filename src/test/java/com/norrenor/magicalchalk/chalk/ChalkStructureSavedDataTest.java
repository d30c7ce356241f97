/*
 * Tests the saved-data store of structures: writing to compressed binary NBT and loading back, id
 * lookup and renaming. Keys are lowercased ids, so a lookup or rename with different letter case
 * reaches the same entry. Metadata is saved only when it holds rich data; a description alone is
 * dropped. rename refuses a new name whose key belongs to another entry, but allows a rename onto
 * its own key.
 */
package com.norrenor.magicalchalk.chalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class ChalkStructureSavedDataTest {

    /**
     * A 3x1x2 structure holding one oak log at relative 2,0,1, with its axis property in the state
     * string.
     */
    private static ChalkStructure structure(String name, ChalkStructureMetadata metadata) {
        ChalkStructure s = new ChalkStructure();
        s.setName(name);
        s.setSizeX(3);
        s.setSizeY(1);
        s.setSizeZ(2);
        s.setBlocks(new ArrayList<>(List.of(
                new ChalkStructureBlock(new BlockPos(2, 0, 1), ResourceLocation.parse("minecraft:oak_log"),
                        "Block{minecraft:oak_log}[axis=x]"))));
        s.setMetadata(metadata);
        return s;
    }

    @Test
    void saveAndLoadThroughBinaryNbtKeepStructuresAndOnlyRichMetadata() throws IOException {
        ChalkStructureMetadata rich = new ChalkStructureMetadata();
        rich.setDisplayName("The Tower");
        ChalkStructureMetadata descriptionOnly = ChalkStructureMetadata.fromJson(
                JsonParser.parseString("{\"description\":\"plain\"}").getAsJsonObject());

        ChalkStructureSavedData data = ChalkStructureSavedData.create();
        data.put(structure("magicalchalk:tower", rich));
        data.put(structure("mymod:wall", descriptionOnly));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The store's tag is written as gzip-compressed NBT and read back with no size limit, the
        // same path the data takes on disk.
        NbtIo.writeCompressed(data.save(new CompoundTag(), null), bytes);
        CompoundTag read = NbtIo.readCompressed(new ByteArrayInputStream(bytes.toByteArray()), NbtAccounter.unlimitedHeap());
        ChalkStructureSavedData back = ChalkStructureSavedData.load(read, null);

        assertEquals(List.of("magicalchalk:tower", "mymod:wall"), new ArrayList<>(back.getStructures().keySet()));
        // A mixed-case lookup finds the lowercase key.
        ChalkStructure tower = back.getStructure("MagicalChalk:Tower");
        assertEquals("magicalchalk:tower", tower.getName());
        assertEquals(List.of(3, 1, 2), List.of(tower.getSizeX(), tower.getSizeY(), tower.getSizeZ()));
        // Blocks come back equal to a freshly built list, the name passed to the helper plays no
        // part in that comparison.
        assertEquals(structure("x", null).getBlocks(), tower.getBlocks());
        assertEquals("The Tower", tower.getMetadata().getDisplayName());
        // A description alone is not rich data, so this structure is loaded with no metadata at
        // all.
        assertNull(back.getStructure("mymod:wall").getMetadata(), "metadata without rich data is not saved");
    }

    @Test
    void renameMovesTheEntryUnlessTheNewKeyIsTaken() {
        ChalkStructureSavedData data = ChalkStructureSavedData.create();
        data.put(structure("magicalchalk:tower", null));
        data.put(structure("magicalchalk:wall", null));

        // "wall" becomes magicalchalk:wall, which already holds another structure, so the rename
        // is refused and nothing moves.
        assertFalse(data.rename("magicalchalk:tower", "wall"));
        // "Keep" is lowercased and namespaced to magicalchalk:keep, and the old key is removed.
        assertTrue(data.rename("magicalchalk:tower", "Keep"));
        assertNull(data.getStructure("magicalchalk:tower"));
        assertEquals("magicalchalk:keep", data.getStructure("magicalchalk:keep").getName());
        assertTrue(data.rename("magicalchalk:keep", "KEEP"), "a rename onto its own key is allowed");
        // The refused rename and the rename onto its own key both leave exactly two entries.
        assertEquals(2, data.getStructures().size());
    }
}

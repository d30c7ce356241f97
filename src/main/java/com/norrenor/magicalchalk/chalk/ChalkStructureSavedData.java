/*
 * Keeps every chalk structure for a level's data storage in one map keyed by lowercased name and
 * converts it to and from NBT. get loads the saved data named NAME through DimensionDataStorage or
 * creates an empty instance; load and save mirror each other field by field and hand metadata to
 * ChalkStructureMetadata. put, remove and rename call setDirty so the storage writes the map
 * again, while changes made through getStructures or to a stored structure itself do not.
 */
package com.norrenor.magicalchalk.chalk;

import com.norrenor.magicalchalk.api.StructureIds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Persistent storage for chalk structures.
 */
public final class ChalkStructureSavedData extends SavedData {

    public static final String NAME = "chalk_structures";

    /**
     * Keys are lowercased names; LinkedHashMap keeps insertion order, which save follows when
     * writing entries.
     */
    private final Map<String, ChalkStructure> structures = new LinkedHashMap<>();

    public static ChalkStructureSavedData create() {
        return new ChalkStructureSavedData();
    }

    /**
     * Entries are keyed exactly as saved, without lowercasing again, which holds because save
     * writes the map's own keys. A blockId that ResourceLocation.parse rejects throws and ends the
     * whole load.
     */
    public static ChalkStructureSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ChalkStructureSavedData data = new ChalkStructureSavedData();
        CompoundTag structuresTag = tag.getCompound("structures");

        for (String key : structuresTag.getAllKeys()) {
            CompoundTag structureTag = structuresTag.getCompound(key);
            ChalkStructure structure = new ChalkStructure();
            structure.setName(structureTag.getString("name"));
            structure.setSizeX(structureTag.getInt("sizeX"));
            structure.setSizeY(structureTag.getInt("sizeY"));
            structure.setSizeZ(structureTag.getInt("sizeZ"));

            ListTag blocksTag = structureTag.getList("blocks", Tag.TAG_COMPOUND);
            List<ChalkStructureBlock> blocks = new ArrayList<>();
            for (int i = 0; i < blocksTag.size(); i++) {
                CompoundTag blockTag = blocksTag.getCompound(i);
                BlockPos relative = new BlockPos(
                        blockTag.getInt("x"),
                        blockTag.getInt("y"),
                        blockTag.getInt("z")
                );
                ResourceLocation blockId = ResourceLocation.parse(blockTag.getString("blockId"));
                String blockStateString = blockTag.getString("blockStateString");
                blocks.add(new ChalkStructureBlock(relative, blockId, blockStateString));
            }
            structure.setBlocks(blocks);
            // A structure saved without metadata keeps whatever metadata ChalkStructure gives it
            // by default.
            if (structureTag.contains("metadata", Tag.TAG_COMPOUND)) {
                structure.setMetadata(
                        ChalkStructureMetadata.fromTag(structureTag.getCompound("metadata")));
            }
            data.structures.put(key, structure);
        }
        return data;
    }

    public static ChalkStructureSavedData get(DimensionDataStorage storage) {
        return storage.computeIfAbsent(new SavedData.Factory<>(
                ChalkStructureSavedData::create, ChalkStructureSavedData::load), NAME);
    }

    public Map<String, ChalkStructure> getStructures() {
        return structures;
    }

    /**
     * Lookup lowercases the name, so "Tower" and "tower" find the same entry; null returns null.
     */
    public ChalkStructure getStructure(String name) {
        if (name == null) {
            return null;
        }
        return structures.get(name.toLowerCase());
    }

    /**
     * A null structure or a null or blank name is ignored without marking dirty. An existing entry
     * with the same lowercased name is replaced.
     */
    public void put(ChalkStructure structure) {
        if (structure == null || structure.getName() == null || structure.getName().isBlank()) {
            return;
        }
        structures.put(structure.getName().toLowerCase(), structure);
        setDirty();
    }

    /**
     * Marks dirty only when an entry was actually removed.
     */
    public void remove(String name) {
        if (name == null || name.isBlank()) {
            return;
        }
        if (structures.remove(name.toLowerCase()) != null) {
            setDirty();
        }
    }

    /**
     * Returns false for blank input, an unknown old name, or a new key already held by a different
     * entry. When the new key equals the old lowercased name, as in a change of case only, the
     * entry is taken out and put back under the same key. The stored name is set from the parsed
     * id's toString rather than from newFullId directly.
     */
    public boolean rename(String oldName, String newFullId) {
        if (oldName == null || oldName.isBlank() || newFullId == null || newFullId.isBlank()) {
            return false;
        }
        ChalkStructure s = structures.get(oldName.toLowerCase());
        if (s == null) {
            return false;
        }
        String newKey = StructureIds.storageKey(StructureIds.parse(newFullId));
        if (structures.containsKey(newKey) && !newKey.equals(oldName.toLowerCase())) {
            return false;
        }
        // Removing before putting matters when the keys are equal: in the reverse order the remove
        // would delete the entry just stored.
        structures.remove(oldName.toLowerCase());
        s.setName(StructureIds.parse(newFullId).toString());
        structures.put(newKey, s);
        setDirty();
        return true;
    }

    /**
     * Each structure becomes a compound under its map key, and a null block state string is
     * written as empty. Metadata is written only when hasRichData is true, so metadata without a
     * display name, positive total blocks, showcase or sections is dropped on save.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag structuresTag = new CompoundTag();

        for (Map.Entry<String, ChalkStructure> entry : structures.entrySet()) {
            ChalkStructure structure = entry.getValue();
            CompoundTag structureTag = new CompoundTag();
            structureTag.putString("name", structure.getName());
            structureTag.putInt("sizeX", structure.getSizeX());
            structureTag.putInt("sizeY", structure.getSizeY());
            structureTag.putInt("sizeZ", structure.getSizeZ());

            ListTag blocksTag = new ListTag();
            for (ChalkStructureBlock block : structure.getBlocks()) {
                CompoundTag blockTag = new CompoundTag();
                blockTag.putInt("x", block.relativePos().getX());
                blockTag.putInt("y", block.relativePos().getY());
                blockTag.putInt("z", block.relativePos().getZ());
                blockTag.putString("blockId", block.blockId().toString());
                blockTag.putString("blockStateString",
                        block.blockStateString() == null ? "" : block.blockStateString());
                blocksTag.add(blockTag);
            }
            structureTag.put("blocks", blocksTag);
            if (structure.getMetadata() != null && structure.getMetadata().hasRichData()) {
                structureTag.put("metadata", structure.getMetadata().toTag());
            }
            structuresTag.put(entry.getKey(), structureTag);
        }

        tag.put("structures", structuresTag);
        return tag;
    }
}

/*
 * Holds descriptive and sizing data for a chalk structure and moves it between three forms:
 * fromJson builds it from a JSON object, toTag writes it to an NBT compound, and fromTag rebuilds
 * it from such a compound. Every reader starts from a fresh instance whose strings are empty,
 * numbers zero and collections empty, then overwrites only what the input carries, so absent keys
 * keep those defaults. hasRichData and isMegabuild summarize the state, and
 * ChalkStructureSavedData calls hasRichData to decide whether toTag output is saved at all. The
 * materials map is filled only by fromJson; neither NBT method reads or writes it.
 */
package com.norrenor.magicalchalk.chalk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Persisted structure metadata, read from JSON and stored as NBT.
 */
public final class ChalkStructureMetadata {

    /**
     * Strings start empty rather than null; setDisplayName and both readers keep them non-null,
     * while toTag still checks for null before writing.
     */
    private String displayName = "";
    private String description = "";
    private String dimension = "";
    private String tier = "";
    private boolean showcase;
    /**
     * Both lists are returned live by their getters, so a caller that adds to them changes this
     * object.
     */
    private List<String> tags = new ArrayList<>();
    private List<String> suggestedBiomes = new ArrayList<>();

    /**
     * The only long among the megabuild figures; a positive value alone makes both isMegabuild and
     * hasRichData true.
     */
    private long megabuildTotalBlocks;
    /**
     * A positive X footprint makes isMegabuild true even when total blocks is zero; Z, height and
     * the other figures never do.
     */
    private int megabuildFootprintX;
    private int megabuildFootprintZ;
    private int megabuildMaxHeight;
    private int megabuildCentralRadius;
    private int megabuildTowers;
    private int megabuildFloatingIslands;
    private int megabuildBridgesKm;
    private String megabuildScaleNote = "";

    /**
     * Both keep insertion order: sections in JSON array or NBT list order, materials in JSON key
     * order.
     */
    private List<Section> sections = new ArrayList<>();
    private Map<String, Long> materials = new LinkedHashMap<>();

    /**
     * A null root returns the all-default instance. Top-level strings and showcase are set only
     * when their key exists; a present value is converted by Gson, which throws if it cannot, for
     * example when displayName holds an object.
     */
    public static ChalkStructureMetadata fromJson(JsonObject root) {
        ChalkStructureMetadata m = new ChalkStructureMetadata();
        if (root == null) {
            return m;
        }
        if (root.has("displayName")) {
            m.displayName = root.get("displayName").getAsString();
        }
        if (root.has("description")) {
            m.description = root.get("description").getAsString();
        }
        if (root.has("dimension")) {
            m.dimension = root.get("dimension").getAsString();
        }
        if (root.has("tier")) {
            m.tier = root.get("tier").getAsString();
        }
        if (root.has("showcase")) {
            m.showcase = root.get("showcase").getAsBoolean();
        }
        // An absent or non-array value gives an empty list, which replaces the default list
        // instance.
        m.tags = readStringList(root.get("tags"));
        m.suggestedBiomes = readStringList(root.get("suggestedBiomes"));
        // The megabuild block is read only when it is a JSON object; each missing figure becomes
        // 0, and a missing scaleNote keeps the empty default.
        if (root.has("megabuild") && root.get("megabuild").isJsonObject()) {
            JsonObject mb = root.getAsJsonObject("megabuild");
            m.megabuildFootprintX = optInt(mb, "footprintX");
            m.megabuildFootprintZ = optInt(mb, "footprintZ");
            m.megabuildMaxHeight = optInt(mb, "maxHeight");
            m.megabuildCentralRadius = optInt(mb, "centralRadius");
            m.megabuildTotalBlocks = optLong(mb, "totalBlocks");
            m.megabuildTowers = optInt(mb, "towers");
            m.megabuildFloatingIslands = optInt(mb, "floatingIslands");
            m.megabuildBridgesKm = optInt(mb, "bridgesKm");
            if (mb.has("scaleNote")) {
                m.megabuildScaleNote = mb.get("scaleNote").getAsString();
            }
        }
        if (root.has("sections") && root.get("sections").isJsonArray()) {
            for (JsonElement el : root.getAsJsonArray("sections")) {
                // Non-object array entries are skipped, so a sections array like [1, {"id":"a"}]
                // yields one section.
                if (!el.isJsonObject()) {
                    continue;
                }
                JsonObject so = el.getAsJsonObject();
                Section s = new Section();
                s.id = optString(so, "id");
                s.name = optString(so, "name");
                s.radius = optInt(so, "radius");
                s.height = optInt(so, "height");
                s.count = optInt(so, "count");
                s.diameter = optInt(so, "diameter");
                m.sections.add(s);
            }
        }
        // Every materials value is read as a long; a value that is not numeric makes the whole
        // call throw.
        if (root.has("materials") && root.get("materials").isJsonObject()) {
            JsonObject mat = root.getAsJsonObject("materials");
            for (String key : mat.keySet()) {
                m.materials.put(key, mat.get(key).getAsLong());
            }
        }
        return m;
    }

    /**
     * A null or empty compound returns the defaults. Otherwise missing string keys read as empty
     * and missing numeric or boolean keys as 0 or false, as CompoundTag getters do for absent
     * keys, so a blank name that toTag dropped comes back as an empty string.
     */
    public static ChalkStructureMetadata fromTag(CompoundTag tag) {
        ChalkStructureMetadata m = new ChalkStructureMetadata();
        if (tag == null || tag.isEmpty()) {
            return m;
        }
        m.displayName = tag.getString("displayName");
        m.description = tag.getString("description");
        m.dimension = tag.getString("dimension");
        m.tier = tag.getString("tier");
        m.showcase = tag.getBoolean("showcase");
        // toTag writes the megabuild keys only for a megabuild. Otherwise all of them read back as
        // 0 here.
        m.megabuildTotalBlocks = tag.getLong("megabuildTotalBlocks");
        m.megabuildFootprintX = tag.getInt("megabuildFootprintX");
        m.megabuildFootprintZ = tag.getInt("megabuildFootprintZ");
        m.megabuildMaxHeight = tag.getInt("megabuildMaxHeight");
        m.megabuildCentralRadius = tag.getInt("megabuildCentralRadius");
        m.megabuildTowers = tag.getInt("megabuildTowers");
        m.megabuildFloatingIslands = tag.getInt("megabuildFloatingIslands");
        m.megabuildBridgesKm = tag.getInt("megabuildBridgesKm");
        m.megabuildScaleNote = tag.getString("megabuildScaleNote");
        // A list of any other element type is treated as empty.
        if (tag.contains("tags", Tag.TAG_LIST)) {
            ListTag list = tag.getList("tags", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                m.tags.add(list.getString(i));
            }
        }
        if (tag.contains("suggestedBiomes", Tag.TAG_LIST)) {
            ListTag list = tag.getList("suggestedBiomes", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                m.suggestedBiomes.add(list.getString(i));
            }
        }
        // Sections come back in list order; a field absent from an entry reads as empty string or
        // 0, matching what toTag writes for a null id or name.
        if (tag.contains("sections", Tag.TAG_LIST)) {
            // Section entries must be compound tags.
            ListTag list = tag.getList("sections", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag st = list.getCompound(i);
                Section s = new Section();
                s.id = st.getString("id");
                s.name = st.getString("name");
                s.radius = st.getInt("radius");
                s.height = st.getInt("height");
                s.count = st.getInt("count");
                s.diameter = st.getInt("diameter");
                m.sections.add(s);
            }
        }
        return m;
    }

    /**
     * Builds a new compound on each call. Blank strings, including whitespace-only ones, are left
     * out, so a description of "  " reads back as "" through fromTag; showcase is always written,
     * the lists and sections only when non-empty, and materials never.
     */
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        if (this.displayName != null && !this.displayName.isBlank()) {
            tag.putString("displayName", this.displayName);
        }
        if (this.description != null && !this.description.isBlank()) {
            tag.putString("description", this.description);
        }
        if (this.dimension != null && !this.dimension.isBlank()) {
            tag.putString("dimension", this.dimension);
        }
        if (this.tier != null && !this.tier.isBlank()) {
            tag.putString("tier", this.tier);
        }
        tag.putBoolean("showcase", this.showcase);
        // The megabuild values are written whenever isMegabuild() is true, so a footprint with zero
        // total blocks survives the round trip.
        if (isMegabuild()) {
            tag.putLong("megabuildTotalBlocks", this.megabuildTotalBlocks);
            tag.putInt("megabuildFootprintX", this.megabuildFootprintX);
            tag.putInt("megabuildFootprintZ", this.megabuildFootprintZ);
            tag.putInt("megabuildMaxHeight", this.megabuildMaxHeight);
            tag.putInt("megabuildCentralRadius", this.megabuildCentralRadius);
            tag.putInt("megabuildTowers", this.megabuildTowers);
            tag.putInt("megabuildFloatingIslands", this.megabuildFloatingIslands);
            tag.putInt("megabuildBridgesKm", this.megabuildBridgesKm);
            if (this.megabuildScaleNote != null && !this.megabuildScaleNote.isBlank()) {
                tag.putString("megabuildScaleNote", this.megabuildScaleNote);
            }
        }
        if (!this.tags.isEmpty()) {
            ListTag list = new ListTag();
            this.tags.forEach(t -> list.add(StringTag.valueOf(t)));
            tag.put("tags", list);
        }
        if (!this.suggestedBiomes.isEmpty()) {
            ListTag list = new ListTag();
            this.suggestedBiomes.forEach(t -> list.add(StringTag.valueOf(t)));
            tag.put("suggestedBiomes", list);
        }
        if (!this.sections.isEmpty()) {
            ListTag list = new ListTag();
            for (Section s : this.sections) {
                CompoundTag st = new CompoundTag();
                // A null id or name is stored as an empty string, which is also what fromTag
                // yields for that field.
                st.putString("id", s.id == null ? "" : s.id);
                st.putString("name", s.name == null ? "" : s.name);
                st.putInt("radius", s.radius);
                st.putInt("height", s.height);
                st.putInt("count", s.count);
                st.putInt("diameter", s.diameter);
                list.add(st);
            }
            tag.put("sections", list);
        }
        return tag;
    }

    /**
     * True when there is a non-blank display name, positive total blocks, showcase or at least one
     * section. Metadata holding only tags and a description returns false, and
     * ChalkStructureSavedData then saves no metadata compound for it.
     */
    public boolean hasRichData() {
        return (this.displayName != null && !this.displayName.isBlank())
                || this.megabuildTotalBlocks > 0L
                || this.showcase
                || !this.sections.isEmpty();
    }

    /**
     * Only total blocks and the X footprint count: totalBlocks 0 with footprintX 40 gives true,
     * while footprintZ 40 with every other figure 0 gives false.
     */
    public boolean isMegabuild() {
        return this.megabuildTotalBlocks > 0L || this.megabuildFootprintX > 0;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDimension() {
        return this.dimension;
    }

    public String getTier() {
        return this.tier;
    }

    public boolean isShowcase() {
        return this.showcase;
    }

    public List<String> getTags() {
        return this.tags;
    }

    public List<String> getSuggestedBiomes() {
        return this.suggestedBiomes;
    }

    public long getMegabuildTotalBlocks() {
        return this.megabuildTotalBlocks;
    }

    public int getMegabuildFootprintX() {
        return this.megabuildFootprintX;
    }

    public int getMegabuildFootprintZ() {
        return this.megabuildFootprintZ;
    }

    public int getMegabuildMaxHeight() {
        return this.megabuildMaxHeight;
    }

    public int getMegabuildCentralRadius() {
        return this.megabuildCentralRadius;
    }

    public int getMegabuildTowers() {
        return this.megabuildTowers;
    }

    public int getMegabuildFloatingIslands() {
        return this.megabuildFloatingIslands;
    }

    public int getMegabuildBridgesKm() {
        return this.megabuildBridgesKm;
    }

    public String getMegabuildScaleNote() {
        return this.megabuildScaleNote;
    }

    public List<Section> getSections() {
        return this.sections;
    }

    /**
     * Returns the live map; it stays empty for instances built by fromTag or the implicit
     * constructor.
     */
    public Map<String, Long> getMaterials() {
        return this.materials;
    }

    /**
     * Null becomes an empty string, keeping displayName non-null for the blank checks in toTag and
     * hasRichData.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName == null ? "" : displayName;
    }

    /**
     * Footprint entry of a section (radius / height / count / diameter).
     */
    public static final class Section {
        /**
         * Fields are public and mutable and default to empty or 0; both readers fill every one,
         * with absent values left at those defaults.
         */
        public String id = "";
        public String name = "";
        public int radius;
        public int height;
        public int count;
        public int diameter;
    }

    /**
     * Each element goes through getAsString, so an object element throws rather than being
     * skipped.
     */
    private static List<String> readStringList(JsonElement el) {
        List<String> out = new ArrayList<>();
        if (el == null || !el.isJsonArray()) {
            return out;
        }
        for (JsonElement e : el.getAsJsonArray()) {
            out.add(e.getAsString());
        }
        return out;
    }

    /**
     * An absent key yields 0; a present value is converted by Gson, so a non-numeric string
     * throws.
     */
    private static int optInt(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private static long optLong(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsLong() : 0L;
    }

    private static String optString(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }
}

/*
 * Stores and reads a chalk item's link to a saved structure inside the stack's custom data
 * component, under fixed string keys. The two setters copy the current tag, change only their own
 * keys, write the whole tag back and reset the item's custom name, so keys written by other code
 * survive. The readers never throw on missing input: a null stack, absent custom data or absent
 * key gives an empty string, zero or false. setStructureName writes only the name, while
 * setStructureData also records sizes, block count and the optional metadata keys.
 */
package com.norrenor.magicalchalk.chalk;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class MagicalChalkItemData {
    private static final String KEY_NAME = "MagicalChalkStructure";
    private static final String KEY_SIZE_X = "MagicalChalkSizeX";
    private static final String KEY_SIZE_Y = "MagicalChalkSizeY";
    private static final String KEY_SIZE_Z = "MagicalChalkSizeZ";
    private static final String KEY_DISPLAY = "MagicalChalkDisplayName";
    private static final String KEY_PLACED = "MagicalChalkPlacedBlocks";
    private static final String KEY_MEGA = "MagicalChalkMegabuildBlocks";
    private static final String KEY_SHOWCASE = "MagicalChalkShowcase";

    private MagicalChalkItemData() {
    }

    /**
     * Null or blank input leaves the stack untouched. The shown name becomes "Magical Chalk - "
     * followed by the raw structure name, and any size keys already stored are kept.
     */
    public static void setStructureName(ItemStack stack, String structureName) {
        if (stack == null || structureName == null || structureName.isBlank()) {
            return;
        }
        var tag = getOrCreateTag(stack);
        tag.putString(KEY_NAME, structureName);
        // copyTag gives a detached copy, so the edited tag reaches the stack only through this
        // set.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Magical Chalk - " + structureName));
    }

    public static void setStructureData(ItemStack stack, ChalkStructure structure) {
        if (stack == null || structure == null || structure.getName() == null || structure.getName().isBlank()) {
            return;
        }
        var tag = getOrCreateTag(stack);
        tag.putString(KEY_NAME, structure.getName());
        // Stored sizes are at least 1, so a 0 from getSizeX and its siblings means the stack never
        // received structure data, not an empty structure.
        tag.putInt(KEY_SIZE_X, Math.max(1, structure.getSizeX()));
        tag.putInt(KEY_SIZE_Y, Math.max(1, structure.getSizeY()));
        tag.putInt(KEY_SIZE_Z, Math.max(1, structure.getSizeZ()));
        // Records how many entries the structure's block list has, or 0 when the list is null.
        tag.putInt(KEY_PLACED, structure.getBlocks() == null ? 0 : structure.getBlocks().size());

        ChalkStructureMetadata meta = structure.getMetadata();
        String display = meta != null ? meta.getDisplayName() : "";
        // Optional keys the new metadata lacks are removed, so a display name, megabuild count or
        // showcase flag from an earlier structure does not stay on the stack.
        if (display != null && !display.isBlank()) {
            tag.putString(KEY_DISPLAY, display);
        } else {
            tag.remove(KEY_DISPLAY);
        }
        if (meta != null && meta.getMegabuildTotalBlocks() > 0) {
            tag.putLong(KEY_MEGA, meta.getMegabuildTotalBlocks());
        } else {
            tag.remove(KEY_MEGA);
        }
        if (meta != null && meta.isShowcase()) {
            tag.putBoolean(KEY_SHOWCASE, true);
        } else {
            tag.remove(KEY_SHOWCASE);
        }

        // Label example: display name "Grand Tower" over id "tower_01" gives "Magical Chalk -
        // Grand Tower", while a blank display name falls back to "Magical Chalk - tower_01".
        String itemLabel = display != null && !display.isBlank() ? display : structure.getName();
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Magical Chalk - " + itemLabel));
    }

    public static String getStructureName(ItemStack stack) {
        if (stack == null) {
            return "";
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return "";
        }
        // A missing key reads as an empty string, so callers test with isBlank rather than for
        // null.
        return data.copyTag().getString(KEY_NAME);
    }

    public static int getSizeX(ItemStack stack) {
        return getPositiveInt(stack, KEY_SIZE_X);
    }

    public static int getSizeY(ItemStack stack) {
        return getPositiveInt(stack, KEY_SIZE_Y);
    }

    public static int getSizeZ(ItemStack stack) {
        return getPositiveInt(stack, KEY_SIZE_Z);
    }

    public static String getDisplayName(ItemStack stack) {
        if (stack == null) {
            return "";
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return "";
        }
        return data.copyTag().getString(KEY_DISPLAY);
    }

    public static int getPlacedBlocks(ItemStack stack) {
        return getPositiveInt(stack, KEY_PLACED);
    }

    public static long getMegabuildBlocks(ItemStack stack) {
        if (stack == null) {
            return 0L;
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return 0L;
        }
        return Math.max(0L, data.copyTag().getLong(KEY_MEGA));
    }

    public static boolean isShowcase(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.copyTag().getBoolean(KEY_SHOWCASE);
    }

    /**
     * Shared reader for the int keys: a null stack, missing custom data or missing key returns 0,
     * and a stored negative is clamped to 0, so results are never below zero.
     */
    private static int getPositiveInt(ItemStack stack, String key) {
        if (stack == null) {
            return 0;
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return 0;
        }
        return Math.max(0, data.copyTag().getInt(key));
    }

    /**
     * Starts from a copy of the existing custom data, or from an empty tag when the stack has
     * none, so writers add to what is there instead of replacing it.
     */
    private static CompoundTag getOrCreateTag(ItemStack stack) {
        CustomData oldData = stack.get(DataComponents.CUSTOM_DATA);
        return oldData != null ? oldData.copyTag() : new CompoundTag();
    }
}

/*
 * Lists the builder's tool modes, each tied to a translation-key suffix, and reports how many
 * clicks each mode takes. Constants are looked up by position through fromOrdinal, so reordering
 * them changes which tool a given int selects.
 */
package com.norrenor.magicalchalk.builder;

import net.minecraft.network.chat.Component;

/**
 * Build-tool mode list.
 */
public enum BuilderTool {
    SINGLE("single"),
    BRUSH("brush"),
    LINE("line"),
    FILL("fill"),
    WALL("wall"),
    CIRCLE_FILL("circle_fill"),
    CIRCLE_WALL("circle_wall"),
    ELLIPSE_FILL("ellipse_fill"),
    ELLIPSE_WALL("ellipse_wall"),
    SPHERE_FILL("sphere_fill"),
    SPHERE_WALL("sphere_wall"),
    PYRAMID("pyramid"),
    SELECTION("selection"),
    PASTE("paste"),
    ERASE("erase");

    /**
     * Suffix appended to magicalchalk.builder.tool. to form the translation key; for example,
     * CIRCLE_FILL gives magicalchalk.builder.tool.circle_fill.
     */
    private final String key;

    BuilderTool(String key) {
        this.key = key;
    }

    public String translationKey() {
        return "magicalchalk.builder.tool." + key;
    }

    public Component labelComponent() {
        return Component.translatable(translationKey());
    }

    /**
     * Resolves the translatable component to plain text through getString, so the text follows the
     * language in effect where it is called.
     */
    public String label() {
        return labelComponent().getString();
    }

    /** True for the sphere and pyramid tools. */
    public boolean usesWidthHeightClicks() {
        return this == SPHERE_FILL || this == SPHERE_WALL || this == PYRAMID;
    }

    /**
     * Every mode except SINGLE, BRUSH and PASTE needs a second click. The sphere and pyramid modes
     * are included through usesWidthHeightClicks.
     */
    public boolean needsSecondClick() {
        if (usesWidthHeightClicks()) {
            return true;
        }
        return this == LINE
                || this == FILL
                || this == WALL
                || this == CIRCLE_FILL || this == CIRCLE_WALL
                || this == ELLIPSE_FILL || this == ELLIPSE_WALL
                || this == SELECTION
                || this == ERASE;
    }

    /**
     * True for the selection tool.
     */
    public boolean isSelectionOnly() {
        return this == SELECTION;
    }

    /**
     * Input out of range on either side falls back to SINGLE instead of throwing. With 15
     * constants, both -1 and 15 yield SINGLE.
     */
    public static BuilderTool fromOrdinal(int ordinal) {
        BuilderTool[] v = values();
        if (ordinal < 0 || ordinal >= v.length) {
            return SINGLE;
        }
        return v[ordinal];
    }
}

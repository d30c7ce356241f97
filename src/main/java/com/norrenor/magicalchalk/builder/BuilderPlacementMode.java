/*
 * Lists the builder's placement modes. Each mode builds its translation key from a suffix, resolve
 * picks a mode from two held-modifier flags, and fromOrdinal turns a stored or transmitted index
 * back into a mode.
 */
package com.norrenor.magicalchalk.builder;

import net.minecraft.network.chat.Component;

/** Mode de placement du builder. */
public enum BuilderPlacementMode {

    NORMAL("normal"),
    BOTTOM_UP("bottom_up"),
    EXTEND("extend");

    private final String key;

    BuilderPlacementMode(String key) {
        this.key = key;
    }

    public String translationKey() {
        // For BOTTOM_UP this yields magicalchalk.builder.mode.bottom_up.
        return "magicalchalk.builder.mode." + key;
    }

    /** Traduction chaque appel (correcte si l’utilisateur change de langue). */
    public Component labelComponent() {
        return Component.translatable(translationKey());
    }

    /** Texte résolu du composant. */
    public String label() {
        return labelComponent().getString();
    }

    /**
     * Extend takes priority, so with both flags true the result is EXTEND; NORMAL comes only when
     * neither flag is held.
     */
    public static BuilderPlacementMode resolve(boolean bottomUpHeld, boolean extendHeld) {
        if (extendHeld) {
            return EXTEND;
        }
        if (bottomUpHeld) {
            return BOTTOM_UP;
        }
        return NORMAL;
    }

    public static BuilderPlacementMode fromOrdinal(int ordinal) {
        BuilderPlacementMode[] values = values();
        // Out-of-range values such as -1 or 3 fall back to NORMAL instead of throwing.
        if (ordinal < 0 || ordinal >= values.length) {
            return NORMAL;
        }
        return values[ordinal];
    }
}

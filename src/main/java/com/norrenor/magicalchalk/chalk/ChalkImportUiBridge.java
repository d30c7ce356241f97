package com.norrenor.magicalchalk.chalk;

import java.util.List;
import java.util.function.Consumer;

/**
 * Hands import entries to an opener registered through {@link #bind}; does nothing until one is bound.
 */
public final class ChalkImportUiBridge {
    private static Consumer<List<ImportStructureEntry>> opener = entries -> {
    };

    private ChalkImportUiBridge() {
    }

    /**
     * Passing null restores the no-op opener instead of storing null, so open never has a null
     * opener to call.
     */
    public static void bind(Consumer<List<ImportStructureEntry>> clientOpener) {
        opener = clientOpener == null ? entries -> {
        } : clientOpener;
    }

    /**
     * A null list reaches the opener as an empty list.
     */
    public static void open(List<ImportStructureEntry> entries) {
        opener.accept(entries == null ? List.of() : entries);
    }
}

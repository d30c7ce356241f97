/*
 * Unit tests for StructureIds, run without a game: parsing normalises case, spacing and namespace,
 * bad input throws, and each file-name helper maps the same id to its own extension.
 */
package com.norrenor.magicalchalk.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class StructureIdsTest {

    @Test
    void namesAreTrimmedLowercasedAndDefaultToTheModNamespace() {
        assertEquals("magicalchalk:circle", StructureIds.parse(" Circle ").toString());
        assertEquals("mymod:circle", StructureIds.parse("MyMod:Circle").toString());
        // Blank input gives magicalchalk:unnamed rather than an error.
        assertEquals("magicalchalk:unnamed", StructureIds.parse("   ").toString());
    }

    @Test
    void invalidCharactersAreRefused() {
        assertThrows(RuntimeException.class, () -> StructureIds.parse("my tower!"));
        // A second colon is refused just like a space or punctuation.
        assertThrows(RuntimeException.class, () -> StructureIds.parse("a:b:c"));
    }

    @Test
    void fileAndDisplayNamesDropOnlyTheModNamespace() {
        assertEquals("circle.json", StructureIds.toFileName(StructureIds.parse("circle")));
        assertEquals("mymod_circle.chalk", StructureIds.toChalkFileName(StructureIds.parse("mymod:circle")));
        assertEquals("circle.nbt", StructureIds.toMcStructureFileName(StructureIds.parse("circle")));
        // The legacy name keeps the namespace, joined with an underscore.
        assertEquals("magicalchalk_circle.json", StructureIds.toLegacyFileName(StructureIds.parse("circle")));
        assertEquals("circle", StructureIds.displayName("magicalchalk:circle"));
        assertEquals("mymod:circle", StructureIds.displayName("mymod:circle"));
        assertEquals("magicalchalk:circle", StructureIds.storageKey(StructureIds.parse("Circle")));
    }
}

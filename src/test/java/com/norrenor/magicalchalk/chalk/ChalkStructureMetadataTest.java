/*
 * Tests structure metadata: reading it from JSON, round-tripping it through NBT, detecting a
 * megabuild and deciding whether it holds rich data. The JSON side keeps materials and skips
 * sections that are not objects. The NBT side keeps every other field but drops materials. A value
 * of the wrong JSON type makes parsing fail instead of being skipped.
 */
package com.norrenor.magicalchalk.chalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ChalkStructureMetadataTest {

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    void jsonValuesSurviveTheNbtRoundTripExceptMaterials() {
        // The sections array mixes one object with the number 5, and materials hold a single count
        // that does not fit a plain integer field.
        ChalkStructureMetadata m = ChalkStructureMetadata.fromJson(json("""
                {"displayName":"Citadel","description":"d","dimension":"minecraft:overworld","tier":"S",
                 "showcase":true,"tags":["castle","big"],"suggestedBiomes":["minecraft:plains"],
                 "megabuild":{"totalBlocks":1234567,"footprintX":300,"footprintZ":200,"maxHeight":120,
                   "centralRadius":40,"towers":6,"floatingIslands":2,"bridgesKm":3,"scaleNote":"1:1"},
                 "sections":[{"id":"keep","name":"Keep","radius":10,"height":50,"count":1,"diameter":20}, 5],
                 "materials":{"minecraft:stone":1000}}"""));
        // Only the object entry becomes a section; the number 5 is passed over without an error.
        assertEquals(1, m.getSections().size(), "non-object sections are skipped");
        // Material counts are read as long values.
        assertEquals(Map.of("minecraft:stone", 1000L), m.getMaterials());

        // The checks below read from the copy made through toTag and fromTag, so they show what
        // NBT keeps.
        ChalkStructureMetadata back = ChalkStructureMetadata.fromTag(m.toTag());
        assertEquals(List.of("Citadel", "d", "minecraft:overworld", "S", "1:1"), List.of(back.getDisplayName(),
                back.getDescription(), back.getDimension(), back.getTier(), back.getMegabuildScaleNote()));
        assertTrue(back.isShowcase());
        assertEquals(List.of("castle", "big"), back.getTags());
        assertEquals(List.of("minecraft:plains"), back.getSuggestedBiomes());
        assertEquals(1234567L, back.getMegabuildTotalBlocks());
        assertEquals(List.of(300, 200, 120, 40, 6, 2, 3), List.of(back.getMegabuildFootprintX(),
                back.getMegabuildFootprintZ(), back.getMegabuildMaxHeight(), back.getMegabuildCentralRadius(),
                back.getMegabuildTowers(), back.getMegabuildFloatingIslands(), back.getMegabuildBridgesKm()));
        ChalkStructureMetadata.Section s = back.getSections().getFirst();
        assertEquals(List.of("keep", "Keep"), List.of(s.id, s.name));
        assertEquals(List.of(10, 50, 1, 20), List.of(s.radius, s.height, s.count, s.diameter));
        // Materials survive JSON parsing but not the NBT round trip.
        assertTrue(back.getMaterials().isEmpty(), "materials are not stored in NBT");
    }

    @Test
    void megabuildValuesAreSavedWithAFootprintAlone() {
        // A megabuild object holding only footprintX is enough for isMegabuild to be true, both
        // before and after the NBT round trip.
        ChalkStructureMetadata footprintOnly = ChalkStructureMetadata.fromJson(json("{\"megabuild\":{\"footprintX\":300}}"));
        assertTrue(footprintOnly.isMegabuild());
        ChalkStructureMetadata back = ChalkStructureMetadata.fromTag(footprintOnly.toTag());
        assertEquals(300, back.getMegabuildFootprintX());
        assertTrue(back.isMegabuild());
    }

    @Test
    void richDataNeedsANameAMegabuildAShowcaseOrSections() {
        // Description, tier and tags alone are not rich data; a showcase flag or a sections array,
        // even one holding a single empty object, is.
        assertFalse(ChalkStructureMetadata.fromJson(json("{\"description\":\"d\",\"tier\":\"S\",\"tags\":[\"a\"]}")).hasRichData());
        assertTrue(ChalkStructureMetadata.fromJson(json("{\"showcase\":true}")).hasRichData());
        assertTrue(ChalkStructureMetadata.fromJson(json("{\"sections\":[{}]}")).hasRichData());
    }

    @Test
    void aValueOfTheWrongTypeThrows() {
        // An object given where a boolean belongs throws; the test accepts any RuntimeException
        // subtype.
        assertThrows(RuntimeException.class, () -> ChalkStructureMetadata.fromJson(json("{\"showcase\":{}}")));
    }
}

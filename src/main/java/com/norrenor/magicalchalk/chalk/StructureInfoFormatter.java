/*
 * Builds chat text for a chalk structure from its block list, sizes and optional metadata.
 * displayTitle chooses the heading, buildInfoLines makes the multi-line detail view and listEntry
 * a single summary line. Numeric totals pass through formatCount. Each metadata line appears only
 * when its field is set, so a structure without rich metadata prints just its title, id and
 * block-count line.
 */
package com.norrenor.magicalchalk.chalk;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Formate les infos d'une structure en composants texte.
 * Distingue le volume de la maquette JSON et les donnees MEGABUILD des metadonnees.
 */
public final class StructureInfoFormatter {
    private StructureInfoFormatter() {
    }

    /**
     * A non-blank metadata display name wins; otherwise the structure id is used.
     */
    public static String displayTitle(ChalkStructure structure) {
        ChalkStructureMetadata meta = structure.getMetadata();
        if (meta != null && meta.getDisplayName() != null && !meta.getDisplayName().isBlank()) {
            return meta.getDisplayName();
        }
        return structure.getName();
    }

    /**
     * Always starts with three lines: heading, id, and JSON block count with sizes. For example,
     * 1500 blocks at 10 x 20 x 10 reads "Maquette JSON: 1 500 blocs | 10 x 20 x 10".
     */
    public static List<Component> buildInfoLines(ChalkStructure structure) {
        List<Component> lines = new ArrayList<>();
        ChalkStructureMetadata meta = structure.getMetadata();
        String title = displayTitle(structure);
        int placed = structure.getBlocks() == null ? 0 : structure.getBlocks().size();

        lines.add(Component.literal("=== " + title + " ===").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        lines.add(Component.literal("ID: " + structure.getName()).withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("Maquette JSON: " + formatCount(placed) + " blocs | "
            + structure.getSizeX() + " x " + structure.getSizeY() + " x " + structure.getSizeZ())
            .withStyle(ChatFormatting.AQUA));

        // Without metadata, or when hasRichData is false, only those three lines are returned.
        if (meta == null || !meta.hasRichData()) {
            return lines;
        }

        if (meta.getDescription() != null && !meta.getDescription().isBlank()) {
            lines.add(Component.literal(meta.getDescription()).withStyle(ChatFormatting.WHITE));
        }

        if (meta.getTier() != null && !meta.getTier().isBlank()) {
            // Tier is upper-cased with Locale.ROOT so the result does not depend on the server's
            // default locale.
            lines.add(Component.literal("Tier: " + meta.getTier().toUpperCase(Locale.ROOT))
                .withStyle(ChatFormatting.GOLD));
        }
        if (meta.isShowcase()) {
            lines.add(Component.literal("SHOWCASE OFFICIEL MAGICALCHALK").withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
        }
        // Megabuild lines use the metadata figures, separate from the placed-block count above.
        // Towers, islands and bridge length are printed raw, without formatCount.
        if (meta.isMegabuild()) {
            lines.add(Component.literal("MEGABUILD").withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD));
            lines.add(Component.literal("Empreinte: " + formatCount(meta.getMegabuildFootprintX())
                + " x " + formatCount(meta.getMegabuildFootprintZ())
                + " | Hauteur: " + formatCount(meta.getMegabuildMaxHeight()))
                .withStyle(ChatFormatting.LIGHT_PURPLE));
            lines.add(Component.literal("Volume cible: " + formatCount(meta.getMegabuildTotalBlocks()) + " blocs")
                .withStyle(ChatFormatting.GOLD));
            lines.add(Component.literal("Tours: " + meta.getMegabuildTowers()
                + " | Iles: " + meta.getMegabuildFloatingIslands()
                + " | Ponts: " + meta.getMegabuildBridgesKm() + " km")
                .withStyle(ChatFormatting.GRAY));
        }
        if (meta.getDimension() != null && !meta.getDimension().isBlank()) {
            lines.add(Component.literal("Dimension: " + meta.getDimension()).withStyle(ChatFormatting.DARK_GRAY));
        }

        if (!meta.getSections().isEmpty()) {
            lines.add(Component.literal("Sections (" + meta.getSections().size() + "):").withStyle(ChatFormatting.YELLOW));
            for (ChalkStructureMetadata.Section section : meta.getSections()) {
                lines.add(Component.literal(" - " + section.name).withStyle(ChatFormatting.WHITE));
            }
        }
        if (meta.getMegabuildScaleNote() != null && !meta.getMegabuildScaleNote().isBlank()) {
            lines.add(Component.literal(meta.getMegabuildScaleNote()).withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
        return lines;
    }

    /**
     * Produces one line "- title (id) — N blocs", with the megabuild total and a showcase tag
     * appended when the metadata sets those flags.
     */
    public static MutableComponent listEntry(ChalkStructure structure) {
        int placed = structure.getBlocks() == null ? 0 : structure.getBlocks().size();
        ChalkStructureMetadata meta = structure.getMetadata();
        String title = displayTitle(structure);
        MutableComponent line = Component.literal("- " + title + " (" + structure.getName() + ")")
            .withStyle(ChatFormatting.WHITE);
        line.append(Component.literal(" \u2014 " + formatCount(placed) + " blocs").withStyle(ChatFormatting.AQUA));
        if (meta != null && meta.isMegabuild()) {
            line.append(Component.literal(" / " + formatCount(meta.getMegabuildTotalBlocks()) + " megabuild").withStyle(ChatFormatting.GOLD));
        }
        if (meta != null && meta.isShowcase()) {
            line.append(Component.literal(" [SHOWCASE]").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        }
        return line;
    }

    /**
     * Groups digits with spaces: 999 gives "999", 12345 gives "12 345", and 2500000 gives "2,5 M".
     * Values of ten million or more are printed in full, so 12000000 gives "12 000 000". Negative
     * values take the last branch unchanged.
     */
    public static String formatCount(long value) {
        if (value >= 1_000_000) {
            double millions = value / 1_000_000.0;
            if (millions >= 10.0) {
                return String.format(Locale.ROOT, "%,d", value).replace(',', ' ');
            }
            // Rounded to one decimal, after which the point is swapped for a comma.
            return String.format(Locale.ROOT, "%.1f M", millions).replace('.', ',');
        }
        if (value >= 1_000) {
            return String.format(Locale.ROOT, "%,d", value).replace(',', ' ');
        }
        return Long.toString(value);
    }
}

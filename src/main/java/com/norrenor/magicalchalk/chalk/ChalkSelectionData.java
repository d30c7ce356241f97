/*
 * Holds one player's chalk selection (a selecting flag, the current stage, two optional corners
 * and a structure name) and stores it as one semicolon-separated string through CODEC. Setters
 * turn a null stage into NONE and a null name into an empty string, so only the corners can read
 * back as null.
 */
package com.norrenor.magicalchalk.chalk;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;

public final class ChalkSelectionData {

    /**
     * The encoded form is selecting;STAGE;cornerA;cornerB;name, with each corner written as x,y,z
     * or the word null. For example, true;WAITING_CORNER_2;4,64,-7;null; is a selection with only
     * the first corner set.
     */
    public static final Codec<ChalkSelectionData> CODEC = Codec.STRING.xmap(
            ChalkSelectionData::decode,
            ChalkSelectionData::encode
    );

    private boolean selecting;
    private ChalkSelectionStage stage = ChalkSelectionStage.NONE;
    private BlockPos cornerA;
    private BlockPos cornerB;
    private String selectedStructure = "";

    public boolean isSelecting() {
        return selecting;
    }

    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    public ChalkSelectionStage getStage() {
        return stage;
    }

    public void setStage(ChalkSelectionStage stage) {
        this.stage = stage == null ? ChalkSelectionStage.NONE : stage;
    }

    public BlockPos getCornerA() {
        return cornerA;
    }

    public void setCornerA(BlockPos cornerA) {
        this.cornerA = cornerA;
    }

    public BlockPos getCornerB() {
        return cornerB;
    }

    public void setCornerB(BlockPos cornerB) {
        this.cornerB = cornerB;
    }

    public String getSelectedStructure() {
        return selectedStructure;
    }

    public void setSelectedStructure(String selectedStructure) {
        this.selectedStructure = selectedStructure == null ? "" : selectedStructure;
    }

    /**
     * Clears the selection but keeps selectedStructure.
     */
    public void resetSelection() {
        this.selecting = false;
        this.stage = ChalkSelectionStage.NONE;
        this.cornerA = null;
        this.cornerB = null;
    }

    /**
     * On any parse failure, fields assigned before the exception keep their values and the rest
     * keep their defaults, so decoding never throws.
     */
    private static ChalkSelectionData decode(String s) {
        ChalkSelectionData data = new ChalkSelectionData();
        try {
            // The -1 limit keeps trailing empty fields, so an empty name still yields five parts.
            String[] p = s.split(";", -1);
            data.selecting = Boolean.parseBoolean(p[0]);
            data.stage = ChalkSelectionStage.valueOf(p[1]);
            data.cornerA = parsePos(p[2]);
            data.cornerB = parsePos(p[3]);
            data.selectedStructure = p.length > 4 ? p[4] : "";
        } catch (Exception e) {
            // Données corrompues : on garde ce qui a pu être lu
        }
        return data;
    }

    private String encode() {
        return selecting + ";" + stage.name() + ";"
                + writePos(cornerA) + ";"
                + writePos(cornerB) + ";"
                + selectedStructure;
    }

    private static String writePos(BlockPos pos) {
        if (pos == null) return "null";
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    private static BlockPos parsePos(String s) {
        if (s == null || s.isBlank() || "null".equals(s)) return null;
        String[] split = s.split(",");
        // A wrong part count gives null; non-numeric parts throw NumberFormatException, which
        // decode catches.
        if (split.length != 3) return null;
        return new BlockPos(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
    }
}

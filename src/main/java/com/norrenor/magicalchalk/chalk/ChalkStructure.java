/*
 * A mutable holder with one plain getter and setter per field and no checks, so a caller can leave
 * the name null or the sizes at zero; callers such as the tests build one by setting the name, the
 * three sizes and a block list in turn.
 */
package com.norrenor.magicalchalk.chalk;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored structure: its id, its inclusive size and its non-air blocks. Metadata may be null.
 */
public final class ChalkStructure {
    private String name;
    private int sizeX;
    private int sizeY;
    private int sizeZ;
    /**
     * Starts as an empty list, so getBlocks returns non-null until setBlocks(null); both accessors
     * hand over the list itself, so a List.of list passed in stays unmodifiable when read back.
     */
    private List<ChalkStructureBlock> blocks = new ArrayList<>();
    private ChalkStructureMetadata metadata;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSizeX() {
        return sizeX;
    }

    public void setSizeX(int sizeX) {
        this.sizeX = sizeX;
    }

    public int getSizeY() {
        return sizeY;
    }

    public void setSizeY(int sizeY) {
        this.sizeY = sizeY;
    }

    public int getSizeZ() {
        return sizeZ;
    }

    public void setSizeZ(int sizeZ) {
        this.sizeZ = sizeZ;
    }

    public List<ChalkStructureBlock> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<ChalkStructureBlock> blocks) {
        this.blocks = blocks;
    }

    public ChalkStructureMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(ChalkStructureMetadata metadata) {
        this.metadata = metadata;
    }
}

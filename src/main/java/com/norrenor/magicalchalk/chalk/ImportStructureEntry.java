/*
 * Immutable record of one import candidate's names, format, id, dimensions, block count, file size
 * and modification time.
 */
package com.norrenor.magicalchalk.chalk;

public record ImportStructureEntry(
        String fileName,
        String importName,
        String format,
        String structureId,
        String displayName,
        int sizeX,
        int sizeY,
        int sizeZ,
        long blockCount,
        long fileSizeBytes,
        long modifiedEpochMs
) {
}

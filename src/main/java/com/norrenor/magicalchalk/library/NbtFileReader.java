/*
 * Reads an NBT file's root compound. The gzip reader is tried first when the gzip magic bytes are
 * present; the raw reader runs when they are absent or gzip reading fails. If both fail, the gzip
 * error's message and the raw error as its cause are reported together.
 */
package com.norrenor.magicalchalk.library;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

/**
 * Reads Minecraft NBT files in gzip or uncompressed form.
 */
final class NbtFileReader {
    private NbtFileReader() {
    }

    static CompoundTag readRoot(Path path) throws IOException {
        // Only the first two bytes are inspected; the file is reopened for each parse attempt.
        byte[] header = Files.readAllBytes(path);
        if (header.length < 2) {
            throw new IOException("File too small: " + path.getFileName());
        }

        IOException last = null;
        // gzip magic bytes
        if ((header[0] & 0xFF) == 0x1F && (header[1] & 0xFF) == 0x8B) {
            try (InputStream in = Files.newInputStream(path)) {
                // unlimitedHeap puts no size limit on the NBT data read.
                return NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
            } catch (IOException e) {
                last = e;
            }
        }

        try (InputStream in = Files.newInputStream(path);
             DataInputStream dataIn = new DataInputStream(new BufferedInputStream(in))) {
            return NbtIo.read(dataIn, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            if (last != null) {
                throw new IOException("Could not read NBT (gzip or raw): " + last.getMessage(), e);
            }
            throw e;
        }
    }
}

/*
 * Stores fixed-width unsigned values packed from the low bits of each long upward, so an entry can
 * straddle two adjacent longs. getAt and setAt find an entry's start bit as index×bitsPerEntry,
 * its long as that value >>6 and its offset as that value &63. The first constructor keeps a given
 * long array as its backing store without copying it. fromVarIntBytes instead allocates an empty
 * array and fills it entry by entry.
 */
package com.norrenor.magicalchalk.library;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Packed blockstate palette indices stored in 64-bit longs, as used by litematic regions.
 */
final class LitematicaBitArray {
    private final long[] longArray;
    private final int bitsPerEntry;
    private final long maxEntryValue;

    LitematicaBitArray(int bitsPerEntryIn, long arraySizeIn, long[] backing) {
        this.bitsPerEntry = bitsPerEntryIn;
        // This is the mask for one entry; 3 bits give 7.
        this.maxEntryValue = (1L << bitsPerEntryIn) - 1L;

        if (backing != null) {
            this.longArray = backing;
        } else {
            // 100 entries at 3 bits is 300 bits, which rounds up to 320 bits, or 5 longs. Zero
            // entries still get one long, because roundUp maps 0 to the interval.
            int len = (int) (roundUp(arraySizeIn * bitsPerEntryIn, 64L) / 64L);
            this.longArray = new long[len];
        }
    }

    /**
     * Reads exactly volume VarInts in index order. setAt masks each value to bitsPerEntry bits.
     */
    static LitematicaBitArray fromVarIntBytes(int bitsPerEntry, long volume, byte[] blockStates) {
        LitematicaBitArray array = new LitematicaBitArray(bitsPerEntry, volume, null);
        FriendlyByteBuf friendly = new FriendlyByteBuf(Unpooled.wrappedBuffer(blockStates));
        for (int i = 0; i < volume; i++) {
            array.setAt(i, friendly.readVarInt());
        }
        return array;
    }

    int getAt(long index) {
        long startOffset = index * (long) this.bitsPerEntry;
        int startArrIndex = (int) (startOffset >> 6);
        // This is the long holding the entry's last bit. At 3 bits, index 21 starts at bit 63 of
        // long 0 and ends at bit 1 of long 1.
        int endArrIndex = (int) ((index + 1L) * (long) this.bitsPerEntry - 1L >> 6);
        int startBitOffset = (int) (startOffset & 63L);

        if (startArrIndex == endArrIndex) {
            return (int) (this.longArray[startArrIndex] >>> startBitOffset & this.maxEntryValue);
        } else {
            int endOffset = 64 - startBitOffset;
            // The low part comes from the top of the first long, and the high part is the next
            // long shifted up by endOffset. For index 21, that is 1 bit from long 0 and 2 bits
            // from long 1.
            return (int) ((this.longArray[startArrIndex] >>> startBitOffset | this.longArray[endArrIndex] << endOffset) & this.maxEntryValue);
        }
    }

    void setAt(long index, int value) {
        long startOffset = index * (long) this.bitsPerEntry;
        int startArrIndex = (int) (startOffset >> 6);
        int endArrIndex = (int) ((index + 1L) * (long) this.bitsPerEntry - 1L >> 6);
        int startBitOffset = (int) (startOffset & 63L);

        // Clears the entry's bits in the first long, then ORs in the masked value.
        this.longArray[startArrIndex] = this.longArray[startArrIndex] & ~(this.maxEntryValue << startBitOffset)
                | ((long) value & this.maxEntryValue) << startBitOffset;

        if (startArrIndex != endArrIndex) {
            int endOffset = 64 - startBitOffset;
            int remaining = this.bitsPerEntry - endOffset;
            // Keeps all but the low remaining bits of the second long, then writes the value's
            // upper bits there.
            this.longArray[endArrIndex] = this.longArray[endArrIndex] >>> remaining << remaining | ((long) value & this.maxEntryValue) >> endOffset;
        }
    }

    private static long roundUp(long value, long interval) {
        if (interval == 0L) {
            return 0L;
        }
        if (value == 0L) {
            return interval;
        }

        long remainder = value % interval;
        return remainder == 0L ? value : value + interval - remainder;
    }
}

// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The binary NBT format: a root is a type byte (10), a name (modified UTF-8 with a u16 length,
 * empty in practice) and the compound payload; "compressed" means gzip around that.
 */
public final class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return readCompressed(in, accounter);
        }
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
        return read(data, accounter);
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            writeCompressed(tag, out);
        }
    }

    /**
     * The game's version closes the caller's stream when done; this one only flushes it, through
     * NonClosing.
     */
    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(new NonClosing(out));
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(gzip));
        write(tag, data);
        data.close(); // finishes the gzip stream; the caller's stream stays open
    }

    /** Keeps the caller's stream open when the gzip wrapper is closed. */
    private static final class NonClosing extends java.io.FilterOutputStream {
        NonClosing(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
        }

        @Override
        public void close() throws IOException {
            out.flush();
        }
    }

    /**
     * A missing file throws NoSuchFileException here, where the game's read(Path) returns null.
     */
    public static CompoundTag read(Path path) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            return read(in, NbtAccounter.unlimitedHeap());
        }
    }

    public static CompoundTag read(DataInput in) throws IOException {
        return read(in, NbtAccounter.unlimitedHeap());
    }

    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        Tag tag = readUnnamedTag(in, accounter);
        if (tag instanceof CompoundTag compound) {
            return compound;
        }
        throw new IOException("Root tag must be a named compound tag");
    }

    public static void write(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            write(tag, out);
        }
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        writeUnnamedTag(tag, out);
    }

    /** Type byte, empty name, payload (nothing after the type for an end tag). */
    public static void writeUnnamedTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) {
            out.writeUTF("");
            tag.write(out);
        }
    }

    /**
     * IOExceptions from the payload pass straight out here; the game wraps a failure in a crash
     * report and throws ReportedException.
     */
    public static Tag readUnnamedTag(DataInput in, NbtAccounter accounter) throws IOException {
        byte type = in.readByte();
        if (type == Tag.TAG_END) {
            return EndTag.INSTANCE;
        }
        in.readUTF();
        return readPayload(type, in, accounter);
    }

    private static int length(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0) {
            throw new IOException("Negative length in NBT data: " + n);
        }
        return n;
    }

    static Tag readPayload(byte type, DataInput in, NbtAccounter accounter) throws IOException {
        switch (type) {
            case Tag.TAG_END:
                return EndTag.INSTANCE;
            case Tag.TAG_BYTE:
                accountBytes(accounter, 9);
                return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT:
                accountBytes(accounter, 10);
                return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT:
                accountBytes(accounter, 12);
                return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG:
                accountBytes(accounter, 16);
                return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT:
                accountBytes(accounter, 12);
                return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE:
                accountBytes(accounter, 16);
                return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: {
                int n = length(in);
                accountBytes(accounter, 24L + n);
                byte[] data = new byte[n];
                in.readFully(data);
                return new ByteArrayTag(data);
            }
            case Tag.TAG_STRING: {
                String s = in.readUTF();
                accountBytes(accounter, 36L + 2L * s.length());
                return StringTag.valueOf(s);
            }
            case Tag.TAG_LIST: {
                accounter.pushDepth();
                try {
                    byte elementType = in.readByte();
                    int n = length(in);
                    if (elementType == Tag.TAG_END && n > 0) {
                        throw new IOException("Missing type on ListTag");
                    }
                    accountBytes(accounter, 37L + 4L * n);
                    List<Tag> list = new ArrayList<>(Math.min(n, 1 << 16));
                    for (int i = 0; i < n; i++) {
                        list.add(readPayload(elementType, in, accounter));
                    }
                    return new ListTag(list, n == 0 ? Tag.TAG_END : elementType);
                } finally {
                    accounter.popDepth();
                }
            }
            case Tag.TAG_COMPOUND: {
                accounter.pushDepth();
                try {
                    accountBytes(accounter, 48);
                    Map<String, Tag> map = new LinkedHashMap<>();
                    byte childType;
                    while ((childType = in.readByte()) != Tag.TAG_END) {
                        String key = in.readUTF();
                        accountBytes(accounter, 28L + 2L * key.length());
                        Tag child = readPayload(childType, in, accounter);
                        if (map.put(key, child) == null) {
                            accountBytes(accounter, 36);
                        }
                    }
                    return new CompoundTag(map);
                } finally {
                    accounter.popDepth();
                }
            }
            case Tag.TAG_INT_ARRAY: {
                int n = length(in);
                accountBytes(accounter, 24L + 4L * n);
                int[] data = new int[n];
                for (int i = 0; i < n; i++) {
                    data[i] = in.readInt();
                }
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY: {
                int n = length(in);
                accountBytes(accounter, 24L + 8L * n);
                long[] data = new long[n];
                for (int i = 0; i < n; i++) {
                    data[i] = in.readLong();
                }
                return new LongArrayTag(data);
            }
            default:
                throw new IOException("Invalid tag id: " + type);
        }
    }

    private static void accountBytes(NbtAccounter accounter, long bytes) {
        accounter.accountBytes(bytes);
    }
}

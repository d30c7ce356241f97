// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags that all have the same type (set by the first element). */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;

    public ListTag() {
        this(new ArrayList<>(), TAG_END);
    }

    ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    public int getElementType() {
        return type;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        byte elementType = list.isEmpty() ? TAG_END : type;
        out.writeByte(elementType);
        out.writeInt(list.size());
        for (Tag tag : list) {
            tag.write(out);
        }
    }

    private boolean accepts(Tag tag) {
        if (tag.getId() == TAG_END) {
            return false;
        }
        if (type == TAG_END || list.isEmpty()) {
            type = tag.getId();
            return true;
        }
        return type == tag.getId();
    }

    @Override
    public Tag set(int index, Tag tag) {
        Tag old = list.get(index);
        // Resetting the type lets set replace a list's only element with a tag of another type;
        // the game keeps the type and throws UnsupportedOperationException.
        if (list.size() == 1) {
            type = TAG_END;
        }
        if (!accepts(tag)) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        list.set(index, tag);
        return old;
    }

    @Override
    public void add(int index, Tag tag) {
        if (!accepts(tag)) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag old = list.remove(index);
        if (list.isEmpty()) {
            type = TAG_END;
        }
        return old;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    private Tag at(int i) {
        return i >= 0 && i < list.size() ? list.get(i) : null;
    }

    public CompoundTag getCompound(int i) {
        return at(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(int i) {
        return at(i) instanceof ListTag l ? l : new ListTag();
    }

    public short getShort(int i) { return at(i) instanceof ShortTag t ? t.getAsShort() : 0; }
    public int getInt(int i) { return at(i) instanceof IntTag t ? t.getAsInt() : 0; }
    public long getLong(int i) { return at(i) instanceof LongTag t ? t.getAsLong() : 0L; }
    public float getFloat(int i) { return at(i) instanceof FloatTag t ? t.getAsFloat() : 0.0F; }
    public double getDouble(int i) { return at(i) instanceof DoubleTag t ? t.getAsDouble() : 0.0; }
    public int[] getIntArray(int i) { return at(i) instanceof IntArrayTag t ? t.getAsArray() : new int[0]; }
    public long[] getLongArray(int i) { return at(i) instanceof LongArrayTag t ? t.getAsArray() : new long[0]; }

    public String getString(int i) {
        Tag tag = at(i);
        return tag == null ? "" : tag.getAsString();
    }

    @Override
    public ListTag copy() {
        List<Tag> copy = new ArrayList<>(list.size());
        for (Tag tag : list) {
            copy.add(tag.copy());
        }
        return new ListTag(copy, type);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof ListTag l && list.equals(l.list));
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            sb.append(i == 0 ? "" : ",").append(list.get(i));
        }
        return sb.append(']').toString();
    }
}

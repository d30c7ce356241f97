// Stand-in for DataFixerUpper (not the real thing): only what Magical Chalk calls.
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Turns a value into data and back. The stand-in works on NBT only, through the stand-in members
 * encodeTag / decodeTag (the game goes through DynamicOps); decodeTag throws
 * IllegalArgumentException for data of the wrong shape.
 */
public interface Codec<A> {
    Codec<String> STRING = of(StringTag::valueOf, tag -> {
        if (tag instanceof StringTag s) {
            return s.getAsString();
        }
        throw new IllegalArgumentException("Not a string: " + tag);
    });

    Codec<Integer> INT = of(IntTag::valueOf, tag -> {
        if (tag instanceof NumericTag n) {
            return n.getAsInt();
        }
        throw new IllegalArgumentException("Not a number: " + tag);
    });

    Codec<Long> LONG = of(LongTag::valueOf, tag -> {
        if (tag instanceof NumericTag n) {
            return n.getAsLong();
        }
        throw new IllegalArgumentException("Not a number: " + tag);
    });

    Codec<Boolean> BOOL = of(ByteTag::valueOf, tag -> {
        if (tag instanceof NumericTag n) {
            return n.getAsByte() != 0;
        }
        throw new IllegalArgumentException("Not a boolean: " + tag);
    });

    /** Stand-in: the value as an NBT tag. */
    Tag encodeTag(A value);

    /** Stand-in: the value read back from an NBT tag. */
    A decodeTag(Tag tag);

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return of(value -> self.encodeTag(from.apply(value)), tag -> to.apply(self.decodeTag(tag)));
    }

    /** Stand-in: a codec from its two halves. */
    static <A> Codec<A> of(Function<? super A, ? extends Tag> encoder, Function<? super Tag, ? extends A> decoder) {
        return new Codec<>() {
            @Override
            public Tag encodeTag(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decodeTag(Tag tag) {
                return decoder.apply(tag);
            }
        };
    }
}

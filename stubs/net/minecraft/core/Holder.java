// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.core;

/** A reference to a value (registered or direct). */
public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
    }
}

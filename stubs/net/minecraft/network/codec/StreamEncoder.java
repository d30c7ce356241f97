// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}

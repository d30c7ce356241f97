// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}

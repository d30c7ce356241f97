// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.nbt;

public class NbtAccounterException extends RuntimeException {
    public NbtAccounterException(String message) {
        super(message);
    }
}

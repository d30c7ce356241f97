// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft;

/** Thrown for an id that breaks the resource location character rules. */
public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}

// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.core.component;

/** A typed key of an item stack's data components. */
public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}

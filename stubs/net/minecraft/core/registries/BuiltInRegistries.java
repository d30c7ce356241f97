// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    /** Defaulted: an unknown id gives air. */
    public static final DefaultedRegistry<Block> BLOCK = new DefaultedMappedRegistry<>("block", "minecraft:air", null);
    /** Defaulted: an unknown id gives Items.AIR. Registering an item tells it its id (Item.standInSetId). */
    public static final DefaultedRegistry<Item> ITEM = new DefaultedMappedRegistry<>("item", "minecraft:air",
            (item, id) -> item.standInSetId(id));

    static {
        // Make sure the vanilla entries exist whichever class is touched first.
        bootstrap(Blocks.class);
        bootstrap(Items.class);
    }

    private BuiltInRegistries() {
    }

    private static void bootstrap(Class<?> holder) {
        try {
            Class.forName(holder.getName(), true, holder.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A block type: its state definition (properties), default state and item. The stand-in makes
 * blocks only in Blocks; stand-in-only members are prefixed standIn.
 */
public class Block {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    public static final int UPDATE_ALL_IMMEDIATE = UPDATE_ALL | UPDATE_IMMEDIATE;
    public static final int UPDATE_NONE = UPDATE_INVISIBLE;

    private final Properties properties;
    private final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;
    private Item item;

    /**
     * Takes the state properties directly in this stub; in Minecraft the Block constructor takes
     * only its Properties, and a block's state properties come from the createBlockStateDefinition
     * method that a subclass overrides.
     */
    public Block(Properties properties, Property<?>... stateProperties) {
        this.properties = properties;
        this.stateDefinition = new StateDefinition<>(this, List.of(stateProperties), BlockState::new);
        this.defaultState = stateDefinition.any();
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    /** Items.AIR for blocks without an item (air, fluids). */
    public Item asItem() {
        return item != null ? item : Items.AIR;
    }

    /** Stand-in: set by Blocks when it makes the block's item. */
    public void standInSetItem(Item item) {
        this.item = item;
    }

    public boolean standInIsAir() {
        return properties.air;
    }

    public boolean standInIsLiquid() {
        return properties.liquid;
    }

    public boolean hasItem() {
        return !properties.noItem;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }

    public static class Properties {
        boolean air;
        boolean liquid;
        boolean noItem;

        public static Properties of() {
            return new Properties();
        }

        public Properties air() {
            this.air = true;
            this.noItem = true;
            return this;
        }

        public Properties liquid() {
            this.liquid = true;
            this.noItem = true;
            return this;
        }

        public Properties noItem() {
            this.noItem = true;
            return this;
        }
    }
}

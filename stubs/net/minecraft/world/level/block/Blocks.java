// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;

/** A handful of vanilla blocks, registered in BuiltInRegistries.BLOCK with their items in ITEM. */
public final class Blocks {
    public static final Block AIR = register("air", Block.Properties.of().air());
    public static final Block STONE = register("stone", Block.Properties.of());
    public static final Block GRANITE = register("granite", Block.Properties.of());
    public static final Block GRASS_BLOCK = register("grass_block", Block.Properties.of(), BlockStateProperties.SNOWY);
    public static final Block DIRT = register("dirt", Block.Properties.of());
    public static final Block COBBLESTONE = register("cobblestone", Block.Properties.of());
    public static final Block OAK_PLANKS = register("oak_planks", Block.Properties.of());
    public static final Block SPRUCE_PLANKS = register("spruce_planks", Block.Properties.of());
    public static final Block BEDROCK = register("bedrock", Block.Properties.of());
    public static final Block WATER = register("water", Block.Properties.of().liquid(), BlockStateProperties.LEVEL);
    public static final Block SAND = register("sand", Block.Properties.of());
    public static final Block OAK_LOG = register("oak_log", Block.Properties.of(), BlockStateProperties.AXIS);
    public static final Block SPRUCE_LOG = register("spruce_log", Block.Properties.of(), BlockStateProperties.AXIS);
    public static final Block GLASS = register("glass", Block.Properties.of());
    public static final Block WHITE_WOOL = register("white_wool", Block.Properties.of());
    public static final Block YELLOW_WOOL = register("yellow_wool", Block.Properties.of());
    public static final Block RED_WOOL = register("red_wool", Block.Properties.of());
    public static final Block BLUE_WOOL = register("blue_wool", Block.Properties.of());
    public static final Block BRICKS = register("bricks", Block.Properties.of());
    /**
     * The game's stairs also carry shape and waterlogged properties, so these stairs have fewer
     * states and their state strings lack those two values.
     */
    public static final Block OAK_STAIRS = register("oak_stairs", Block.Properties.of(),
            BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.HALF);
    public static final Block FURNACE = register("furnace", Block.Properties.of(),
            BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.LIT);
    public static final Block REDSTONE_BLOCK = register("redstone_block", Block.Properties.of());
    public static final Block GLOWSTONE = register("glowstone", Block.Properties.of());
    public static final Block STONE_BRICKS = register("stone_bricks", Block.Properties.of());
    public static final Block QUARTZ_PILLAR = register("quartz_pillar", Block.Properties.of(), BlockStateProperties.AXIS);
    public static final Block VOID_AIR = register("void_air", Block.Properties.of().air());
    public static final Block CAVE_AIR = register("cave_air", Block.Properties.of().air());

    static {
        // Default states as the game has them.
        GRASS_BLOCK.registerDefaultState(GRASS_BLOCK.defaultBlockState().setValue(BlockStateProperties.SNOWY, false));
        WATER.registerDefaultState(WATER.defaultBlockState().setValue(BlockStateProperties.LEVEL, 0));
        OAK_LOG.registerDefaultState(OAK_LOG.defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.Y));
        SPRUCE_LOG.registerDefaultState(SPRUCE_LOG.defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.Y));
        QUARTZ_PILLAR.registerDefaultState(QUARTZ_PILLAR.defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.Y));
        OAK_STAIRS.registerDefaultState(OAK_STAIRS.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
                .setValue(BlockStateProperties.HALF, Half.BOTTOM));
        FURNACE.registerDefaultState(FURNACE.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
                .setValue(BlockStateProperties.LIT, false));
    }

    private Blocks() {
    }

    /**
     * Unlike the game, where block items are registered separately in the Items class, this also
     * registers a BlockItem under the same id whenever hasItem is true and hands it back to the
     * block.
     */
    private static Block register(String name, Block.Properties properties, Property<?>... stateProperties) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        Block block = Registry.register(BuiltInRegistries.BLOCK, id, new Block(properties, stateProperties));
        if (block.hasItem()) {
            Item item = Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
            block.standInSetItem(item);
        }
        return block;
    }
}

package com.norrenor.magicalchalk.builder;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * The state a builder tool places.
 */
public final class BuilderPlacementState {
    private BuilderPlacementState() {
    }

    /**
     * The block's default state; a horizontal facing, where the block has one, follows the
     * player's horizontal direction, as when placing stairs by hand. pos is kept for callers that
     * place per position.
     */
    public static BlockState forPlayer(ServerPlayer player, BlockPos pos, Block block) {
        BlockState state = block.defaultBlockState();
        if (player != null && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, player.getDirection());
        }
        return state;
    }
}

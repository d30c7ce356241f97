package com.norrenor.magicalchalk.builder;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server twin of client/PlacementPreviewHelper, so a placement lands where the client draws the
 * ghost. The server has no crosshair hit, so only the long ray is used.
 */
public final class ServerPlacementHelper {
    /** Same reach as the client's fallback ray. */
    private static final double REACH = 96.0;

    private ServerPlacementHelper() {
    }

    /**
     * The cell next to the hit face of a ray that ignores fluids; with no hit, two blocks in front
     * of the player at feet level.
     */
    public static BlockPos getPlacementOrigin(ServerPlayer player) {
        if (player == null) {
            return BlockPos.ZERO;
        }
        Vec3 eye = player.getEyePosition(1.0f);
        Vec3 end = eye.add(player.getViewVector(1.0f).scale(REACH));
        BlockHitResult ray = player.level().clip(new ClipContext(
                eye, end,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                player));
        if (ray.getType() == HitResult.Type.BLOCK) {
            return ray.getBlockPos().relative(ray.getDirection());
        }
        return player.blockPosition().relative(player.getDirection(), 2);
    }
}

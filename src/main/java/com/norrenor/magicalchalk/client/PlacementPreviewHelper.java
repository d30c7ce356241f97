package com.norrenor.magicalchalk.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Computes the placement anchor position used by {@link StructureGhostRenderer}.
 *
 * <p>When the player is looking at a block, the returned position is the block
 * <em>adjacent</em> to the one they are looking at (the hit block plus one step
 * along the hit face's direction). Otherwise the helper falls back to a long
 * raytrace that ignores fluids, and finally to a position two blocks in front
 * of the player.
 */
public final class PlacementPreviewHelper {
    /**
     * Length in blocks of the fallback ray, used when the crosshair hit result finds no block.
     */
    private static final double REACH = 96.0;

    private PlacementPreviewHelper() {
    }

    /**
     * Returns the block position where the imported structure's origin will be placed.
     *
     * @param player the local player; if {@code null}, {@link BlockPos#ZERO} is returned
     * @return the anchor {@link BlockPos}
     */
    public static BlockPos getPlacementOrigin(LocalPlayer player) {
        // A null player gives BlockPos.ZERO rather than an exception.
        if (player == null) {
            return BlockPos.ZERO;
        }

        HitResult hit = Minecraft.getInstance().hitResult;
        // The vanilla crosshair hit is tried first. The result is the cell touching the hit face:
        // a hit on the top face of (10, 64, 5) gives (10, 65, 5).
        if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK) {
            return blockHit.getBlockPos().relative(blockHit.getDirection());
        }

        // Fall back to a long ray that ignores fluids.
        Vec3 eye = player.getEyePosition(1.0f);
        // Ends REACH blocks along the view vector. Fluid.NONE lets the ray pass through water and
        // lava to the block behind.
        Vec3 look = player.getViewVector(1.0f).scale(REACH);
        Vec3 end = eye.add(look);
        ClipContext ctx = new ClipContext(
                eye, end,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                player);
        BlockHitResult ray = player.level().clip(ctx);
        if (ray.getType() == HitResult.Type.BLOCK) {
            // Also returns the cell next to the hit face, the same rule as the crosshair case.
            return ray.getBlockPos().relative(ray.getDirection());
        }

        // Last-resort: two blocks in front of the player at feet level.
        return player.blockPosition().relative(player.getDirection(), 2);
    }
}

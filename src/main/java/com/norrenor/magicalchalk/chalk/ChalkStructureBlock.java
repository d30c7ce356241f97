/*
 * One captured block: its offset from the structure's minimum corner, its registry id and its
 * state text.
 */
package com.norrenor.magicalchalk.chalk;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public record ChalkStructureBlock(
        BlockPos relativePos,
        ResourceLocation blockId,
        String blockStateString
) {
}

/*
 * One preview block: relative position with block id and state kept as strings.
 */
package com.norrenor.magicalchalk.chalk;

import net.minecraft.core.BlockPos;

public record ClientPreviewBlock(
        BlockPos relativePos,
        String blockId,
        String blockStateString
) {
}

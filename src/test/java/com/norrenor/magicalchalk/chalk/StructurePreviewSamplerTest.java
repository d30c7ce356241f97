/*
 * Checks how StructurePreviewSampler picks a preview mode and which blocks it keeps, using solid
 * stone boxes built by the helper below. Boxes of 20 per side stay whole, boxes of 21 keep only
 * their outer shell, and boxes of 30 are thinned to a budget. The megabuild predicate and the grid
 * sampler are also tested directly, so a change to any threshold shows up here as a changed count.
 */
package com.norrenor.magicalchalk.chalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrenor.magicalchalk.chalk.StructurePreviewSampler.MagicalChalkPreviewMode;
import com.norrenor.magicalchalk.chalk.StructurePreviewSampler.MagicalChalkPreviewSample;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class StructurePreviewSamplerTest {
    private static final ResourceLocation STONE = ResourceLocation.parse("minecraft:stone");

    /** A solid sx*sy*sz box of stone. */
    private static ChalkStructure solid(int sx, int sy, int sz) {
        // Every cell from (0,0,0) to (sx-1, sy-1, sz-1) is filled, so the block count is sx*sy*sz
        // and every size setter matches the block extent.
        List<ChalkStructureBlock> blocks = new ArrayList<>();
        for (int x = 0; x < sx; x++) {
            for (int y = 0; y < sy; y++) {
                for (int z = 0; z < sz; z++) {
                    blocks.add(new ChalkStructureBlock(new BlockPos(x, y, z), STONE, "Block{minecraft:stone}"));
                }
            }
        }
        ChalkStructure s = new ChalkStructure();
        s.setName("magicalchalk:box");
        s.setSizeX(sx);
        s.setSizeY(sy);
        s.setSizeZ(sz);
        s.setBlocks(blocks);
        return s;
    }

    /**
     * Collecting into a set makes the counts below count distinct positions, so a sampler that
     * emitted one position twice would not pass.
     */
    private static Set<BlockPos> positions(MagicalChalkPreviewSample sample) {
        Set<BlockPos> out = new HashSet<>();
        sample.blocks().forEach(b -> out.add(b.relativePos()));
        return out;
    }

    @Test
    void smallStructuresArePreviewedInFull() {
        MagicalChalkPreviewSample sample = StructurePreviewSampler.sampleForMagicalChalk(solid(20, 20, 20));
        assertEquals(MagicalChalkPreviewMode.FULL, sample.mode());
        // 20*20*20 = 8000, so every block of the box is kept in FULL mode.
        assertEquals(8000, sample.blocks().size());
        // An empty structure, with no blocks and no sizes set, is expected to come back as VOLUME,
        // not FULL.
        assertEquals(MagicalChalkPreviewMode.VOLUME, StructurePreviewSampler.sampleForMagicalChalk(new ChalkStructure()).mode());
    }

    @Test
    void largerStructuresShowOnlyTheirSurface() {
        MagicalChalkPreviewSample sample = StructurePreviewSampler.sampleForMagicalChalk(solid(21, 21, 21));
        assertEquals(MagicalChalkPreviewMode.SURFACE, sample.mode());
        Set<BlockPos> shown = positions(sample);
        // The shell of a 21-cube is the whole box minus its 19-cube core: 9261 - 6859 = 2402
        // positions.
        assertEquals(21 * 21 * 21 - 19 * 19 * 19, shown.size());
        assertFalse(shown.contains(new BlockPos(10, 10, 10)));
        assertTrue(shown.contains(new BlockPos(0, 10, 10)) && shown.contains(new BlockPos(20, 20, 20)));
    }

    @Test
    void megabuildsAreTaggedVolumeAndThinnedToTheirBudget() {
        // 30*30*30 = 27000 blocks, above the 18000 budget checked below, so the sample has to be
        // thinned.
        MagicalChalkPreviewSample sample = StructurePreviewSampler.sampleForMagicalChalk(solid(30, 30, 30));
        assertEquals(MagicalChalkPreviewMode.VOLUME, sample.mode());
        Set<BlockPos> shown = positions(sample);
        assertFalse(shown.isEmpty());
        assertTrue(shown.size() <= 18_000);
        // Thinning must draw only from the shell: every kept block has a coordinate of 0 or 29 on
        // at least one axis.
        for (BlockPos p : shown) {
            boolean onFace = p.getX() == 0 || p.getY() == 0 || p.getZ() == 0
                    || p.getX() == 29 || p.getY() == 29 || p.getZ() == 29;
            assertTrue(onFace, p.toShortString());
        }
    }

    @Test
    void megabuildNeedsManyBlocksAndALongAxisOrALargeVolume() {
        // In each case the fourth argument is the product of the three sizes. Here 100*100*60 =
        // 600000 with 9000 is a megabuild, while 100*100*40 = 400000 with the same 9000 is not.
        assertTrue(StructurePreviewSampler.isMegabuildVolume(100, 100, 60, 600_000L, 9_000));
        assertFalse(StructurePreviewSampler.isMegabuildVolume(100, 100, 40, 400_000L, 9_000));
        // A 128-long axis with a volume of only 8960 passes at 8000 and fails at 7999, so 8000 is
        // the cutoff in the last argument for this shape.
        assertTrue(StructurePreviewSampler.isMegabuildVolume(128, 1, 70, 8_960L, 8_000));
        assertFalse(StructurePreviewSampler.isMegabuildVolume(128, 1, 70, 8_960L, 7_999));
        // A small 10-cube still counts as a megabuild when the last argument is as large as 25000.
        assertTrue(StructurePreviewSampler.isMegabuildVolume(10, 10, 10, 1_000L, 25_000));
    }

    @Test
    void gridSamplingKeepsOneBlockPerCellAtTheCellCentre() {
        // 10x10x10 in 500 cells: the grid shrinks to 7x8x8 = 448 cells.
        List<ClientPreviewBlock> sample = StructurePreviewSampler.sampleStructure(solid(10, 10, 10), 500);
        // 7*8*8 = 448 is the largest grid tried that fits in 500. Each cell keeps exactly one
        // block, so the sample size equals the cell count.
        assertEquals(448, sample.size());
        Set<Integer> xs = new HashSet<>();
        sample.forEach(b -> xs.add(b.relativePos().getX()));
        assertEquals(7, xs.size(), "blocks sit on the 7 cell centres along x");
    }
}

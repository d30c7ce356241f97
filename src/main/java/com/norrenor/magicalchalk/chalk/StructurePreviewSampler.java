/*
 * Turns chalk structures, builder clipboards and bare position lists into bounded preview lists
 * for client rendering. Apart from the full copy, each sampler fits a Grid to the input's extent,
 * maps every position to a grid cell by integer proportion, and keeps per cell the entry closest
 * to that cell's centre, so output size is capped by the cell count. sampleForMagicalChalk picks,
 * by block count and extent, between copying every block and keeping surface blocks only, and tags
 * the result with a mode. Each call builds its own maps and lists; the class holds no mutable
 * state.
 */
package com.norrenor.magicalchalk.chalk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

public final class StructurePreviewSampler {

    /**
     * Default cap for sampleStructure and sampleClipboard; it bounds the grid cell count and so
     * the number of preview blocks returned.
     */
    public static final int DEFAULT_MAX_BLOCKS = 24000;
    /**
     * Default cell cap for samplePositions; lists at or below it are returned unsampled.
     */
    public static final int DEFAULT_MAX_POSITIONS = 12000;

    /**
     * Megabuild thresholds read by isMegabuildVolume: a bounding volume that qualifies, a block
     * count that alone qualifies, and a per-axis extent that lowers the bar to FULL_BLOCK_LIMIT
     * blocks.
     */
    private static final long MEGABUILD_VOLUME = 500_000L;
    private static final int MEGABUILD_BLOCKS = 25_000;
    private static final int MEGABUILD_MAX_DIM = 128;
    /**
     * Block counts up to this are previewed in full; the next two are grid caps for surface
     * sampling in SURFACE and VOLUME modes.
     */
    private static final int FULL_BLOCK_LIMIT = 8_000;
    private static final int SURFACE_BLOCK_LIMIT = 12_000;
    private static final int MEGABUILD_SURFACE_LIMIT = 18_000;

    private StructurePreviewSampler() {
    }

    /**
     * VOLUME results are still built from surface blocks, only with the larger
     * MEGABUILD_SURFACE_LIMIT cap.
     */
    public enum MagicalChalkPreviewMode {
        FULL,
        SURFACE,
        VOLUME
    }

    /**
     * An empty block list tagged VOLUME is what null or empty input produces.
     */
    public record MagicalChalkPreviewSample(MagicalChalkPreviewMode mode, List<ClientPreviewBlock> blocks) {
    }

    /**
     * sampleClipboard sizes its grid from the origin to the largest relative() offset on each
     * axis.
     */
    public interface BuilderClipboardBlockView {
        BlockPos relative();

        ResourceLocation blockId();

        String blockStateString();
    }

    /**
     * Example: 6,000 blocks gives FULL; 10,000 blocks in a 100x50x100 box (volume 500,000) gives
     * VOLUME capped at 18,000 cells; 10,000 blocks in 60x60x60 (volume 216,000, no axis at 128)
     * gives SURFACE capped at 12,000.
     */
    public static MagicalChalkPreviewSample sampleForMagicalChalk(ChalkStructure structure) {
        if (structure == null || structure.getBlocks() == null || structure.getBlocks().isEmpty()) {
            return new MagicalChalkPreviewSample(MagicalChalkPreviewMode.VOLUME, List.of());
        }

        // Sizes are clamped to at least 1 so the volume and the later grid divisions never use
        // zero.
        int sx = Math.max(1, structure.getSizeX());
        int sy = Math.max(1, structure.getSizeY());
        int sz = Math.max(1, structure.getSizeZ());
        long volume = (long) sx * sy * sz;
        int count = structure.getBlocks().size();

        if (count <= FULL_BLOCK_LIMIT) {
            return new MagicalChalkPreviewSample(MagicalChalkPreviewMode.FULL, sampleAll(structure));
        }

        // Reached only with more than FULL_BLOCK_LIMIT blocks, so here the count tests inside
        // isMegabuildVolume already hold and only the extent or volume tests, or reaching
        // MEGABUILD_BLOCKS, decide.
        if (isMegabuildVolume(sx, sy, sz, volume, count)) {
            return new MagicalChalkPreviewSample(
                    MagicalChalkPreviewMode.VOLUME,
                    sampleSurface(structure, MEGABUILD_SURFACE_LIMIT));
        }

        return new MagicalChalkPreviewSample(
                MagicalChalkPreviewMode.SURFACE,
                sampleSurface(structure, SURFACE_BLOCK_LIMIT));
    }

    /**
     * A build qualifies with 25,000 or more blocks outright; otherwise it needs at least 8,000
     * blocks plus either an axis of 128 or more or a volume of at least 500,000. The volume
     * argument is used as given, not recomputed from the sizes.
     */
    public static boolean isMegabuildVolume(int sx, int sy, int sz, long volume, int blockCount) {
        if (blockCount >= MEGABUILD_BLOCKS) {
            return true;
        }
        if (sx >= MEGABUILD_MAX_DIM || sy >= MEGABUILD_MAX_DIM || sz >= MEGABUILD_MAX_DIM) {
            return blockCount >= FULL_BLOCK_LIMIT;
        }
        return volume >= MEGABUILD_VOLUME && blockCount >= FULL_BLOCK_LIMIT;
    }

    public static List<ClientPreviewBlock> sampleStructure(ChalkStructure structure) {
        return sampleStructure(structure, DEFAULT_MAX_BLOCKS);
    }

    /**
     * The block nearest each cell centre wins, but it is emitted at the centre position, so the
     * preview snaps onto a regular lattice. Ties keep the first block seen because the comparison
     * is strict; output order follows HashMap iteration, not input order.
     */
    public static List<ClientPreviewBlock> sampleStructure(ChalkStructure structure, int maxBlocks) {
        List<ChalkStructureBlock> source = structure == null ? List.of() : structure.getBlocks();
        if (source == null || source.isEmpty()) {
            return List.of();
        }

        int sx = Math.max(1, structure.getSizeX());
        int sy = Math.max(1, structure.getSizeY());
        int sz = Math.max(1, structure.getSizeZ());

        Grid grid = Grid.forVolume(sx, sy, sz, maxBlocks);
        Map<Long, CellPick> cells = new HashMap<>();

        for (ChalkStructureBlock block : source) {
            if (block == null || block.relativePos() == null || block.blockId() == null) {
                continue;
            }
            BlockPos pos = block.relativePos();
            // Blocks outside the declared size box are dropped, which keeps cell indices inside
            // the grid.
            if (pos.getX() < 0 || pos.getY() < 0 || pos.getZ() < 0
                    || pos.getX() >= sx || pos.getY() >= sy || pos.getZ() >= sz) {
                continue;
            }
            // Proportional cell mapping with the min guarding the top edge. Example: sx=200,
            // gx=72, x=199 gives 14328/200 = 71; x=100 gives 36.
            int cx = Math.min(grid.gx - 1, (pos.getX() * grid.gx) / sx);
            int cy = Math.min(grid.gy - 1, (pos.getY() * grid.gy) / sy);
            int cz = Math.min(grid.gz - 1, (pos.getZ() * grid.gz) / sz);
            BlockPos center = grid.cellCenter(cx, cy, cz, sx, sy, sz);
            // The cell indices are packed with asLong only to form a unique map key, not a world
            // position.
            long key = BlockPos.asLong(cx, cy, cz);
            double dist = pos.distSqr(center);

            CellPick existing = cells.get(key);
            if (existing == null || dist < existing.distSq) {
                cells.put(key, new CellPick(block, center, dist));
            }
        }

        List<ClientPreviewBlock> out = new ArrayList<>(cells.size());
        for (CellPick p : cells.values()) {
            out.add(toPreviewBlock(p.block, p.renderPos));
        }
        return out;
    }

    /**
     * Keeps every block with a position and id at its own position, with no bounds check and no
     * cap.
     */
    private static List<ClientPreviewBlock> sampleAll(ChalkStructure structure) {
        List<ClientPreviewBlock> out = new ArrayList<>(structure.getBlocks().size());
        for (ChalkStructureBlock block : structure.getBlocks()) {
            if (block != null && block.relativePos() != null && block.blockId() != null) {
                out.add(toPreviewBlock(block, block.relativePos()));
            }
        }
        return out;
    }

    /**
     * Keeps only the lowest rows and samples them on an X/Z-only grid, so all maxBlocks cells go
     * to columns; each winner is drawn at its cell's X/Z centre but keeps its own Y.
     */
    private static List<ClientPreviewBlock> sampleFootprint(ChalkStructure structure, int maxBlocks) {
        int sy = Math.max(1, structure.getSizeY());
        // Top row of the band: sy=120 gives min(119, 10) = 10, so rows 0 to 10 count; sy=1 gives
        // max(1, 0) = 1.
        int footprintTop = Math.max(1, Math.min(sy - 1, sy / 12));
        List<ChalkStructureBlock> footprint = new ArrayList<>();
        for (ChalkStructureBlock block : structure.getBlocks()) {
            if (block == null || block.relativePos() == null || block.blockId() == null) {
                continue;
            }
            if (block.relativePos().getY() <= footprintTop) {
                footprint.add(block);
            }
        }
        if (footprint.isEmpty()) {
            return List.of();
        }

        int sx = Math.max(1, structure.getSizeX());
        int sz = Math.max(1, structure.getSizeZ());
        Grid grid = Grid.forVolume(sx, 1, sz, maxBlocks);
        Map<Long, CellPick> cells = new HashMap<>();
        for (ChalkStructureBlock block : footprint) {
            BlockPos pos = block.relativePos();
            int cx = Math.min(grid.gx - 1, (pos.getX() * grid.gx) / sx);
            int cz = Math.min(grid.gz - 1, (pos.getZ() * grid.gz) / sz);
            BlockPos center = new BlockPos(
                    Math.min(sx - 1, (int) Math.floor((cx + 0.5) * sx / grid.gx)),
                    pos.getY(),
                    Math.min(sz - 1, (int) Math.floor((cz + 0.5) * sz / grid.gz))
            );
            // Y is fixed at 0 in the key, so blocks at different heights in one column cell
            // compete for a single slot.
            long key = BlockPos.asLong(cx, 0, cz);
            double dist = pos.distSqr(center);
            CellPick existing = cells.get(key);
            if (existing == null || dist < existing.distSq) {
                cells.put(key, new CellPick(block, center, dist));
            }
        }

        List<ClientPreviewBlock> out = new ArrayList<>(cells.size());
        for (CellPick p : cells.values()) {
            out.add(toPreviewBlock(p.block, p.renderPos));
        }
        return out;
    }

    /**
     * First records every occupied position, then keeps blocks on the size box boundary or with an
     * empty face neighbour, and grid-samples those. Unlike sampleStructure, winners keep their own
     * position, so surfaces are not snapped to the lattice.
     */
    private static List<ClientPreviewBlock> sampleSurface(ChalkStructure structure, int maxBlocks) {
        int sx = Math.max(1, structure.getSizeX());
        int sy = Math.max(1, structure.getSizeY());
        int sz = Math.max(1, structure.getSizeZ());

        // Entries with a null block id still count as occupied here, so they cover their
        // neighbours' faces even though they are never rendered.
        Set<Long> occupied = new HashSet<>();
        for (ChalkStructureBlock block : structure.getBlocks()) {
            if (block == null || block.relativePos() == null) {
                continue;
            }
            BlockPos pos = block.relativePos();
            occupied.add(BlockPos.asLong(pos.getX(), pos.getY(), pos.getZ()));
        }

        List<ChalkStructureBlock> surface = new ArrayList<>();
        for (ChalkStructureBlock block : structure.getBlocks()) {
            if (block == null || block.relativePos() == null || block.blockId() == null) {
                continue;
            }
            BlockPos pos = block.relativePos();
            if (isSurface(pos, occupied, sx, sy, sz)) {
                surface.add(block);
            }
        }
        // With no surface candidates, for example when every entry lacks a block id, the lattice
        // sampler produces the result instead.
        if (surface.isEmpty()) {
            return sampleStructure(structure, maxBlocks);
        }

        // The grid spans the whole volume although only surface blocks fill it; cells holding no
        // surface block produce nothing.
        Grid grid = Grid.forVolume(sx, sy, sz, maxBlocks);
        Map<Long, CellPick> cells = new HashMap<>();
        for (ChalkStructureBlock block : surface) {
            BlockPos pos = block.relativePos();
            int cx = Math.min(grid.gx - 1, (pos.getX() * grid.gx) / sx);
            int cy = Math.min(grid.gy - 1, (pos.getY() * grid.gy) / sy);
            int cz = Math.min(grid.gz - 1, (pos.getZ() * grid.gz) / sz);
            long key = BlockPos.asLong(cx, cy, cz);
            BlockPos center = grid.cellCenter(cx, cy, cz, sx, sy, sz);
            double dist = pos.distSqr(center);
            CellPick existing = cells.get(key);
            if (existing == null || dist < existing.distSq) {
                cells.put(key, new CellPick(block, pos, dist));
            }
        }

        List<ClientPreviewBlock> out = new ArrayList<>(cells.size());
        for (CellPick p : cells.values()) {
            out.add(toPreviewBlock(p.block, p.renderPos));
        }
        return out;
    }

    /**
     * Example: (5,5,5) in a 10x10x10 box with all six face neighbours occupied is interior;
     * (0,5,5) is surface whatever its neighbours.
     */
    private static boolean isSurface(BlockPos pos, Set<Long> occupied, int sx, int sy, int sz) {
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        if (x <= 0 || y <= 0 || z <= 0 || x >= sx - 1 || y >= sy - 1 || z >= sz - 1) {
            return true;
        }
        for (Direction dir : Direction.values()) {
            BlockPos neighbor = pos.relative(dir);
            if (!occupied.contains(BlockPos.asLong(neighbor.getX(), neighbor.getY(), neighbor.getZ()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null state string becomes empty so the preview record always receives a non-null state.
     */
    private static ClientPreviewBlock toPreviewBlock(ChalkStructureBlock block, BlockPos renderPos) {
        return new ClientPreviewBlock(
                renderPos,
                block.blockId().toString(),
                block.blockStateString() == null ? "" : block.blockStateString()
        );
    }

    public static List<BlockPos> samplePositions(List<BlockPos> source) {
        return samplePositions(source, DEFAULT_MAX_POSITIONS);
    }

    /**
     * Lists within the cap are returned as the same list object, not a copy. Otherwise every
     * occupied cell yields its centre shifted back to world coordinates, so the result is the set
     * of occupied cell centres rather than input positions.
     */
    public static List<BlockPos> samplePositions(List<BlockPos> source, int maxPositions) {
        if (source == null || source.isEmpty()) {
            return List.of();
        }
        if (source.size() <= maxPositions) {
            return source;
        }

        // Bounding box of the input; sizes below are measured from its minimum so the grid fits
        // the actual spread, including negative coordinates.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;

        for (BlockPos pos : source) {
            minX = Math.min(minX, pos.getX());
            minY = Math.min(minY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX());
            maxY = Math.max(maxY, pos.getY());
            maxZ = Math.max(maxZ, pos.getZ());
        }

        int sx = Math.max(1, maxX - minX + 1);
        int sy = Math.max(1, maxY - minY + 1);
        int sz = Math.max(1, maxZ - minZ + 1);

        Grid grid = Grid.forVolume(sx, sy, sz, maxPositions);
        Map<Long, CellPosPick> cells = new HashMap<>();

        for (BlockPos pos : source) {
            // Shifting to the box minimum makes every local coordinate non-negative, so each cell
            // index lands between 0 and the grid size minus 1.
            int lx = pos.getX() - minX;
            int ly = pos.getY() - minY;
            int lz = pos.getZ() - minZ;
            int cx = Math.min(grid.gx - 1, (lx * grid.gx) / sx);
            int cy = Math.min(grid.gy - 1, (ly * grid.gy) / sy);
            int cz = Math.min(grid.gz - 1, (lz * grid.gz) / sz);
            BlockPos center = grid.cellCenter(cx, cy, cz, sx, sy, sz).offset(minX, minY, minZ);
            long key = BlockPos.asLong(cx, cy, cz);
            double dist = pos.distSqr(center);

            CellPosPick existing = cells.get(key);
            if (existing == null || dist < existing.distSq) {
                cells.put(key, new CellPosPick(center, dist));
            }
        }

        // toList returns an unmodifiable list, so the centres are copied into an ArrayList.
        return new ArrayList<>(cells.values().stream().map(CellPosPick::pos).toList());
    }

    public static List<ClientPreviewBlock> sampleClipboard(List<BuilderClipboardBlockView> source) {
        return sampleClipboard(source, DEFAULT_MAX_BLOCKS);
    }

    /**
     * The box runs from the origin to the largest offset on each axis, so entries that start at
     * offset 10 still get a grid covering 0 to 9. Winners are emitted at cell centres, as in
     * sampleStructure.
     */
    public static List<ClientPreviewBlock> sampleClipboard(List<BuilderClipboardBlockView> source, int maxBlocks) {
        if (source == null || source.isEmpty()) {
            return List.of();
        }

        int maxX = 0;
        int maxY = 0;
        int maxZ = 0;
        for (BuilderClipboardBlockView entry : source) {
            maxX = Math.max(maxX, entry.relative().getX());
            maxY = Math.max(maxY, entry.relative().getY());
            maxZ = Math.max(maxZ, entry.relative().getZ());
        }

        int sx = Math.max(1, maxX + 1);
        int sy = Math.max(1, maxY + 1);
        int sz = Math.max(1, maxZ + 1);

        Grid grid = Grid.forVolume(sx, sy, sz, maxBlocks);
        Map<Long, ClipboardPick> cells = new HashMap<>();

        for (BuilderClipboardBlockView entry : source) {
            BlockPos pos = entry.relative();
            int cx = Math.min(grid.gx - 1, (pos.getX() * grid.gx) / sx);
            int cy = Math.min(grid.gy - 1, (pos.getY() * grid.gy) / sy);
            int cz = Math.min(grid.gz - 1, (pos.getZ() * grid.gz) / sz);
            BlockPos center = grid.cellCenter(cx, cy, cz, sx, sy, sz);
            long key = BlockPos.asLong(cx, cy, cz);
            double dist = pos.distSqr(center);

            ClipboardPick existing = cells.get(key);
            if (existing == null || dist < existing.distSq) {
                cells.put(key, new ClipboardPick(entry, center, dist));
            }
        }

        List<ClientPreviewBlock> out = new ArrayList<>(cells.size());
        for (ClipboardPick p : cells.values()) {
            out.add(new ClientPreviewBlock(
                    p.renderPos,
                    p.entry.blockId().toString(),
                    p.entry.blockStateString()
            ));
        }
        return out;
    }

    /**
     * Per-cell winner: the source block, where to draw it, and its squared distance to the cell
     * centre for the nearest test.
     */
    private record CellPick(ChalkStructureBlock block, BlockPos renderPos, double distSq) {
    }

    private record CellPosPick(BlockPos pos, double distSq) {
    }

    private record ClipboardPick(BuilderClipboardBlockView entry, BlockPos renderPos, double distSq) {
    }

    /** Sampling grid; the largest axis is shrunk first until the cell count fits. */
    private record Grid(int gx, int gy, int gz) {
        /**
         * Each axis starts at its size capped at 72. Example: a 200-cube with maxCells 24,000
         * starts at 72x72x72 = 373,248, shrinks x, then y, then z in turn, and stops at 28x29x29 =
         * 23,548.
         */
        static Grid forVolume(int sx, int sy, int sz, int maxCells) {
            int gx = Math.min(sx, 72);
            int gy = Math.min(sy, 72);
            int gz = Math.min(sz, 72);
            // The product is computed as long. The break covers maxCells below 1, where even 1x1x1
            // is too many; the grid then stays 1x1x1 and exceeds the cap.
            while ((long) gx * gy * gz > maxCells) {
                if (gx >= gy && gx >= gz && gx > 1) {
                    gx--;
                } else if (gy >= gx && gy >= gz && gy > 1) {
                    gy--;
                } else if (gz > 1) {
                    gz--;
                } else {
                    break;
                }
            }
            return new Grid(Math.max(1, gx), Math.max(1, gy), Math.max(1, gz));
        }

        /**
         * Centre of a cell in local block coordinates, clamped inside the box. Example: cx=36,
         * sx=200, gx=72 gives floor(36.5*200/72) = floor(101.39) = 101.
         */
        BlockPos cellCenter(int cx, int cy, int cz, int sx, int sy, int sz) {
            int x = Math.min(sx - 1, (int) Math.floor((cx + 0.5) * sx / (double) gx));
            int y = Math.min(sy - 1, (int) Math.floor((cy + 0.5) * sy / (double) gy));
            int z = Math.min(sz - 1, (int) Math.floor((cz + 0.5) * sz / (double) gz));
            return new BlockPos(x, y, z);
        }
    }
}

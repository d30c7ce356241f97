// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A world kept in memory: block states in a map keyed by the packed position, over an optional
 * flat floor; build height -64..319. Client and server levels may share one BlockStorage.
 */
public abstract class Level implements LevelAccessor {
    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int MAX_BUILD_HEIGHT = 320;

    /** Stand-in: the blocks of a world, shared by the server level and the client's view of it. */
    public static final class BlockStorage {
        private final Map<Long, BlockState> blocks = new HashMap<>();
        private int floorMinY;
        private int floorMaxY = Integer.MIN_VALUE;
        private BlockState floor;

        /** Stand-in: an endless flat floor of this state between the two heights (inclusive). */
        public void setFloor(int minY, int maxY, BlockState state) {
            this.floorMinY = minY;
            this.floorMaxY = maxY;
            this.floor = state;
        }

        BlockState base(int y) {
            return floor != null && y >= floorMinY && y <= floorMaxY ? floor : Blocks.AIR.defaultBlockState();
        }

        public BlockState get(BlockPos pos) {
            BlockState state = blocks.get(pos.asLong());
            return state != null ? state : base(pos.getY());
        }

        /** Returns the previous state. */
        public BlockState put(BlockPos pos, BlockState state) {
            BlockState previous = get(pos);
            if (state.equals(base(pos.getY()))) {
                blocks.remove(pos.asLong());
            } else {
                blocks.put(pos.asLong(), state);
            }
            return previous;
        }

        public int size() { return blocks.size(); }
    }

    public final boolean isClientSide;
    private final BlockStorage storage;
    private long gameTime;

    protected Level(BlockStorage storage, boolean isClientSide) {
        this.storage = storage;
        this.isClientSide = isClientSide;
    }

    public BlockStorage blockStorage() { return storage; }

    public boolean isClientSide() { return isClientSide; }

    /**
     * Fixed for every level here; in Minecraft the range comes from the dimension type.
     */
    public int getMinBuildHeight() { return MIN_BUILD_HEIGHT; }

    public int getMaxBuildHeight() { return MAX_BUILD_HEIGHT; }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    /** Every position inside the build height is loaded (the stand-in world has no chunks to unload). */
    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            return Blocks.VOID_AIR.defaultBlockState();
        }
        return storage.get(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockState previous = storage.put(pos.immutable(), state);
        return !previous.equals(state);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always puts air and ignores isMoving; Minecraft puts the position's fluid block back, so
        // water would stay.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Stand-in: advances the level clock by one tick. */
    public void tickTime() { gameTime++; }

    /** Walks the ray voxel by voxel and returns the first non-air block it enters, with the face it entered by. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x);
        int endY = (int) Math.floor(to.y);
        int endZ = (int) Math.floor(to.z);
        if (hits(context, x, y, z)) {
            return new BlockHitResult(from, nearest(-dx, -dy, -dz), new BlockPos(x, y, z), true);
        }
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        int steps = Math.abs(endX - x) + Math.abs(endY - y) + Math.abs(endZ - z);
        for (int i = 0; i < steps; i++) {
            double t;
            Direction face;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                x += stepX;
                tMaxX += tDeltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                y += stepY;
                tMaxY += tDeltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ;
                z += stepZ;
                tMaxZ += tDeltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1.0) {
                break;
            }
            if (hits(context, x, y, z)) {
                Vec3 location = new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t);
                return new BlockHitResult(location, face, new BlockPos(x, y, z), false);
            }
        }
        return BlockHitResult.miss(to, nearest(dx, dy, dz),
                new BlockPos((int) Math.floor(to.x), (int) Math.floor(to.y), (int) Math.floor(to.z)));
    }

    private boolean hits(ClipContext context, int x, int y, int z) {
        BlockState state = getBlockState(new BlockPos(x, y, z));
        if (state.isAir()) {
            return false;
        }
        // Any mode but NONE stops the ray at water or lava, flowing or source alike, where
        // Minecraft's SOURCE_ONLY and WATER modes are narrower; the ClipContext.Block mode is
        // never read.
        if (isFluid(state)) {
            return context.fluid() != ClipContext.Fluid.NONE;
        }
        return true;
    }

    private static boolean isFluid(BlockState state) {
        String text = state.toString();
        return text.startsWith("Block{minecraft:water}") || text.startsWith("Block{minecraft:lava}");
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) {
            return x >= 0 ? Direction.EAST : Direction.WEST;
        }
        if (ay >= az) {
            return y >= 0 ? Direction.UP : Direction.DOWN;
        }
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }
}

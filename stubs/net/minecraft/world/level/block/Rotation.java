// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    /** Turns a horizontal direction; up and down stay as they are. */
    public Direction rotate(Direction dir) {
        if (dir.getAxis() == Direction.Axis.Y) {
            return dir;
        }
        return switch (this) {
            case NONE -> dir;
            case CLOCKWISE_90 -> dir.getClockWise();
            case CLOCKWISE_180 -> dir.getOpposite();
            case COUNTERCLOCKWISE_90 -> dir.getCounterClockWise();
        };
    }

    /** Rotates an index among positionCount evenly spaced values (e.g. 16 for signs). */
    public int rotate(int value, int positionCount) {
        return switch (this) {
            case NONE -> value;
            case CLOCKWISE_90 -> (value + positionCount / 4) % positionCount;
            case CLOCKWISE_180 -> (value + positionCount / 2) % positionCount;
            case COUNTERCLOCKWISE_90 -> (value + positionCount * 3 / 4) % positionCount;
        };
    }
}

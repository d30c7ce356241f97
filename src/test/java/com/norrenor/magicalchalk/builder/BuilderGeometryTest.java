/*
 * Unit tests for BuilderGeometry that check each tool's cell set against small worked sizes.
 * once() fails on any position listed twice and returns the cells as a set, and all() asserts a
 * rule for every cell. Every call uses NORMAL order except the last test, which compares BOTTOM_UP
 * and EXTEND with it.
 */
package com.norrenor.magicalchalk.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class BuilderGeometryTest {
    private static final BuilderPlacementMode N = BuilderPlacementMode.NORMAL;

    private static BlockPos p(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    /** Every position once; returns them as a set. */
    private static Set<BlockPos> once(List<BlockPos> positions) {
        // A duplicate collapses in the set, so a size mismatch means a position was listed twice.
        Set<BlockPos> set = new HashSet<>(positions);
        assertEquals(positions.size(), set.size(), "a position is listed twice");
        return set;
    }

    private static void all(Set<BlockPos> set, Predicate<BlockPos> rule) {
        // The message supplier prints the cell that broke the rule.
        set.forEach(pos -> assertTrue(rule.test(pos), pos::toShortString));
    }

    @Test
    void singleGivesTheTargetAndBrushTheCellsWithinOneAndAHalf() {
        assertEquals(List.of(p(5, 64, 5)), BuilderGeometry.instant(BuilderTool.SINGLE, p(5, 64, 5)));
        Set<BlockPos> brush = once(BuilderGeometry.instant(BuilderTool.BRUSH, p(0, 64, 0)));
        // 27 cells minus 8 corners: a corner is at squared distance 3, over 1.5² = 2.25, while an
        // edge cell at 2 is inside, hence (1,65,0) in and (1,65,1) out.
        assertEquals(19, brush.size());
        assertTrue(brush.contains(p(1, 65, 0)));
        assertFalse(brush.contains(p(1, 65, 1)));
    }

    @Test
    void lineRunsFromAToBOneCellPerStep() {
        List<BlockPos> line = BuilderGeometry.between(BuilderTool.LINE, p(0, 0, 0), p(4, 2, -1), N);
        once(line);
        // Steps = 4 along X gives 5 cells; with t = i/4, Y runs 0,1,1,2,2 and Z runs 0,0,0,-1,-1
        // after rounding.
        assertEquals(5, line.size());
        assertEquals(p(0, 0, 0), line.getFirst());
        assertEquals(p(4, 2, -1), line.getLast());
        for (int i = 1; i < line.size(); i++) {
            BlockPos d = line.get(i).subtract(line.get(i - 1));
            assertEquals(1, d.getX());
            assertTrue(Math.abs(d.getY()) <= 1 && Math.abs(d.getZ()) <= 1);
        }
    }

    @Test
    void fillAndEraseTakeTheBoxAndWallItsFourSides() {
        Set<BlockPos> fill = once(BuilderGeometry.between(BuilderTool.FILL, p(3, 1, 2), p(0, 0, 0), N));
        // 4 x 2 x 3 cells, with the corners given in reverse order.
        assertEquals(4 * 2 * 3, fill.size());
        assertEquals(fill, once(BuilderGeometry.between(BuilderTool.ERASE, p(3, 1, 2), p(0, 0, 0), N)));

        Set<BlockPos> wall = once(BuilderGeometry.between(BuilderTool.WALL, p(0, 0, 0), p(3, 1, 2), N));
        // Each layer keeps the perimeter of a 4x3 rectangle, 12 cells minus the 2 inner ones, over
        // 2 layers: 20.
        assertEquals(2 * (4 * 3 - 2), wall.size());
        assertFalse(wall.contains(p(1, 0, 1)) || wall.contains(p(2, 1, 1)));
    }

    @Test
    void circlesLieOnAsLayerWithTheRoundedHorizontalRadius() {
        // |a->b| = 2.83 horizontally, rounded to 3; b's height does not matter.
        Set<BlockPos> disc = once(BuilderGeometry.between(BuilderTool.CIRCLE_FILL, p(0, 64, 0), p(2, 70, 2), N));
        // sqrt(8) = 2.83 rounds to 3, so r = 3.5 and r² = 12.25, which admits integer x² + z² up
        // to 12.
        all(disc, pos -> pos.getY() == 64 && pos.getX() * pos.getX() + pos.getZ() * pos.getZ() <= 12);
        assertTrue(disc.containsAll(List.of(p(3, 64, 0), p(-3, 64, 1), p(0, 64, -3), p(2, 64, 2))));
        // Cells per column x = 0, ±1, ±2, ±3 are 7, 7, 5 and 3, so 7 + 14 + 10 + 6 = 37.
        assertEquals(37, disc.size());

        Set<BlockPos> ring = once(BuilderGeometry.between(BuilderTool.CIRCLE_WALL, p(0, 64, 0), p(2, 70, 2), N));
        assertTrue(disc.containsAll(ring));
        assertTrue(ring.containsAll(List.of(p(3, 64, 0), p(2, 64, 2))));
        // (1,1) has all four side neighbours inside and is dropped; (2,2) keeps its place because
        // (3,2) has 13 > 12.
        assertFalse(ring.contains(p(0, 64, 0)) || ring.contains(p(1, 64, 1)));
    }

    @Test
    void ellipsesAreInscribedInTheRectangle() {
        Set<BlockPos> fill = once(BuilderGeometry.between(BuilderTool.ELLIPSE_FILL, p(0, 10, 0), p(6, 12, 2), N));
        // Centre (3,1), radii 3.5 and 1.5; the corner (0,0) sums to 0.73 + 0.44 = 1.18 > 1 and
        // falls outside.
        all(fill, pos -> pos.getY() == 10 && pos.getX() >= 0 && pos.getX() <= 6 && pos.getZ() >= 0 && pos.getZ() <= 2);
        assertTrue(fill.containsAll(List.of(p(0, 10, 1), p(6, 10, 1), p(3, 10, 0), p(3, 10, 2), p(3, 10, 1))));
        assertFalse(fill.contains(p(0, 10, 0)) || fill.contains(p(6, 10, 2)));

        Set<BlockPos> outline = once(BuilderGeometry.between(BuilderTool.ELLIPSE_WALL, p(0, 10, 0), p(6, 12, 2), N));
        assertTrue(fill.containsAll(outline));
        assertTrue(outline.containsAll(List.of(p(0, 10, 1), p(3, 10, 0))));
        // The centre's neighbours are all inside, so it is dropped; (0,1) and (3,0) each have a
        // neighbour outside and stay.
        assertFalse(outline.contains(p(3, 10, 1)));
    }

    @Test
    void spheresUseTheWidthAndHeightRadiiAndWallsAreHollow() {
        BlockPos anchor = p(0, 64, 0);
        Set<BlockPos> ball = once(BuilderGeometry.fromWidthHeight(
                BuilderTool.SPHERE_FILL, anchor, p(3, 64, 0), p(0, 66, 0), false, N));
        // rh = 3.5 and rv = 2.5: (3,66,0) gives 9/12.25 + 4/6.25 = 1.38 > 1, and (0,67,0) gives
        // 9/6.25 > 1, so both are excluded.
        assertTrue(ball.containsAll(List.of(anchor, p(3, 64, 0), p(0, 64, -3), p(0, 66, 0), p(0, 62, 0))));
        assertFalse(ball.contains(p(4, 64, 0)) || ball.contains(p(0, 67, 0)) || ball.contains(p(3, 66, 0)));

        Set<BlockPos> shell = once(BuilderGeometry.fromWidthHeight(
                BuilderTool.SPHERE_WALL, anchor, p(3, 64, 0), p(0, 66, 0), true, N));
        assertTrue(ball.containsAll(shell));
        assertTrue(shell.containsAll(List.of(p(3, 64, 0), p(0, 66, 0))));
        // (1,64,0) has all six neighbours inside and is hollowed out; (3,64,0) borders (4,64,0),
        // which is outside, so it stays.
        assertFalse(shell.contains(anchor) || shell.contains(p(1, 64, 0)));
    }

    @Test
    void pyramidLayersShrinkToAPointAtTheHeightClick() {
        Set<BlockPos> up = once(BuilderGeometry.fromWidthHeight(
                BuilderTool.PYRAMID, p(0, 64, 0), p(2, 64, -1), p(0, 66, 0), false, N));
        // half = max(2,1) = 2 over 2 layers: half-widths 2, 1 and 0 give 25 + 9 + 1 cells, so
        // (2,65,0) is outside layer 1.
        assertEquals(25 + 9 + 1, up.size());
        assertTrue(up.containsAll(List.of(p(-2, 64, 2), p(1, 65, -1), p(0, 66, 0))));
        assertFalse(up.contains(p(2, 65, 0)));

        Set<BlockPos> down = once(BuilderGeometry.fromWidthHeight(
                BuilderTool.PYRAMID, p(0, 64, 0), p(2, 64, -1), p(0, 62, 0), false, N));
        assertTrue(down.contains(p(0, 62, 0)));
        // A height click below the anchor steps down, from 64 to 62.
        all(down, pos -> pos.getY() <= 64 && pos.getY() >= 62);
    }

    @Test
    void bottomUpOrdersByHeightAndExtendKeepsTheNormalResult() {
        BlockPos anchor = p(0, 64, 0);
        List<BlockPos> normal = BuilderGeometry.fromWidthHeight(BuilderTool.SPHERE_FILL, anchor, p(2, 64, 0), p(0, 67, 0), false, N);
        List<BlockPos> bottomUp = BuilderGeometry.fromWidthHeight(
                BuilderTool.SPHERE_FILL, anchor, p(2, 64, 0), p(0, 67, 0), false, BuilderPlacementMode.BOTTOM_UP);
        // BOTTOM_UP keeps the same set, sorted by non-decreasing Y.
        assertEquals(new HashSet<>(normal), once(bottomUp));
        for (int i = 1; i < bottomUp.size(); i++) {
            assertTrue(bottomUp.get(i - 1).getY() <= bottomUp.get(i).getY());
        }
        // EXTEND returns the NORMAL list in the same order.
        assertEquals(BuilderGeometry.between(BuilderTool.WALL, p(0, 0, 0), p(3, 2, 3), N),
                BuilderGeometry.between(BuilderTool.WALL, p(0, 0, 0), p(3, 2, 3), BuilderPlacementMode.EXTEND));
    }
}

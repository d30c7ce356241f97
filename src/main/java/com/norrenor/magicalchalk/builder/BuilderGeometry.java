package com.norrenor.magicalchalk.builder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;

/**
 * Positions of each builder tool's shape, every position once. Round shapes take a radius plus
 * half a block, so a radius of 0 gives the centre cell alone.
 */
public final class BuilderGeometry {
    private static final double BRUSH_RADIUS = 1.5;

    private BuilderGeometry() {
    }

    /** One-click tools: SINGLE gives the target, BRUSH every cell within 1.5 blocks of it. */
    public static List<BlockPos> instant(BuilderTool tool, BlockPos target) {
        Set<BlockPos> out = new LinkedHashSet<>();
        if (tool == BuilderTool.BRUSH) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx * dx + dy * dy + dz * dz <= BRUSH_RADIUS * BRUSH_RADIUS) {
                            out.add(target.offset(dx, dy, dz));
                        }
                    }
                }
            }
        } else {
            out.add(target);
        }
        return new ArrayList<>(out);
    }

    /** Two-click tools, from corner (or centre) a to b. */
    public static List<BlockPos> between(BuilderTool tool, BlockPos a, BlockPos b, BuilderPlacementMode mode) {
        Set<BlockPos> out = new LinkedHashSet<>();
        int minX = Math.min(a.getX(), b.getX());
        int minY = Math.min(a.getY(), b.getY());
        int minZ = Math.min(a.getZ(), b.getZ());
        int maxX = Math.max(a.getX(), b.getX());
        int maxY = Math.max(a.getY(), b.getY());
        int maxZ = Math.max(a.getZ(), b.getZ());
        switch (tool) {
            case LINE -> line(a, b, out);
            case WALL -> {
                for (int y = minY; y <= maxY; y++) {
                    for (int x = minX; x <= maxX; x++) {
                        for (int z = minZ; z <= maxZ; z++) {
                            if (x == minX || x == maxX || z == minZ || z == maxZ) {
                                out.add(new BlockPos(x, y, z));
                            }
                        }
                    }
                }
            }
            case CIRCLE_FILL, CIRCLE_WALL -> {
                double dx = b.getX() - a.getX();
                double dz = b.getZ() - a.getZ();
                double r = Math.round(Math.sqrt(dx * dx + dz * dz)) + 0.5;
                flatShape(a.getX(), a.getZ(), r, r, a.getY(), tool == BuilderTool.CIRCLE_WALL, out);
            }
            case ELLIPSE_FILL, ELLIPSE_WALL -> {
                // Half-widths plus half a block, so the ellipse touches each side of the rectangle.
                double cx = (minX + maxX) / 2.0;
                double cz = (minZ + maxZ) / 2.0;
                flatShape(cx, cz, (maxX - minX) / 2.0 + 0.5, (maxZ - minZ) / 2.0 + 0.5, a.getY(),
                        tool == BuilderTool.ELLIPSE_WALL, out);
            }
            default -> {
                // FILL, ERASE and any other two-click tool: the whole box.
                for (int y = minY; y <= maxY; y++) {
                    for (int x = minX; x <= maxX; x++) {
                        for (int z = minZ; z <= maxZ; z++) {
                            out.add(new BlockPos(x, y, z));
                        }
                    }
                }
            }
        }
        return order(out, mode);
    }

    /**
     * Three-click tools. SPHERE_*: spheroid around the anchor, horizontal radius anchor→widthPt,
     * vertical radius |heightPt.y - anchor.y|, a one-block shell when hollow. PYRAMID: square
     * layers from the anchor's layer (half-width max(|dx|,|dz|) of widthPt) shrinking to 0 at
     * heightPt's Y.
     */
    public static List<BlockPos> fromWidthHeight(BuilderTool tool, BlockPos anchor, BlockPos widthPt,
                                                 BlockPos heightPt, boolean hollow, BuilderPlacementMode mode) {
        Set<BlockPos> out = new LinkedHashSet<>();
        int wdx = widthPt.getX() - anchor.getX();
        int wdz = widthPt.getZ() - anchor.getZ();
        int dy = heightPt.getY() - anchor.getY();
        if (tool == BuilderTool.PYRAMID) {
            int half = Math.max(Math.abs(wdx), Math.abs(wdz));
            int layers = Math.abs(dy);
            int step = dy < 0 ? -1 : 1;
            for (int i = 0; i <= layers; i++) {
                int h = layers == 0 ? half : (int) Math.round(half * (1.0 - (double) i / layers));
                int y = anchor.getY() + i * step;
                for (int x = -h; x <= h; x++) {
                    for (int z = -h; z <= h; z++) {
                        out.add(new BlockPos(anchor.getX() + x, y, anchor.getZ() + z));
                    }
                }
            }
            return order(out, mode);
        }
        double rh = Math.sqrt((double) wdx * wdx + (double) wdz * wdz) + 0.5;
        double rv = Math.abs(dy) + 0.5;
        int ext = (int) Math.ceil(rh);
        int extY = (int) Math.ceil(rv);
        for (int y = -extY; y <= extY; y++) {
            for (int x = -ext; x <= ext; x++) {
                for (int z = -ext; z <= ext; z++) {
                    if (!inSpheroid(x, y, z, rh, rv)) {
                        continue;
                    }
                    if (hollow && inSpheroid(x + 1, y, z, rh, rv) && inSpheroid(x - 1, y, z, rh, rv)
                            && inSpheroid(x, y + 1, z, rh, rv) && inSpheroid(x, y - 1, z, rh, rv)
                            && inSpheroid(x, y, z + 1, rh, rv) && inSpheroid(x, y, z - 1, rh, rv)) {
                        continue;
                    }
                    out.add(anchor.offset(x, y, z));
                }
            }
        }
        return order(out, mode);
    }

    private static boolean inSpheroid(int x, int y, int z, double rh, double rv) {
        return (x * x + z * z) / (rh * rh) + (y * y) / (rv * rv) <= 1.0;
    }

    /** Ellipse (or circle) on one layer; outline keeps the cells with a side neighbour outside. */
    private static void flatShape(double cx, double cz, double rx, double rz, int y, boolean outline,
                                  Set<BlockPos> out) {
        int x0 = (int) Math.floor(cx - rx);
        int x1 = (int) Math.ceil(cx + rx);
        int z0 = (int) Math.floor(cz - rz);
        int z1 = (int) Math.ceil(cz + rz);
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                if (!inEllipse(x, z, cx, cz, rx, rz)) {
                    continue;
                }
                if (outline && inEllipse(x + 1, z, cx, cz, rx, rz) && inEllipse(x - 1, z, cx, cz, rx, rz)
                        && inEllipse(x, z + 1, cx, cz, rx, rz) && inEllipse(x, z - 1, cx, cz, rx, rz)) {
                    continue;
                }
                out.add(new BlockPos(x, y, z));
            }
        }
    }

    private static boolean inEllipse(int x, int z, double cx, double cz, double rx, double rz) {
        double nx = (x - cx) / rx;
        double nz = (z - cz) / rz;
        return nx * nx + nz * nz <= 1.0;
    }

    /** 3D line from a to b inclusive: one cell per step along the longest axis. */
    private static void line(BlockPos a, BlockPos b, Set<BlockPos> out) {
        int dx = b.getX() - a.getX();
        int dy = b.getY() - a.getY();
        int dz = b.getZ() - a.getZ();
        int steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
        if (steps == 0) {
            out.add(a);
            return;
        }
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            out.add(new BlockPos(
                    a.getX() + (int) Math.round(dx * t),
                    a.getY() + (int) Math.round(dy * t),
                    a.getZ() + (int) Math.round(dz * t)));
        }
    }

    /** BOTTOM_UP puts the lowest Y first (stable otherwise); NORMAL and EXTEND keep the order. */
    private static List<BlockPos> order(Set<BlockPos> positions, BuilderPlacementMode mode) {
        List<BlockPos> list = new ArrayList<>(positions);
        if (mode == BuilderPlacementMode.BOTTOM_UP) {
            list.sort(Comparator.comparingInt(BlockPos::getY));
        }
        return list;
    }
}

// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.client.renderer;

/** A named kind of geometry: quads (solid, translucent) or lines. */
public final class RenderType {
    private static final RenderType SOLID = new RenderType("solid", false);
    private static final RenderType LINES = new RenderType("lines", true);
    private static final RenderType DEBUG_FILLED_BOX = new RenderType("debug_filled_box", false);
    private static final RenderType DEBUG_QUADS = new RenderType("debug_quads", false);

    private final String name;
    private final boolean lines;

    private RenderType(String name, boolean lines) {
        this.name = name;
        this.lines = lines;
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType debugQuads() {
        return DEBUG_QUADS;
    }

    /** Stand-in only: line pairs rather than quads. */
    public boolean isLines() {
        return lines;
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.StandInClient;

/** Hands out a vertex buffer per render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /**
     * Keeps the vertices of each type until endBatch, which "draws" them: they are written to the
     * frame record (quads grouped into filled boxes, lines into segments) in world coordinates.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Recorder> open = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return open.computeIfAbsent(type, Recorder::new);
        }

        public void endBatch(RenderType type) {
            Recorder r = open.remove(type);
            if (r != null) {
                r.flush();
            }
        }

        public void endBatch() {
            for (RenderType type : new ArrayList<>(open.keySet())) {
                endBatch(type);
            }
        }

    }

    /** Stand-in only: a vertex buffer that remembers position and colour of each vertex. */
    final class Recorder implements VertexConsumer {
        private final RenderType type;
        private final List<float[]> vertices = new ArrayList<>();

        Recorder(RenderType type) {
            this.type = type;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices.add(new float[] {x, y, z, 1F, 1F, 1F, 1F});
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            if (!vertices.isEmpty()) {
                float[] v = vertices.get(vertices.size() - 1);
                v[3] = r / 255F;
                v[4] = g / 255F;
                v[5] = b / 255F;
                v[6] = a / 255F;
            }
            return this;
        }

        void flush() {
            if (type.isLines()) {
                for (int i = 0; i + 1 < vertices.size(); i += 2) {
                    float[] a = vertices.get(i);
                    float[] b = vertices.get(i + 1);
                    StandInClient.recordShape("line", type, a[0], a[1], a[2], b[0], b[1], b[2], a[3], a[4], a[5], a[6]);
                }
            } else {
                // Quads of one colour in a row make one box (a box has six faces).
                int quads = vertices.size() / 4;
                int i = 0;
                while (i < quads) {
                    float[] first = vertices.get(i * 4);
                    double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE,
                            -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
                    int n = 0;
                    while (i < quads && n < 6 && sameColor(first, vertices.get(i * 4))) {
                        for (int k = 0; k < 4; k++) {
                            float[] v = vertices.get(i * 4 + k);
                            for (int c = 0; c < 3; c++) {
                                box[c] = Math.min(box[c], v[c]);
                                box[c + 3] = Math.max(box[c + 3], v[c]);
                            }
                        }
                        i++;
                        n++;
                    }
                    StandInClient.recordShape(n == 6 ? "filled box" : "quads x" + n, type,
                            box[0], box[1], box[2], box[3], box[4], box[5], first[3], first[4], first[5], first[6]);
                }
            }
            vertices.clear();
        }

        private static boolean sameColor(float[] a, float[] b) {
            return a[3] == b[3] && a[4] == b[4] && a[5] == b[5] && a[6] == b[6];
        }
    }
}

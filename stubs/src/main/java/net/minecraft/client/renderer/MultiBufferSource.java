/** Stand-in for Minecraft's MultiBufferSource (not served here): hands out a vertex sink per render type. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** A buffer source whose sinks draw nothing and count the vertices they are given, per render type. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Counter> counters = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return counters.computeIfAbsent(type, t -> new Counter());
        }

        /** Vertices given so far, per render type. */
        public Map<RenderType, Integer> vertexCounts() {
            Map<RenderType, Integer> counts = new LinkedHashMap<>();
            counters.forEach((type, counter) -> counts.put(type, counter.vertices));
            return counts;
        }

        /** Forgets the counts (a new frame). */
        public void clear() {
            counters.clear();
        }

        /**
         * Draws nothing and keeps the counts, where Minecraft draws and flushes every pending
         * batch.
         */
        public void endBatch() {
        }
    }

    /** A vertex sink that counts its vertices. */
    final class Counter implements VertexConsumer {
        private int vertices;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}

package com.handycloset.android.eraser;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

/**
 * Replacement, in Java, for an outside native image library that can't be had here (see README):
 * the flood fill of the auto eraser and the marker-based watershed of the extractor.
 */
public class EraserActivity {
    private static final int KEEP = 0xFF0000FF;
    private static final int REMOVE = 0xFFFF0000;

    /**
     * Clears to transparent the 4-connected region around startIndex whose colours lie within
     * threshold of the seed's colour in every channel, alpha included.
     */
    public void nativeFloodFill(int[] pixels, int width, int height, int startIndex, int threshold) {
        int seed = pixels[startIndex];
        boolean[] seen = new boolean[pixels.length];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(startIndex);
        seen[startIndex] = true;
        while (!queue.isEmpty()) {
            int i = queue.poll();
            if (distance(pixels[i], seed) > threshold) continue;
            pixels[i] = 0;
            int x = i % width;
            int[] next = {x > 0 ? i - 1 : -1, x < width - 1 ? i + 1 : -1, i - width, i + width};
            for (int n : next) {
                if (n >= 0 && n < pixels.length && !seen[n]) {
                    seen[n] = true;
                    queue.add(n);
                }
            }
        }
    }

    /**
     * Grows the keep and remove marks over the image, the most similar neighbour first, and clears
     * to transparent every pixel of mask that falls to remove. Returns false, changing nothing,
     * unless both kinds of mark are there.
     */
    public boolean nativeWaterShed(int[] mask, int[] markers, int width, int height) {
        int[] label = new int[mask.length];
        PriorityQueue<Long> queue = new PriorityQueue<>();
        boolean keep = false, remove = false;
        for (int i = 0; i < markers.length; i++) {
            if (markers[i] == KEEP || markers[i] == REMOVE) {
                label[i] = markers[i];
                keep |= markers[i] == KEEP;
                remove |= markers[i] == REMOVE;
                queue.add((long) i);
            }
        }
        if (!keep || !remove) return false;
        while (!queue.isEmpty()) {
            int i = (int) (queue.poll() & 0xFFFFFFFFL);
            int x = i % width;
            int[] next = {x > 0 ? i - 1 : -1, x < width - 1 ? i + 1 : -1, i - width, i + width};
            for (int n : next) {
                if (n >= 0 && n < mask.length && label[n] == 0) {
                    label[n] = label[i];
                    queue.add(((long) distance(mask[n], mask[i]) << 32) | n);
                }
            }
        }
        for (int i = 0; i < mask.length; i++) {
            if (label[i] == REMOVE) mask[i] = 0;
        }
        return true;
    }

    private static int distance(int a, int b) {
        int d = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            d = Math.max(d, Math.abs((a >>> shift & 0xFF) - (b >>> shift & 0xFF)));
        }
        return d;
    }
}

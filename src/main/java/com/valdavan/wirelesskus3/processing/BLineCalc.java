/*
 * compute turns an echo image, one row per scan line, into one flag per line; smooth turns those
 * flags into the middle x of each B-line, so smooth runs on compute's result. Both methods are
 * static and keep no state. Pixels are read as unsigned bytes laid out line after line, cols
 * samples each.
 */
package com.valdavan.wirelesskus3.processing;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Finds B-lines: bright streaks that run down a scan line from near the skin to the image bottom.
 */
public class BLineCalc {

    /**
     * Marks the scan lines, rows of cols echo samples each, that are bright both in the top band
     * (band samples from sample top) and in the bottom band (band samples up to sample bottom). A
     * line is bright in a band when its summed echo there exceeds the median line sum of that band
     * by at least minExcess. For example, band 80 and minExcess 1500 need about 19 gray levels
     * above the median.
     */
    public static boolean[] compute(byte[] pixels, int rows, int cols, int band, int minExcess, int top, int bottom) {
        // The bottom sample is capped by the line length.
        bottom = Math.min(bottom, cols);
        // sumBand clamps the bands inside the line, so a top band running past cols, or a bottom
        // band starting below 0, is just shorter.
        int[] upper = sumBand(pixels, rows, cols, top, top + band);
        int[] lower = sumBand(pixels, rows, cols, bottom - band, bottom);
        // The limits are relative to the band's median line, so a line is judged only against the
        // other lines of the same image.
        int upperLimit = median(upper) + minExcess;
        int lowerLimit = median(lower) + minExcess;
        boolean[] marked = new boolean[rows];
        for (int line = 0; line < rows; line++) {
            // A line must pass both bands; a line bright only near the top or only near the bottom
            // stays unmarked.
            marked[line] = upper[line] >= upperLimit && lower[line] >= lowerLimit;
        }
        return marked;
    }

    /**
     * Joins marked lines that are at most maxGap lines apart into one B-line, and keeps the B-lines
     * at least minWidth lines wide. Returns the middle line of each, its image x.
     */
    public static ArrayList<Integer> smooth(boolean[] marked, int maxGap, int minWidth) {
        ArrayList<Integer> lines = new ArrayList<>();
        // start is -1 while no run is open; end is the last marked line of the open run.
        int start = -1, end = -1;
        for (int x = 0; x <= marked.length; x++) {
            if (x < marked.length && !marked[x]) {
                continue;
            }
            // A run ends at the image edge or before a gap wider than maxGap.
            if (start >= 0 && (x == marked.length || x - end - 1 > maxGap)) {
                if (end - start + 1 >= minWidth) {
                    // The width counts gap lines inside the run, and the middle rounds down: a run
                    // from 3 to 6 gives 4.
                    lines.add((start + end) / 2);
                }
                start = -1;
            }
            if (x < marked.length) {
                if (start < 0) {
                    start = x;
                }
                end = x;
            }
        }
        return lines;
    }

    // Sum of each line over samples from (inclusive) to to (exclusive), kept inside the line.
    private static int[] sumBand(byte[] pixels, int rows, int cols, int from, int to) {
        int[] sums = new int[rows];
        for (int line = 0; line < rows; line++) {
            // from and to are clamped to 0..cols for every line; an empty range leaves the sum at
            // 0.
            for (int s = Math.max(from, 0); s < Math.min(to, cols); s++) {
                sums[line] += pixels[line * cols + s] & 0xFF;
            }
        }
        return sums;
    }

    private static int median(int[] values) {
        int[] sorted = values.clone();
        Arrays.sort(sorted);
        // For an even count this is the upper of the two middle values, so [1, 2, 3, 4] gives 3.
        // An empty array has no index 0 and throws.
        return sorted[sorted.length / 2];
    }
}

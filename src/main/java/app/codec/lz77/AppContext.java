/*
 * Reduces a grid of ARGB pixel ints to at most maxColors distinct colors. quantize counts each
 * unique color and how many pixels use it, reserves palette slots for fixedColors, and fills the
 * remaining slots with weighted k-means. initCentroids seeds the centers, assignClusters
 * alternates assignment and weighted averaging, and centroidColors turns each center into its
 * closest real member color; all three share their arrays through one EmptyHolder. nearestColorMap
 * then maps every unique color to its nearest palette entry by squared RGB distance, and each
 * pixel is rewritten through that map. The shared Random drives all sampling, so results can
 * differ between runs.
 */
package app.codec.lz77;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppContext {
    /**
     * The only source of randomness, used both for seeding and for reseeding empty clusters.
     */
    public final Random random = new Random();
    public final int maxColors;
    /**
     * Upper bound on k-means passes in assignClusters; the loop can stop earlier when no
     * assignment changes or the centroids barely move.
     */
    public int maxIterations = 50;
    /**
     * Holds opaque forms (alpha forced to 0xFF) in insertion order, so inputs differing only in
     * alpha collapse into one entry.
     */
    public final LinkedHashSet<Integer> fixedColors = new LinkedHashSet<>();

    public AppContext(int maxColors) {
        this.maxColors = maxColors;
    }

    /**
     * Carries state from initCentroids to assignClusters and centroidColors: each unique color
     * split into per-channel arrays (reds = bits 16–23, activity = bits 8–15, colorSpinner = bits
     * 0–7), its pixel count, and k centroid coordinates that assignClusters overwrites in place.
     */
    public static class EmptyHolder {
        public int count;
        public int k;
        public int[] colors;
        public int[] weights;
        public int[] reds;
        public int[] activity;
        public int[] colorSpinner;
        public double[] centroidR;
        public double[] centroidG;
        public double[] centroidB;
    }

    /**
     * Seeds k centers from the colors: the first is chosen uniformly, and each later one with
     * probability proportional to weight times squared distance to its nearest existing center.
     * Frequent colors far from the current centers are therefore the most likely picks, and a
     * color already used as a center has zero chance of being picked again.
     */
    public final EmptyHolder initCentroids(final int count,
                              final int[] colors,
                              final int[] weights,
                              int k) {
        // Clamping keeps k from exceeding the number of colors available as seeds.
        if (k > count) k = count;
        EmptyHolder holder = new EmptyHolder();
        final int[] reds = new int[count], activity = new int[count], colorSpinner = new int[count];
        for (int i = 0; i < count; i++) {
            int c = colors[i];
            reds[i] = (c >> 16) & 0xFF;
            activity[i] = (c >> 8) & 0xFF;
            colorSpinner[i] = c & 0xFF;
        }

        final double[] cR = new double[k], cG = new double[k], cB = new double[k];
        int first = random.nextInt(count);
        cR[0] = reds[first];
        cG[0] = activity[first];
        cB[0] = colorSpinner[first];

        double[] D = new double[count];
        for (int j = 1; j < k; j++) {
            double sum = 0;
            for (int i = 0; i < count; i++) {
                double best = Double.MAX_VALUE;
                for (int c = 0; c < j; c++) {
                    double dr = reds[i] - cR[c], dg = activity[i] - cG[c], db = colorSpinner[i] - cB[c];
                    double d = dr*dr + dg*dg + db*db;
                    if (d < best) best = d;
                }
                D[i] = best * weights[i];
                sum += D[i];
            }
            // Roulette pick: with D = [0, 4, 12] the sum is 16, and r = 5 gives running totals 0,
            // 4, 16, so index 2 is chosen. If every D is zero, r is 0 and index 0 matches at once.
            double r = random.nextDouble() * sum;
            double cum = 0;
            int chosen = -1;
            for (int i = 0; i < count; i++) {
                cum += D[i];
                if (cum >= r) {
                    chosen = i;
                    break;
                }
            }
            // Falls back to a uniform pick if the running total never reached r.
            if (chosen == -1) chosen = random.nextInt(count);
            cR[j] = reds[chosen];
            cG[j] = activity[chosen];
            cB[j] = colorSpinner[chosen];
        }
        holder.count = count;
        holder.k = k;
        holder.colors = colors;
        holder.weights = weights;
        holder.reds = reds;
        holder.activity = activity;
        holder.colorSpinner = colorSpinner;
        holder.centroidR = cR;
        holder.centroidG = cG;
        holder.centroidB = cB;
        return holder;
    }

    public final void splitMap(LinkedHashMap<Integer, Integer> uniqueColors,
                          int[] colors,
                          int[] weights) {
        int idx = 0;
        for (Map.Entry<Integer, Integer> entry : uniqueColors.entrySet()) {
            colors[idx] = entry.getKey();
            weights[idx] = entry.getValue();
            idx++;
        }
    }

    /**
     * Runs weighted k-means and returns, for each color index, the cluster it belongs to. It
     * writes the new centroids into the holder's arrays, which centroidColors reads afterwards.
     */
    public final int[] assignClusters(EmptyHolder holder) {
        final int count = holder.count,
                  k = holder.k;
        final int[] weights = holder.weights,
                reds = holder.reds,
                activity = holder.activity,
                colorSpinner = holder.colorSpinner;
        final double[] centroidR = holder.centroidR,
                centroidG = holder.centroidG,
                centroidB = holder.centroidB;
        final int[] assignment = new int[count];
        // Starting at -1 makes the first pass count every color as changed, so the loop always
        // runs at least once.
        Arrays.fill(assignment, -1);
        boolean changed = true;
        int iter = 0;

        final double[] oldR = new double[k], oldG = new double[k], oldB = new double[k];

        while (changed && iter < maxIterations) {
            changed = false;
            iter++;

            // --- Assignation des pixels aux clusters ---
            for (int i = 0; i < count; i++) {
                double best = Double.MAX_VALUE;
                int bestJ = 0;
                for (int j = 0; j < k; j++) {
                    double dr = reds[i] - centroidR[j], dg = activity[i] - centroidG[j], db = colorSpinner[i] - centroidB[j];
                    double d = dr*dr + dg*dg + db*db;
                    // Strict comparison means a tie goes to the lower cluster index.
                    if (d < best) {
                        best = d;
                        bestJ = j;
                    }
                }
                if (assignment[i] != bestJ) {
                    assignment[i] = bestJ;
                    changed = true;
                }
            }

            // --- Mémorise les anciens centroids ---
            System.arraycopy(centroidR, 0, oldR, 0, k);
            System.arraycopy(centroidG, 0, oldG, 0, k);
            System.arraycopy(centroidB, 0, oldB, 0, k);

            // --- Accumule les sommes pondérées pour les nouveaux centroids ---
            final double[] sumR = new double[k], sumG = new double[k], sumB = new double[k];
            final int[] sumW = new int[k];
            for (int i = 0; i < count; i++) {
                int j = assignment[i];
                int w = weights[i];
                // Each color counts once per pixel that uses it, so a color covering 100 pixels
                // pulls its centroid 100 times harder than a color covering one pixel.
                sumR[j] += reds[i] * (double) w;
                sumG[j] += activity[i] * (double) w;
                sumB[j] += colorSpinner[i] * (double) w;
                sumW[j] += w;
            }
            for (int j = 0; j < k; j++) {
                if (sumW[j] > 0) {
                    centroidR[j] = sumR[j] / sumW[j];
                    centroidG[j] = sumG[j] / sumW[j];
                    centroidB[j] = sumB[j] / sumW[j];
                } else {
                    // Si cluster vide, réinitialise sur une couleur au hasard
                    int pick = random.nextInt(count);
                    centroidR[j] = reds[pick];
                    centroidG[j] = activity[pick];
                    centroidB[j] = colorSpinner[pick];
                }
            }

            // --- Calcul du mouvement max des centroids : stoppe k-means si assez proche ---
            double maxMove = 0;
            for (int j = 0; j < k; j++) {
                double dr = centroidR[j] - oldR[j];
                double dg = centroidG[j] - oldG[j];
                double db = centroidB[j] - oldB[j];
                double dd = dr * dr + dg * dg + db * db;
                // Compares squared distances, so 0.25 below corresponds to a movement of 0.5 per
                // step.
                if (dd > maxMove) maxMove = dd;
            }
            // Si le mouvement max est inférieur à 0.25 (distance de 0.5 dans l'espace des palettes),
            // on arrête : la palette est stable.
            if (maxMove < 0.25) break;

        }
        return assignment;
    }

    public int[][] quantize(int[][] pixels) {
        int h = pixels.length, w = pixels[0].length;

        // Insertion order here fixes the order of colors and weights, and therefore which color is
        // colors[0].
        LinkedHashMap<Integer, Integer> uniqueC = countColors(pixels);
        int count = uniqueC.size();

        // The count can only be zero when the first row has width zero; the result then has h
        // empty rows.
        if (count == 0) return new int[h][w];

        // With few enough colors and no fixed palette, the pixels are copied unchanged, alpha
        // included.
        if (count <= this.maxColors && this.fixedColors.isEmpty()) {
            final int[][] img = new int[h][w];
            for (int i = 0; i < h; i++) {
                System.arraycopy(pixels[i], 0, img[i], 0, w);
            }
            return img;
        }

        int[] colors = new int[count];
        int[] weights = new int[count];
        splitMap(uniqueC, colors, weights);

        final int fixedSize = Math.min(this.fixedColors.size(), this.maxColors);
        List<Integer> fixedList = new ArrayList<>(fixedSize);
        for (int color : this.fixedColors) {
            if (fixedList.size() >= this.maxColors) break;
            fixedList.add(color & 0xFFFFFF | 0xFF000000);
        }

        // Fixed colors alone fill every slot, so no clustering is done and each color maps to its
        // nearest fixed color.
        if (fixedList.size() >= this.maxColors) {
            final int[] palette = new int[this.maxColors];
            for (int i = 0; i < this.maxColors; i++) {
                palette[i] = fixedList.get(i);
            }

            Map<Integer, Integer> map = nearestColorMap(colors, palette);
            final int[][] res = new int[h][w];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = pixels[y][x];
                    res[y][x] = map.getOrDefault(c, c);
                }
            }
            return res;
        }

        List<Integer> freeIndices = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The lookup uses the raw pixel value against opaque set entries, so a translucent
            // pixel with the same RGB as a fixed color is still clustered as a free color.
            if (!this.fixedColors.contains(colors[i])) {
                freeIndices.add(i);
            }
        }

        int freeCount = freeIndices.size();
        // Example: maxColors 16, 3 fixed colors and 40 free colors give k = 13; with only 5 free
        // colors, k = 5.
        int k = Math.min(this.maxColors - fixedList.size(), freeCount);

        if (freeCount > 0) {
            final int[] freeColors = new int[freeCount];
            final int[] freeWeights = new int[freeCount];
            for (int i = 0; i < freeCount; i++) {
                int idx = freeIndices.get(i);
                freeColors[i] = colors[idx];
                freeWeights[i] = weights[idx];
            }

            EmptyHolder holder = initCentroids(freeCount, freeColors, freeWeights, k);
            final int[] assignment = assignClusters(holder);
            final int[] clusterMainCs = centroidColors(holder, assignment);

            // Fixed colors come first, so nearestColorMap prefers them when distances tie.
            final int[] palette = new int[clusterMainCs.length + fixedList.size()];
            for (int i = 0; i < fixedList.size(); i++) {
                palette[i] = fixedList.get(i);
            }

            System.arraycopy(clusterMainCs, 0, palette, fixedList.size(), clusterMainCs.length);

            Map<Integer, Integer> map = nearestColorMap(colors, palette);
            final int[][] res = new int[h][w];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = pixels[y][x];
                    res[y][x] = map.getOrDefault(c, c);
                }
            }
            return res;
        } else {
            // No free colors remain, so the palette consists of the fixed colors only.
            final int[] palette = new int[fixedList.size()];
            for (int i = 0; i < fixedList.size(); i++) palette[i] = fixedList.get(i);
            Map<Integer, Integer> map = nearestColorMap(colors, palette);
            final int[][] res = new int[h][w];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = pixels[y][x];
                    res[y][x] = map.getOrDefault(c, c);
                }
            }
            return res;
        }
    }

    /**
     * Passing null or nothing clears the fixed palette.
     */
    public void setFixedColors(int... palette) {
        fixedColors.clear();
        if (palette != null) {
            for (int color : palette) fixedColors.add(color & 0x00FFFFFF | 0xFF000000);
        }
    }

    /**
     * For each cluster, returns the member color closest to its centroid instead of the averaged
     * centroid, so every palette entry is a color that appears in the image. The chosen color is
     * made opaque.
     */
    public final int[] centroidColors(EmptyHolder holder,
                                 final int[] assignment) {
        int count = holder.count,
                k = holder.k;
        int[] colors = holder.colors,
                reds = holder.reds,
                activity = holder.activity,
                colorSpinner = holder.colorSpinner;
        double[] centroidR = holder.centroidR,
                centroidG = holder.centroidG,
                centroidB = holder.centroidB;
        int[] clusterCentroids = new int[k];
        for (int j = 0; j < k; j++) {
            double best = Double.MAX_VALUE;
            int bestIdx = -1;
            for (int i = 0; i < count; i++) {
                if (assignment[i] == j) {
                    double dr = reds[i] - centroidR[j], dg = activity[i] - centroidG[j], db = colorSpinner[i] - centroidB[j];
                    double d = dr*dr + dg*dg + db*db;
                    if (d < best) {
                        best = d;
                        bestIdx = i;
                    }
                }
            }
            // An empty cluster falls back to the first counted color, left as it is without
            // forcing opacity.
            if (bestIdx == -1) {
                clusterCentroids[j] = colors[0];
            } else {
                clusterCentroids[j] = colors[bestIdx] & 0xFFFFFF | 0xFF000000;
            }
        }
        return clusterCentroids;
    }

    /**
     * Returns each distinct pixel value, alpha included, with the number of pixels that have it,
     * in order of first appearance.
     */
    public final LinkedHashMap<Integer, Integer> countColors(int[][] pixels) {
        final LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>();
        // every row is read up to the width of the first row
        final int width = pixels[0].length;
        for (final int[] p : pixels) {
            for (int i = 0; i < width; i++) {
                // A row shorter than the first row throws here; extra values in longer rows are
                // never read.
                int c = p[i];
                Integer cnt = map.get(c);
                map.put(c, (cnt == null) ? 1 : cnt + 1);
            }
        }
        return map;
    }

    /**
     * Maps each given color to the palette entry with the smallest squared RGB distance, ignoring
     * alpha. Keys keep the original value and values are opaque. For example, 0xFF102030 against
     * [0xFF000000, 0xFF102040] gives distances 3584 and 256, so it maps to 0xFF102040. With an
     * empty palette, each color maps to its own opaque form.
     */
    public final Map<Integer, Integer> nearestColorMap(int[] fullColors, int[] palette) {
        final Map<Integer, Integer> map = new HashMap<>(fullColors.length * 2);
        for (int color : fullColors) {
            int c = color & 0x00FFFFFF | 0xFF000000;
            double best = Double.MAX_VALUE;
            int bestColor = c;
            for (int p : palette) {
                // An exact opaque match ends the search at once; otherwise the strict comparison
                // below lets the earliest of equally close entries win.
                if (p == c) {
                    bestColor = c;
                    break;
                }
                double dr = ((c >> 16) & 0xFF) - ((p >> 16) & 0xFF);
                double dg = ((c >> 8) & 0xFF) - ((p >> 8) & 0xFF);
                double db = (c & 0xFF) - (p & 0xFF);
                double d = dr*dr + dg*dg + db*db;
                if (d < best) {
                    best = d;
                    bestColor = p;
                }
            }
            map.put(color, bestColor);
        }
        return map;
    }
}

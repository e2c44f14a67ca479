package com.velvovik.vtplib.util;

import java.util.List;

/**
 * This class has array statistics utility functions.
 */
public final class StatsUtils {
    /**
     * Reads only the first three entries. A shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static double averageOfThree(double[] array) {
        double sum = 0;
        for (int i = 0; i < 3; i++) {
            sum += array[i];
        }
        return sum / 3.0;
    }
    /**
     * An empty list gives 0/0 = NaN, and a null element throws on unboxing.
     */
    public static double averageFloats(List<Float> measures) {
        double sum = 0;
        for (Float measure : measures) {
            sum += measure;
        }
        return sum / measures.size();
    }
    /**
     * An empty list gives 0/0 = NaN, and a null element throws on unboxing.
     */
    public static double averageDoubles(List<Double> measures) {
        double sum = 0;
        for (Double measure : measures) {
            sum += measure;
        }
        return sum / measures.size();
    }
    /**
     * Mismatched sizes return 0 without throwing.
     */
    public static double weightedSum(List<Double> array, double[] weights) {
        double weightedSum = 0;
        if (array.size() == weights.length) {
            // The size of the array and weights vector inner product must match.
            for (int i = 0; i < array.size(); i++) {
                weightedSum += weights[i] * array.get(i);
            }
        }
        return weightedSum;
    }
    /**
     * The result is clamped to [0, 1] and decreasing intervals work too. Example: value 7, start
     * 10, end 0 gives 0.3. With start equal to end, direction is 0 and the result is ±Infinity, or
     * NaN when value equals start as well.
     */
    public static double interpolationFactor(double value, double start, double end) {
        double direction = Math.signum(end - start);
        if ((value - start) * direction < 0) {
            // The value lies before the start of the interpolation interval.
            return 0;
        } else if (direction * (value - end) > 0) {
            // The value lies past the end of the interpolation interval.
            return 1;
        } else {
            // Finds the interpolation factor at a particular value in a given interpolation interval.
            return (value - start) / (end - start);
        }
    }
}

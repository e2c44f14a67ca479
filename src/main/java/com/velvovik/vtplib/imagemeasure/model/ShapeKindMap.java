/*
 * Builds at class load a table indexed by a ShapeKind.Kind value minus one, giving 1 for
 * MEASURED_REGION, 2 for ARC and 3 for PATH. A constant that cannot be resolved raises
 * NoSuchFieldError, which is caught and leaves its slot at 0.
 */
package com.velvovik.vtplib.imagemeasure.model;

public final class ShapeKindMap {
        public static final int[] ordinalMap;

        static {
            ordinalMap = new int[ShapeKind.Kind.values().length];

            try {
                ordinalMap[ShapeKind.Kind.MEASURED_REGION - 1] = 1;
            } catch (NoSuchFieldError ignored) {
                ;
            }

            try {
                ordinalMap[ShapeKind.Kind.ARC - 1] = 2;
            } catch (NoSuchFieldError ignored) {
                ;
            }

            try {
                ordinalMap[ShapeKind.Kind.PATH - 1] = 3;
            } catch (NoSuchFieldError ignored) {
                ;
            }

        }
}

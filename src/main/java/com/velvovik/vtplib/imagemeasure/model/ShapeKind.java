/*
 * Holds the four snapshot kind constants, numbered 1 to 4.
 */
package com.velvovik.vtplib.imagemeasure.model;

public final class ShapeKind
{
    /**
     * Snapshot kinds, 1-based.
     */
    public static final class Kind
    {
        public static final int REGION = 1;
        public static final int MEASURED_REGION = 2;
        public static final int ARC = 3;
        public static final int PATH = 4;
        private static final int[] ALL_KINDS = { REGION, MEASURED_REGION, ARC, PATH };

        protected Kind() {}

        /**
         * Returns a clone, so callers cannot change the shared ALL_KINDS array.
         */
        public static int[] values() {
            return ALL_KINDS.clone();
        }
    }
}

package com.drabetro.vowforge.core;

/** Short constants used when declaring components. */
public final class CompK {
    /**
     * R and SUM are true, while B and MAX are false. The names only document what a boolean
     * argument means.
     */
    public static final boolean R = true,  B = false;
    public static final boolean

        SUM = true,   MAX = false;
    /** Magnitude encodings. */
    public static final int

        /** Percentage magnitude. */
        PCT = 0,

        /** Raw magnitude (counts, levels). */
        RAW = 1,

        /** On/off component. */
        FLAG = 2
    ;

    private CompK() {}
}

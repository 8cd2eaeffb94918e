package com.melvolin.fintech.bluetoothPrinter;

/**
 * ESC/POS commands sent to the receipt printer. The arrays are shared and callers change the
 * parameter byte in place before sending them (PrintUtil sets index 2 of ESC_Align and
 * GS_ExclamationMark), so the last value set stays until it is set again.
 */
public class Command {

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    /**
     * ESC a n: justification. n (index 2) = 0 left, 1 center, 2 right.
     */
    public static byte[] ESC_Align = new byte[]{ESC, 'a', 0};

    /**
     * GS ! n: character size. n (index 2) = width multiplier - 1 in the high nibble and height
     * multiplier - 1 in the low nibble, so 0 = normal and 17 (0x11) = double width and height.
     */
    public static byte[] GS_ExclamationMark = new byte[]{GS, '!', 0};

    /**
     * GS V m n with m = 66 ('B'): feed the paper to the cutting position plus n dots, then cut.
     */
    public static byte[] GS_V_m_n = new byte[]{GS, 'V', 'B', 0};
}

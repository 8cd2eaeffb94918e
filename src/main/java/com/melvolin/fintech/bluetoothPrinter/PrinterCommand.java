package com.melvolin.fintech.bluetoothPrinter;

/**
 * Builds ESC/POS commands whose parameter is given by the caller.
 */
public class PrinterCommand {

    /**
     * ESC J n: print the buffer and feed the paper n dots (n from 0 to 255).
     */
    public static byte[] POS_Set_PrtAndFeedPaper(int feed) {
        return new byte[]{0x1B, 'J', (byte) feed};
    }
}

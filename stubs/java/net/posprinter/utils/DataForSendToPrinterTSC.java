// Stand-in for the POS printer SDK (net.posprinter), which no registry serves here: only the members this app calls.
package net.posprinter.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/** TSC (TSPL) label printer commands, each ending with CR LF. */
public class DataForSendToPrinterTSC {
    private DataForSendToPrinterTSC() {
    }

    /** Clears the image buffer. */
    public static byte[] cls() {
        return command("CLS");
    }

    /** Label width and height in millimetres. */
    public static byte[] sizeBymm(double width, double height) {
        return command("SIZE " + number(width) + " mm," + number(height) + " mm");
    }

    /** Gap between labels and its offset, in millimetres. */
    public static byte[] gapBymm(int gap, int offset) {
        return command("GAP " + gap + " mm," + offset + " mm");
    }

    /** Prints the image buffer this many times. */
    public static byte[] print(int copies) {
        return command("PRINT " + copies);
    }

    /**
     * Puts the bitmap, reduced to black and white dots, at (x, y) in dots; mode 0 overwrites
     * what is there, 1 ORs and 2 XORs.
     */
    public static byte[] bitmap(int x, int y, int mode, Bitmap bitmap, BitmapToByteData.BmpType type) {
        int widthBytes = (bitmap.getWidth() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = ascii("BITMAP " + x + "," + y + "," + widthBytes + "," + bitmap.getHeight() + "," + mode + ",");
        byte[] raster = BitmapToByteData.toRaster(bitmap, type);
        out.write(head, 0, head.length);
        out.write(raster, 0, raster.length);
        byte[] end = ascii("\r\n");
        out.write(end, 0, end.length);
        return out.toByteArray();
    }

    private static byte[] command(String text) {
        return ascii(text + "\r\n");
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /** 90.0 -> "90", 90.5 -> "90.5". */
    private static String number(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}

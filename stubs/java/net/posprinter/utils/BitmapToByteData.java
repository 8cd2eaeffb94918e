// Stand-in for the POS printer SDK (net.posprinter), which no registry serves here: only the members this app calls.
package net.posprinter.utils;

import android.graphics.Bitmap;

/** Turns a bitmap into 1-bit raster rows for the printer. */
public class BitmapToByteData {
    public enum BmpType {
        /** Grey levels become a pattern of black dots (4x4 ordered dither). */
        Dithering
    }

    // 4x4 Bayer matrix: ranks 0..15 of the thresholds within each 4x4 cell
    private static final int[][] BAYER = {
            { 0, 8, 2, 10 },
            { 12, 4, 14, 6 },
            { 3, 11, 1, 9 },
            { 15, 7, 13, 5 }
    };

    private BitmapToByteData() {
    }

    /**
     * Rows of ceil(width / 8) bytes, leftmost pixel in the highest bit; a 0 bit is a black
     * (printed) dot and a 1 bit is white, as the TSC BITMAP command expects. Transparent pixels
     * count as white.
     */
    static byte[] toRaster(Bitmap bitmap, BmpType type) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int widthBytes = (width + 7) / 8;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] raster = new byte[widthBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < widthBytes * 8; x++) {
                boolean black = false;
                if (x < width) {
                    int p = pixels[y * width + x];
                    int alpha = p >>> 24;
                    int luma = (((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000;
                    luma = 255 - alpha * (255 - luma) / 255; // over a white background
                    black = luma < BAYER[y & 3][x & 3] * 16 + 8;
                }
                if (!black) raster[y * widthBytes + (x >> 3)] |= (byte) (0x80 >> (x & 7));
            }
        }
        return raster;
    }
}

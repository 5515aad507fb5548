package com.galnovan.fifaweekly.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Snapshot of a view and a box blur of it, done in plain Java on a down-scaled copy.
 */
public class BlurHelper {

    public static Bitmap takeScreenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Scales the snapshot down to the content view's size divided by scaleFactor, then blurs it
     * with a box of the given radius, horizontally and then vertically.
     */
    public static Bitmap applyBlur(Bitmap snapshot, View contentView, float radius, float scaleFactor) {
        int width = Math.max(1, (int) (contentView.getWidth() / scaleFactor));
        int height = Math.max(1, (int) (contentView.getHeight() / scaleFactor));
        Bitmap blurred = Bitmap.createScaledBitmap(snapshot, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        blurred.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        boxBlur(pixels, buffer, width, height, (int) radius, 1, width);
        boxBlur(buffer, pixels, height, width, (int) radius, width, 1);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction; step is the
     * distance between neighbours, line the distance between lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int line) {
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int pixel = in[l * line + k * step];
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xff;
                    g += (pixel >> 8) & 0xff;
                    b += pixel & 0xff;
                    count++;
                }
                out[l * line + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}

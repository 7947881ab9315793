/*
 * Blurs a Bitmap, or a View's current drawing, and sets the result on an ImageView. The source is
 * shrunk by SCALE, then blur runs a box blur of radius RADIUS in both directions. Each instance
 * holds one source: the method for the other source returns at once because its field is null.
 */
package com.raldara.tytw.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

/**
 * 模糊背景: 把图片或view的画面缩小后做盒式模糊, 设置给ImageView
 */
public class FastBlurUtil {

    /** 缩小倍数 */
    private static final int SCALE = 8;
    /** 模糊半径(缩小后的像素) */
    private static final int RADIUS = 3;

    private Bitmap bitmap;
    private View view;
    private ImageView imageView;

    public FastBlurUtil(Bitmap bitmap, ImageView imageView) {
        this.bitmap = bitmap;
        this.imageView = imageView;
    }

    public FastBlurUtil(View view, ImageView imageView) {
        this.view = view;
        this.imageView = imageView;
    }

    /**
     * 模糊图片
     */
    public void applyBlurWithBitmap() {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }
        // Integer division can reach 0 for small images, hence the max; a 20x5 bitmap becomes 2x1.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / SCALE),
                Math.max(1, bitmap.getHeight() / SCALE), true);
        imageView.setImageBitmap(blur(small));
    }

    /**
     * 模糊view当前的画面, view还没有尺寸时不做处理
     */
    public void applyBlur() {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        int width = Math.max(1, view.getWidth() / SCALE);
        int height = Math.max(1, view.getHeight() / SCALE);
        Bitmap small = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        // The canvas scale maps the view onto the small bitmap; an 800x480 view becomes 100x60 and
        // is drawn at 0.125 in each direction.
        canvas.scale((float) width / view.getWidth(), (float) height / view.getHeight());
        view.draw(canvas);
        imageView.setImageBitmap(blur(small));
    }

    private static Bitmap blur(Bitmap source) {
        // copy gives a mutable ARGB_8888 bitmap, which setPixels needs, and leaves the source
        // untouched.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        // 每次模糊一个方向并转置, 两次即完成横竖两个方向
        blurRows(pixels, temp, width, height);
        blurRows(temp, pixels, height, width);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static void blurRows(int[] in, int[] out, int width, int height) {
        // Keeps a sliding sum for each channel over a window of 7 pixels. Indices past either end
        // clamp to the edge pixel, and results are written to out transposed.
        int div = RADIUS * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -RADIUS; i <= RADIUS; i++) {
                // Primes the window for x = 0: offsets -3..3 clamp to indices 0,0,0,0,1,2,3.
                int p = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = (a / div) << 24 | (r / div) << 16 | (g / div) << 8 | (b / div);
                // Slides the window one step. For x = 0 it adds index 4 and drops index 0, which
                // leaves 0,0,0,1,2,3,4 for x = 1.
                int add = in[row + Math.min(x + RADIUS + 1, width - 1)];
                int remove = in[row + Math.max(x - RADIUS, 0)];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }
}

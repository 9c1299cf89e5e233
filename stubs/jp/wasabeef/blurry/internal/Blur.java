/*
 * Stand-in for the blurry library's Blur (blurry 3.x; 4.x made it package-private): a blurred,
 * colour-tinted copy of a bitmap at the factor's size, blurred with a box blur in Java.
 */
package jp.wasabeef.blurry.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public final class Blur {
  private Blur() {
  }

  public static Bitmap of(Context context, Bitmap source, BlurFactor factor) {
    int width = Math.max(1, factor.width / factor.sampling);
    int height = Math.max(1, factor.height / factor.sampling);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.scale(1f / factor.sampling, 1f / factor.sampling);
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    paint.setColorFilter(new PorterDuffColorFilter(factor.color, PorterDuff.Mode.SRC_ATOP));
    canvas.drawBitmap(source, 0, 0, paint);
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    // The blurry library blurs with RenderScript and falls back to a Java stack blur, so its
    // pixels differ from these two box-blur passes.
    boxBlur(pixels, width, height, factor.radius, true);
    boxBlur(pixels, width, height, factor.radius, false);
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return Bitmap.createScaledBitmap(bitmap, factor.width, factor.height, true);
  }

  /** Averages each channel over 2 * radius + 1 pixels along rows, or along columns. */
  private static void boxBlur(int[] pixels, int width, int height, int radius, boolean rows) {
    int lines = rows ? height : width;
    int length = rows ? width : height;
    int[] line = new int[length];
    for (int l = 0; l < lines; l++) {
      for (int i = 0; i < length; i++) {
        line[i] = pixels[rows ? l * width + i : i * width + l];
      }
      for (int i = 0; i < length; i++) {
        int a = 0, r = 0, g = 0, b = 0, n = 0;
        for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
          int c = line[k];
          a += c >>> 24;
          r += (c >> 16) & 0xff;
          g += (c >> 8) & 0xff;
          b += c & 0xff;
          n++;
        }
        pixels[rows ? l * width + i : i * width + l] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
      }
    }
  }
}

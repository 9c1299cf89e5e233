/*
 * Stand-in for the blurry library's BlurFactor (blurry 3.x; 4.x made it package-private): the
 * output size, blur radius, down-sampling and tint colour of a blur.
 */
package jp.wasabeef.blurry.internal;

import android.graphics.Color;

public class BlurFactor {
  public int width;
  public int height;
  public int radius = 25;
  public int sampling = 1;
  public int color = Color.TRANSPARENT;
}

package com.mivozo.verticalslider;

/**
 * Fields representing the {@code styleable} XML resources.
 */
public final class R$styleable {

  /**
   * Attributes that can be used with a {@code VerticalSlider}.
   */
  public static final int[] VerticalSlider = {
      2130969504, 2130969505, 2130969506, 2130969507,
      2130969508, 2130969509
  };
}

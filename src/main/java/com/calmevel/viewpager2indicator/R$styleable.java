package com.calmevel.viewpager2indicator;

/**
 * Fields representing the {@code styleable} XML resources.
 */
public final class R$styleable {

  /**
   * Attributes that can be used with a {@code ViewPager2Indicator}.
   */
  public static final int[] ViewPager2Indicator = {
      2130969275, 2130969305, 2130969332, 2130969492
  };
}

package pro.eldelia;

/**
 * Fields representing the {@code styleable} XML resources.
 */
public final class R$styleable {

  /**
   * Attributes that can be used with a {@code GestureLayout}.
   */
  public static final int[] GestureLayout = {
      2130968970, 2130968972, 2130968973
  };
}

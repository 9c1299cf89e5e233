/*
 * Stand-in for the StandOut floating-window library, which no registry here serves: the window
 * flags that StandOutWindow honours.
 */
package wei.mark.standout.constants;

public final class StandOutFlags {
  /** A drag on the window's body moves the window. */
  public static final int FLAG_BODY_MOVE_ENABLE = 1;
  /** A moved window stays inside the screen. */
  public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 1;
  /** The window never takes key focus. */
  public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 2;

  private StandOutFlags() {
  }
}

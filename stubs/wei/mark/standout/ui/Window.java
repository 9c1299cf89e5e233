/*
 * Stand-in for the StandOut floating-window library, which no registry here serves: the frame of
 * one floating window; the service fills it and its layout params are StandOutLayoutParams.
 */
package wei.mark.standout.ui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;

@SuppressLint("ViewConstructor")
public class Window extends FrameLayout {
  public final int id;

  public Window(StandOutWindow context, int id) {
    super(context);
    this.id = id;
  }

  /** Body touches that no child takes go to the service, which moves the window and tells onTouchBody. */
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return ((StandOutWindow) getContext()).onTouchHandleBody(this, event);
  }
}

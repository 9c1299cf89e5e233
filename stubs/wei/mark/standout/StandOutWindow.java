/*
 * Stand-in for the StandOut floating-window library, which no registry here serves: a service
 * that shows each window id in its own frame over other apps, lets the subclass fill it, moves it
 * on a body drag, and removes it on close, with a persistent notification while windows show.
 */
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {
  public static final String ACTION_SHOW = "SHOW";
  public static final String ACTION_CLOSE = "CLOSE";
  private static final String EXTRA_ID = "id";
  private static final String CHANNEL = "standout";

  private final SparseArray<Window> windows = new SparseArray<>();
  private WindowManager windowManager;
  private float lastTouchX;
  private float lastTouchY;

  public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
    context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id));
  }

  public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
    return new Intent(context, cls).setAction(ACTION_CLOSE).putExtra(EXTRA_ID, id);
  }

  public abstract void createAndAttachView(int id, FrameLayout frame);

  public abstract String getAppName();

  public abstract int getAppIcon();

  public abstract StandOutLayoutParams getParams(int id, Window window);

  public int getFlags(int id) {
    return 0;
  }

  public String getPersistentNotificationMessage(int id) {
    return "";
  }

  public Intent getPersistentNotificationIntent(int id) {
    return null;
  }

  public int getThemeStyle() {
    return 0;
  }

  /** Returning true keeps the window open. */
  public boolean onClose(int id, Window window) {
    return false;
  }

  public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
    return false;
  }

  public WindowManager getmWindowManager() {
    return windowManager;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    if (getThemeStyle() != 0) {
      setTheme(getThemeStyle());
    }
    windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      int id = intent.getIntExtra(EXTRA_ID, 0);
      // Only show and close are handled here; the StandOut library also acts on hide, restore,
      // close-all and send-data intents, which this stub ignores.
      if (ACTION_SHOW.equals(intent.getAction())) {
        showWindow(id);
      } else if (ACTION_CLOSE.equals(intent.getAction())) {
        closeWindow(id);
      }
    }
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    while (windows.size() > 0) {
      closeWindow(windows.keyAt(0));
    }
  }

  private void showWindow(int id) {
    if (windows.get(id) != null) {
      return;
    }
    // The frame here is bare, whereas the library's Window can wrap the body in a system
    // decoration with a title bar and close and hide buttons when its decoration flag is set.
    Window window = new Window(this, id);
    createAndAttachView(id, window);
    StandOutLayoutParams params = getParams(id, window);
    if ((getFlags(id) & StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE) != 0) {
      params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }
    windowManager.addView(window, params);
    windows.put(id, window);
    startForeground(id == 0 ? Integer.MAX_VALUE : id, persistentNotification(id));
  }

  private void closeWindow(int id) {
    Window window = windows.get(id);
    if (window == null || onClose(id, window)) {
      return;
    }
    windows.remove(id);
    windowManager.removeView(window);
    if (windows.size() == 0) {
      stopForeground(true);
      stopSelf();
    }
  }

  private Notification persistentNotification(int id) {
    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    manager.createNotificationChannel(
        new NotificationChannel(CHANNEL, getAppName(), NotificationManager.IMPORTANCE_LOW));
    Notification.Builder builder = new Notification.Builder(this, CHANNEL)
        .setSmallIcon(getAppIcon())
        .setContentTitle(getAppName())
        .setContentText(getPersistentNotificationMessage(id));
    Intent intent = getPersistentNotificationIntent(id);
    if (intent != null) {
      builder.setContentIntent(PendingIntent.getService(this, id, intent,
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
    return builder.build();
  }

  /** Moves the window by the drag's distance when the body may move, then tells onTouchBody. */
  public boolean onTouchHandleBody(Window window, MotionEvent event) {
    StandOutLayoutParams params = (StandOutLayoutParams) window.getLayoutParams();
    int flags = getFlags(window.id);
    if (event.getAction() == MotionEvent.ACTION_MOVE
        && (flags & StandOutFlags.FLAG_BODY_MOVE_ENABLE) != 0) {
      params.x += Math.round(event.getRawX() - lastTouchX);
      params.y += Math.round(event.getRawY() - lastTouchY);
      if ((flags & StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE) != 0) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        params.x = Math.max(0, Math.min(params.x, metrics.widthPixels - window.getWidth()));
        params.y = Math.max(0, Math.min(params.y, metrics.heightPixels - window.getHeight()));
      }
      windowManager.updateViewLayout(window, params);
    }
    lastTouchX = event.getRawX();
    lastTouchY = event.getRawY();
    onTouchBody(window.id, window, window, event);
    return true;
  }

  /** A window's size and place; Integer.MIN_VALUE for x or y puts it in the middle of the screen. */
  public static class StandOutLayoutParams extends WindowManager.LayoutParams {
    public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
      super(w, h, TYPE_APPLICATION_OVERLAY, FLAG_NOT_TOUCH_MODAL | FLAG_LAYOUT_NO_LIMITS,
          android.graphics.PixelFormat.TRANSLUCENT);
      DisplayMetrics metrics = android.content.res.Resources.getSystem().getDisplayMetrics();
      gravity = Gravity.TOP | Gravity.START;
      x = xpos == Integer.MIN_VALUE ? metrics.widthPixels / 2 : xpos;
      y = ypos == Integer.MIN_VALUE ? metrics.heightPixels / 2 : ypos;
    }
  }
}

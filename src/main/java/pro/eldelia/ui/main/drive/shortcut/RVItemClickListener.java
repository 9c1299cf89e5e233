/*
 * Turns single taps on RecyclerView rows into item-click callbacks that carry the row view and its
 * adapter position. Each intercepted event goes to a gesture detector when a row lies under it,
 * and only a completed tap fires the listener and consumes the event.
 */
package pro.eldelia.ui.main.drive.shortcut;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RVItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public final OnItemClickListener mListener;
    public final GestureDetector mGestureDetector;

    public RVItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        // Only a finished single tap makes the detector report the event as handled; down, move
        // and scroll callbacks here return false.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Topmost child whose translated bounds contain the touch point, or null
        View childView = recyclerView.findChildViewUnder(x, y);
        // The detector is fed only while a row is under the touch point, and a false result leaves
        // the event to the RecyclerView, so scrolling still works.
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(event)) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(childView);
            // Position is -1 when no holder is found, and getAdapterPosition can also give -1 for
            // a row whose layout is still pending.
            mListener.onItemClick(childView, holder != null ? holder.getAdapterPosition() : -1);
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}

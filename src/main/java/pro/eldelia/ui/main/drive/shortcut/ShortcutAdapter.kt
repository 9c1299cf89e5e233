/*
 * Supplies a grid of shortcut icon buttons from a list of Shortcut entries and forwards taps and
 * long presses, by position, to the listener given at construction. The list is held by reference,
 * so the owner can change it in place and then call notifyDataSetChanged to redraw.
 */
package pro.eldelia.ui.main.drive.shortcut

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton

import pro.eldelia.R
import pro.eldelia.model.Shortcut

class ShortcutAdapter(
        context: Context,
        shortcuts : ArrayList<Shortcut>,
        onItemClickListener: OnClickListener)
    : BaseAdapter() {

    var inflter : LayoutInflater = LayoutInflater.from(context)
    var mShortcuts = shortcuts
    var buttonOnClickListener : OnClickListener = onItemClickListener

    /**
     * The tile count follows the backing list, so it includes any extra entry the owner appends.
     */
    override fun getCount(): Int {
        return mShortcuts.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * Inflates a new tile on each call and binds the icon of the shortcut at this position. Both
     * listeners capture the position, so the owner receives the tile's index in the list.
     */
    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        var viewLoad = inflter.inflate(R.layout.shortcut_item, null)
        val imageButton = viewLoad.findViewById<ImageButton>(R.id.shortcut_imageButton)
        imageButton.setOnClickListener {
            buttonOnClickListener.onClick(position)
        }
        // Returning true marks the long press as handled, so it does not also fire a normal click.
        imageButton.setOnLongClickListener {
            buttonOnClickListener.onLongClick(position)
            true
        }
        imageButton.setImageDrawable(mShortcuts[position].icon)
        return viewLoad
    }

    /**
     * Click Interface for adapter.
     */
    interface OnClickListener {
        /**
         * Called when onClick is performed
         */
        fun onClick(position: Int)
        /**
         * Called when onLongClick is performed
         */
        fun onLongClick(position: Int)
    }
}

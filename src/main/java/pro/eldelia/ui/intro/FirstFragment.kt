/*
 * Supplies the first, static intro page: it only inflates its layout and keeps no state or
 * listeners.
 */
package pro.eldelia.ui.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import pro.eldelia.R

class FirstFragment : Fragment() {

    /**
     * Inflates with attachToRoot false, since ViewPager2 adds the returned view to its own page
     * container.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_first, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Shows the last intro page. Its finish button ends the intro: it opens HomeActivity, records in
 * shared preferences that the first run is done, and closes the intro activity.
 */
package pro.eldelia.ui.intro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import pro.eldelia.R
import pro.eldelia.ui.main.HomeActivity

class ThirdFragment : Fragment() {
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
    }

    lateinit var parentView: View
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        parentView = inflater.inflate(R.layout.fragment_third, container, false)
        parentView.findViewById<FloatingActionButton>(R.id.intro_finish).setOnClickListener {
            startActivity(Intent(requireContext(), HomeActivity::class.java))
            // The preference file name comes from a string resource; storing isFirstRun as false
            // there records that the intro has been completed.
            val sharedPref = requireContext().getSharedPreferences(
                    getString(R.string.preference_file_key), Context.MODE_PRIVATE
            )
            with(sharedPref.edit()) {
                putBoolean("isFirstRun", false)
                // apply writes the change asynchronously, so the click handler does not wait on
                // disk.
                apply()
            }
            // Finishing the intro activity removes it from the back stack, so Back from
            // HomeActivity does not return here.
            requireActivity().finish()
        }
        return parentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Fills the personal info layout from the user saved on the phone, with no network call. The text
 * is read once, when the view is created.
 */
package ge.lemondo.moitane.shopper.presentation.personalinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.localdataprovider.LocalDataProvider

/**
 * Shows the stored user's name and the phone number that signed in.
 */
class PersonalInfoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_personal_info, container, false)
        // getUser can return null, as its safe calls show. Both fields are then set to null, which
        // TextView shows as empty text.
        val user = LocalDataProvider.getUser(requireContext())
        layout.findViewById<TextView>(R.id.personal_info_name).text = user?.name
        layout.findViewById<TextView>(R.id.personal_info_phone).text = user?.phoneNumber
        return layout
    }
}

/*
 * Shows a plain dialog whose content is the dialog_choose_the_action layout, with no listeners or
 * arguments set up here.
 */
package ge.lemondo.moitane.shopper.presentation.orderdetails.dialogs

import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import ge.lemondo.moitane.shopper.R

class ChooseTheActionDialog:DialogFragment() {



    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val mDialog = Dialog(requireContext())
        mDialog.setContentView(R.layout.dialog_choose_the_action)


        return mDialog

    }
}

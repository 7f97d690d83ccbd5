package ge.lemondo.moitane.shopper.presentation.orderdetails.additem;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * Fields are final and set only in the constructor, so each dialog needs its own listener.
 */
public final class AddNewItemClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final AppCompatEditText firstEditText;
    public final AppCompatEditText secondEditText;
    public final TextView textView;
    public final AddNewItemFragment fragment;

    public AddNewItemClickListener(AppCompatEditText firstEditText,
                                   AppCompatEditText secondEditText,
                                   AddNewItemFragment fragment,
                                   TextView textView,
                                   AlertDialog dialog) {

        this.firstEditText = firstEditText;
        this.secondEditText = secondEditText;
        this.fragment = fragment;
        this.textView = textView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Forwards every captured reference, plus the clicked view, to the fragment's static
        // handler, so the add logic lives in AddNewItemFragment.
        AddNewItemFragment.handleAddClick(firstEditText, secondEditText, fragment, textView, dialog, v);
    }
}

/*
 * Forwards each click to the static AddNewItemFragment.handleAddClick, passing the price and
 * weight inputs, the count label, the owning fragment and a dialog captured at construction; the
 * listener holds no logic or mutable state of its own.
 */
package ge.lemondo.moitane.shopper.presentation.orderdetails.additem;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

public final class AddNewItemClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final AppCompatEditText priceLabel;
    public final AppCompatEditText productWeight;
    public final TextView productCount;
    public final AddNewItemFragment fragment;

    /**
     * Fragment comes third and the count label fourth here, unlike the field order, so callers
     * must match this signature.
     */
    public AddNewItemClickListener(AppCompatEditText priceLabel,
                                   AppCompatEditText productWeight,
                                   AddNewItemFragment fragment,
                                   TextView productCount,
                                   AlertDialog dialog) {

        this.priceLabel = priceLabel;
        this.productWeight = productWeight;
        this.fragment = fragment;
        this.productCount = productCount;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The clicked view goes last.
        AddNewItemFragment.handleAddClick(priceLabel, productWeight, fragment, productCount, dialog, v);
    }
}

package com.velvovik.vtplib.guihelper.base;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvovik.vtplib.guihelper.R;

/**
 * Upgrade dialog: a message, a promo text, a purchase and a cancel button on a view with its own
 * background, so the dialog stays readable over a transparent window.
 */
public final class PurchaseDialogBuilder extends AlertDialog.Builder {
    public CharSequence message;
    public CharSequence promoText;
    public View.OnClickListener purchaseListener;
    public View.OnClickListener cancelListener;

    public PurchaseDialogBuilder(Context context) {
        super(context);
    }

    public final void prepare() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.vtplib_guihelper_purchase_dialog, null);
        ((TextView) view.findViewById(R.id.tvPurchaseMessage)).setText(message);
        ((TextView) view.findViewById(R.id.tvPurchasePromo)).setText(promoText);
        view.findViewById(R.id.btnPurchase).setOnClickListener(purchaseListener);
        view.findViewById(R.id.btnPurchaseCancel).setOnClickListener(cancelListener);
        setView(view);
    }
}

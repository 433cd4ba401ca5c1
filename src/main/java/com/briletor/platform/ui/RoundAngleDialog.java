/*
 * An AlertDialog using the dialog style whose window background is fully transparent, so only the
 * dialog's own content shows.
 */
package com.briletor.platform.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.briletor.platform.R;

public class RoundAngleDialog extends AlertDialog {
    public RoundAngleDialog(Context context) {
        super(context, R.style.dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }
}

/*
 * Setters collect a title, a message, two button labels with listeners, and cancel options. build
 * then inflates a custom layout, hides the parts left empty, creates an AlertDialog and shows it
 * at once, so setters only affect a later build call. The button and close-image click handlers
 * are created before the dialog exists. For that reason build stores the dialog in each view's tag
 * afterwards, and the handlers read it back from there.
 */
package com.briletor.platform.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briletor.platform.R;

public class CustomDialogBuilder {

    private CharSequence mTitle;

    private CharSequence mMessage;

    private CharSequence mNegative;

    private DialogInterface.OnClickListener mNegativeListener;

    private CharSequence mPositive;

    private DialogInterface.OnClickListener mPositiveListener;

    /**
     * Defaults to false, so the dialog ignores back presses and outside taps unless
     * setCancelable(true) is called.
     */
    private boolean mCancel = false;

    /**
     * When false, the close image keeps the visibility the layout gives it and gets no click
     * handler.
     */
    private boolean mShowCancel = false;

    Context mContext;

    public CustomDialogBuilder(Context activity) {
        mContext = activity;
    }

    public Dialog build() {
        // The custom dialog theme is applied to the builder. The content layout is inflated
        // without a parent because AlertDialog attaches it through setView.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.dialog);
        final View content = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_content_textview, null);
        TextView dialogTitle = (TextView) content.findViewById(R.id.dialog_title);
        TextView dialogMessage = (TextView) content.findViewById(R.id.dialog_message);
        // An empty or null title hides the title view entirely instead of leaving blank space.
        if (!TextUtils.isEmpty(mTitle)) {
            dialogTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            dialogTitle.setText(mTitle.toString());
        } else {
            dialogTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mMessage)) {
            dialogMessage.setText(mMessage);
        } else {
            dialogMessage.setVisibility(View.GONE);
        }


        ImageView cacel = (ImageView) content.findViewById(R.id.common_dialog_cancel_button);

        if (mShowCancel) {
            cacel.setVisibility(View.VISIBLE);
            // The close image only dismisses the dialog; it calls neither button listener.
            cacel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Dialog) {
                        Dialog d = (Dialog) v.getTag();
                        if (d.isShowing()) {
                            d.dismiss();
                        }
                    }
                }
            });
        }
        TextView negative = (TextView) content.findViewById(R.id.button_navigative);
        TextView positive = (TextView) content.findViewById(R.id.button_positive);
        View mDivider = content.findViewById(R.id.dialog_button_devider);
        boolean bothVisible = false;
        // bothVisible becomes true when either label is present, so the button row is hidden only
        // when both labels are empty.
        if (!TextUtils.isEmpty(mNegative)) {
            bothVisible=true;
            negative.setText(mNegative.toString());
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Dialog) {
                        Dialog d = (Dialog) v.getTag();
                        if (mNegativeListener != null) {
                            // -2 matches DialogInterface.BUTTON_NEGATIVE, so a listener shared
                            // with standard dialogs can tell the buttons apart. The listener runs
                            // before the dismiss.
                            mNegativeListener.onClick(d, -2);
                        }
                        if (d.isShowing()) {
                            d.dismiss();
                        }
                    }
                }
            });
        } else {
            // With no negative button, the positive one gets the background with both corners
            // rounded, and the divider between the buttons is hidden.
            positive.setBackgroundResource(R.drawable.dialog_button_background_both_corner);
            negative.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mPositive)) {
            bothVisible=true;
            positive.setText(mPositive.toString());
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Dialog) {
                        Dialog d = (Dialog) v.getTag();
                        if (mPositiveListener != null) {
                            // -1 matches DialogInterface.BUTTON_POSITIVE.
                            mPositiveListener.onClick(d, -1);
                        }
                        if (d.isShowing()) {
                            d.dismiss();
                        }
                    }
                }
            });
        } else {
            // Mirrors the case above for a missing positive button.
            negative.setBackgroundResource(R.drawable.dialog_button_background_both_corner);
            positive.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        }
        if(!bothVisible){
            content.findViewById(R.id.button_container).setVisibility(View.GONE);
        }
        
        builder.setCancelable(mCancel);
        builder.setView(content);
        Dialog dialog = builder.create();
        // Once shown, the platform frame around the custom view (android.R.id.custom) and its
        // parent are made transparent, so only the inflated layout's own background shows.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if(dialog instanceof AlertDialog){
                   View customview =  ((AlertDialog) dialog).getWindow().findViewById(android.R.id.custom);
                    if(customview!=null){
                        customview.setBackgroundColor(Color.TRANSPARENT);
                        if(customview.getParent() instanceof ViewGroup){
                            ((ViewGroup)customview.getParent()).setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                }
            }
        });
        // Tags are set only after create; until then the click handlers find no Dialog in the tag
        // and do nothing.
        cacel.setTag(dialog);
        positive.setTag(dialog);
        negative.setTag(dialog);
        // build shows the dialog itself, so callers get it back already visible.
        dialog.show();
        return dialog;
    }

    public void setTitle(CharSequence title) {
        this.mTitle = title;
    }

    public void setMessage(CharSequence message) {
        this.mMessage = message;
    }

    public void setNegative(CharSequence label, DialogInterface.OnClickListener listener) {
        this.mNegative = label;
        this.mNegativeListener = listener;
    }

    public void setPositive(CharSequence label, DialogInterface.OnClickListener listener) {
        this.mPositive = label;
        this.mPositiveListener = listener;
    }

    public void setCancelable(boolean cancel) {
        this.mCancel = cancel;
    }

    public void setShowCancleImage(boolean showCancel) {
        this.mShowCancel = showCancel;
    }
}

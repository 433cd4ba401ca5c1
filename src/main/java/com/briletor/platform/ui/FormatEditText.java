/*
 * A single-line text input with a left icon, a divider line after it, a right icon, and optional
 * input checks. The check type comes from bit flags that can be combined, set from layout
 * attributes or from setValidateType. The flags choose the default messages for empty and badly
 * formed input. validate() decides pass or fail, and getErrorMessage() picks the message to show.
 * ConfirmClickListener runs these checks over a group of fields before its success callback.
 */
package com.briletor.platform.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.briletor.platform.CommonOperationActivity;
import com.briletor.platform.R;
import com.briletor.platform.utils.CommonUtils;

public class FormatEditText extends EditText {
    public static final int VALIDATE_TYPE_NONE = 0;
    public static final int VALIDATE_TYPE_USERNAME = 0x00000001;
    public static final int VALIDATE_TYPE_PHONENUMBER = 0x00000010;
    public static final int VALIDATE_TYPE_PASSWORD = 0x00000100;
    public static final int VALIDATE_TYPE_SMSCODE = 0x00010000;
    public static final int VALIDATE_TYPE_INVITE_CODE = 0x00100000;

    /**
     * Keeps exactly the five type bits, so any other bits passed to setValidateType are dropped.
     */
    public static final int VALIDATE_MASK = 0x00110111;

    private int mDeviderpadding;
    private int mLeftDrawableMaxWidth;
    private Drawable mLeftDrawable;
    private Drawable mRightDrawable;
    private int mValidateType = VALIDATE_TYPE_NONE;
    /**
     * When false, non-empty text passes without the format check, but emptiness is still checked.
     */
    private boolean mShouldValidate = true;

    private Paint mPaint;

    private String mErrorMessage;
    private String mEmptyMessage;

    /**
     * Reused while drawing so onDraw allocates nothing.
     */
    private Rect mTempRect = new Rect();

    public FormatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FormatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Only a real change of type resets both messages. The defaults are then refilled for the new
     * type, replacing any custom text set earlier.
     */
    public void setValidateType(int validateType) {
        int newValue = validateType & VALIDATE_MASK;
        if (newValue != mValidateType) {
            mValidateType = newValue;
            mErrorMessage = null;
            mEmptyMessage = null;
            setDefaultFormatErrorMessage();
            setDefaultEmptyMessage();
        }
    }

    public void setEmptyMessage(String message) {
        mEmptyMessage = message;
        setDefaultEmptyMessage();
    }

    public void setErrorMessage(String message) {
        mErrorMessage = message;
        setDefaultFormatErrorMessage();
    }

    private void init(AttributeSet attrs, int defStyle) {
        Drawable left;
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.FormatEditText, defStyle, 0);

        // Attribute indices within R.styleable.FormatEditText
        left = a.getDrawable(0);
        mLeftDrawable = left;

        mRightDrawable = a.getDrawable(1);

        // This runs before the messages are read. The attribute values then overwrite whatever
        // setValidateType filled in, and the two default setters below fill any that are still
        // empty.
        setValidateType(a.getInt(4, VALIDATE_TYPE_NONE));

        mErrorMessage = a.getString(2);
        mEmptyMessage = a.getString(3);
        setDefaultFormatErrorMessage();
        setDefaultEmptyMessage();
        mShouldValidate = a.getBoolean(5, true);

        a.recycle();

        mLeftDrawableMaxWidth = getResources().getDimensionPixelSize(R.dimen.input_text_drawable_max_width);
        mDeviderpadding = getResources().getDimensionPixelSize(R.dimen.input_text_divider_padding);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.devider_line_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While the text scrolls, the canvas is translated, so the clip's left edge gives the
        // horizontal scroll offset. For example, if the clip left is 120 and the bounds are
        // 10..50, the icon is drawn at 130..170 and stays visually fixed.
        canvas.getClipBounds(mTempRect);
        int tranlateX = mTempRect.left;
        if (mLeftDrawable != null) {
            mTempRect.set(mLeftDrawable.getBounds());
            mLeftDrawable.setBounds(mTempRect.left + tranlateX, mTempRect.top,
                    mTempRect.right + tranlateX, mTempRect.bottom);
            mLeftDrawable.draw(canvas);
            canvas.drawLine(mLeftDrawableMaxWidth + tranlateX, mDeviderpadding,
                    mLeftDrawableMaxWidth + tranlateX, getHeight() - mDeviderpadding, mPaint);
            // Restores the bounds set in onSizeChanged so the offset is not added again on the
            // next draw.
            mLeftDrawable.setBounds(mTempRect);
        }
        if (mRightDrawable != null) {
            mRightDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mLeftDrawable != null) {
            final int width = mLeftDrawable.getIntrinsicWidth();
            final int height = mLeftDrawable.getIntrinsicHeight();
            // Centres the icon in a column mLeftDrawableMaxWidth wide. For a width of 48 and an
            // icon of 24, startX is 12 and the bounds are 12..36.
            final int startX = (mLeftDrawableMaxWidth - width) / 2;
            final int startY = (getHeight() - height) / 2;
            mLeftDrawable.setBounds(startX, startY, startX + width, startY + height);
        }
        if (mRightDrawable != null) {
            final int width = mRightDrawable.getIntrinsicWidth();
            final int height = mRightDrawable.getIntrinsicHeight();
            final int startX = (mLeftDrawableMaxWidth - width) / 2;
            final int startY = (getHeight() - height) / 2;
            // Uses the same side margin measured from the right edge. For a width of 720 and an
            // icon of 24 with a margin of 12, the bounds are 684..708.
            mRightDrawable.setBounds(getWidth() - startX - width, startY, getWidth() - startX, startY + height);
        }
    }

    public boolean validate() {
        boolean validate = true;
        if (mValidateType != VALIDATE_TYPE_NONE) {
            boolean empty = TextUtils.isEmpty(getText());
            // Empty text in an invite-code field counts as valid, so that field is optional. Any
            // other empty field fails. Non-empty text is trimmed before the format check, but the
            // emptiness test uses the untrimmed text.
            if (!(empty && ((mValidateType & VALIDATE_TYPE_INVITE_CODE) == VALIDATE_TYPE_INVITE_CODE))) {
                validate =
                        empty ? false :
                                !mShouldValidate ||
                                        CommonUtils.validateInput(mValidateType, CommonUtils.toTrimedString(getText()));
            }
        }
        return validate;
    }

    public String getErrorMessage() {
        // The empty message wins only for empty text. When no empty message exists, as for an
        // invite-code-only or NONE type, the format message is returned instead.
        if (TextUtils.isEmpty(getText()) && !TextUtils.isEmpty(mEmptyMessage)) {
            return mEmptyMessage;
        }

        return mErrorMessage;
    }

    private void setDefaultFormatErrorMessage() {
        if (TextUtils.isEmpty(mErrorMessage)) {
            final Resources res = getResources();
            // Combined flags are resolved by this order: password, then username, then phone, then
            // SMS code. For example, USERNAME|PASSWORD (0x101) gets the password message. An
            // invite code alone falls through to the generic message.
            if ((mValidateType & VALIDATE_TYPE_PASSWORD) == VALIDATE_TYPE_PASSWORD) {
                mErrorMessage = res.getString(R.string.error_message_bad_format_passwd_common);
            } else if ((mValidateType & VALIDATE_TYPE_USERNAME) == VALIDATE_TYPE_USERNAME) {
                mErrorMessage = res.getString(R.string.error_message_bad_format_username_common);
            } else if ((mValidateType & VALIDATE_TYPE_PHONENUMBER) == VALIDATE_TYPE_PHONENUMBER) {
                mErrorMessage = res.getString(R.string.error_message_bad_format_mobile_common);
            } else if ((mValidateType & VALIDATE_TYPE_SMSCODE) == VALIDATE_TYPE_SMSCODE) {
                mErrorMessage = res.getString(R.string.error_message_bad_format_sms_code_common);
            } else {
                mErrorMessage = getResources().getString(R.string.error_message_invalidate_default);
            }
        }
    }

    private void setDefaultEmptyMessage() {
        // Unlike the format message, this has no generic fallback, so some types leave it empty.
        if (TextUtils.isEmpty(mEmptyMessage)) {
            final Resources res = getResources();
            if ((mValidateType & VALIDATE_TYPE_PASSWORD) == VALIDATE_TYPE_PASSWORD) {
                mEmptyMessage = res.getString(R.string.error_message_empty_passwd_common);
            } else if ((mValidateType & VALIDATE_TYPE_USERNAME) == VALIDATE_TYPE_USERNAME) {
                mEmptyMessage = res.getString(R.string.error_message_empty_username_common);
            } else if ((mValidateType & VALIDATE_TYPE_PHONENUMBER) == VALIDATE_TYPE_PHONENUMBER) {
                mEmptyMessage = res.getString(R.string.error_message_empty_mobile_common);
            } else if ((mValidateType & VALIDATE_TYPE_SMSCODE) == VALIDATE_TYPE_SMSCODE) {
                mEmptyMessage = res.getString(R.string.error_message_empty_sms_code_common);
            }
        }
    }

    /**
     * A click handler that checks its target fields in the order given before running
     * onSuccessClick.
     */
    public static abstract class ConfirmClickListener implements OnClickListener {
        private FormatEditText[] mTargets;

        public ConfirmClickListener(FormatEditText... targets) {
            mTargets = targets;
        }

        @Override
        public void onClick(View v) {
            // A subclass returning true from onBeforeValidate skips both the checks and
            // onSuccessClick.
            if (!onBeforeValidate(v)) {
                if (mTargets != null) {
                    FormatEditText target;
                    for (int i = 0, N = mTargets.length; i < N; i++) {
                        target = mTargets[i];
                        // Null entries are skipped. The first failing field gets focus and its
                        // message, and the loop stops, so later fields are not checked.
                        if (target != null && !target.validate()) {
                            target.requestFocus();
                            // The message is shown only when the view's context is a
                            // CommonOperationActivity. Otherwise the failure stays silent apart
                            // from the focus change.
                            if (v.getContext() instanceof CommonOperationActivity) {
                                ((CommonOperationActivity) v.getContext()).showToast(target.getErrorMessage());
                            }
                            return;
                        }
                    }
                }
                onSuccessClick(v);
            }
        }

        public boolean onBeforeValidate(View v) {
            return false;
        }

        public abstract void onSuccessClick(View v);
    }
}

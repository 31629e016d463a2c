/*
 * Text field that shows a clear icon at its end edge whenever the text changes, hides it when
 * focus leaves, and empties the field when the icon is tapped. The icon is kept in
 * mClearButtonImage and set as the end compound drawable. The touch listener takes the presence of
 * that drawable to mean the icon is visible. It then checks the touch x against the icon's width
 * measured from the end edge, which is the left edge in right-to-left layouts.
 */
package com.ixrinia.liberty.online.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.ixrinia.liberty.online.R;

import java.util.Objects;

public class SumoEditText extends androidx.appcompat.widget.AppCompatEditText {
    /**
     * Drawable used both to display the icon and to measure its tap area.
     */
    private Drawable mClearButtonImage;

    public SumoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SumoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SumoEditText(Context context) {
        super(context);
        init();
    }

    /**
     * Shared by all three constructors so every inflation path installs the same listeners.
     */
    private void init() {
        mClearButtonImage = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel, null);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, including deleting the last character, shows the icon.
                showClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus does not show the icon; only a text change does.
                if (!hasFocus) {
                    hideClearButton();
                }
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @SuppressLint({"WrongConstant", "ClickableViewAccessibility"})
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of the relative drawables is the end slot, so taps are tested only while
                // the icon is shown.
                if (getCompoundDrawablesRelative()[2] != null) {
                    boolean clearClicked;
                    if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                        // The icon sits at the left in RTL. With paddingStart 20 and icon width
                        // 48, touches with x below 68 count.
                        float x = mClearButtonImage.getIntrinsicWidth() + getPaddingStart();
                        clearClicked = event.getX() < x;
                    } else {
                        // With width 500, paddingEnd 20 and icon width 48, touches with x above
                        // 432 count.
                        float x = getWidth() - getPaddingEnd() - mClearButtonImage.getIntrinsicWidth();
                        clearClicked = event.getX() > x;
                    }

                    if (clearClicked) {
                        // On press the icon is reloaded and shown again, but the event is not
                        // consumed.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            mClearButtonImage = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel, null);
                            showClearButton();
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            mClearButtonImage = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel, null);
                            // Clearing fires the TextWatcher, which shows the icon again, so
                            // hideClearButton must follow this call.
                            Objects.requireNonNull(getText()).clear();
                            hideClearButton();
                            // Consuming the release keeps the tap from also moving the cursor.
                            return true;
                        }
                    }

                }
                // Touches outside the icon fall through to normal text editing.
                return false;
            }
        });
    }

    public void hideClearButton() {
        // Removes all four compound drawables, not just the end one.
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
    }

    public void showClearButton() {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mClearButtonImage, null);
    }
}

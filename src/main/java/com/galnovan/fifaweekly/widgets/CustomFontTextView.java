/*
 * TextView that can take its typeface from an app asset and an underline from XML attributes read
 * through the CustomFontTextView styleable. The two XML constructors apply both attributes; the
 * Context-only constructor applies neither. setCustomFont(Context, String) can also be called at
 * runtime.
 */
package com.galnovan.fifaweekly.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.galnovan.fifaweekly.R;

public class CustomFontTextView extends TextView {
    private static final String LOG_TAG = CustomFontTextView.class.getSimpleName();

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
        setTextUnderline(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
        setTextUnderline(context, attrs);
    }

    public CustomFontTextView(Context context) {
        super(context);
    }

    private void setTextUnderline(Context context, AttributeSet attrs) {
        // Both helpers read the same styleable, separately, and each array is recycled.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        boolean textUnderline = typedArray.getBoolean(R.styleable.CustomFontTextView_textUnderline, false);
        if (textUnderline) {
            // ORs the flag into the current paint flags, so flags that are already set are kept.
            this.setPaintFlags(getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        }
        typedArray.recycle();
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        String customFont = typedArray.getString(R.styleable.CustomFontTextView_customFont);
        // When the attribute is absent, the default typeface from the superclass stays.
        if (customFont != null) {
            setCustomFont(context, customFont);
        }
        typedArray.recycle();
    }

    /**
     * Loads the asset again on every call. If loading fails it logs the message, returns false and
     * leaves the current typeface unchanged.
     */
    public boolean setCustomFont(Context context, String asset) {
        Typeface tf;
        boolean creationStatus;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), asset);
            this.setTypeface(tf);
            creationStatus = true;
        } catch (Exception e) {
            creationStatus = false;
            Log.e(LOG_TAG, "Could not get typeface: " + e.getMessage());
        }

        return creationStatus;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // A zero delay still defers requestLayout to a later pass of the view's message queue,
        // after the current setText call has returned.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        }, 0);
    }
}

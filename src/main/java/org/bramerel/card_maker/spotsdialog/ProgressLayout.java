/*
 * Frame layout that hosts the loading spots and reads how many spots to show from the Dialog
 * styleable attributes. Every constructor ends in readStyle, so the count is set once at
 * construction. After that it is only read through getSpotsCount, which SpotsDialog uses to size
 * its spot array.
 */
package org.bramerel.card_maker.spotsdialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.bramerel.frames.R;

public class ProgressLayout extends FrameLayout {
    private int spotsCount;

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyle(attrs, defStyleAttr,0);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readStyle(attrs,defStyleAttr,defStyleRes);
    }

    private void readStyle(AttributeSet attrs, int defStyleAttr,int defStyleRes){
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.Dialog, defStyleAttr, defStyleRes);
        // Attribute at index 1 holds the spots count, default 5
        spotsCount = array.getInt(R.styleable.Dialog_DialogSpotCount, 5);
        // TypedArray instances are pooled, so this one is returned as soon as the value is read.
        array.recycle();
    }

    public int getSpotsCount() {
        return spotsCount;
    }
}

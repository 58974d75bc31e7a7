/*
 * A LinearLayout that implements Checkable, so a list or grid in choice mode can mark it as
 * checked. setChecked stores the flag and refreshes the drawable state, which lets
 * onCreateDrawableState add state_checked. It also swaps the background between two border
 * drawables on every call.
 */
package org.bramerel.card_maker.creations;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import org.bramerel.frames.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable{

    private static final int[] checkedStateSet = {android.R.attr.state_checked,};

    private boolean checked = false;


    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {

        // One extra slot is reserved for the checked state merged below; without it,
        // mergeDrawableStates would have no room in the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if(isChecked()){
            mergeDrawableStates(drawableState,checkedStateSet);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        {

                if (checked != this.checked) {
                    this.checked = checked;
                    refreshDrawableState();
                }


            // The background is set on every call, even when the checked flag did not change.
            if(checked)
                this.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_creations));
            else this.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg));

        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}

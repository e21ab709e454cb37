package com.torbelio.library.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.mackie.onyxgo.R;

/**
 * The on/off switch of a settings row. The row's click flips it and stores the new state, so the
 * switch takes no click of its own; it shows its state with the toggle art.
 */
public class SwitchButton extends CompoundButton {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.ui_toggle);
        setClickable(false);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // the toggle art follows the selected state
        setSelected(checked);
    }
}

// Stand-in for Material Components' FloatingActionButton, which is not served here: a plain Button,
// so that the placeholder can carry a word.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FloatingActionButton extends Button {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

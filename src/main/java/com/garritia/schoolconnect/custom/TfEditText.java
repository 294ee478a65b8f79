/*
 * AppCompatEditText subclass that offers only the (Context, AttributeSet) constructor, so
 * instances come from layout XML.
 */
package com.garritia.schoolconnect.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class TfEditText extends AppCompatEditText {

    public TfEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

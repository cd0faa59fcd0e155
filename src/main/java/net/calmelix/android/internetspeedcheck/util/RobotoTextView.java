package net.calmelix.android.internetspeedcheck.util;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view used throughout the layouts. Roboto is Android's default sans-serif, so it keeps the
 * default typeface.
 */
public class RobotoTextView extends AppCompatTextView {

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

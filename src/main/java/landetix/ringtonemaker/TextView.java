package landetix.ringtonemaker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * A TextView that draws in the Comme_Regular asset font, as every screen of the app does.
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.Comme_Regular)));
    }
}

/*
 * A TypefaceSpan that applies a given Typeface object instead of a family name. The same typeface
 * is used for drawing and for measuring, so the measured width matches the drawn text.
 */
package landetix.ringtonemaker;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class FontType extends TypefaceSpan {

    private final Typeface typeface;

    public FontType(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    private static void applyTypeface(Paint paint, Typeface tf) {

        int oldStyle;

        Typeface old = paint.getTypeface();
        if (old == null)
            oldStyle = Typeface.NORMAL;
        else
            oldStyle = old.getStyle();

        // Style bits the paint had that the new typeface lacks are faked. For example, bold-italic
        // text with a normal typeface gives fake 3, which sets both fake bold and a -0.25 skew; if
        // the old style is normal, nothing is faked.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0)
            paint.setFakeBoldText(true);

        if ((fake & Typeface.ITALIC) != 0)
            paint.setTextSkewX(-0.25f);

        paint.setTypeface(tf);
    }
}

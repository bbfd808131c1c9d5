/*
 * A TextView that refits its text after every layout. It shrinks the text one pixel at a time
 * until the text fits the view width or the size reaches a 24 px floor.
 */
package jp.zalvino;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

class AutoFitTextView extends TextView {

    public AutoFitTextView(Context context) {
        super(context);
    }

    private void fitTextToWidth() {
        int width = getWidth();
        final float kMinSize = 24.0f;
        float textSize = getTextSize();
        Paint paint = new Paint(getPaint());

        paint.setTextSize(textSize);

        float textWidth = paint.measureText(getText().toString());
        // Example: width 200 and text 260 wide at 30 px. Sizes 29, 28 and so on are tried until
        // the text fits or the size reaches 24.
        while (width < textWidth && kMinSize < textSize) {
            textSize -= 1.0f;
            paint.setTextSize(textSize);
            textWidth = paint.measureText(getText().toString());
        }

        // Text that still does not fit is drawn at the minimum size, or at its own size if smaller
        if (width < textWidth) {
            textSize = Math.min(getTextSize(), kMinSize);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitTextToWidth();
    }
}

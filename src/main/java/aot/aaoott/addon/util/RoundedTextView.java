/*
 * Clips the view and its background to a rectangle with rounded corners, sized to the view's
 * current width and height each time the outline is asked for.
 */
package aot.aaoott.addon.util;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose corners, background included, are clipped to a rounded outline.
 */
public class RoundedTextView extends AppCompatTextView {

    public RoundedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 12 dp radius is turned into pixels once, in the constructor; at density 2 it is 24
        // px.
        final float radius = 12 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without this the outline would only shape the shadow, and the corners would not be cut.
        setClipToOutline(true);
    }
}

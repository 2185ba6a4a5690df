/*
 * Stand-in under the name Splash imports: the served waitingdots library ships this view as
 * pl.tajchert.sample.DotsTextView, so this class only hands on to it.
 */
package pl.tajchert.waitingdots;

import android.content.Context;
import android.util.AttributeSet;

public class DotsTextView extends pl.tajchert.sample.DotsTextView {

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

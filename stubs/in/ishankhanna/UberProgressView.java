/* Stand-in for in.ishankhanna's UberProgressView, which no registry here serves: a plain indeterminate spinner. */
package in.ishankhanna;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class UberProgressView extends ProgressBar {
    public UberProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

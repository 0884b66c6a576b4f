/*
 * Lets tapping non-link text in a TextView also click its parent layout, while links keep their
 * normal handling.
 */
package app.view.util;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * 抬起手指时若没有点中链接，则把点击交给父布局处理
 */
public class ClickableLinkMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // The superclass result is returned unchanged, so link and scroll handling behave as
        // before.
        boolean result = super.onTouchEvent(widget, buffer, event);
        if (!result && event.getAction() == MotionEvent.ACTION_UP) {
            ViewParent parent = widget.getParent();
            // A parent that is not a ViewGroup gets no click.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).performClick();
            }
        }
        return result;
    }

}

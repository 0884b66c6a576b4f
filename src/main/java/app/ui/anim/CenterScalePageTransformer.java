/*
 * ViewPager2 transformer that shows the centered page at full size and shrinks pages to 0.95 as
 * they move one page away or further. Scaling pivots on the horizontal middle of the page and at
 * 1.4 page heights down.
 */
package app.ui.anim;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

public class CenterScalePageTransformer  implements ViewPager2.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        int viewPagerWidth = page.getMeasuredWidth();
        page.setPivotY(1.4f * page.getMeasuredHeight());
        page.setPivotX((float) viewPagerWidth / 2f);
        if (position > -1.0f && position <= 1.0f) {
            // For example, position 0 gives about 1.0, 0.5 gives 0.975, and 1 gives 0.95; -1 falls
            // to the else branch, which also gives 0.95.
            float scale = 0.95f + (Math.abs(1.0f - Math.abs(position)) * 0.050000012f);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
        else {
            page.setScaleX(0.95f);
            page.setScaleY(0.95f);
        }
    }
}

/*
 * Mutable set of three Android resource ids, one string, one color and one drawable, each marked
 * on the constructor with the matching androidx annotation for lint checks.
 */
package app.ui.resource;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public final class ResourceIds {

    public int stringRes;
    public int colorRes;
    public int drawableRes;

    public ResourceIds(@StringRes int stringRes, @ColorRes int colorRes, @DrawableRes int drawableRes) {
        this.stringRes = stringRes;
        this.colorRes = colorRes;
        this.drawableRes = drawableRes;
    }
}

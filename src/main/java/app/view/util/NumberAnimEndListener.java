/*
 * Writes the exact final number once the count-up animation ends, so the last frame never shows a
 * rounded in-between value.
 */
package app.view.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.garrero.app.view.NumberAnimTextView;

/**
 * 当前类功能:数字跳动动画结束监听
 */
public class NumberAnimEndListener extends AnimatorListenerAdapter {

    public final NumberAnimTextView view;

    @Override
    public void onAnimationEnd(Animator animation) {
        // Uses numberEnd directly instead of the last animated value, keeping the prefix and
        // postfix around it.
        view.setText(view.prefixString + view.numberEnd + view.postfixString);

    }

    public NumberAnimEndListener(NumberAnimTextView view) {
        this.view = view;
    }
}

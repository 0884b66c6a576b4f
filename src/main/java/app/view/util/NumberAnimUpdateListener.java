/*
 * Redraws the counting TextView on each animation frame, formatting the current animated number
 * between its prefix and postfix.
 */
package app.view.util;

import android.animation.ValueAnimator;

import com.garrero.app.view.NumberAnimTextView;

import java.math.BigDecimal;

/**
 * 当前类功能:数字跳动动画更新监听
 */
public class NumberAnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final NumberAnimTextView view;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs the animator to produce BigDecimal values, for example through a
        // BigDecimal evaluator; any other type throws ClassCastException here.
        BigDecimal value = (BigDecimal) animation.getAnimatedValue();
        view.setText(view.prefixString + view.format(value) + view.postfixString);
    }

   public NumberAnimUpdateListener(NumberAnimTextView view) {
        this.view = view;
    }
}

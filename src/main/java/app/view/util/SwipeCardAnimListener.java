/*
 * When the swipe-card animation ends, rebinds the front card from the card view and data at index
 * 3. The other three callbacks do nothing.
 */
package app.view.util;

import android.animation.Animator;
import android.view.View;

import com.garrero.app.view.SwipeCardView;

/**
 * 当前类功能:轮播动画监听
 */
    public class SwipeCardAnimListener implements Animator.AnimatorListener {

        public final SwipeCardView view;

        @Override
        public void onAnimationEnd(Animator animation) {

            // Index 3 is read from both cardViews and cardDataList, so each must hold at least
            // four elements.
            view.frontCard.setCardData((SwipeCardView.CardData) ((View) view.cardViews.get(3)).getTag(), view.cardDataList.get(3));
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        public SwipeCardAnimListener(SwipeCardView view) {
            this.view = view;
        }
    }

/*
 * One shared, stateless instance; because the long press is not consumed, releasing still delivers
 * a normal click.
 */
package app.ui.home.listener;

import android.view.View;

/** 空操作长按监听：不消费长按事件。 */
public final class NoOpHistoryLongClickListener implements View.OnLongClickListener {

    public static final NoOpHistoryLongClickListener INSTANCE = new NoOpHistoryLongClickListener();

    @Override
    public final boolean onLongClick(View v) { return false; }
}

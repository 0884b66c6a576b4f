/*
 * Long-click listener for a history item that passes the item's bean to the adapter's onLongClick
 * callback.
 */
package app.ui.home.listener;

import android.view.View;

import com.garrero.app.partGeneral.bean.HistoryListBean;
import com.garrero.app.partHome.adapter.HistoryMangaAdapter;

public final class HistoryLongClickListener implements View.OnLongClickListener {

    public final HistoryMangaAdapter adapter;
    public final HistoryListBean bean;

    public HistoryLongClickListener(HistoryMangaAdapter adapter, HistoryListBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public final boolean onLongClick(View v) {
        adapter.onLongClick.invoke(bean);
        // Returning true consumes the long press, so no normal click fires afterwards.
        return true;
    }
}

/*
 * Checkbox listener for a history item: it stores the new checked state in the item's bean, then
 * calls the adapter's onCheckChanged callback, which takes no arguments.
 */
package app.ui.home.listener;

import android.widget.CompoundButton;

import com.garrero.app.partGeneral.bean.HistoryListBean;
import com.garrero.app.partHome.adapter.HistoryMangaAdapter;

public final class HistoryCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final HistoryMangaAdapter adapter;
    public final HistoryListBean bean;

    public HistoryCheckListener(HistoryMangaAdapter adapter, HistoryListBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The state is written before the callback runs, so the callback already sees the updated
        // bean.
        bean.setChecked(isChecked);
        adapter.onCheckChanged.invoke();
    }
}

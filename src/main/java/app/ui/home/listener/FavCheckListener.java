/*
 * Checkbox listener for a favorites item: it stores the new checked state in the item's bean, then
 * calls the adapter's onCheckChanged callback, which takes no arguments.
 */
package app.ui.home.listener;

import android.widget.CompoundButton;

import com.garrero.app.partHome.adapter.FavMangaAdapter;
import com.garrero.app.partHome.bean.FavListBean;

public final class FavCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final FavMangaAdapter adapter;
    public final FavListBean bean;

    public FavCheckListener(FavMangaAdapter adapter, FavListBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The state is written first, so the callback sees the updated bean.
        bean.setChecked(isChecked);
        adapter.onCheckChanged.invoke();
    }
}

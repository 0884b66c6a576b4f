/*
 * Long-click listener for a favorites item that passes the item's bean to the adapter's
 * onLongClick callback.
 */
package app.ui.home.listener;

import android.view.View;

import com.garrero.app.partHome.adapter.FavMangaAdapter;
import com.garrero.app.partHome.bean.FavListBean;

public final class FavLongClickListener implements View.OnLongClickListener {

    public final FavMangaAdapter adapter;
    public final FavListBean bean;

    public FavLongClickListener(FavMangaAdapter adapter, FavListBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public final boolean onLongClick(View v) {
        adapter.onLongClick.invoke(bean);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}

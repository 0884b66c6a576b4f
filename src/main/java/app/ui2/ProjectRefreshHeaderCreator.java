/*
 * Shared stateless factory that, on each call, sets the refresh layout's primary colors and then
 * returns a new ProjectRefreshHeader for the context.
 */
package app.ui2;

import android.content.Context;

import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.garrero.app.view.ProjectRefreshHeader;

/**
 * 默认刷新 Header 创建器。
 */
public final class ProjectRefreshHeaderCreator implements DefaultRefreshHeaderCreator {

    public static final ProjectRefreshHeaderCreator INSTANCE = new ProjectRefreshHeaderCreator();

    @Override
    public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
        // The two arguments are color resource ids given as raw integers, and they are applied to
        // the layout before the header is created.
        layout.setPrimaryColorsId(2131034205, 2131034394);
        return new ProjectRefreshHeader(context);
    }
}

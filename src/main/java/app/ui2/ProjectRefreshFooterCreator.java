/*
 * Shared stateless factory for the refresh layout that builds a new ProjectRefreshFooter for the
 * given context on each call. It ignores the layout argument.
 */
package app.ui2;

import android.content.Context;

import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.garrero.app.view.ProjectRefreshFooter;

/**
 * 默认刷新 Footer 创建器。
 */
public final class ProjectRefreshFooterCreator implements DefaultRefreshFooterCreator {

    public static final ProjectRefreshFooterCreator INSTANCE = new ProjectRefreshFooterCreator();

    @Override
    public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
        // Each call makes a new footer, so no two layouts share one footer view.
        return new ProjectRefreshFooter(context);
    }
}

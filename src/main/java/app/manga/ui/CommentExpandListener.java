/*
 * Mirrors a comment's expanded or collapsed text into its data bean, writing 1 on expand and 0 on
 * shrink. Only the bean is stored, so each listener instance must be bound to the bean of the item
 * it serves.
 */
package app.manga.ui;

import com.garrero.app.partManga.adapter.CommentAdapter;
import com.garrero.app.partManga.bean.CommentListMainBean;
import com.garrero.app.view.ExpandableTextView;

import org.jetbrains.annotations.Nullable;

/**
 * 当前类功能:全文监听，当用户点开或收起某个Item的全文时,在数据中记录展开状态
 */
public final class CommentExpandListener implements ExpandableTextView.OnExpandListener{
    public final CommentListMainBean bean;

    public CommentExpandListener(CommentAdapter adapter, boolean needExpand,CommentListMainBean bean) {
        this.bean = bean;
    }

    @Override
    public void onExpand( final @Nullable ExpandableTextView view) {

        // The value 1 marks the full text as shown.
        bean.setExpandStat(1);
    }

    @Override
    public void onShrink(final @Nullable ExpandableTextView view) {
        bean.setExpandStat(0);
    }
}

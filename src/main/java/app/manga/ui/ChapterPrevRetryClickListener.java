/*
 * Handles a tap by invoking the adapter's onPrevRetry callback, so the reload logic stays in
 * whoever set that callback on the adapter.
 */
package app.manga.ui;

import android.view.View;

import com.garrero.app.partManga.adapter.VerticalMangaChapterAdapter;

/**
 * 当前类功能:vertical 章节失败时，重试。
 */
public final class ChapterPrevRetryClickListener implements View.OnClickListener {
    public final VerticalMangaChapterAdapter adapter;

    @Override
    public final void onClick(View view) {
        adapter.onPrevRetry.invoke();
    }

    public ChapterPrevRetryClickListener(VerticalMangaChapterAdapter adapter, int position) {
        this.adapter = adapter;
    }
}

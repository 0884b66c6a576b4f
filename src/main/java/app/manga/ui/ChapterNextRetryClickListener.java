/*
 * Handles a tap on the next-chapter retry control by invoking the adapter's onNextRetry callback,
 * which decides how the reload happens.
 */
package app.manga.ui;

import android.view.View;

import com.garrero.app.partManga.adapter.VerticalMangaChapterAdapter;

public final class ChapterNextRetryClickListener implements View.OnClickListener {
    public final VerticalMangaChapterAdapter adapter;

    @Override
    public final void onClick(View view) {
        adapter.onNextRetry.invoke();
    }

    public ChapterNextRetryClickListener(VerticalMangaChapterAdapter adapter, int position) {
        this.adapter = adapter;
    }
}

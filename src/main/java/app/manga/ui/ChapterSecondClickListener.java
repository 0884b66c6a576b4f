package app.manga.ui;

import android.view.View;

import com.garrero.app.partManga.adapter.VerticalMangaChapterAdapter;

public final class ChapterSecondClickListener implements View.OnClickListener {
    public final VerticalMangaChapterAdapter adapter;

    @Override
    public final void onClick(View view) {
        adapter.onNextRetry.invoke();
    }

    public ChapterSecondClickListener(VerticalMangaChapterAdapter adapter, int position) {
        this.adapter = adapter;
    }
}

/*
 * Click listener that closes the held comment activity with finish() instead of going through
 * back-press handling.
 */
package app.manga.listener;

import android.view.View;

import com.garrero.app.partManga.activity.MangaCommentActivity;

public final class CommentBackClickListener implements View.OnClickListener {

    public final MangaCommentActivity activity;

    public CommentBackClickListener(MangaCommentActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View v) { activity.finish(); }
}

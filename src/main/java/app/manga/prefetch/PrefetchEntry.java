/*
 * Pairs a page, keyed by chapter id and page number, with the Fresco data source prefetching it,
 * so it can be reused or closed.
 */
package app.manga.prefetch;

import com.facebook.datasource.DataSource;

import org.jetbrains.annotations.NotNull;

public final class PrefetchEntry {
    public final int chapterId;
    public final int pageNo;
    @NotNull
    public final DataSource<Void> source;

    public PrefetchEntry(int chapterId, int pageNo, @NotNull DataSource<Void> source) {
        super();
        this.chapterId = chapterId;
        this.pageNo = pageNo;
        this.source = source;
    }
}

/*
 * Keeps Fresco bitmap-cache prefetches running for the pages near the one being read and cancels
 * the rest. prefetch walks a window of three pages on each side of the current index. A page
 * already held in entries keeps its running data source. Other pages with a non-empty URL start a
 * new full-fetch request. Whatever is left of the old list is closed afterwards. cancelAll closes
 * and drops every remaining source.
 */
package app.manga.prefetch;

import android.net.Uri;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lib.framework.utils.ScreenUtils;
import com.garrero.app.partManga.bean.MangaPageBean;
import com.garrero.app.partManga.helper.MangaReaderHelper;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ImagePrefetcher {
    public final ImagePipeline pipeline = Fresco.getImagePipeline();
    /**
     * Holds one entry per page being prefetched. It is rebuilt on every prefetch call and is the
     * only place the live sources are kept for closing later.
     */
    public final ArrayList<PrefetchEntry> entries = new ArrayList<>();

    /**
     * 预加载当前页前后各3页的图片，复用仍在范围内的请求，关闭其余旧请求
     */
    public final void prefetch(@NotNull List<MangaPageBean> pages, int currentPage) {
        // Snapshots the old entries before clearing, so matches can be moved to the new list and
        // only the leftovers get closed at the end.
        List<PrefetchEntry> oldEntries = new ArrayList<>();
        oldEntries.addAll(this.entries);
        this.entries.clear();
        // Example: currentPage 0 with 5 pages gives start -3 and end 3. Indexes -3 to -1 are out
        // of range and 0 is the current page, so only 1 to 3 are prefetched.
        int start = currentPage - 3;
        int end = currentPage + 3;
        if (start <= end) {
            while (true) {
                String url;
                if (start != currentPage) {
                    if (0 <= start && pages.size() > start) {
                        url = pages.get(start).getUrl();
                        if (url != null && url.length() != 0) {
                            MangaPageBean pageBean = pages.get(start);
                            PrefetchEntry matched = null;
                            Iterator<PrefetchEntry> iterator = oldEntries.iterator();
                            while (iterator.hasNext()) {
                                PrefetchEntry it = iterator.next();
                                // A page is identified by chapter id plus page number, not by URL,
                                // so a changed URL for the same page still reuses the old request.
                                if (it.chapterId == pageBean.getChapterId() && it.pageNo == pageBean.getPageNo()) {
                                    matched = it;
                                    break;
                                }
                            }

                            DataSource<Void> source = null;
                            // Removing the match from oldEntries keeps its source from being
                            // closed by the final loop.
                            if (matched != null) {
                                oldEntries.remove(matched);
                                source = matched.source;
                            }

                            if (source == null) {
                                if (0 <= start && pages.size() > start) {
                                    url = pages.get(start).getUrl();
                                    if (url != null && url.length() != 0) {
                                        MangaPageBean page = pages.get(start);
                                        // The height is scaled to screen width so the decoded
                                        // bitmap matches how the reader displays the page.
                                        int scaledHeight = MangaReaderHelper.INSTANCE.parseResizeOptions(page.getUrl()).getScaledHeight();
                                        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(page.getUrl()));
                                        builder.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);
                                        builder.setResizeOptions(new ResizeOptions(ScreenUtils.Companion.getScreenWidth(), scaledHeight));
                                        ImageRequest request = builder.build();
                                        source = this.pipeline.prefetchToBitmapCache(request, null);
                                    }
                                }
                            }

                            if (source != null) {
                                entries.add(new PrefetchEntry(pageBean.getChapterId(), pageBean.getPageNo(), source));
                            }
                        }
                    }
                }

                if (start == end) {
                    break;
                }

                ++start;
            }
        }

        // Closing a Fresco DataSource cancels its request, so pages that scrolled out of the
        // window stop loading.
        Iterator<PrefetchEntry> oldIterator = oldEntries.iterator();

        while (oldIterator.hasNext()) {
            oldIterator.next().source.close();
        }

    }

    /**
     * Closes every live source and empties the list, leaving nothing prefetching.
     */
    public final void cancelAll() {
        Iterator<PrefetchEntry> iterator = this.entries.iterator();

        while (iterator.hasNext()) {
            PrefetchEntry entry = iterator.next();
            entry.source.close();

        }

        this.entries.clear();

    }
}

package app.manga.prefetch;

import android.net.Uri;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lib.framework.utils.ScreenUtils;
import com.garrero.app.partManga.bean.MangaPageBean;
import com.garrero.app.partManga.helper.MangaReaderHelper;

import d.d.h.d.d_2;
import d.d.h.e.e_2;
import d.d.h.e.m_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ImagePrefetcher {
    public final e_2 pipeline = d.d.e.a.a.b.a();
    public final ArrayList<PrefetchEntry> entries = new ArrayList();

    /**
     * 预加载当前页前后各3页的图片，复用仍在范围内的请求，关闭其余旧请求
     */
    public final void prefetch(@NotNull List<MangaPageBean> pages, int currentPage) {
        List oldEntries = new ArrayList();
        oldEntries.addAll(this.entries);
        this.entries.clear();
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
                            Iterator iterator = oldEntries.iterator();
                            while (iterator.hasNext()) {
                                PrefetchEntry it = (PrefetchEntry) iterator.next();
                                if (it.chapterId == pageBean.getChapterId() && it.pageNo == pageBean.getPageNo()) {
                                    matched = it;
                                    break;
                                }
                            }

                            DataSource<Void> source = null;
                            if (matched != null) {
                                oldEntries.remove(matched);
                                source = matched.source;
                            }

                            if (source == null) {
                                if (0 <= start && pages.size() > start) {
                                    url = pages.get(start).getUrl();
                                    if (url != null && url.length() != 0) {
                                        MangaPageBean pageBeanx = pages.get(start);
                                        int scaledHeight = MangaReaderHelper.INSTANCE.parseResizeOptions(pageBeanx.getUrl()).getScaledHeight();
                                        ImageRequestBuilder builder = ImageRequestBuilder.a(Uri.parse(pageBeanx.getUrl()));
                                        builder.b_3 = ImageRequest.RequestLevel.FULL_FETCH;
                                        builder.c = new d_2(ScreenUtils.Companion.getScreenWidth(), scaledHeight);
                                        ImageRequest request = builder.a();
                                        e_2 imagePipeline = this.pipeline;
                                        Priority priority = Priority.MEDIUM;
                                        Exception failure;
                                        submit:
                                        {
                                            if (!imagePipeline.d_4.get().booleanValue()) {
                                                failure = e_2.n;
                                            } else {
                                                try {
                                                    // 请求未指定时，由图片管线的默认设置决定是否跳过位图缓存
                                                    boolean skipBitmapCache = false;
                                                    Boolean decodePrefetches = request.o;
                                                    if (decodePrefetches != null) {
                                                        if (!decodePrefetches) {
                                                            skipBitmapCache = true;
                                                        }
                                                    } else {
                                                        skipBitmapCache = imagePipeline.j.get().booleanValue();
                                                    }
                                                    Producer<Void> producer;
                                                    if (skipBitmapCache) {
                                                        producer = imagePipeline.a.b(request);
                                                    } else {
                                                        m_2 producerFactory = imagePipeline.a;
                                                        Producer<CloseableReference<d.d.h.i.c_2>> decodedProducer = producerFactory.a(request);
                                                        if (producerFactory.i) {
                                                            decodedProducer = producerFactory.a(decodedProducer);
                                                        }
                                                        producer = producerFactory.b(decodedProducer);
                                                    }
                                                    source = imagePipeline.a(producer, request, ImageRequest.RequestLevel.FULL_FETCH,
                                                            null, priority);
                                                    break submit;
                                                } catch (Exception e) {
                                                    failure = e;
                                                }
                                            }
                                            source = d.a.a.b.a_2.b(failure);
                                        }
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

        Iterator oldIterator = oldEntries.iterator();

        while (oldIterator.hasNext()) {
            ((PrefetchEntry) oldIterator.next()).source.close();
        }

    }

    public final void cancelAll() {
        Iterator<PrefetchEntry> iterator = this.entries.iterator();

        while (iterator.hasNext()) {
            PrefetchEntry entry = iterator.next();
            entry.source.close();

        }

        this.entries.clear();

    }
}

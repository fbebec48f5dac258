/*
 * Shows a document's pages as a vertical list, cutting each page into horizontal image strips that
 * the document core renders lazily. Binding a row runs PageHolder.bindPage, which lays out strips
 * from the shared page and view sizes, shows a placeholder or a cached bitmap in each, and queues
 * a render task for every uncached strip. setVisiblePage and scrollToOffset record in visibleRects
 * which part of which pages is on screen. renderWhenReady then waits for each page's row view and
 * starts only the tasks whose strip overlaps that part. setCore and setPageSize must come before
 * the first layout, because the item count comes from the core and strips are built only when both
 * page sizes are positive; release cancels tasks and recycles cached bitmaps.
 */
package com.pellemex.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.collection.LruCache;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnovio.pdf.PdfDrawableIds;
import com.velnovio.pdf.PdfLayoutIds;
import com.velnovio.proxy.MuPdfCore;
import com.velnovio.proxy.ServiceLocator;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdfRecyclerView extends RecyclerView {
    /**
     * Pixel size used for every page: bindPage lays each page out at this size, and the
     * visible-range arithmetic assumes all pages share it.
     */
    int pageHeight;
    int pageWidth;
    /**
     * Viewport size from setPageSize; viewHeight sets the strip height (viewHeight / 2) and how
     * many following pages count as visible.
     */
    int viewWidth;
    int viewHeight;

    private final SparseArray<PointF> pageSizes = new SparseArray();
    private MuPdfCore core;

    /**
     * Page and pixel offset from the last scrollToOffset; layoutRunnable reapplies them after a
     * resize, and the idle-scroll callback rebinds currentPage.
     */
    private int currentPage = 0;
    private int scrollOffset = 0;
    List<PageHolder> pageHolders = new ArrayList<>();
    /**
     * Page index mapped to the rectangle, in that page's own pixel coordinates, whose strips
     * should be rendered now.
     */
    private Map<Integer, Rect> visibleRects = new HashMap<>();
    private Handler handler = new Handler();
    /**
     * Rebinds every row, then restores the saved page and offset so a resize keeps the reading
     * position.
     */
    private Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            getAdapter().notifyDataSetChanged();
            scrollToOffset(currentPage, scrollOffset);
        }
    };
    private int displayedViewIndex;

    public PdfRecyclerView(Context context) {
        this(context, null);
    }

    public PdfRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PdfRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAdapter(new PageAdapter());
        setLayoutManager(layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                //滚动状态变化
                super.onScrollStateChanged(recyclerView, state);
                // State 0 is the idle state: once scrolling stops, the current page is rebound,
                // which rebuilds its strips and starts those inside its visible rectangle.
                if (state == 0) {
                    getAdapter().notifyItemChanged(currentPage);
                }
            }


        });
    }

    class PageAdapter extends Adapter<PageHolder> {


        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflated root must be a LinearLayout; for pages that fit in one strip, bindPage
            // also expects an ImageView already at child index 0.
            LinearLayout v = (LinearLayout) View.inflate(parent.getContext(), PdfLayoutIds.layoutResId, null);
            PageHolder p = new PageHolder(v);
            // Every created holder is kept so release can cancel its tasks.
            pageHolders.add(p);
            return p;
        }

        @Override
        public void onBindViewHolder(final PageHolder holder, final int position) {
            Log.e("PDFRecyclerView", "onBindViewHolder page " + position);
            PointF pg = pageSizes.get(position);
            if (pg != null) {
                holder.bindPage(position, pg);
            } else {
                // The index is set before the lookup so onPostExecute can tell whether this
                // recycled holder still shows the same position.
                holder.setPageIndex(position);
                holder.bindPage(position, pg);
                new AsyncTask<Void, Void, PointF>() {
                    @Override
                    protected PointF doInBackground(Void... voids) {
                        return core.getPageSize(position);
                    }

                    @Override
                    protected void onPostExecute(PointF size) {
                        super.onPostExecute(size);
                        if (core.needsPassword() && size != null) {
                            pageSizes.put(position, size);
                            int task_page = holder.getPageIndex();
                            if (task_page == position) {
                                holder.bindPage(position, size);
                            }
                        }
                    }
                };
            }
        }

        @Override
        public int getItemCount() {
            // Reads the core directly, so the core must be set before the list first lays out.
            return core.countPages();
        }
    }

    /**
     * Starts a page's visible render tasks once its row view exists. If the view is missing, it
     * retries every 10 ms: attempts 0 through 10 each schedule one more call, so there are at most
     * 11 retries, about 110 ms, before giving up.
     */
    private void renderWhenReady(final int page, int offset, final int attempt) {
        // Out-of-range pages, such as page + i past the last page, are dropped here.
        if (page < 0 || page >= getAdapter().getItemCount()) {
            return;
        }
        final View view = layoutManager.findViewByPosition(page);
        if (view == null) {
            ServiceLocator.getLogger().logDebug("PDFRecyclerView", "callExecute  :" + page + " view: " + view);
            Runnable runable = new Runnable() {
                @Override
                public void run() {
                    if (attempt > 10) {
                        return;
                    }
                    renderWhenReady(page, 0, attempt + 1);
                }
            };
            handler.postDelayed(runable, 10);
        } else {
            PageHolder ph = (PageHolder) getChildViewHolder(view);
            ph.renderVisibleTasks();
        }
    }

    class PageHolder extends ViewHolder {
        List<RenderTask<Void, Void>> pendingTasks = new ArrayList<>();
        LinearLayout container;
        int page;
        Point pageSize;

        public PageHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView;
        }

        private void cancelTasks() {
            if (pendingTasks == null || pendingTasks.size() == 0) {
                return;
            }
            for (RenderTask<Void, Void> task : pendingTasks) {
                task.release();
            }
        }

        private void cancelAndClearTasks() {
            cancelTasks();
            pendingTasks.clear();
        }

        public void setPageIndex(int page) {
            this.page = page;
        }

        /**
         * Executes only active tasks whose strip rectangle overlaps this page's entry in
         * visibleRects. A page with no entry renders nothing, and its tasks wait for a later call.
         */
        public void renderVisibleTasks() {
            Rect rect = visibleRects.get(page);
            if (rect == null) {
                return;
            }
            for (RenderTask<Void, Void> task : pendingTasks) {
                if (!task.isActive()) {
                    continue;
                }
                Rect plus = (Rect) task.getExtra("rect");

                if (plus.intersect(rect)) {
                    task.execute();
                }
            }
        }

        /**
         * The job runs in the background with the core's render cookie. It first checks
         * bitmapCache under the same key bindPage uses, then draws the strip with every size
         * divided by sampleScale, and caches the result.
         */
        protected RenderJob<Void, Bitmap> createRenderJob(final int pageW, final int pageH, final int patchX, final int patchY, final int patchWidth, final int patchHeight) {
            AsyncPdfTask asyncPdfTask = new AsyncPdfTask<Void, Bitmap>(core) {
                @Override
                public Bitmap doInBackground(MuPdfCore.RenderCookie cookie, Void... arg) {
                    // A zero-height strip (see bindPage) or an unset page width yields a null
                    // bitmap, so the placeholder stays.
                    if (pageSize.x <= 0 || patchHeight <= 0) {
                        return null;
                    }
                    // Uses the holder's page field at run time to build the key.
                    String key = cacheKey(page, patchY, patchHeight);
                    SoftReference<Bitmap> v = bitmapCache.get(key);
                    if (v != null) {
                        Bitmap bitmap = v.get();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            return bitmap;
                        }
                    }
                    Bitmap bitmap = PdfRecyclerView.this.core.drawPage(page, pageW / sampleScale, pageH / sampleScale, 0, patchY / sampleScale, patchWidth / sampleScale, patchHeight / sampleScale, cookie);
                    bitmapCache.put(key, new SoftReference<>(bitmap));
                    return bitmap;
                }
            };
            return asyncPdfTask;
        }

        public int getPageIndex() {
            return page;
        }

        RenderTask createRenderTask(final ImageView imageView, final int patchX, final int patchY, final int patchWidth, final int patchHeight) {
            // Rectangle in page coordinates spanning the strip's vertical range, stored as the
            // "rect" extra that renderVisibleTasks compares with the visible rectangle.
            Rect plus = new Rect(0, patchY, patchWidth, patchY + patchHeight);
            RenderTask task = new RenderTask<Void, Bitmap>(createRenderJob(
                    pageSize.x, pageSize.y, patchX, patchY, patchWidth, patchHeight)) {

                @Override
                public void onPostExecute(Bitmap pageBitmap) {
                    super.onPostExecute(pageBitmap);
                    if (pageBitmap != null) {
                        // The placeholder was drawn CENTER_INSIDE; FIT_XY stretches the rendered
                        // strip to fill the ImageView exactly.
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(pageBitmap);
                    }
                }
            };
            task.putExtra("rect", plus);
            return task;
        }

        /**
         * Releases the previous page's tasks, then rebuilds the strips from pageWidth and
         * pageHeight. Nothing is laid out or rendered until both are positive, and viewHeight must
         * be at least 2, since it is divided by viewHeight / 2.
         */
        public void bindPage(int page, PointF pg) {
            Log.e("PDFRecyclerView", "setPage page " + page);
            if (pendingTasks != null && pendingTasks.size() != 0) {
                for (RenderTask<Void, Void> task : pendingTasks) {
                    task.release();
                }
                pendingTasks.clear();
            }
            this.page = page;
            pageSize = new Point(pageWidth, pageHeight);
            if (pageWidth > 0 && pageHeight > 0) {
                // Strip count minus one. Example: viewHeight 1000 gives strips of 500; pageHeight
                // 1400 gives ims 2, so the loop makes three strips of 500, 500 and 400.
                int ims = (pageHeight / (viewHeight / 2));
                // A page no taller than the view is drawn as one strip.
                if (viewHeight >= pageHeight) {
                    ims = 1;
                }
                if (ims > 1) {
                    int sh = viewHeight / 2;
                    int Top = 0;
                    // The loop runs ims + 1 times. When pageHeight is an exact multiple of the
                    // strip height, the last strip gets height 0 (pageHeight 1200, strips of 400:
                    // 400, 400, 400, 0).
                    for (int i = 0; i <= ims; i++) {
                        ImageView child = null;
                        // Existing children of a recycled row are reused, and new ImageViews are
                        // added only when needed.
                        if (container.getChildAt(i) != null) {
                            child = (ImageView) container.getChildAt(i);
                        } else {
                            child = new ImageView(getContext());
                            child.setScaleType(ImageView.ScaleType.FIT_XY);
                            container.addView(child);
                        }
                        // The last strip is clipped so the strip heights add up to exactly
                        // pageHeight.
                        int LayoutHeight = Top + sh >= pageHeight ? pageHeight - Top : sh;

                        //加载默认图
                        child.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        child.setImageResource(PdfDrawableIds.drawableResId);
                        child.setLayoutParams(new LinearLayout.LayoutParams(pageSize.x, LayoutHeight));
                        SoftReference<Bitmap> bf = bitmapCache.get(cacheKey(page, Top, LayoutHeight));
                        // A cached bitmap can be missing, collected through its SoftReference, or
                        // recycled; in each of these cases a render task is queued.
                        if (bf == null || bf.get() == null || bf.get().isRecycled()) {
                            pendingTasks.add(createRenderTask(child, 0, Top, pageSize.x, LayoutHeight));
                        } else {
                            child.setScaleType(ImageView.ScaleType.FIT_XY);
                            child.setImageBitmap(bf.get());
                        }
                        Top += LayoutHeight;
                    }

                } else {
                    ImageView child = (ImageView) container.getChildAt(0);

                    //加载默认图
                    child.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    child.setImageResource(PdfDrawableIds.drawableResId);
                    child.setLayoutParams(new LinearLayout.LayoutParams(pageSize.x, pageSize.y));
                    SoftReference<Bitmap> bf = bitmapCache.get(cacheKey(page, 0, pageSize.y));
                    if (bf == null || bf.get() == null || bf.get().isRecycled()) {
                        pendingTasks.add(createRenderTask(child, 0, 0, pageSize.x, pageSize.y));
                    } else {
                        child.setScaleType(ImageView.ScaleType.FIT_XY);
                        child.setImageBitmap(bf.get());
                    }
                }
                // Children left over from a page that used more strips are removed so the row
                // height matches this page.
                int usedChildren = ims > 1 ? ims + 1 : 1;
                if (container.getChildCount() > usedChildren) {
                    container.removeViews(usedChildren, container.getChildCount() - usedChildren);
                }
                View view = container.getChildAt(container.getChildCount() - 1);
                if (page == getAdapter().getItemCount() - 1) {
                    if (view != null) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                        params.bottomMargin = 0;
                    }
                } else {
                    if (view != null) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                        params.bottomMargin = 0;
                    }
                }
                // Starts at once the tasks whose strips overlap the page's current visible
                // rectangle.
                renderVisibleTasks();
            }
        }
    }


    /**
     * Divisor applied to all render dimensions in createRenderJob; at 1, strips render at full
     * pixel size.
     */
    private static int sampleScale = 1;

    /**
     * Iterates over a snapshot so the cache is not modified while looping, recycles each live
     * bitmap, then empties the cache.
     */
    private void recycleBitmaps() {
        for (SoftReference<Bitmap> v : bitmapCache.snapshot().values()) {
            Bitmap bitmap = v.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmapCache.evictAll();
    }

    /**
     * Example: page 3, top 500, height 500 gives "p:3patchY:500patchHeight:500".
     */
    public static String cacheKey(int page, int offsetY, int h) {
        return ("p:" + page + "patchY:" + offsetY + "patchHeight:" + h);
    }

    /**
     * LruCache with the default entry size of 1 holds at most 100 strips; SoftReference lets the
     * garbage collector reclaim bitmaps under memory pressure.
     */
    LruCache<String, SoftReference<Bitmap>> bitmapCache = new LruCache<>(100);

    public MuPdfCore getCore() {
        return core;
    }

    LinearLayoutManager layoutManager;

    /**
     * Clears pending retries, releases every holder's tasks, recycles cached bitmaps and forgets
     * the holders.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        for (PageHolder holder : pageHolders) {
            holder.cancelAndClearTasks();
        }
        recycleBitmaps();
        pageHolders.clear();
    }

    /**
     * Marks as visible the given page from offset down to its bottom, plus enough following pages
     * to fill the view, each widened by 100 px above and below, then asks each page to render.
     */
    public void setVisiblePage(int page, int offset) {
        currentPage = page;
        visibleRects.clear();
        // Drops render retries left from an earlier position so they cannot start tasks for it.
        handler.removeCallbacksAndMessages(null);
        int rect_visible_height = pageHeight - offset;
        Rect rect0 = new Rect(0, offset - 100, pageWidth, pageHeight + 100);
        visibleRects.put(page, rect0);

        // Example: pageHeight 1400, viewHeight 1000, offset 800 gives 600 px visible and
        // remain_height 400, so needPage is 1 and the next page gets the rectangle from -100 to
        // 1500.
        int remain_height = viewHeight - rect_visible_height;
        int needPage = 0;
        if (remain_height > 0) {
            needPage = (int) Math.ceil(1.0 * remain_height / pageHeight);
            for (int i = 1; i <= needPage; i++) {
                if (page + i >= getAdapter().getItemCount()) {
                    break;
                }
                Rect rect = new Rect(0, -100, pageWidth, pageHeight + 100);
                visibleRects.put(page + i, rect);
            }
        }
        renderWhenReady(page, 0, 0);
        if (remain_height > 0) {
            for (int i = 1; i <= needPage; i++) {
                renderWhenReady(page + i, 0, 0);
            }
        }
    }

    /**
     * Does the same work as setVisiblePage, but first scrolls so that the page's top sits offset
     * pixels above the view's top, and saves the page and offset for layoutRunnable.
     */
    public void scrollToOffset(int page, int offset) {
        currentPage = page;
        scrollOffset = offset;
        layoutManager.scrollToPositionWithOffset(page, -offset);
        visibleRects.clear();
        handler.removeCallbacksAndMessages(null);
        int rect_visible_height = pageHeight - offset;
        Rect rect0 = new Rect(0, offset - 100, pageWidth, pageHeight + 100);
        visibleRects.put(page, rect0);

        int remain_height = viewHeight - rect_visible_height;
        int needPage = 0;
        if (remain_height > 0) {
            needPage = (int) Math.ceil(1.0 * remain_height / pageHeight);
            for (int i = 1; i <= needPage; i++) {
                if (page + i >= getAdapter().getItemCount()) {
                    break;
                }
                Rect rect = new Rect(0, -100, pageWidth, pageHeight + 100);
                visibleRects.put(page + i, rect);
            }
        }
        renderWhenReady(page, 0, 0);
        if (remain_height > 0) {
            for (int i = 1; i <= needPage; i++) {
                renderWhenReady(page + i, 0, 0);
            }
        }
    }

    public void setPageSize(int pageW, int pageH, int viewW, int viewH) {

        pageHeight = pageH;
        pageWidth = pageW;
        viewWidth = viewW;
        viewHeight = viewH;
        // Seeds page 0 as visible so the first page renders before any scroll call.
        Rect rect0 = new Rect(0, 0, viewW, viewH);
        visibleRects.put(0, rect0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Debounces resizes: repeated size changes within 100 ms collapse into one run of
        // layoutRunnable. It goes through the view's own queue, so the handler clearing in release
        // and in the scroll methods does not cancel it.
        removeCallbacks(layoutRunnable);
        postDelayed(layoutRunnable, 100);
    }

    public void setCore(MuPdfCore core) {
        this.core = core;
    }

    public void setDisplayedViewIndex(int displayedViewIndex) {
        this.displayedViewIndex = displayedViewIndex;
    }
}

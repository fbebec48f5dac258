/*
 * Shows a downloaded course PDF inside a course page. Setting page meta starts a download, and
 * onComplete for this cwId marks it ready and loads if visible. Loading first opens a MuPdfCore
 * and builds a PdfRecyclerView in parsePdf, then sizes it from the first page's aspect ratio in
 * layoutPdf. layoutPdf also gives the PenController a scroll callback that mirrors board scrolling
 * into the document and records savedPage and savedOffset. Becoming visible loads at once, and
 * hiding unloads after a 1200 ms delay on a shared handler. Position requests made before layout
 * are stored and replayed through a 100 ms delayed move.
 */
package com.pellemex.pdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.common.entity.protomsg.CwPageMetaMsg;
import com.common.entity.protomsg.CwPageStateMsg;
import com.luck.picture.lib.R;
import com.velnovio.event.EventBusUtils;
import com.velnovio.proxy.MuPdfCore;
import com.jalnelia.aclass.pen.CoordConverter;
import com.jalnelia.aclass.pen.PenController;
import com.jalnelia.aclass.utils.FileUtils;
import com.jalnelia.aclass.utils.PageDownloadManager;
import com.jalnelia.aclass.utils.downloadfile.DownloadTask;
import com.jalnelia.aclass.view.CoursePageView;
import com.drariza.rtc.pellemex.RecorderLog;

public class CoursePdfView extends CoursePageView implements PageDownloadManager.Callback {
    private static final String TAG = "CoursePdfView";

    private int pageCount;

    private boolean autoLoadEnabled = true;
    private boolean autoUnloadEnabled = true;

    /**
     * Task id from downloadFile, used when the meta has no real URL; onRelease cancels it.
     */
    int convertTaskId;

    private final int baseWidth = 1280;

    private View rootView;
    private PdfRecyclerView docView;
    private TextView pageNumberView;
    private MuPdfCore pdfCore;
    private Context context;
    private int currentPage = 0; // 当前显示的页码, 为 0 到 总页数 -1
    private int cwId;
    /**
     * Set by onComplete for this cwId whatever the status; parsePdf and setPage require it.
     */
    private boolean downloadReady = false;
    private String filePath;
    private View pageBackground;
    private View loadingContainer;
    private LottieAnimationView loadingView;

    /**
     * Offset in standard units (page height scaled to 10800), written by scrollToPage and the
     * board scroll callback. getCurrOffset reports it, and layoutPdf replays it together with
     * savedPage.
     */
    private int savedOffset;
    /**
     * Latest page state received for this page.
     */
    public final com.jalnelia.aclass.view.CourseBoardView.StateHolder stateHolder = new com.jalnelia.aclass.view.CourseBoardView.StateHolder();
    /**
     * Page to restore after the next layout; set when scrollToPage can't act yet, and by the board
     * scroll callback.
     */
    private int savedPage;

    /**
     * Carries the delayed unload and move tasks, so removeCallbacks can cancel a pending one.
     */
    private Handler handler = new Handler(Looper.myLooper());

    private int viewWidth;
    /**
     * Set in onSizeChanged as width * 9 / 16, not the measured height.
     */
    private int viewHeight;
    /**
     * This private field is never reassigned, so dividing by it leaves values unchanged.
     */
    private float scale = 1.0f; // 视图缩放比
    private boolean sizeReady = false; // onSizeChanged 事件已经被调用

    public CoursePdfView(Context context, CwPageMetaMsg meta, int type) {
        super(context, meta, 3, type);
        String filePath = FileUtils.getDownloadDir() + meta.getFileOpenName();
        initView(context, filePath, meta.cw_id);
        bottomToolsView.showSyncControls();
    }

    /**
     * pageMeta is already set by the super constructor, so callbacks are registered under its
     * cw_id before the views are built. The loading animation shows while the meta has no real
     * URL.
     */
    private void initView(Context context, String filePath, int cwId) {
        registerCallbacks();
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_mupdf, null);
        pageNumberView = (TextView) rootView.findViewById(R.id.mupdf_pageNumber);
        addContentView(rootView);
        loadingContainer = rootView.findViewById(R.id.html_transcoding);
        this.filePath = filePath;
        this.cwId = cwId;
        if (TextUtils.isEmpty(pageMeta.getRealUrl())) {
            showLoading();
        }
    }

    private void onPageEvent(int page) {
            updateProgress(page);
    }

    private boolean isPageVisible() {
        return getVisibility() == VISIBLE;
    }

    private boolean isDocLoaded() {
        return null != docView;
    }

    private boolean isDocAttached() {
        return null != docView && null != docView.getParent();
    }

    /**
     * Acts only after a download is marked ready and before any core or doc view exists. If the
     * core fails to open or reports zero pages, it is dropped and a toast is shown. docView stays
     * null, so layoutPdf then returns early.
     */
    private void parsePdf() {
        if (pdfCore == null && downloadReady && null == docView) {
            /*open the downloaded file*/
            if (null == pdfCore) {
                try {
                    RecorderLog.logInfo(TAG, "parsePdf  file path :" + filePath);
                    pdfCore = MuPdfCore.open(context, filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (null != pdfCore && pdfCore.countPages() == 0) {
                pdfCore.destroy();
                pdfCore = null;
            }
            if (pdfCore == null) {
                if (context != null && !isDestroyed()){
                    Toast.makeText(context, context.getString(R.string.cannot_open_pdf), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            pageCount = pdfCore.countPages();
            /*create pdf view*/
            docView = new PdfRecyclerView(context);
            docView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                int lastDy = 0;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    lastDy = dy;
                }
            });
            // The doc view draws from this core, which unloadPdf later destroys after releasing
            // the view.
            docView.setCore(pdfCore);
        }
    }


    /**
     * A pending delayed unload is cancelled first, so a quick hide-then-show keeps the loaded
     * document. It loads only while visible and when the doc view is missing or detached.
     */
    private void loadPdf(String cause) {
        RecorderLog.logInfo(TAG, String.format(
                "mzk try ***load pdf, cwId: %s, cause: %s, has loaded: %s, need show: %s, is showing: %s",
                getPageMeta().cw_id, cause, isDocLoaded(), isPageVisible(), isDocAttached()
                )
        );

        // 尝试取消异步卸载
        handler.removeCallbacks(unloadTask);
        if (isPageVisible() && (!isDocLoaded() || !isDocAttached())) {
            loadAndLayout();
        } else {
            RecorderLog.logInfo(TAG, String.format("mzk ***load pdf, cwId: %s, request already satisfied, do nothing",
                getPageMeta().cw_id)
            );
        }
    }

    /**
     * Hides the bottom tools while the animation loops; setPageMeta undoes both once a real URL
     * arrives.
     */
    private void showLoading(){
        loadingView = loadingContainer.findViewById(R.id.html_loading);
        loadingContainer.setVisibility(VISIBLE);
        loadingView.setAnimation("Animation/Loading.json");
        loadingView.loop(true);
        loadingView.playAnimation();
        bottomToolsView.setVisibility(GONE);
    }

    /**
     * Detaches and releases the doc view and background, then destroys the core, so the next load
     * reopens the file. It returns early when nothing is loaded.
     */
    private void unloadPdf() {
        RecorderLog.logInfo(TAG, String.format(
                "mzk do unload pdf, cwId: %s, has loaded: %s",
                getPageMeta().cw_id, isDocLoaded()
                )
        );

        if (docView == null) return;
        FrameLayout flParent = rootView.findViewById(R.id.mupdf_parentLayout);
        flParent.removeView(docView);
        flParent.removeView(pageBackground);
        if (null != docView) {
            docView.release();
        }

        docView = null;
        pageBackground = null;

        if (null != pdfCore) {
            RecorderLog.logDebug("mzk", "unload mupdf core");
            pdfCore.destroy();
            pdfCore = null;
        }
    }

    /*unloads the pdf, posted with a delay by scheduleUnload*/
    private Runnable unloadTask = new Runnable() {
        @Override
        public void run() {
            RecorderLog.logInfo(TAG, "mzk unload task run,cwId: "+ getPageMeta().cw_id);
            unloadPdf();
        }
    };

    /**
     * At most one unload is pending at a time. An earlier one is removed, and a new one is posted
     * only while a document is loaded and the view is hidden. loadPdf cancels it if the view shows
     * again within 1200 ms.
     */
    private void scheduleUnload() {
        /*remove other unload task first.*/
        handler.removeCallbacks(unloadTask);
        /*delay once*/
        if (isDocLoaded() && !isPageVisible()) {
            handler.postDelayed(unloadTask, 1200);
        }
    }

    /**
     * when view changed
     * call this method to layout
     */
    private void layoutPdf() {
        if (!sizeReady || null == docView) return; //如果onSizeChanged 没有被调用，不处理view大小；view还未创建也不处理

        // Removing the old views first lets this run again on an attached view without adding
        // docView twice.
        FrameLayout flParent = rootView.findViewById(R.id.mupdf_parentLayout);
        if (docView.getParent() != null) {
            flParent.removeView(docView);
            flParent.removeView(pageBackground);
        }

        // 计算高度
        PointF docSize = pdfCore.getPageSize(0); // 获取文档尺寸
        // For example, a 595 x 842 first page at viewWidth 1280 gives round(1280 * 842 / 595) =
        // 1811. This becomes the pen controller's per-page virtual height.
        int contentHeight = Math.round(viewWidth * docSize.y / docSize.x); // 计算尺寸
        PenController penControllerV2 = this.penController;
        if (null != penControllerV2) {
            penControllerV2.setVirtualHeight(contentHeight);
        }
        int contentWidth = viewWidth;

        // 添加 pdf 视图
        FrameLayout.LayoutParams layoutParams;
        // With a pen controller the doc view takes the board height; otherwise it takes the 16:9
        // viewHeight.
        if (null != this.penController) {
            layoutParams = new FrameLayout.LayoutParams(contentWidth, this.penController.getBoardHeight());
        } else {
            layoutParams = new FrameLayout.LayoutParams(contentWidth, viewHeight);
        }
        flParent.addView(docView, 0, layoutParams);

        // 缩放中心设为左上角
        docView.setPivotX(0);
        docView.setPivotY(0);

        docView.setPageSize(contentWidth, contentHeight, viewWidth, viewHeight);

        // 创建背景视图
        pageBackground = new View(context);
        pageBackground.setBackgroundColor(Color.WHITE);
        new FrameLayout.LayoutParams(viewWidth, contentHeight - viewHeight).topMargin = viewHeight;

        // Shows a one-based page, for example "3 / 12" when currentPage is 2.
        pageNumberView.setText(String.format(
                "%d / %d",
                currentPage + 1, pdfCore.countPages()
        ));

        bottomToolsView.updatePageIndex(0, pdfCore.countPages());
        // Re-shows the page that was current before an unload, once the doc view exists again.
        setPage(currentPage);
        // Restores a position saved before an unload or reload, or the page state received before
        // the load (a later page at offset 0 too). The move is posted after a delay so it runs
        // after this layout pass.
        if (savedPage != 0 || savedOffset != 0) {
            scheduleMoveTo(savedPage, savedOffset);
        }
        // 接管 PenController 回调
        if (null == this.penController ) {
            return;
        }
        // Board scrolling drives the doc view: the pen controller asks clampScrollY for the limit
        // and reports positions to onScrolled.
        this.penController.setScrollCallback(new PenController.ScrollCallback() {

            // Caps the position at total content height minus board height, with no lower bound.
            // For example, 10 pages of 1811 on a 720 board give 18110 - 720 = 17390, so 18000
            // becomes 17390. Without a doc view or adapter it returns 0.
            @Override
            public int clampScrollY(int page, int posInPage) {
                if (null == docView) {
                    return 0;
                } else if (null == docView.getAdapter()) {
                    return 0;
                }
                int contentHeight = docView.getAdapter().getItemCount() * penController.getVirtualHeight();
                int screenHeight = penController.getBoardHeight();
                int maxPos = contentHeight - screenHeight;
                if (posInPage > maxPos) {
                    return maxPos;
                } else {
                    return posInPage;
                }
            }


            // posInPage % virtualHeight is the position inside the current page, for example 3700
            // % 1811 = 78. It is stored in standard units with the page, so getCurrentState and a
            // later reload use where the board is.
            @Override
            public void onScrolled(int page, int posInPage) {
                if (null == docView) {
                    return;
                } else if (null == docView.getAdapter()) {
                    return;
                }
                RecorderLog.logInfo("xxxpdf", "onBoardScroll page :"+penController.getCurPage()+" localPos :"+posInPage%penController.getVirtualHeight());
                int countPage = docView.getAdapter().getItemCount();
                int contentHeight = penController.getVirtualHeight();
                int screenHeight = penController.getBoardHeight();
                {
                    savedOffset = CoordConverter.localToStdY(penController.getBoardHeight(), posInPage % penController.getVirtualHeight());
                    savedPage = penController.getCurPage();
                }
                currentPage = penController.getCurPage();
                bottomToolsView.updatePageIndex(currentPage, pageCount == 0 ? 50 : pageCount);
                docView.scrollToOffset(penController.getCurPage(), (int) ((posInPage % penController.getVirtualHeight())  / scale));
            }
        });
    }

    /**
     * parses the pdf if needed and lays out the document view.
     */
    public void loadAndLayout() {
        // Both steps return early when already parsed, not downloaded, unsized or without a doc
        // view, so an early call just does nothing.
        parsePdf();
        layoutPdf();
    }

    /**
     * moves to the given page and offset.
     * @param page page index
     * @param offset offset in the page, scaled to a standard height of 10800.
     */
    public void scrollToPage(final int page, final int offset) {
        RecorderLog.logInfo("pdf","moveToPos page :"+page+" offset :"+offset);
        // The offset is always kept, but the page is saved only when the move can't happen yet;
        // layoutPdf replays both.
        savedOffset = offset;
        if (docView == null){
            savedPage = page;
            RecorderLog.logInfo(TAG,"tb error moveToPos mDocView id null");
            return;
        }
        if (downloadReady && sizeReady ) {
            if (null != this.penController) {
                this.penController.getScrollHelper().stopFling();
            }
            docView.stopScroll();
            // For example, offset 5400 with viewHeight 720 and scale 1 gives 5400 * 720 / 10800 =
            // 360. It is only logged; the pen controller gets the raw standard offset.
            int localPos =  (int)((float) offset * viewHeight / scale / 10800.0F);
            if (currentPage != page){
                docView.setDisplayedViewIndex(page);
                currentPage = page;
                bottomToolsView.updatePageIndex(currentPage, pageCount == 0 ? 50 : pageCount);
            }
            RecorderLog.logInfo("xxxpdf","moveToPos page :"+page+" localPos :"+localPos);
            // Without a pen controller only the displayed page changes and the offset is not
            // applied.
            if (null != this.penController) {
                this.penController.goToPage(page, offset);
            }
        } else {
            savedPage = page;
        }
    }

    /***
     * 更新课件信息并开始下载
     */
    @Override
    public void setPageMeta(CwPageMetaMsg data) {
        super.setPageMeta(data);

        // A real URL stops the loading animation, shows the tools and fetches that file into the
        // download dir, updating filePath to the new name. Without one, downloadFile is started
        // with the original and converted URLs instead.
        String realUrl = pageMeta.getRealUrl();
        if (!TextUtils.isEmpty(realUrl)) {
            if (null != loadingContainer) {
                if (loadingView != null && loadingView.isAnimating()) {
                    loadingView.cancelAnimation();
                }
                loadingContainer.setVisibility(GONE);
            }
            bottomToolsView.setVisibility(VISIBLE);
        }

        if (TextUtils.isEmpty(realUrl)) {
            convertTaskId = PageDownloadManager.peekInstance().downloadFile(data.cw_id,
                    data.cw_ori_url,
                    data.cw_conv_url,
                    data.cw_name);
        } else {
            String fileName = pageMeta.getFileOpenName();
            String filePath = FileUtils.getDownloadDir() + fileName;
            this.filePath = filePath;
            DownloadTask downloadTask = new DownloadTask(realUrl, fileName, FileUtils.getDownloadDir());
            downloadTaskId = PageDownloadManager.peekInstance().downloadPage(pageMeta, downloadTask);
        }
    }

    @Override
    public void onStart() {
        if (context != null && !isDestroyed()) {
            // Posted to the view's thread, and skipped once the view is destroyed.
            post(this::showDownloadView);
        }
    }

    @Override
    protected Object getCurrentState() {
        // State for sync: the current page and the last saved offset in standard units.
        CwPageStateMsg.DetailPdfWord currentState = new CwPageStateMsg.DetailPdfWord();
        currentState.page = getCurrPage();
        currentState.offset = getCurrOffset();
        return currentState;
    }

    @Override
    public void onSize(long playTime) {
        if (context != null && !isDestroyed()) {
            // Posting runs the update on the view's thread and is skipped once the view is
            // destroyed.
            post(() -> onCwPlayTime(playTime));
        }
    }

    @Override
    public void onProgress(int page) {
        if (context != null && !isDestroyed()) {
            post(()->onPageEvent(page));
        }
    }

    @Override
    public int getCurrOffset() {
        return this.savedOffset;
    }

    @Override
    public int getCurrPage() {
        return this.currentPage;
    }

    /**
     * Called from initView during construction, keyed by the meta's cw_id.
     */
    protected void registerCallbacks() {
        PageDownloadManager.peekInstance().addCallback(this, pageMeta.cw_id);
    }

    @Override
    public void onComplete(final int cwId, final int status) {
        RecorderLog.logDebug(TAG, String.format("mzk onDownload called, cw_id: %d, result: %d, mCwId: %d",
                cwId, status, this.cwId));

        // Callbacks for other courseware ids are ignored.
        if (cwId != this.cwId) return;

        downloadReady = true;
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Loads only on success and while visible; a hidden view loads later through
                // onVisibilityChanged.
                if (status == PageDownloadManager.STATUS_FINISHED) {
                    if (getVisibility() == VISIBLE){
                        loadAndLayout();
                    }

                } else {
                    FileUtils.fileExists(filePath);
                }
                onDownloadStatus(status);
            }
        });
    }

    /***
     * sets the current page and shows it once the download is ready
     * @param page page index to be displayed
     */
    public void setPage(int page) {
        // currentPage changes even for out-of-range pages or before download. pageCount is 0 until
        // parsePdf runs, so no page is shown before that.
        currentPage = page;
        if (page >= 0 && page <= pageCount -1 && downloadReady) {
            docView.setDisplayedViewIndex(page);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored, so sizeReady means a real size has been seen.
        if (w == 0 || h == 0) return;
        sizeReady = true;
        viewWidth = w;
        // Derived from width at 16:9 regardless of h, for example w 1280 gives 720.
        viewHeight = w * 9 / 16;
        updateLayout();
        if (getVisibility() == VISIBLE) {
            // Loading is posted so it runs after this size pass; updateLayout above resizes an
            // already loaded doc view.
            post(new Runnable() {
                @Override
                public void run() {
                    loadPdf("size changed");
                }
            });
        }
    }

    /**
     * Resizes the existing doc view in place without re-adding it. Unlike layoutPdf, its height is
     * always viewHeight, even with a pen controller.
     */
    private void updateLayout(){
        if (null == docView) return;
        PointF docSize = pdfCore.getPageSize(0); // 获取文档尺寸
        int contentHeight = Math.round(viewWidth * docSize.y / docSize.x); // 计算尺寸
        int contentWidth = viewWidth;
        if (null != this.penController) {
            this.penController.setVirtualHeight(contentHeight);
            RecorderLog.logInfo(TAG, String.format("onSizeChanged, cwId: %s,  w: %s, h: %s, oldw: %s , oldh: %s",
                    getPageMeta().cw_id, contentWidth, this.penController.getBoardHeight(), getWidth(), getHeight()));
        }
        FrameLayout.LayoutParams layoutParams;
        layoutParams = new FrameLayout.LayoutParams(contentWidth, viewHeight);
        docView.setLayoutParams(layoutParams);
        docView.setPageSize(contentWidth, contentHeight, viewWidth, viewHeight);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (View.VISIBLE == visibility) {

            // 尝试加载
            loadPdf("visibility changed");
        } else {
            // 延迟卸载
            scheduleUnload();
        }
    }

    int downloadTaskId;
    /**
     * Latest move target. A newer scheduleMoveTo overwrites it and restarts the 100 ms delay, so
     * only the last request runs.
     */
    int pendingPage;
    int pendingOffset;
    public void scheduleMoveTo(int page, int offset){
        pendingPage = page;
        pendingOffset = offset;
        handler.removeCallbacks(moveTask);
        handler.postDelayed(moveTask, 100);
    }

    Runnable moveTask = new Runnable() {
        @Override
        public void run() {
            scrollToPage(pendingPage, pendingOffset);
        }
    };

    @Override
    protected void onRelease() {
        // Stops download callbacks and cancels both possible download tasks before unloading, then
        // posts this view on the event bus.
        PageDownloadManager.peekInstance().unregisterCallback(cwId);
        PageDownloadManager.peekInstance().cancelDownload(convertTaskId);
        PageDownloadManager.peekInstance().cancelDownload(downloadTaskId);
        unloadPdf();
        EventBusUtils.post(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return super.dispatchTouchEvent(motionEvent);
    }
    private void onCwPlayTime(long playTime){
            showFileSize(getContext(), playTime);
    }

}

/*
 * Hosts one courseware page: a base frame that picks a pen/board controller from the page type,
 * stacks the whiteboard, grid overlay and bottom page tools, and lets subclasses insert their own
 * content beneath them. Board callbacks from the pen controller are forwarded to the BoardLayout,
 * the grid overlay and the page tools. A download panel can be layered on top while the page file
 * loads; it shows size, progress and a retry path that asks CourseWareView to download again.
 * buildPageState turns the subclass's getCurrentState into a typed CwPageStateMsg. release tears
 * the page down and leaves every pen-forwarding method unusable afterwards.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.entity.protomsg.CwPageMetaMsg;
import com.common.entity.protomsg.CwPageStateMsg;
import com.luck.picture.lib.R;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.pen.PenEvent;
import com.jalnelia.aclass.pen.PointerPenEvent;
import com.jalnelia.aclass.pen.PenController;
import com.jalnelia.aclass.utils.DeviceUtils;
import com.jalnelia.aclass.utils.PageDownloadManager;
import com.jalnelia.aclass.utils.FileUtils;
import com.valnevik.view.media.BoardLayout;
import com.valnevik.view.media.MediaCallback;
import com.drariza.rtc.pellemex.RecorderLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses supply getCurrentState, matching the detail type that buildPageState expects for
 * their cw_type, and may override onRelease, onLoadStart and onPageMetaChanged.
 */
public abstract class CoursePageView extends ThemeBackgroundView {
    protected CwPageMetaMsg pageMeta;
    /**
     * Latest page state received for this page (kept by CourseWareView).
     */
    public final StateHolder stateHolder = new StateHolder();
    /**
     * Set when the download panel is created or given a size, and cleared once the download
     * finishes; nothing in this class reads it.
     */
    private boolean downloadShowing;
    private AtomicBoolean destroyed = new AtomicBoolean(false);
    protected CourseWareView courseWareView;
    protected WhiteboardView whiteboardView;
    /**
     * Non-null only between showDownloadView and removeDownloadView; the progress and retry
     * methods check it before touching the panel's child views.
     */
    private View downloadView;

    protected PenController penController;

    protected BoardLayout boardLayout;
    private ProgressBar loadProgressBar;
    private TextView progressText;
    private View retryButton;
    private View loadFailedView;
    private View loadInfoView;
    protected BottomPageToolsView bottomToolsView;

    /**
     * Receives the board scroll value as its vertical origin, so its debug grid labels follow the
     * board's scroll.
     */
    GridOverlayView gridView;

    public CoursePageView(Context context, CwPageMetaMsg pageMeta, int width, int height) {
        super(context);
        this.destroyed.set(false);
        this.pageMeta = pageMeta;
        setWillNotDraw(false);
        gridView = new GridOverlayView(getContext());
        int boardType;
        // Maps cw_type to a board type: 2 and 3 give 2, 4 and 7 give 3, 1 gives 1, and audio,
        // video or any other value falls back to 0 with a plain PenView.
        switch (pageMeta.cw_type) { // 1-main 2-pdf 3-word 4-ppt 5-audio 6-video 7-h5
            case 2: // pdf
            case 3: { // word
                boardType = 2;
                penController = new BoardType2View(context, width, height);
            }
            break;
            case 4: // ppt
            case 7: { // H5
                boardType = 3;
                penController = new BoardType3View(context, width, height);
            }
            break;
            case 1: { // main
                boardType = 1;
                penController = new BoardType1View(context, width, height);
            }
            break;
            default:
                boardType = 0;
                penController = new PenView(context, width, height);
                break;
        }

        // Copied into a final local so the anonymous BoardLayout and MediaCallback below can
        // capture it.
        int finalBoardType = boardType;
        boardLayout = new BoardLayout(getContext()) {
            @Override
            public int getBoardType() {
                return finalBoardType;
            }
        };
        bottomToolsView = new BottomPageToolsView(this);
        // The page tools count the main board's pages; another page is one page until its view counts its own (PDF, slides).
        bottomToolsView.updatePageIndex(0, boardType == 1 ? ((com.jalnelia.aclass.pen.WhiteBoardView) penController).pageCount : 1);

        penController.setBoardListener(new MediaCallback() {
            @Override
            public void setState(int state) {
                // The same state value is passed to the grid as its y origin, so the debug grid
                // tracks what the board reports.
                boardLayout.setState(state);
                gridView.setOrigin(0, state);
                // the main board's page tools follow the page it scrolled to
                if (finalBoardType == 1) bottomToolsView.updatePageIndex(penController.getCurPage(), bottomToolsView.getMaxPage());
            }

            @Override
            public void onIndexChanged(Integer index) {
                boardLayout.onIndexChanged(index);
            }

            @Override
            public void onBoard(CwPageStateMsg.DetailBoard board) {
                boardLayout.onBoard(board);
            }

            @Override
            public void onPlayChanged(boolean isPlay, PointerPenEvent event) {
                boardLayout.onPlayChanged(isPlay, event);
            }

            @Override
            public void onSizeChanged(int width, int height, int realWidth) {
                boardLayout.onSizeChanged(width, height, realWidth);
            }
        });
        whiteboardView = new WhiteboardView(context);
        penController.setMeta(pageMeta);

        // Add order sets z-order: whiteboard first, grid overlay and page tools on top; addContentView later
        // inserts content at index 0, beneath both.
        addView(whiteboardView, fullSizeParams());
        whiteboardView.addView(penController, fullSizeParams());
        whiteboardView.addView(boardLayout, fullSizeParams());
        addView(gridView, fullSizeParams());
        // The page tools sit at the page's bottom, above the board; the auto-hide dims the newest page's bar.
        addView(bottomToolsView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        // Registers this page's tools with the companion's shared host container, so the page
        // built last replaces any earlier one.
        BottomPageToolsView.Companion.setHostContainer(bottomToolsView);

        bottomToolsView.setVisibility(View.VISIBLE);
        bottomToolsView.scheduleAutoHide();
        if (penController != null) {
            penController.setBoardType(pageMeta.cw_type);
        }
    }

    /**
     * Requires showDownloadView to have run first, because every view touched here is looked up
     * from the inflated download panel.
     */
    private void showLoadingState() {
        loadInfoView.setVisibility(View.VISIBLE);
        loadProgressBar.setVisibility(View.VISIBLE);
        loadFailedView.setVisibility(View.GONE);
        retryButton.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.VISIBLE);
    }

    private FrameLayout.LayoutParams fullSizeParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Hides, detaches and forgets the panel; the looked-up child views stay referenced, but the
     * downloadView null checks keep them from being used again.
     */
    private void removeDownloadView() {
        if (downloadView != null) {
            downloadView.setVisibility(View.GONE);
            removeView(downloadView);
            downloadView = null;
        }
    }

    /**
     * With no CourseWareView attached the click is ignored. Otherwise the panel is reset to the
     * loading look and a fresh download is requested for the current pageMeta.
     */
    private void onRetryClick(View v) {
        RecorderLog.logDebug("CoursePageView", "student clicked retry");
        if (courseWareView == null) return;
        onLoadStart();
        showLoadingState();
        courseWareView.downloadCourseFile(pageMeta);
    }

    public void applyBoard(CwPageStateMsg.DetailBoard detailBoard) {
        penController.applyBoard(detailBoard);
    }

    public void setMode(int mode) {
        penController.setDisplayMode(mode);
    }

    /**
     * Does nothing if the panel is not showing. The size is converted to megabytes and formatted
     * into the load_file_size string.
     */
    protected void showFileSize(Context context, long fileSize) {
        if (context == null) {
            return;
        }
        if (downloadView != null) {
            downloadShowing = true;
            TextView textView = downloadView.findViewById(R.id.tv_size);
            String sizeString = String.format(DeviceUtils.getAppString(R.string.load_file_size), FileUtils.toMegabytes(fileSize));
            textView.setText(sizeString);
            RecorderLog.logDebug("CoursePageView", "fileSize: " + sizeString);
        }
    }

    /**
     * Returns this page cast to the given type, or null when it is not an instance of it, so
     * callers can probe for a subclass without a ClassCastException.
     */
    public <T> T castTo(Class<T> type) {
        return type.isInstance(this) ? (T) this : null;
    }

    /**
     * The progress value is written both to the bar and, formatted, to the text; it is ignored
     * while no download panel exists.
     */
    protected void updateProgress(int progress) {
        if (downloadView != null) {
            loadProgressBar.setProgress(progress);
            progressText.setText(String.format(DeviceUtils.getAppString(R.string.loaded_progress), progress));
        }
    }

    public CwPageMetaMsg getPageMeta() {
        return pageMeta;
    }

    /**
     * The field is replaced before the hook runs, so onPageMetaChanged sees the new meta through
     * getPageMeta as well as in its argument.
     */
    public void setPageMeta(CwPageMetaMsg newMeta) {
        CwPageMetaMsg lastMeta = this.pageMeta;
        this.pageMeta = newMeta;
        onPageMetaChanged(lastMeta, newMeta);
    }

    protected void onPageMetaChanged(CwPageMetaMsg oldMeta,
                                     CwPageMetaMsg newMeta) {

    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public BottomPageToolsView getBottomPageToolsView() {
        return bottomToolsView;
    }

    public int getCwId() {
        return pageMeta.cw_id;
    }

    public int getCwType() {
        return pageMeta.cw_type;
    }

    /**
     * The base page reports offset 0 and page 0.
     */
    public int getCurrOffset() {
        return 0;
    }

    public int getCurrPage() {
        return 0;
    }

    /**
     * Index 0 places the content under the whiteboard, grid and page tools added in the
     * constructor.
     */
    protected void addContentView(View view) {
        getChildCount();
        addView(view, 0, fullSizeParams());
    }


    /**
     * Runs onRelease, then sets the destroyed flag. After this, penController is null, so any later pen call
     * throws.
     */
    public void release() {
        onRelease();
        destroyed.set(true);
        removeView(penController);
        // Destroyed after detaching; penController is then nulled, so setPenEvent, clearPen,
        // applyBoard and the other forwarding methods must not be called after release.
        penController.destroy();

        penController = null;
        bottomToolsView.release();
        whiteboardView.release();
        removeDownloadView();
        // Finally drops this page's download callback, keyed by cw_id.
        releaseDownload();
    }

    /**
     * The detail field filled depends on cw_type: for example a word page (3) gets cw_cmd_type 4
     * and its getCurrentState cast to DetailPdfWord. A cw_type outside 1 to 7 leaves cw_cmd_type
     * at 0 with no detail set. A subclass returning the wrong object type makes the cast throw.
     */
    public CwPageStateMsg buildPageState() {
        CwPageStateMsg cwPageStateMsg = new CwPageStateMsg();
        cwPageStateMsg.cw_id = getCwId();

        // note: set to 1 if not synced
        cwPageStateMsg.cw_sync_type = CourseSession.getInstance().isCwSyncEnabled(getCwId()) ? 0 : 1;
        cwPageStateMsg.cw_zorder = getPageMeta().cw_zorder;

        int cwCmdType = 0;
        switch (pageMeta.cw_type) { // 1-main 2-pdf 3-word 4-ppt 5-audio 6-video 7-h5
            case 1: // main
                cwCmdType = 2;
                cwPageStateMsg.detailMainBoard = (CwPageStateMsg.DetailMainBoard) getCurrentState();
                break;
            case 2: // pdf
            case 3: // word
                cwCmdType = 4;
                cwPageStateMsg.detailPdfWord = (CwPageStateMsg.DetailPdfWord) getCurrentState();
                break;
            case 4: // ppt
                cwCmdType = 3;
                cwPageStateMsg.detailPPT = (CwPageStateMsg.DetailPPT) getCurrentState();
                break;
            case 5: // audio
            case 6: // video
                cwCmdType = 5;
                cwPageStateMsg.detailAudioVideo = (CwPageStateMsg.DetailAudioVideo) getCurrentState();
                break;
            case 7:
                cwCmdType = 6;
                cwPageStateMsg.detailH5 = (CwPageStateMsg.DetailH5) getCurrentState();
                break;
        }
        cwPageStateMsg.cw_cmd_type = cwCmdType;

        return cwPageStateMsg;
    }

    /**
     * Must return the detail object matching this page's cw_type; buildPageState casts it without
     * checking.
     */
    protected abstract Object getCurrentState();

    /**
     * Subclasses free their own players and pages here; runs first in release().
     */
    protected void onRelease() {
    }

    public boolean isDestroyed() {
        return destroyed.get();
    }

    /**
     * Builds the panel only once; later calls while it exists do nothing. It is added after the
     * page tools, so it covers the whole page including them.
     */
    public void showDownloadView() {
        if (getContext() == null) {
            return;
        }
        if (downloadView == null) {
            downloadShowing = true;

            downloadView = LayoutInflater.from(getContext()).inflate(R.layout.layout_cw_download, null);
            addView(downloadView, fullSizeParams());

            loadProgressBar = downloadView.findViewById(R.id.v_progress);
            loadInfoView = downloadView.findViewById(R.id.v_load_info);
            progressText = downloadView.findViewById(R.id.tv_progress);
            loadFailedView = downloadView.findViewById(R.id.v_load_failed);
            retryButton = downloadView.findViewById(R.id.btn_retry);
            showLoadingState();

            ImageView imageView = downloadView.findViewById(R.id.iv_icon);
            // Only pdf, ppt and word set an icon; other types keep whatever the layout defines.
            switch (pageMeta.cw_type) {
                case 2://pdf
                    imageView.setImageResource(R.drawable.svg_home_icon_pdf);
                    break;
                case 4: // ppt
                    imageView.setImageResource(R.drawable.svg_home_icon_ppt);
                    break;
                case 3: // word
                    imageView.setImageResource(R.drawable.svg_home_icon_word);
                    break;
            }
            TextView titleView = downloadView.findViewById(R.id.tv_file_name);
            titleView.setText(pageMeta.cw_name);

            // Wired only at creation, which is enough because the panel is reused until removed.
            retryButton.setOnClickListener(this::onRetryClick);
        }
    }

    /**
     * 课件尺寸发生变化
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        RecorderLog.logDebug("CoursePageView",
                String.format("course page view: onSizeChanged: %d, %d -> %d, %d", oldw, oldh,
                        w, h));
    }

    protected void syncBoardScroll(int scrollY) {
        boardLayout.syncPlayback(boardLayout.getScrollY());
    }

    public void setCwView(CourseWareView courseWareView) {
        this.courseWareView = courseWareView;
    }

    /**
     * Resets progress to 0, swaps the percentage text for the failure view and shows retry;
     * ignored when no panel exists.
     */
    protected void showLoadFailed() {
        if (downloadView != null) {
            updateProgress(0);
            progressText.setVisibility(View.GONE);
            loadFailedView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only STATUS_FINISHED removes the panel; any other status is shown as a load failure.
     */
    protected void onDownloadStatus(int downloadStatus) {
        if (downloadStatus == PageDownloadManager.STATUS_FINISHED) {
            removeDownloadView();
            downloadShowing = false;
        } else {
            showLoadFailed();
        }
    }

    protected void onLoadStart() {
    }

    /**
     * Uses peekInstance, so it relies on the download manager already existing when the page is
     * released.
     */
    protected void releaseDownload() {
        PageDownloadManager.peekInstance().unregisterCallback(pageMeta.cw_id);
    }


    public void setPenEvent(PenEvent event) {
        penController.onPenEvent(event);
    }

    public void clearPen() {
        penController.clearPen();
    }

    /**
     * Draws the events queued by setPenEvents (the end of a pen sync).
     */
    public void renderPenEvents() {
        // Named for rendering, but it only signals the end of the sync to the pen controller,
        // which does the drawing.
        penController.onSyncDone();
    }

    public void removeObject(int objId) {
        penController.removeObject(objId);
    }

    /**
     * The teacher picked the tab of page cwId: only that page keeps its page tools shown.
     */
    public void onTabSelected(int cwId) {
        if (cwId == getCwId()) {
            bottomToolsView.show();
        } else {
            bottomToolsView.hide();
        }
    }

    public void setPenEvents(List<? extends PenEvent> eventList) {
        penController.onSyncPen(eventList);
    }

    /**
     * Latest state received for a page.
     */
    public static class StateHolder {
        /**
         * Null until the first update; each update replaces the previous state, so the last one
         * wins.
         */
        private CwPageStateMsg state;

        public void update(CwPageStateMsg state) {
            this.state = state;
        }

        public CwPageStateMsg getState() {
            return state;
        }
    }
}

/*
 * Shows one piece of courseware in a web view and keeps a pen board and remote sync state in line
 * with it. Content arrives either as a converted page URL that is loaded at once, or as a zip
 * package that the download manager fetches and onComplete unzips and opens from its local
 * index.html. Bridge messages from the page (slide and step state, page size, scroll and page
 * changes) update currentSlide, currentStep and the pen controller. Outgoing requests from
 * gotoStepPage are held in the pending fields until the page reports that loading ended. The
 * destroyed flag set in onRelease stops posted tasks and download callbacks from acting
 * afterwards.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.airbnb.lottie.LottieAnimationView;
import com.base.common.web.AppWebViewClient;
import com.base.common.web.PxxWebView;
import com.base.common.web.WebViewController;
import com.base.common.web.listener.impl.EmptyJsCommandAdapter;
import com.base.common.web.listener.impl.H5PageCommandListener;
import com.base.common.web.listener.impl.TpCommandAdapter;
import com.base.utils.JsonUtils2;
import com.common.entity.protomsg.CwPageMetaMsg;
import com.common.entity.protomsg.CwPageStateMsg;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.luck.picture.lib.R;
import com.velnovio.base.log.DebugLog;
import com.velnovio.data_module.enitiy.JSTpCommandData;
import com.velnovio.data_module.enitiy.TpCommandData;
import com.velnovio.utils.ThreadUtils;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.pen.CoordConverter;
import com.jalnelia.aclass.utils.FileUtils;
import com.jalnelia.aclass.utils.PageDownloadManager;
import com.jalnelia.aclass.utils.ZipUtils;
import com.drariza.rtc.pellemex.RecorderLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web-based course page that also takes download callbacks for its zip package; subclasses see
 * state, load and media events through the empty protected hooks at the end.
 */
public class CourseH5View extends CoursePageView implements PageDownloadManager.Callback {

    /**
     * Called when the page sends a paper action; the value passed is autoPlay, which only the
     * five-argument constructor sets.
     */
    public interface PaperListener {
        void onPaperStateChanged(boolean isPaperOn);
    }

    private final String TAG="CourseH5View";

    /**
     * One-based slide the view believes is shown; it starts at 1 and is set by gotoStep and by
     * page-changed messages (zero-based index plus one).
     */
    private int currentSlide = 1;

    /**
     * Step last sent through gotoStep; together with currentSlide it lets gotoStep skip a request
     * for the position already shown.
     */
    private int currentStep = 0;

    /**
     * Last slide and step accepted by gotoStepPage after loading ended; an identical request does
     * not call gotoSlideStep again, but its flag is still handled.
     */
    private int lastSlide = 0;

    private int lastStep = 0;

    private int lastFlag = 0;

    private boolean playPrevious=false;

    /**
     * Copied from report_progress in each pptState message and passed on to onStateSync.
     */
    private boolean reportProgress = false;

    /**
     * Page size reported by pptInfo; while either value is zero, applyScale does nothing.
     */
    private int pageWidth;
    private int pageHeight;
    /**
     * Size of this view from onSizeChanged, used with the page size to fit the web view.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Slide count shown in the page index label and used when asking for click counts; replaced by
     * total_slides once pptInfo arrives.
     */
    protected int totalSlides = 14;

    protected WebViewController webHelper;

    private LinearLayout transcodingLayout;

    private LottieAnimationView loadingAnimation;

    private TextView pageIndexView;

    private long totalTime;

    /**
     * True once the courseware is known to be a zip package; loadWeb then skips loading indexUrl,
     * and the page is opened from onComplete instead.
     */
    private boolean isZipPPT;

    private boolean playing = false;

    /**
     * Set only inside the delayed task that follows pptLoadEnd; until then gotoStepPage stores its
     * request in the pending fields instead of sending it.
     */
    private boolean pptLodingEnd = false; //课件网页是否加载完成

    /**
     * Only the latest request made before loading ended is kept. pendingSlide starts at 1, so a
     * replay with no stored request asks for slide 1 step 0, which gotoStep treats as the current
     * position and sends nothing.
     */
    private int pendingStep;

    private int pendingSlide = 1;

    /**
     * Stored with each early request, but the replay after loading passes flag 0 in its place.
     */
    private int pendingFlag;

    /**
     * When the stored request came with syncDone, the replay calls gotoSlideStep directly instead
     * of gotoStepPage, so lastSlide and lastStep stay unchanged.
     */
    private boolean syncDone;

    /**
     * Filled asynchronously with one entry per non-null ClickCount result, in the order the
     * callbacks return.
     */
    private List<Integer> clickCounts = new ArrayList<>();

    /**
     * Values of the flag argument to gotoStepPage. Each is compared with ==, so a value that
     * combines bits matches none of them.
     */
    private final int FLAG_PLAY = 1;

    private final int FLAG_PAUSE = 2;

    private final int FLAG_STEP = 4;

    private final int FLAG_SLIDE = 8;

    private String indexUrl = "";

    private PxxWebView webView;

    /**
     * Set in onRelease. Posted tasks and download callbacks check it again when they run, because
     * they may already be queued at release time.
     */
    private AtomicBoolean destroyed = new AtomicBoolean(false);

    /**
     * Reset to -1 whenever gotoStepPage applies a request; otherwise only logged.
     */
    private int lastTempStep = -1;
    /**
     * Id returned by the download manager in setPageMeta and cancelled in onRelease; it stays 0 if
     * no download was started.
     */
    int downloadTaskId;
    /**
     * Written before the board show or hide is posted, so it holds the latest request even before
     * the UI applies it; volatile so that reads from other threads see the latest write.
     */
    private volatile boolean contentVisible;

    /**
     * Builds the view for a URL that is loaded directly. The web helper auto-plays only outside
     * replay mode, and the pen layer and board start hidden until the page shows them.
     */
    public CourseH5View(Context context, CwPageMetaMsg cwConfig, String url, boolean gotoNextStep, int streamCount) {
        this(context, cwConfig, url, streamCount);
        autoPlay = gotoNextStep;
        webHelper.setAutoPlay(!CourseSession.getInstance().isReplayMode() && gotoNextStep);
        penController.setVisibility(View.INVISIBLE);
        penController.setHandlePointOutOfBound(false);
        boardLayout.setVisibility(View.GONE);
    }


    /**
     * Builds the view for converted courseware without a URL. If cw_conv_url is still empty it
     * shows the loading animation and waits for setPageMeta; otherwise it switches to zip mode and
     * registers for download callbacks. isZipPPT is set only after the delegated constructor has
     * already run loadWeb.
     */
    public CourseH5View(Context context, CwPageMetaMsg cwConfig, int streamCount) {
        this(context, cwConfig, null, streamCount);

        if (TextUtils.isEmpty(cwConfig.cw_conv_url)) {
            showTranscodingView();
        } else {
            isZipPPT = true;
            registerPageListener();
        }
    }

    /**
     * Passes 2 to the base constructor, inflates the web layout and starts loading url; every
     * other constructor goes through this one.
     */
    public CourseH5View(Context context, CwPageMetaMsg cwPageMetaMsg, String url, int streamCount) {
        super(context, cwPageMetaMsg, 2, streamCount);
        initWebView(context, url);
        boardLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Resources that arrived before the page signalled ready; flushResources sends them in the
     * order they were added.
     */
    private LinkedList<CwPageStateMsg.DetailResourceCourseware> pendingResources = new LinkedList<>();
    /**
     * Switched on by flushResources; from then on addResource sends at once instead of queueing.
     */
    private volatile boolean webReady = false;

    /**
     * Returns the first file, in list order, whose absolute path ends with index.html, or null if
     * there is none; a nested copy wins if it comes first in the list.
     */
    private File findIndexHtml(List<File> fileList) {
        File indexFile = null;
        for (File file : fileList) {
            if (file.getAbsolutePath().endsWith("index.html")) {
                indexFile = file;
                break;
            }
        }
        return indexFile;
    }

    /**
     * setupUI must run first because loadWeb hands the inflated webView to the helper.
     */
    private void initWebView(Context context, String url) {
        RecorderLog.logInfo("needremove","yttest webview init："+url);
        setupUI(context);
        loadWeb(url, context);
    }

    /**
     * Inflates view_html, adds it as content and keeps a reference to its web view for the helper.
     */
    private void setupUI(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_html, null);
        addContentView(root);
        webView = (PxxWebView) root.findViewById(R.id.html_webview);
        RecorderLog.logInfo("needremove","yttest webview setupUI："+webView);
        if (webView == null) {
            webView = (PxxWebView) root.findViewById(R.id.html_webview);
            RecorderLog.logInfo("needremove","yttest webview setupUI first is null ："+webView);
        }

    }

    /**
     * Shows the looping loading animation and hides the board; setPageMeta undoes this once a
     * converted URL arrives.
     */
    private void showTranscodingView() {
        transcodingLayout = (LinearLayout) findViewById(R.id.html_transcoding);
        loadingAnimation = (LottieAnimationView) findViewById(R.id.html_loading);

        transcodingLayout.setVisibility(View.VISIBLE);
        loadingAnimation.setAnimation("Animation/Loading.json");
        loadingAnimation.loop(true);
        loadingAnimation.playAnimation();
        boardLayout.setVisibility(View.GONE);
    }

    /**
     * Creates the web helper and wires three listeners: the ppt adapter (state, info, load end,
     * play, pause, media), the tp adapter and the JS message listener (page changes, scroll, board
     * close, ready). It then subscribes to token updates, loads indexUrl unless the content is a
     * zip package, and sets the initial page label.
     */
    private void loadWeb(String url, Context context) {
        indexUrl = url;

        webHelper = new WebViewController();
        webHelper.setup(webView, getContext(), false);
        webHelper.setWebViewClient(new AppWebViewClient(webView));
        webHelper.setPptCommandListener(new EmptyJsCommandAdapter() {

            @Override
            public void onMessage(String data) {
                // Marks traffic as coming from the PPT channel, so getIsPPtOrOther returns 1
                // afterwards.
                pptOrOtherType = 1;
                super.onMessage(data);
            }

            @Override
            public void onPptState(JSONObject jsonObject, String data) {
                try {
                    // Any missing key throws JSONException, so a partial message is logged and
                    // dropped without reaching onStateSync.
                    int slide = jsonObject.getInt("slide");
                    int step = jsonObject.getInt("step");
                    playPrevious = jsonObject.getBoolean("play_previous");
                    reportProgress = jsonObject.getBoolean("report_progress");
                    onStateSync(slide, step, reportProgress);
                    RecorderLog.logInfo("yttest"," pptState slide:"+slide+" step:"+step+
                            " mCurSlide:"+currentSlide+" mCurStep:"+currentStep+
                            " gotoNextStep:"+gotoNextStep+" bReportProgress:"+reportProgress+" lastTempStep:"+lastTempStep);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPptInfo(JSONObject jsonObject, String data) {
                try {
                    totalTime = jsonObject.getInt("total_time");
                    totalSlides = jsonObject.getInt("total_slides");

                    pageWidth = jsonObject.getInt("width");
                    pageHeight = jsonObject.getInt("height");

                    // getClickCount is posted, so it reads the totalSlides just set.
                    // onCourseLoaded runs on the helper's queue, after the page label has been
                    // updated.
                    getClickCount();
                    applyScale();
                    webHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            updatePageIndex();
                            onCourseLoaded(totalSlides, totalTime, pageWidth, pageHeight);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPptLoadEnd(JSONObject jsonObject, String data) {
                // Checked here and again in the delayed task, because release can happen during
                // the 300 ms wait.
                if (destroyed.get()){
                    return;
                }
                webHelper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RecorderLog.logInfo("yttest","pptLodingEnd : syncDone:"+syncDone+" bPlaying:"+playing+
                                " mStep:"+pendingStep+" nSlide:"+pendingSlide);

                        if (destroyed.get()){
                            return;
                        }
                        pptLodingEnd = true;
                        // A request stored with syncDone jumps straight to its step and clears
                        // gotoNextStep. Otherwise the stored request goes through gotoStepPage,
                        // which now applies it because loading has ended. Example: pendingStep 2
                        // and pendingSlide 3 give pen page index 2 and GotoStep(2,3,true).
                        if (syncDone) {
                            syncDone = false;
                            if (penController != null) {
                                penController.setCtrlPageIdx(pendingSlide - 1);
                            }
                            gotoNextStep = false;
                            gotoSlideStep(pendingStep, pendingSlide);
                        } else {
                            gotoStepPage(pendingStep, pendingSlide, 0, false);
                        }
                    }
                }, 300);
            }

            @Override
            public void onPptPlaying(JSONObject jsonObject, String data) {
                // Tracked so that gotoStepPage sends Play only while paused and Pause only while
                // playing.
                playing = true;
            }

            @Override
            public void onPptPaused(JSONObject jsonObject, String data) {
                playing = false;
            }

            @Override
            public void onMediaState(JSONObject jsonObject, String data) {
                        try {
                            // All four fields are required; a missing one drops the message before
                            // onMediaProgress.
                            int type = jsonObject.getInt("type");
                            String id = jsonObject.getString("id");

                            boolean isPlay = jsonObject.getBoolean("is_play");
                            double pos = jsonObject.getDouble("pos");
                            onMediaProgress(type, id, isPlay, pos);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
            }
        });

        webHelper.setTpCommandListener(new TpCommandAdapter() {
            @Override
            public void onMessage(String data) {
                // Marks the tp channel, so getIsPPtOrOther returns 2 afterwards.
                pptOrOtherType = 2;
                super.onMessage(data);
            }

            @Override
            public void onCloseBoard(JSONObject jsonObject, String data) {
                // 关闭画笔层
                markBoardHidden();
            }

            @Override
            public void onPageChanged(JSONObject jsonObject, String data) {
                try {
                    int index = jsonObject.getInt("current");
                    // Reading total makes a message without it throw and be dropped before the
                    // slide changes.
                    jsonObject.getInt("total");

                    // current is zero-based: current 0 becomes slide 1 and pen page index 0.
                    currentSlide = index + 1;
                    penController.setCtrlPageIdx(index);

                    showBoardOnContent();
                    TpCommandData command = JsonUtils2.fromJson(data, TpCommandData.class);
                    applyCommand(command, currentSlide);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScroll(JSONObject jsonObject, String data) {
                // Scroll messages keep the current slide and only refresh the drawable width and
                // the offset.
                TpCommandData command = JsonUtils2.fromJson(data, TpCommandData.class);
                applyCommand(command, currentSlide);
            }

            @Override
            public void onPaperAction(JSONObject jsonObject, String data) {
                if (paperListener != null) {
                    paperListener.onPaperStateChanged(autoPlay);
                }
            }
        });

        webHelper.setJsMessageListener(new H5PageCommandListener() {

            @Override
            public void onScroll(Context context, JSONObject jsonObj) {
                // The payload sits under the data key and is parsed the same way for page changes.
                JSTpCommandData command = JsonUtils2.fromJson(jsonObj.opt("data").toString(), JSTpCommandData.class);
                applyCommand(command, currentSlide);
            }

            // webReady is set first, so resources added from now on go straight to sendKvMessage;
            // queued ones are sent in insertion order.
            private void flushResources() {
                webReady = true;
                for (CwPageStateMsg.DetailResourceCourseware courseware : pendingResources) {
                    sendKvMessage(courseware);
                }
            }

            @Override
            public void onPageReady(Context context, JSONObject jsonObj) {
                // Waits 300 ms after the page reports ready before sending the queued resources.
                postDelayed(() -> flushResources(), 300);
            }

            @Override
            public void onCloseBoard(Context context, JSONObject jsonObj) {
                // 关闭画笔层
                markBoardHidden();
            }

            @Override
            public void onPageChanged(Context context, JSONObject jsonObj) {
                showBoardOnContent();
                JSTpCommandData command = JsonUtils2.fromJson(jsonObj.opt("data").toString(), JSTpCommandData.class);
                // getCurrent is zero-based, and the slide is stored one-based.
                currentSlide = command.getCurrent() + 1;
                applyCommand(command, currentSlide);
            }
        });

        // The context must be a LifecycleOwner or this cast throws. The observer follows that
        // owner's lifecycle and reloads the page on each token update.
        LiveEventBus.get("token", String.class).observe((LifecycleOwner) context, it -> {
            DebugLog.info("Halden", "CourseH5View接受token更新数据:$it");
            onTokenUpdated(it);
        });

        // Zip courseware is loaded later, from the unpacked index.html in onComplete.
        if (!isZipPPT) {
            webHelper.loadUrl(indexUrl);
        }

        pageIndexView = (TextView) findViewById(R.id.html_pageIndex);
        // Shows 1/14 until pptInfo reports the real total.
        pageIndexView.setText(currentSlide + "/" + totalSlides);
    }

    /**
     * The token value itself is not used; any update reloads the current page.
     */
    private void onTokenUpdated(String token) {
        if (webHelper != null) {
            webHelper.reload();
        }
    }

    /**
     * Drawable width computed in setDrawBoardX; -1 until the first command arrives.
     */
    private int boardLimitX = -1;

    public int getBoardLimitX() {
        return boardLimitX;
    }

    /**
     * 根据网页的指令数据调整画板的可绘制区域和滚动偏移
     *
     * @param commandData
     * @param index
     */
    private void applyCommand(TpCommandData commandData, int index) {
        // The board is reset and its width set before it moves to the command's page and offset.
        setDrawBoardX(commandData);
        syncCommandPage(commandData, index);
    }

    private void syncCommandPage(TpCommandData data, int index) {
        // 偏移量
        int offset = (int) ((data.getScrollTop() * penController.getBoardWidth()) / data.getContentHeight());
        // This offset is scrollTop scaled by board width over content height (scrollTop 500, board
        // width 1000, content height 2000 give 250) and is only logged.
        RecorderLog.logInfo("onCommandData", "index :" + index + "getCtrlPageIdx: " + penController.getCtrlPageIdx() + " offset :" + offset);
        // The offset actually used maps scrollTop to the standard Y scale with the content height
        // as the local height; index is one-based, so the pen page is index - 1.
        int currentOffset = CoordConverter.localToStdY((int) data.getContentHeight(), (int) data.getScrollTop());
        penController.goToPage(index - 1, currentOffset);

    }

    /**
     * -1 until a message arrives, then 1 or 2 depending on which channel sent the most recent one.
     */
    private int pptOrOtherType = -1;

    public int getIsPPtOrOther() {
        return pptOrOtherType;
    }

    @Override
    public void setPageMeta(CwPageMetaMsg cwConfig) {
        super.setPageMeta(cwConfig);
        RecorderLog.logDebug(TAG, "updatePageMeta isZipPPT: " + isZipPPT + " cw_conv_url:" + cwConfig.cw_conv_url + " cw_package_url:" + cwConfig.cw_package_url);
        if (!isZipPPT) {
            if (cwConfig.cw_conv_url != null && !cwConfig.cw_conv_url.equals("")) {
                // transcodingLayout is set only by showTranscodingView, so views built with a URL
                // skip this.
                if (transcodingLayout != null) {
                    if (loadingAnimation.isAnimating()) {
                        loadingAnimation.cancelAnimation();
                    }
                    transcodingLayout.setVisibility(View.GONE);
                    boardLayout.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(cwConfig.cw_package_url)) {
                    isZipPPT = true;
                    if (penController != null) {
                        registerPageListener();
                        penController.setMeta(cwConfig);
                    }
                } else {
                    // Only the first converted URL is loaded; later metadata with another URL does
                    // not reload the page.
                    if (TextUtils.isEmpty(indexUrl)) {
                        indexUrl = cwConfig.cw_conv_url;
                        webHelper.loadUrl(indexUrl);
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(cwConfig.cw_package_url)) {
                downloadTaskId = PageDownloadManager.peekInstance().downloadFile(cwConfig.cw_id, cwConfig.cw_package_url, "", cwConfig.cw_id + ".zip");
            }
        }
    }

    /**
     * A slide at or below 0 leaves the label unchanged.
     */
    private void updatePageIndex() {
        if (currentSlide > 0) {
            pageIndexView.setText(currentSlide + "/" + totalSlides);
        }
    }

    /**
     * Example: exam width 600 and content width 1200 give a scale of 0.5, so a board 1000 wide
     * gets boardLimitX 500 and virtual height 500*90/16 = 2812 after integer division.
     */
    private void setDrawBoardX(TpCommandData commandData) {
        float scaleDouble = commandData.getExamWidth() / commandData.getContentWidth();
        penController.resetDrawBoard();
        boardLimitX = (int) (penController.getBoardWidth() * scaleDouble);
        penController.setDrawBoardX(boardLimitX);
        penController.setVirtualHeight((boardLimitX * 90) / 16);
    }

    /**
     * Reflects the latest show or hide request, which may not have reached the UI yet.
     */
    public boolean isContentVisible() {
        return contentVisible;
    }


    /**
     * pos is divided by 1000 before sending, so 2500 becomes 2.5. Type 1 sets the media state with
     * true, type 2 with false, type 4 runs trigger number pos, and any other type does nothing.
     */
    public void dispatchMediaAction(String objId, int type, int pos) {
        webHelper.post(new Runnable() {
            @Override
            public void run() {
                if (webHelper == null){return;}
                if (type == 1) {
                    double d = pos * 1.0 / 1000;
                    webHelper.loadUrl("javascript:window.SetMediaState(" + toJsString(objId) + ", true," + d + ")");
                } else if (type == 2) {
                    double d = pos * 1.0 / 1000;
                    webHelper.loadUrl("javascript:window.SetMediaState(" + toJsString(objId) + ", false," + d + ")");
                } else if (type == 4) {
                    webHelper.loadUrl("javascript:Presentation.RunTrigger(" + pos + ")");
                }
            }
        });
    }


    /**
     * Quotes the value as a JSON string literal so it can be placed in a javascript: URL; null
     * becomes the quoted text null. Percent signs are escaped so URL decoding leaves them intact,
     * and U+2028 and U+2029 are escaped so they cannot act as line terminators in the script.
     */
    private static String toJsString(String value) {
        return JSONObject.quote(value == null ? "null" : value)
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * The flag changes at once; the view change is posted to this view's queue.
     */
    public void markBoardHidden() {
        contentVisible = false;
        post(() -> hideBoard());
    }

    public void showBoardOnContent() {
        contentVisible = true;
        post(() -> showBoard());
    }

    /**
     * Both layers change only when penController exists.
     */
    private void hideBoard() {
        if (penController != null) {
            penController.setVisibility(View.GONE);
            whiteboardView.setVisibility(View.GONE);
        }
    }

    private void showBoard() {
        if (penController != null) {
            penController.setVisibility(View.VISIBLE);
            whiteboardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * m is the step and n the one-based slide; -1 in either is ignored. Before loading ends the
     * request is stored, overwriting any earlier one. After that the pen page becomes n - 1, the
     * page moves only when (m, n) differs from the last accepted pair, and then flag is applied: 1
     * plays if paused, 2 pauses if playing, and 4 or 8 step only while playing.
     */
    public void gotoStepPage(int m, int n, int flag, boolean syncDone) {
        RecorderLog.logInfo("yttest", "gotoStepPage m:" + m + " n:" + n + " flag:" + flag
                + " syncDone:" + syncDone + " bPlaying:" + playing + " mCurSlide:" + currentSlide + " mCurStep:" + currentStep + " mLodingFinished:" + pptLodingEnd);

        if (destroyed.get()){
            return;
        }

        // Runs on the helper's queue, the same one the load-end task uses, so the loaded check and
        // the pending fields are read and written there.
        webHelper.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed.get()){
                    return;
                }

                if (m == -1 || n == -1) {
                    return;
                }
                if (!pptLodingEnd) {
                    pendingStep = m;
                    pendingSlide = n;
                    pendingFlag = flag;
                    // The qualified name writes the field, which the parameter shadows.
                    CourseH5View.this.syncDone = syncDone;
                } else {
                    gotoNextStep = false;
                    lastTempStep = -1;
                    penController.setCtrlPageIdx(n - 1);
                    if (lastStep != m || lastSlide != n) {
                        gotoSlideStep(m, n);
                    }
                    RecorderLog.logInfo("yttest", "gotoStepPage gotoStepPage m:" + m + "  n:" + n + " mLastStep:" + lastStep + " mLastSlide:" + lastSlide);
                    lastSlide = n;
                    lastStep = m;

                    if (flag == FLAG_PLAY) {
                        if (!playing) {
                            playPresentation();
                        }
                    } else if (flag == FLAG_PAUSE) {
                        if (playing) {
                            pausePresentation();
                        }
                    } else if (flag == FLAG_STEP) {
                        if (playing) {
                            gotoPrevPagerStep(m, n);
                        }
                    } else if (flag == FLAG_SLIDE) {
                        if (playing) {
                            gotoNextPagerStep(m, n);
                        }
                    }
                }
            }
        });
    }

    /**
     * Note that slide goes to n and step to m.
     */
    public void gotoPptStep(CwPageStateMsg.DetailPPT detailPPT, boolean syncDone) {
        gotoStepPage(detailPPT.step, detailPPT.slide, detailPPT.flag, syncDone);
    }

    /**
     * These three methods all call gotoStep with recordStep true and differ only in what they log.
     */
    protected void gotoSlideStep(int m, int n) {
        gotoStep(m, n, true);
    }

    protected void gotoPrevPagerStep(int m, int n) {
        RecorderLog.logInfo("yttest", "gotoStepPage prevPagerStep m:" + m + "  n:" + n + " mCurStep:" + currentStep + " mCurSlide:" + currentSlide);
        gotoStep(m, n, true);
    }

    protected void gotoNextPagerStep(int m, int n) {
        RecorderLog.logInfo("yttest", "gotoStepPage nextPagerStep m:" + m + "  n:" + n + " mCurStep:" + currentStep + " mCurSlide:" + currentSlide);
        gotoStep(m, n, true);
    }

    protected void playPresentation() {
        webHelper.loadUrl("javascript:Presentation.Play()");
    }

    protected void pausePresentation() {
        webHelper.loadUrl("javascript:Presentation.Pause()");
    }

    /**
     * Asks the page for the click count of each slide from 1 to totalSlides. Results come back
     * through callbacks and are appended only when non-null.
     */
    private void getClickCount() {
        webHelper.post(new Runnable() {
            @Override
            public void run() {
                if (webHelper == null){return;}
                for (int i = 1; i <= totalSlides; i++) {
                    webHelper.evaluateJavascript("javascript:Presentation.ClickCount(" + i + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (value != null) {
                                clickCounts.add(Integer.parseInt(value));
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Example: view 1920x1080 and page 1280x720 give scale 100*min(1.5,1.5) = 150, applied as the
     * initial scale only below API level M. When the page is narrower in ratio than the view, the
     * web width becomes viewHeight*pageWidth/pageHeight: page 960x720 in a 1920x1080 view gives
     * 1440.
     */
    private void applyScale(){
        if(webHelper == null){
            return;
        }
        if(pageWidth == 0 || pageHeight == 0){
            return;
        }

        webHelper.post(new Runnable() {
            @Override
            public void run() {
                if(webHelper == null){
                    return;
                }
                int scale = (int)(100 * Math.min(viewWidth * 1.0 / pageWidth, viewHeight * 1.0 / pageHeight));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    RecorderLog.logInfo(TAG,"yttest scaleWebView scale："+scale);
                    webHelper.setInitialScale(scale);
                }
                if (viewWidth == 0 || viewHeight == 0) {
                    return;
                }
                FrameLayout.LayoutParams webLayoutParams = (FrameLayout.LayoutParams) webHelper.getLayoutParams();
                if (pageWidth * 1.0 / pageHeight < viewWidth * 1.0 / viewHeight) {
                    webLayoutParams.width = viewHeight * pageWidth / pageHeight;
                    webHelper.setLayoutParams(webLayoutParams);
                }
            }
        });

    }

    /**
     * Re-fits the web view only once the page size is known; otherwise pptInfo calls applyScale
     * later.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        if (pageWidth != 0 && pageHeight != 0) {
            applyScale();
        }
    }

    /**
     * Called when this view or an ancestor changes visibility; the page and its timers pause when
     * not VISIBLE and resume on VISIBLE.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (webHelper == null){
            return;
        }
        if(visibility == VISIBLE){
            webHelper.onResume();
            webHelper.resumeTimers();
        }else{
            webHelper.onPause();
            webHelper.pauseTimers();
        }
    }

    public void onWebActivityResult(int requestCode, int resultCode, Intent intent) {
        webHelper.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Offset within the current virtual page: scrollY 3000 with virtual height 2812 leaves 188,
     * which is then mapped to the standard Y scale using this view's height.
     */
    @Override
    public int getCurrOffset() {
        int currOffset = penController.getScrollY() % penController.getVirtualHeight();
        currOffset = CoordConverter.localToStdY(getHeight(), currOffset);
        return currOffset;
    }

    /**
     * Converts the one-based slide to a zero-based page index.
     */
    @Override
    public int getCurrPage() {
        return currentSlide - 1;
    }

    /**
     * Sends at once once the page is ready; before that it queues for flushResources.
     */
    public void addResource(CwPageStateMsg.DetailResourceCourseware courseware) {
        if (webReady) {
            sendKvMessage(courseware);
        } else {
            pendingResources.add(courseware);
        }
    }

    /**
     * Passes the resource's data to the bridge handler named sendMessage; the callback only logs
     * the reply.
     */
    private void sendKvMessage(CwPageStateMsg.DetailResourceCourseware courseware){
        if (webHelper != null) {
            webHelper.callHandler("sendMessage", courseware.data, new com.github.lzyzsd.jsbridge.CallBackFunction() {
                @Override
                public void onCallBack(String s) {
                    DebugLog.log("Halden", "向web发送kv数据成功:" + s);
                }
            });
        }
    }

    /**
     * Each download callback returns early once released and posts its UI work to this view.
     */
    @Override
    public void onStart() {
        if (destroyed.get()) {
            return;
        }
        post(this::onLoadStart);
    }

    @Override
    public void onSize(long size) {
        if (destroyed.get()) {
            return;
        }
        post(() -> seekTo(size));
    }

    private void seekTo(long current) {
        showFileSize(getContext(), current);
    }

    @Override
    public void onProgress(final int percent) {
        if (destroyed.get()) {
            return;
        }
        post(() -> flipToPage(percent));
    }

    /**
     * Paths come from getFileOpenName without its extension, not from cwId. On success an existing
     * folder is reused, looking for index.html at its top and then inside a subfolder of the same
     * name; otherwise the zip is unpacked and the first index.html found is used. The zip is
     * always deleted. On any other status the folder is removed too and the status is reported.
     */
    @Override
    public void onComplete(int cwId, int result) {
        RecorderLog.logDebug(TAG, String.format("lqp onDownload called, cw_id: %d, result: %d", cwId, result));
        CwPageMetaMsg cwConfig = getPageMeta();
        String fileName = cwConfig.getFileOpenName();
        // Example: lesson.pptx gives folder lesson and archive lesson.zip in the download
        // directory.
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        File zip = new File(FileUtils.getDownloadDir() + File.separator + fileName + ".zip");
        File unzipDir = new File(FileUtils.getDownloadDir() + File.separator + fileName);
        if (result == PageDownloadManager.STATUS_FINISHED) {
            File indexFile = null;
            if (unzipDir.exists()) {
                RecorderLog.logDebug(TAG, "will load local courseware " + cwConfig.cw_name);
                File indexFile1 = new File(unzipDir, "index.html");
                File indexFile2 = new File(unzipDir, fileName + File.separator + "index.html");
                if (indexFile1.exists()) {
                    indexFile = indexFile1;
                } else if (indexFile2.exists()) {
                    indexFile = indexFile2;
                }
            } else {
                if (zip.exists()) {
                    RecorderLog.logDebug(TAG, "will unzip courseware " + cwConfig.cw_name);
                    try {
                        List<File> fileList = ZipUtils.unzip(zip, unzipDir);
                        // A null list counts as failure: the partial folder is removed and
                        // indexFile stays null.
                        if (fileList == null) {
                            RecorderLog.logWarn(TAG, "unzip courseware "
                                    + cwConfig.cw_name + " is null");
                            FileUtils.deleteFile(unzipDir);
                        } else {
                            indexFile = findIndexHtml(fileList);
                        }
                    } catch (IOException e) {
                        RecorderLog.logWarn(TAG, "unzip " + cwConfig.cw_name
                                + "found a exception is " + e.getMessage());
                        FileUtils.deleteFile(unzipDir);
                    }
                }
            }
            // unzip end, delete zip file
            FileUtils.deleteFile(zip);
            if (indexFile != null && indexFile.exists()) {
                String indexUrl = FileUtils.getFileUriFromPath(indexFile.getAbsolutePath()).toString();
                RecorderLog.logDebug(TAG, cwConfig.cw_name + ": index html url is " + indexUrl);
                this.indexUrl = indexUrl;
                final String url = indexUrl;
                // Loading is posted to the main thread, which checks destroyed again before using
                // the helper.
                ThreadUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        RecorderLog.logDebug(TAG, "WebView loadUrl indexUrl is " + url);
                        if (!destroyed.get() && webHelper != null) {
                            RecorderLog.logDebug(TAG, "WebView.post loadUrl indexUrl is " + url);
                            webHelper.loadUrl(url);
                        }
                    }
                });
                // The real status is reported when an index exists; without one, -1 is reported
                // and the folder is removed.
                postDownloadResult(result);
            } else {
                RecorderLog.logWarn(TAG, cwConfig.cw_name + ": unzip ppt file doesn't exist!!!");
                FileUtils.deleteFile(unzipDir);
                postDownloadResult(-1);
            }
        } else {
            RecorderLog.logWarn(TAG, cwConfig.cw_name + ": download ppt zip is failed!!!");
            FileUtils.deleteFile(zip);
            FileUtils.deleteFile(unzipDir);
            postDownloadResult(result);
        }
    }

    /**
     * Skipped after release; otherwise onDownloadStatus runs on the main thread.
     */
    private void postDownloadResult(int result) {
        if (!destroyed.get()) {
            ThreadUtils.postToMainThread(() -> refreshStep(result));
        }
    }

    private void refreshStep(int result) {
        onDownloadStatus(result);
    }

    private PaperListener paperListener;

    public void setOnPaperListener(PaperListener paperListener) {
        this.paperListener = paperListener;
    }

    private boolean gotoNextStep;
    private boolean autoPlay;

    /**
     * Sends GotoStep only when the step or slide differs from the current one, then stores both
     * and refreshes the label. Example: at slide 3 step 1, gotoStep(1,3,true) sends nothing, while
     * gotoStep(0,4,true) sends GotoStep(0,4,true).
     */
    private void gotoStep(int m, int n, boolean recordStep) {
        RecorderLog.logInfo("yttest", "gotoStepPage gotoStep m:" + m + "  n:" + n + " mCurStep:" + currentStep + " mCurSlide:" + currentSlide);
        if (m != currentStep || n != currentSlide) {
            webHelper.loadUrl("javascript:window.GotoStep(" + m + "," + n + "," + recordStep + ")");
            currentSlide = n;
            currentStep = m;
            updatePageIndex();

        }
    }

    private void flipToPage(int progress) {
        updateProgress(progress);
    }

    /**
     * cw_type 4 yields a PPT state with the current step and slide, type 7 an H5 state with the
     * zero-based page; both use flag 0, and any other type yields null.
     */
    @Override
    protected Object getCurrentState() {
        switch (pageMeta.cw_type) {
            case 4:
                CwPageStateMsg.DetailPPT detailPPT = new CwPageStateMsg.DetailPPT();
                detailPPT.step = currentStep;
                detailPPT.slide = currentSlide;
                detailPPT.flag = 0;
                return detailPPT;
            case 7:
                CwPageStateMsg.DetailH5 detailH5 = new CwPageStateMsg.DetailH5();
                detailH5.curr_page = getCurrPage();
                detailH5.flag = 0;
                return detailH5;
        }
        return null;
    }


    /**
     * destroyed is set before teardown so queued tasks and late callbacks stop; then the helper is
     * destroyed and the download is cancelled by its id.
     */
    @Override
    protected void onRelease() {
        destroyed.set(true);
        if(webHelper != null){
            webHelper.destroy();
        }
        PageDownloadManager.peekInstance().cancelDownload(downloadTaskId);
        super.onRelease();
    }

    /**
     * Empty hook for subclasses, called with each fully parsed pptState message.
     */
    protected void onStateSync(int slide, int step, boolean reportProgress) {

    }

    /**
     * Empty hook, run on the helper's queue after pptInfo has updated the size and the label.
     */
    protected void onCourseLoaded(int totalSlides, long totalTime, int w, int h) {

    }

    /**
     * Empty hook receiving each fully parsed mediaState message.
     */
    protected void onMediaProgress(int type, String objId, boolean isRun, double pos) {

    }

    /**
     * Registers this view for download callbacks for this page's cw_id.
     */
    protected void registerPageListener() {
        PageDownloadManager.peekInstance().addCallback(this, pageMeta.cw_id);
    }
}

/*
 * Keeps and draws a shared class whiteboard as a tall, scrollable stack of pages, each
 * virtualHeight pixels high, holding freehand strokes, text, images, shapes and polylines plus the
 * cursors of other members. Incoming pen events enter a concurrent queue through onPenEvent or
 * onSyncPen, and drainEvents empties it on the handler thread in time-boxed passes. Each pass
 * files writing segments by stroke key (keyEvents, keyGroups) and by page (pageLiveEvents), and
 * marks the affected page bitmaps for redraw. onDraw first applies any pending remote scroll, then
 * draws board objects, then per-page stroke bitmaps from a small cache scaled to at most 1920 px
 * wide, then cursors. Local touches become scrolling, erasing, freehand segments or shape objects
 * sent out through TouchListener, with positions carried in a standard coordinate space that
 * CoordConverter maps to view pixels.
 */
package com.jalnelia.aclass.pen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.base.common.compat.DeviceCompat;
import com.base.common.DensityUtils;
import com.base.utils.StringUtils;
import com.base.view.BitmapUtils;
import com.base.view.ScrollHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.common.entity.protomsg.CwPageMetaMsg;
import com.common.entity.protomsg.CwPageStateMsg;
import com.luck.picture.lib.R;
import com.velnovio.data_module.api.UserInfoProvider;
import com.velnovio.data_module.enitiy.CourseMember;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.proxy.ServiceLocator;
import com.drariza.CourseWareActionsKt;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.utils.AppEnvironment;
import com.jalnelia.aclass.utils.CrashReporter;
import com.jalnelia.aclass.utils.DeviceUtils;
import com.jalnelia.aclass.utils.TouchGestureFilter;
import com.jalnelia.aclass.view.BoardContainer;
import com.jalnelia.aclass.view.ObjectRectUtil;
import com.jalnelia.aclass.view.WhiteboardDragHelper;
import com.valnevik.view.media.MediaCallback;
import com.jalnelia.aclass.view.whiteboard.DraggableDetailBoard;
import com.jalnelia.aclass.view.whiteboard.WritingPenData;
import com.drariza.rtc.pellemex.RecorderLog;
import com.drariza.rtc.pellemex.WenbaPellemexSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WhiteBoardView extends PenController implements BoardContainer {
    /**
     * When run, this posts a fresh drain request through scheduleDrain.
     */
    Runnable scheduleDrainRunnable;
    /**
     * Wall-clock start of the current history sync, or -1 when none is running. The first
     * onSyncPen sets it, and onSyncDone logs the elapsed time and resets it.
     */
    long syncStartTime;
    /**
     * Set by onSyncDone and reported by isBoardFinished.
     */
    private boolean syncDone;
    private int pageState;
    private ScrollCallback scrollCallback;
    private DashPathEffect dashEffect;
    /**
     * onSyncDone moves these events into the event queue and then clears the list.
     */
    private List<ErasePenEvent> pendingEvents;
    private List<WritingPenEvent> writingEvents;
    private boolean pageOpen;
    private boolean cursorVisible;
    private int scrollThreshold;
    private int pendingOps;
    private Handler handler;
    private Paint strokePaint;
    private Paint shapePaint;
    private Paint dashPaint;
    private Paint textPaint;
    private Paint fillPaint;
    /**
     * Holds the latest pooled cursor sample for each source user id. drawCursors removes samples
     * older than 500 ms and returns them to the pool.
     */
    private Map<Integer, PenSample> sampleMap;
    /**
     * Every stored writing segment, listed under its page number by addLiveEvent. A dirty page
     * bitmap is replayed from here, and getMaxScrollY lets the scroll range grow to the highest
     * page key.
     */
    private Map<Integer, List<WritingPenEvent>> pageLiveEvents;
    /**
     * Segments grouped by stroke unique key; these are the lists that are actually drawn.
     * handleErase removes a whole key at once, and drawing skips any key that has no list here.
     */
    private Map<Long, List<WritingPenEvent>> keyEvents;
    /**
     * Owner, page and standard-unit bounding box of each stroke key, used for erase hit tests and
     * deletion. handleWritingEvent creates each entry together with its keyEvents list.
     */
    private Map<Long, StrokeGroup> keyGroups;
    /**
     * Erase gestures that arrived before any segment of their stroke. The next segment with a
     * matching key consumes the entry and is itself dropped.
     */
    private ArrayList<ErasePenEvent> orphanErase;
    /**
     * Board objects per page. The inner map is a z-ordered TreeMap keyed by z when the page's
     * first indexed object has z >= 0; otherwise it is an insertion-ordered map keyed by object
     * id.
     */
    private Map<Integer, Map<Integer, CwPageStateMsg.DetailBoard>> pageObjMap;
    /**
     * The current object for each object id. applyBoard flags a replaced entry as deleted so that
     * the next drawing pass releases it.
     */
    private Map<Integer, CwPageStateMsg.DetailBoard> objIdMap;
    /**
     * Page bitmaps kept in order of last use. drawPage takes an entry out and puts it back on each
     * draw, so the first entry is the one acquireCacheBitmap evicts.
     */
    private Map<Integer, PageBitmapCache> pageCache;
    /**
     * Bound to a page bitmap only while that bitmap is being redrawn in drawPage.
     */
    private Canvas tmpCanvas;
    /**
     * Segments handed in by attachEvents. Each is drawn together with the stored segments of its
     * page, and setPen clears the list.
     */
    private List<WritingPenEvent> liveEvents;
    private int boardType;
    /**
     * Mode 3 keeps the preset virtualHeight when the view is resized; setDisplayMode(2) turns
     * scrolling off.
     */
    private int displayMode = 1;
    private boolean scrollable = false;
    /**
     * The session's page index, captured at touch-down. Shapes and text input are placed on this
     * page.
     */
    private int pageIndex;
    /**
     * Lower bound on the number of pages used by getMaxScrollY.
     */
    public int pageCount = 50;
    private int penSeq;
    /**
     * Pending remote scroll target: a page index and an offset in 10800ths of board height. Each
     * is -1 when unset, and the next onDraw consumes them.
     */
    private int ctrlPageIdx;
    private int ctrlOffset;
    /**
     * Pixel height of one page on the scroll axis. It is -1 until set, and drawing is skipped
     * while it is negative.
     */
    private int virtualHeight;
    /**
     * virtualHeight converted to standard Y units; it is used for stroke bounds and for choosing
     * the page of a text tap.
     */
    private int stdVirtualHeight;
    /**
     * Last sent touch point of the current gesture, in standard units. The pair (0,0) means no
     * point is held.
     */
    private int startX;
    private int startY;
    /**
     * When true, becoming visible turns the page cache back on after disableCache turned it off.
     */
    private boolean cacheOnVisible;
    /**
     * Set to false when a page bitmap cannot be allocated; pages are then drawn straight onto the
     * view canvas.
     */
    private boolean useCache;
    private int maxCacheSize;
    private boolean debugOutlines;
    private MediaCallback mediaCallback;
    /**
     * Spare rows above and below the page inside each cache bitmap. createCacheBitmap allocates
     * twice this many extra rows, and drawPage shifts by the same amount in both directions.
     */
    private int bitmapOffsetY;
    /**
     * Board width divided by cache width, so it is at least 1 when the board is wider than the
     * cache. Cache bitmaps are scaled up by this factor when drawn.
     */
    private float scaleFactor;
    private int cacheWidth;
    private int cacheHeight;
    /**
     * Stroke width in cache pixels that appears as 2 px on screen after the bitmap is scaled up.
     */
    private float baseStrokeWidth;
    /**
     * One density-independent pixel. Freehand moves shorter than this are not sent.
     */
    private final int minMovePx;
    /**
     * Minimum gap, in ms, between sent freehand moves and between eraser hit passes.
     */
    private int throttleMs;
    /**
     * Scroll offset in standard units, kept current by scrollTo and used to find the page of a
     * text tap.
     */
    private long scrollProgress;
    /**
     * View size minus margin. It is captured in onSizeChanged or lazily on the first touch, and it
     * converts touch pixels to standard units.
     */
    private int viewWidth;
    private int viewHeight;
    private int margin;
    /**
     * Side of the square eraser probe in pixels. The constructor sets it to 16 dp, replacing the
     * initial 30.
     */
    private int hitSize;
    private long memoryBudget;
    /**
     * Shared path that every drawing helper resets before use.
     */
    private Path pathBuffer;
    /**
     * Packed key (id << 32 | srcId) of the last segment drawn. It is zeroed whenever an erase is
     * drained.
     */
    private long lastStrokeKey;
    /**
     * End of the previous smoothed segment. The next segment of the same group starts from this
     * point, which keeps the curve continuous.
     */
    private int lastX;
    private int lastY;
    /**
     * Touch-down point in view pixels, compared at lift to tell a tap from a drag.
     */
    private int downX;
    private int downY;
    private PointerPenEvent lastPointerEvent;
    private PointF touchPoint;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * The square of the touch slop, so a tap test can compare squared distances without a square
     * root.
     */
    private int touchSlopSq;
    private long lastSendTime;
    private ScrollHelper scrollHelper;
    /**
     * Index of the page at the top of the view: scrollY / virtualHeight.
     */
    private int currentPage;
    private TouchListener touchListener;
    private Scroller scroller;
    private boolean boardActive;
    private int bufferedCount;
    private long lastFrameTime;
    /**
     * Last sent in-page Y position, in standard units.
     */
    private int cursorY;
    private boolean dirtyFlag;
    private LinkedList<MotionEvent> motionBuffer;
    private LinkedList<Integer> idBuffer;
    private View.OnClickListener clickListener;
    private HashMap<Integer, Point> pointCache;
    /**
     * z given to a shape while it is being dragged out, so it draws above the other objects.
     */
    private int topZ;
    /**
     * Right edge in pixels past which nothing is drawn and pen input is clamped; -1 turns it off.
     */
    private int drawClipX;
    /**
     * Pencil icons, one per palette color, chosen by getPencilBitmap to mark remote cursors.
     */
    private Bitmap pencilRed;
    private Bitmap pencilBlue;
    private Bitmap pencilBlack;
    private Bitmap pencilGreen;
    private Bitmap pencilPurple;
    private Bitmap pencilWhite;
    private Bitmap pencilYellow;
    private Bitmap pencilPink;
    /**
     * Fallback board size (5/6 of the screen height, at 16:9), used to size images that arrive
     * before layout.
     */
    private int defaultWidth;
    private int defaultHeight;
    /**
     * Set when the first object of type 5, 6 or 7 is posted; from then on such objects are
     * forwarded at once.
     */
    private boolean boardReady;
    private int paletteId;
    private CourseSession courseSession;
    private Typeface typeface;
    private WhiteboardDragHelper dragHelper;
    private CwPageMetaMsg meta;
    /**
     * A ConcurrentLinkedQueue, so events may be offered from threads other than the handler thread
     * that polls it in drainEvents.
     */
    private Queue<PenEvent> eventQueue;
    private boolean handleOutOfBound;
    private Rect destRect;
    private Rect srcRect;
    /**
     * On-screen rectangles of the user's own images in answer mode, looked up by findObjAt so a
     * tap can delete the image.
     */
    private HashMap<Integer, RectF> objRectMap;
    private RectF tmpRectF;
    private TouchGestureFilter touchFilter;
    private Matrix drawMatrix;
    private int myUid;
    /**
     * Answer-board mode: other users' cursors are ignored, only the user's own drained events
     * trigger a redraw, and the user's own images can be deleted with a tap.
     */
    private boolean myAnswer;
    private final int maxPointerCount;

    /**
     * Draws a page's strokes straight onto the view canvas when the cache is off or no bitmap can
     * be had. It gathers the stroke keys of the page's stored segments and of the live events on
     * that page, in first-seen order. It then draws each key's full segment list from keyEvents,
     * so a stroke that crosses pages is drawn whole from any page it touches. Keys with no list,
     * meaning erased strokes, are skipped.
     */
    private void drawPageEventsDirect(Canvas canvas, int page) {
        List<WritingPenEvent> eventList = new ArrayList<WritingPenEvent>();
        List<Long> uniqueKeys = new ArrayList<Long>();
        List<WritingPenEvent> pageEvents = pageLiveEvents.get(page);
        if (pageEvents != null) eventList.addAll(pageEvents);

        for (WritingPenEvent e : liveEvents) if (e.page == page) eventList.add(e);
        for (WritingPenEvent e : eventList) {
            long key = e.getUniqueKey();

            // A list rather than a set, so strokes are drawn in the order their keys were first
            // seen.
            if (!uniqueKeys.contains(key)) uniqueKeys.add(key);
        }

        eventList.clear();

        List<List<WritingPenEvent>> groups = new ArrayList<List<WritingPenEvent>>();
        for (Long key : uniqueKeys) {
            List<WritingPenEvent> g = keyEvents.get(key);
            if (g == null) continue;
            groups.add(g);
        }


        for (List<WritingPenEvent> group : groups) drawEventGroup(group, canvas, page);
    }

    /**
     * Sizes the page cache from the board size. The width is capped at 1920 and the height scales
     * to keep the aspect ratio. For example, a 2560 px wide board with virtualHeight 1440 gives a
     * 1920 x 1080 cache, scaleFactor 1.333 and base stroke width 1.5.
     */
    private void updateBoardScale() {
        int boardWidth = getBoardWidth();

        int boardHeight = getVirtualHeight();

        int cacheWidth = boardWidth;

        int cacheHeight = boardHeight;


        if (cacheWidth > 1920) {
            cacheWidth = 1920;
            cacheHeight = boardHeight * 1920 / boardWidth;
        }

        int boardHeight2 = getBoardHeight();

        // The spare-row offset is kept only when one page is exactly as tall as the view.
        if (boardHeight != boardHeight2) {
            this.bitmapOffsetY = 0;
        }

        this.cacheWidth = cacheWidth;

        this.cacheHeight = cacheHeight;

        this.scaleFactor = boardWidth / (float) cacheWidth;

        this.baseStrokeWidth = 2.0F / this.scaleFactor;

        this.strokePaint.setStrokeWidth(this.baseStrokeWidth);
    }

    /**
     * Lays out a text object at the canvas origin, which the caller has translated to the object's
     * position, and wraps it at drawClipX or the board width. Text size and line spacing scale
     * with normalizeStdX(boardWidth * 10). For the creator or a teacher, it then measures the text
     * and writes width and height back into the detail.
     */
    private void drawTextObject(Canvas canvas, CwPageStateMsg.DetailBoard detail) {
        int boardWidth = (this.drawClipX >= 0) ? this.drawClipX : getBoardWidth();
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        this.textPaint.setColor(WritingPenEvent.getPaletteColor(this.paletteId, detail.color));


        float scale = CoordConverter.normalizeStdX(boardWidth * 10);

        this.textPaint.setTextSize(detail.font_size * scale);

        // Ten times the scale. It is both the extra line spacing given to StaticLayout and the
        // padding added to the measured width and height.
        int i = (int) (scale * 10.0F);


        TextPaint textPaint = new TextPaint(this.textPaint);

        textPaint.setTypeface(this.typeface);

        StaticLayout layout = new StaticLayout(detail.value, textPaint, boardWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, i, false);

        layout.draw(canvas);

        // Other viewers only draw the text; the size is recomputed only for the creator or a
        // teacher.
        if (detail.creator_id != this.myUid && !CourseSession.isTeacher()) {
            return;
        }


        String[] strArray = detail.value.split("\n");

        if (strArray.length > 1) {
            int n = 0;

            int i6 = 0;
            for (int j = 0; j < strArray.length; j++) {
                Rect rect = new Rect();

                int i13 = strArray[j].length();


                textPaint.getTextBounds(strArray[j], 0, i13, rect);

                if (rect.right - rect.left > n) {

                    n = rect.right - rect.left;
                }

                if (i6 == 0) {

                    i6 = rect.bottom - rect.top;
                }
            }

            detail.width = n + i;

            detail.height = (i6 + i) * strArray.length;
        } else {
            Rect rect = new Rect();


            String str = detail.value;

            textPaint.getTextBounds(str, 0, str.length(), rect);

            detail.width = rect.right - rect.left + i;

            detail.height = rect.bottom - rect.top + i;
        }
    }

    /**
     * Draws stroke pages and cursors around the scroll position. When scrollY falls exactly on a
     * page top, only that page is drawn. Otherwise the index is bumped by one and three pages are
     * drawn. For example, with scrollY 1500 and virtualHeight 1000, the floor is 1, page becomes
     * 2, and pages 3, 1 and 2 are drawn, with cursors on pages 1 and 2.
     */
    private void drawVisiblePages(Canvas canvas) {
        if (getVirtualHeight() < 0) return;

        int scrollY = getScrollY();

        int page = scrollY / getVirtualHeight();

        boolean hasRemainder = (scrollY % getVirtualHeight() != 0);

        if (hasRemainder) {
            page++;

            drawPage(canvas, page + 1);

            drawPage(canvas, page - 1);

            drawCursors(canvas, page - 1);
        }

        drawPage(canvas, page);

        drawCursors(canvas, page);
    }

    /**
     * Builds the view's data structures, paints, cursor icons, runnables and scroller. The
     * paletteId argument picks the color table for every stroke, object and cursor.
     */
    public WhiteBoardView(Context context, int displayMode, int paletteId) {
        super(context);

        this.pendingEvents = new ArrayList<ErasePenEvent>();
        this.writingEvents = new ArrayList<WritingPenEvent>();
        this.pageOpen = false;
        this.cursorVisible = false;
        this.scrollThreshold = 300;
        this.pendingOps = 0;
        // Runs on the constructing thread's looper. Drains, cursor hiding and scroll stepping are
        // all posted here.
        this.handler = new Handler(Looper.myLooper());
        this.sampleMap = new HashMap<Integer, PenSample>();
        this.pageLiveEvents = new HashMap<Integer, List<WritingPenEvent>>();
        this.keyEvents = new HashMap<Long, List<WritingPenEvent>>();
        this.keyGroups = new HashMap<Long, StrokeGroup>();
        this.orphanErase = new ArrayList<ErasePenEvent>(50);
        this.pageObjMap = new HashMap<Integer, Map<Integer, CwPageStateMsg.DetailBoard>>();
        this.objIdMap = new HashMap<Integer, CwPageStateMsg.DetailBoard>();
        // Insertion order, together with drawPage re-inserting each entry it draws, keeps this map
        // in order of last use.
        this.pageCache = new LinkedHashMap<Integer, PageBitmapCache>();
        this.tmpCanvas = new Canvas();
        this.liveEvents = new ArrayList<WritingPenEvent>();
        this.ctrlPageIdx = -1;
        this.ctrlOffset = -1;
        this.virtualHeight = -1;
        this.stdVirtualHeight = -1;
        this.cacheOnVisible = true;
        this.useCache = true;
        this.maxCacheSize = 3;
        this.debugOutlines = false;
        this.bitmapOffsetY = 0;
        this.scaleFactor = 0;
        this.cacheWidth = 0;
        this.cacheHeight = 0;
        this.baseStrokeWidth = 0;
        this.minMovePx = (int) (AppEnvironment.peekInstance().getDensity() * 1.0F);
        this.throttleMs = 10;
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.margin = 4;
        this.hitSize = 30;
        this.memoryBudget = DeviceUtils.getScreenPixelSize();
        this.pathBuffer = new Path();
        this.lastStrokeKey = 0;
        this.pointCache = new HashMap<Integer, Point>(2);
        this.topZ = 100000;
        this.drawClipX = -1;
        this.handleOutOfBound = true;
        // The toolbar's clear-all clears what this member may edit on the board in view; the
        // listener is added while the board is attached (onAttachedToWindow).
        eraseListener = new com.base.whiteboard.PxxUiDataProvider.NoOpUiDataListener() {
            @Override
            public void onErase() {
                if (isShown()) clearEditable();
            }
        };

        // Steps the Scroller. Each tick clamps the current Y into [0, getMaxScrollY()], stops the
        // scroller when it runs past either end, scrolls there, and reposts itself every 10 ms
        // while computeScrollOffset still reports motion.
        this.scrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (scroller.computeScrollOffset()) {
                    Scroller scroller = WhiteBoardView.this.scroller;
                    boolean z = true;
                    int y = WhiteBoardView.this.getMaxScrollY();

                    int h = scroller.getCurrY();

                    if (h >= 0 && h <= y) {
                        z = false;
                    }
                    // Past the top, it stops and pins at 0. Past the bottom, it stops and stays at
                    // the max already held in y.
                    if (h < 0) {

                        WhiteBoardView.this.scroller.forceFinished(true);

                        y = 0;
                    } else if (h > y) {


                        WhiteBoardView.this.scroller.forceFinished(true);
                    } else {

                        y = h;
                    }

                    WhiteBoardView.this.scrollTo(0, y);

                    // Scroll bars are woken only when the fling ran out of range.
                    if (z) WhiteBoardView.this.awakenScrollBars();

                    WhiteBoardView.this.handler.postDelayed(this, 10L);
                }
            }
        };

        // Hides remote cursors. Each cursor update reposts it one second ahead, so cursors
        // disappear after a second with no updates.
        this.cursorHideRunnable = new Runnable() {
            @Override
            public void run() {
                WhiteBoardView.this.cursorVisible = false;

                WhiteBoardView.this.postInvalidate();
            }
        };

        // Posted only through scheduleDrain, which keeps at most one pending copy.
        this.drainRunnable = new Runnable() {
            @Override
            public void run() {
                WhiteBoardView.this.drainEvents();
            }
        };

        this.maxPointerCount = 2;

        this.resetStrokeKeyRunnable = new Runnable() {
            @Override
            public void run() {
                WhiteBoardView.this.lastStrokeKey = 0;
            }
        };

        this.minRenderHeight = 480;

        this.myAnswer = false;

        this.objRectMap = new HashMap<Integer, RectF>();

        this.destRect = new Rect();

        this.srcRect = new Rect();

        this.tmpRectF = new RectF();

        this.drawMatrix = new Matrix();

        this.boardActive = true;

        this.bufferedCount = 0;

        this.lastFrameTime = 0L;

        this.dirtyFlag = false;

        this.motionBuffer = new LinkedList<MotionEvent>();

        this.idBuffer = new LinkedList<Integer>();

        this.scheduleDrainRunnable = new Runnable() {
            @Override
            public void run() {

                WhiteBoardView.this.scheduleDrain();
            }
        };

        this.syncStartTime = -1L;

        this.defaultWidth = 0;

        this.defaultHeight = 0;

        this.boardReady = false;

        this.paletteId = paletteId;

        initDefaultSize();

        initPointCache();

        setWillNotDraw(false);

        // Also creates eventQueue, dragHelper and touchFilter, which drawing and touch handling
        // use without null checks.
        initPaints(context);

        this.courseSession = CourseSession.getInstance();

        AppEnvironment.peekInstance().getDensity();

        ViewConfiguration vc = ViewConfiguration.get(getContext());

        this.touchPoint = new PointF();

        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity();

        this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

        this.touchSlopSq = vc.getScaledTouchSlop();

        // Squared so the tap test in handleTouch can compare squared distances directly.
        this.touchSlopSq *= this.touchSlopSq;

        this.pencilRed = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pencil_red);

        this.pencilBlue = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pencil_blue);

        this.pencilBlack = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pencil_black);

        this.pencilGreen = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pencil_green);

        this.pencilPurple = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pencil_purple);

        this.pencilWhite = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pencil_white);

        this.pencilYellow = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pencil_yellow);

        this.pencilPink = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pencil_pink);

        this.scroller = new Scroller(context, new DecelerateInterpolator(1.0F));

        setDisplayMode(displayMode);

        // Replaces the initial 30 px with 16 dp for the eraser probe.
        this.hitSize = (int) (AppEnvironment.peekInstance().getDensity() * 16.0F);

        this.myUid = ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getUid();


        // ScrollHelper reports positions back through forwardMetaAt, which calls sendPageMetaAt.
        this.scrollHelper = new ScrollHelper(this,
                (io.reactivex.functions.BiConsumer<Integer, Integer>) (x, y) -> forwardMetaAt(x, y));
    }

    /**
     * Reports the scroll position to the session; setMeta must have run first. For cw_type 2 or 3,
     * y is reduced to its offset within the page and sent as cursorY, scaled against board height.
     * For example, with virtualHeight 1000, y 2350 becomes 350 before conversion. Other types send
     * the whole y scaled against viewHeight. The X value sent is the conversion of 0.
     */
    public void sendPageMetaAt(int x, int y) {
        if (this.meta.cw_type == 2 || this.meta.cw_type == 3) {

            int i2 = y % getVirtualHeight();

            this.cursorY = CoordConverter.localToStdY(getBoardHeight(), i2);


            this.courseSession.sendPageMeta(this.meta, getCurPage(), CoordConverter.localToStdX(this.viewHeight, 0), this.cursorY);
            return;
        }

        this.courseSession.sendPageMeta(this.meta, getCurPage(), CoordConverter.localToStdX(this.viewHeight, 0), CoordConverter.localToStdY(this.viewHeight, y));
    }

    /**
     * Takes effect only when a media callback is set. While the board is inactive,
     * handlePointerEvent ignores pointer events; enableBoard turns it back on.
     */
    public void disableBoard() {
        if (this.mediaCallback == null) return;

        this.boardActive = false;

        this.mediaCallback.onPlayChanged(false, null);
    }

    public void setCursorY(int y) {
        this.cursorY = y;

        invalidate();
    }

    /**
     * Queues a scroll to page pageCtrl plus timeCtrl 10800ths of board height, applied by the next
     * onDraw. A negative page leaves everything unchanged.
     */
    public void setCtrlPage(int pageCtrl, int timeCtrl) {
        if (pageCtrl < 0) return;

        this.ctrlPageIdx = pageCtrl;

        this.ctrlOffset = timeCtrl;

        postInvalidate();
    }

    public void setCtrlOffset(int ctrlOffset) {
        this.ctrlOffset = ctrlOffset;

        postInvalidate();
    }

    /**
     * Records the latest pen position of each source user so drawCursors can draw a pencil there,
     * and restarts the one-second hide timer. Nothing changes while history is being synced, and
     * in answer mode other users are ignored. The sample reuses fields: pointerId holds the page
     * and force holds the color flags.
     */
    protected void updateCursor(WritingPenEvent evt) {
        if (this.syncing) {
            return;
        }
        if (this.myAnswer && evt.srcId != this.myUid) {
            return;
        }

        // One pooled sample per user, reused on every update.
        PenSample sample = this.sampleMap.get(evt.srcId);

        if (sample == null) {

            sample = PenSample.POOL.acquire();

            this.sampleMap.put(evt.srcId, sample);
        }

        sample.x = evt.x1;

        sample.y = evt.y1;

        sample.pointerId = evt.page;

        sample.boardId = evt.boardId;

        sample.srcId = evt.srcId;

        sample.force = evt.flags;

        sample.timestamp = System.currentTimeMillis();
        this.cursorVisible = true;

        this.handler.removeCallbacks(this.cursorHideRunnable);

        this.handler.postDelayed(this.cursorHideRunnable, 1000L);
    }

    /**
     * True if any image object (type 2) in objIdMap was created by the current user.
     */
    public boolean hasOwnImage() {
        for (CwPageStateMsg.DetailBoard detail : this.objIdMap.values()) {
            if (detail.object_type != 2) continue;

            if (detail.creator_id == ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getUid())
                return true;
        }

        return false;
    }

    /**
     * True from onSyncPen or onSyncDone until the next live event reaches onPenEvent. While it is
     * set, updateCursor leaves cursors unchanged, so replayed history does not move them.
     */
    private boolean syncing = false;

    /**
     * Stores or forwards one board object. Types 5, 6 and 7 are not drawn here; they are handed to
     * mediaCallback through notifyBoard, and the first one is posted to the message queue, which
     * sets boardReady. Every other type replaces the objIdMap entry for its id. Its page is taken
     * from point1 for shapes (type 3) and from the first point for polylines (type 4). The object
     * is then indexed by page, and its image is loaded if it has one.
     */
    @Override
    public void applyBoard(CwPageStateMsg.DetailBoard detail) {
        if (detail.object_type == 111)
            ServiceLocator.getLogger().logDebug("WhiteBoardView", "onWhiteBoardState ObjectType_GRAPH  object_id: " + detail.object_id);
        else if (detail.object_id == 0) {
            ServiceLocator.getLogger().logDebug("WhiteBoardView", "onWhiteBoardState normal   object_id: " + detail.object_id);
        }

        this.dragHelper.clearSelection(detail);

        if (detail.object_type != 5 && detail.object_type != 6 && detail.object_type != 7) {
            CwPageStateMsg.DetailBoard prev = this.objIdMap.put(detail.objectId(), detail);

            // The old object is only flagged. mergeObjs and drawPageObjs release flagged objects
            // to the pool when they reach them.
            if (prev != null && prev != detail) prev.deleted = true;

            int page = detail.page;

            // A shape without point1 is logged and the method returns before page indexing,
            // leaving the object in objIdMap.
            if (detail.object_type == 3) {
                if (detail.point1 == null) {
                    RecorderLog.logWarn("WhiteBoardView", "on error onWhiteBoardState detail.point1 == null");
                    return;
                }
                page = detail.point1.p;
            } else if (detail.object_type == 4) {
                if (detail.points != null && detail.points.size() > 0) page = detail.points.get(0).p;
            }
            indexBoard(page, detail);

            updateImageBoard(page, prev, detail);

            postInvalidate();

            return;
        }

        if (this.boardReady) {
            notifyBoard(detail);
            return;
        }

        post(() -> onBoardReady(detail));
    }

    private void onBoardReady(CwPageStateMsg.DetailBoard detail) {
        this.boardReady = true;

        notifyBoard(detail);
    }

    private void notifyBoard(CwPageStateMsg.DetailBoard detail) {
        if (this.mediaCallback != null) {

            this.mediaCallback.onSizeChanged(getBoardWidth(), getBoardHeight(), getVirtualHeight());

            this.mediaCallback.onBoard(detail);
        }
    }

    /**
     * Files an object under its page. An object with z >= 0 goes in by z, so a second object with
     * the same z on the same page replaces the first in the page map. Otherwise it goes in by
     * object id. The first object indexed on a page decides which map type that page gets.
     */
    private void indexBoard(int page, CwPageStateMsg.DetailBoard detail) {
        if (detail.z >= 0) {
            if (!this.pageObjMap.containsKey(Integer.valueOf(page))) {

                this.pageObjMap.put(Integer.valueOf(page), new TreeMap<Integer, CwPageStateMsg.DetailBoard>());
            }


            this.pageObjMap.get(Integer.valueOf(page)).put(Integer.valueOf(detail.z), detail);

        } else {

            if (!this.pageObjMap.containsKey(Integer.valueOf(page))) {

                this.pageObjMap.put(Integer.valueOf(page), new LinkedHashMap<Integer, CwPageStateMsg.DetailBoard>());
            }


            this.pageObjMap.get(Integer.valueOf(page)).put(Integer.valueOf(detail.objectId()), detail);
        }
    }

    /**
     * Only images (type 2) get here. If the previous object had the same path and an already
     * loaded bitmap, that bitmap is reused. Otherwise the pixel size is computed from the standard
     * width and height against the board size, or against the default size before layout, and the
     * image is loaded.
     */
    private void updateImageBoard(int page, CwPageStateMsg.DetailBoard prev, CwPageStateMsg.DetailBoard detail) {
        if (detail.object_type != 2) {
            return;
        }

        if (prev != null && prev.path.equals(detail.path) && prev.image != null) {

            detail.image = prev.image;

            return;
        }

        if (getContext() == null) {
            return;
        }

        int width, height;

        if (getBoardWidth() > 0 && getBoardHeight() > 0) {

            width = CoordConverter.stdToLocalX(getBoardWidth(), detail.width);

            height = CoordConverter.stdToLocalY(getBoardHeight(), detail.height);
        } else {

            width = CoordConverter.stdToLocalX(this.defaultWidth, detail.width);

            height = CoordConverter.stdToLocalY(this.defaultHeight, detail.height);
        }
        loadImage(detail, width, height);
    }

    /**
     * Loads an image asynchronously at a bounded size. The context must be an Activity, because of
     * the cast. The requested size is first raised to at least 1 x 1.
     */
    private void loadImage(final CwPageStateMsg.DetailBoard detailBoard, int tempWidth, int tempHeight) {
        if (((Activity) getContext()).isFinishing()) return;


        if (tempWidth == 0) tempWidth = 1;

        if (tempHeight == 0) tempHeight = 1;

        int maxHeight = Math.max(getBoardHeight(), 1440);

        int maxWidth = Math.max(getBoardWidth(), 1920);

        // Only the longer side is checked, against max(board, 1920 x 1440), and the other side is
        // divided by the integer ratio. For example, 5000 x 1000 gives ratio 2 and becomes 1920 x
        // 500. A 3000 px width gives ratio 1, so the height stays unchanged.
        if (tempWidth > tempHeight) {
            if (tempWidth > maxWidth) {

                tempHeight /= (tempWidth / maxWidth);

                tempWidth = maxWidth;
            }
        } else if (tempHeight > maxHeight) {

            tempWidth /= (tempHeight / maxHeight);

            tempHeight = maxHeight;
        }


        // The bitmap is decoded at the overridden size without disk caching. The listener stores
        // it on the object and redraws; returning false lets Glide continue its own handling. On
        // failure, image stays null and the object keeps drawing as "loading...".
        RequestBuilder<Bitmap> builder = Glide.with(getContext()).asBitmap();

        // RGB_565 uses half the memory of ARGB_8888. The device check in DeviceCompat keeps the
        // default format on the devices it flags.
        if (!DeviceCompat.INSTANCE.isReadboyDevice()) {

            builder.format(DecodeFormat.PREFER_RGB_565);
        }


        (builder.override(tempWidth, tempHeight).load(detailBoard.path).diskCacheStrategy(DiskCacheStrategy.NONE)).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                // a 1px result is a placeholder, not the real image
                if (bitmap.getWidth() != 1 && bitmap.getHeight() != 1) {
                    detailBoard.image = bitmap;
                    WhiteBoardView.this.postInvalidate();
                }
                return false;
            }


            @Override
            public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
                // The error is logged and, when present, reported.
                RecorderLog.logWarn("WhiteBoardView", "loadImageIfNeed(), found a error: " + ((e != null) ? e.getMessage() : ""));

                if (e != null) {
                    CrashReporter.getInstance().report(e);
                }

                return false;
            }
        }).submit();
    }

    public boolean isMyAnswer() {
        return this.myAnswer;
    }

    /**
     * Lets ScrollHelper advance its fling on each frame.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        this.scrollHelper.continueFling();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Draws one page's strokes through its cached bitmap. The entry is taken out and put back so
     * that it becomes the most recently used. An up-to-date bitmap is only blitted; otherwise it
     * is first redrawn fully or incrementally through drawPageCache.
     */
    private void drawPage(Canvas canvas, int page) {
        if (!this.useCache) {
            drawPageEventsDirect(canvas, page);
            return;
        }


        this.drawMatrix.reset();

        // Removing the entry here, then re-putting it below, moves it to the end of the use order.
        PageBitmapCache cache = removeCache(page);

        if (cache != null && !cache.needsRedraw()) {

            canvas.save();


            // Maps bitmap pixels to board pixels: shift up by the spare rows, scale by
            // scaleFactor, then move down to the page top. For example, with scale 1.333, page 2,
            // virtualHeight 1440 and offset 0, bitmap point (0,100) lands at y 133.3 + 2880.
            this.drawMatrix.postTranslate(0.0F, -this.bitmapOffsetY);

            this.drawMatrix.postScale(this.scaleFactor, this.scaleFactor);

            this.drawMatrix.postTranslate(0.0F, (getVirtualHeight() * page));

            canvas.concat(this.drawMatrix);

            canvas.drawBitmap(cache.getBitmap(), 0.0F, 0.0F, null);


            putCache(page, cache);

            canvas.restore();

            return;
        }


        // No bitmap for this page yet. acquireCacheBitmap may evict the least recently drawn page
        // and reuse its bitmap.
        if (cache == null) {

            cache = acquireCacheBitmap();

            if (cache != null) {

                cache.invalidate();
            } else {

                // A failed allocation turns the cache off for every page and frees all cached
                // bitmaps.
                disableCache();
            }
        }

        // Without a bitmap, the page falls back to direct drawing.
        if (cache == null) {

            drawPageEventsDirect(canvas, page);
            return;
        }


        // The bitmap is bound only for this redraw and unbound straight after, so tmpCanvas holds
        // no page bitmap between frames.
        this.tmpCanvas.setBitmap(cache.getBitmap());

        // Drawing is shifted down by the spare rows, matching the upward shift in the draw matrix.
        this.tmpCanvas.translate(0.0F, this.bitmapOffsetY);

        drawPageCache(this.tmpCanvas, cache, page);

        this.tmpCanvas.setBitmap(null);


        putCache(page, cache);

        canvas.save();


        this.drawMatrix.postTranslate(0.0F, -this.bitmapOffsetY);

        this.drawMatrix.postScale(this.scaleFactor, this.scaleFactor);

        this.drawMatrix.postTranslate(0.0F, (page * getVirtualHeight()));

        canvas.concat(this.drawMatrix);

        canvas.drawBitmap(cache.getBitmap(), 0.0F, 0.0F, null);

        canvas.restore();
    }

    /**
     * Draws one stroke in board pixels, used by the direct path. Each segment's y is shifted by
     * its own page's top, so strokes that cross pages stay joined. Segments flagged finished are
     * removed from the keyEvents list as they are met. Width is the segment's width times
     * normalizeStdX(boardWidth * 10).
     */
    private void drawEventGroup(List<WritingPenEvent> group, Canvas canvas, int page) {
        int boardWidth = getBoardWidth();
        int boardHeight = getBoardHeight();
        boolean firstPoint = true;

        for (Iterator<WritingPenEvent> iter = group.iterator(); iter.hasNext(); ) {

            WritingPenEvent evt = iter.next();

            if (evt.finished) {
                iter.remove();
                continue;
            }
            int absY = evt.page * getVirtualHeight();
            this.strokePaint.setColor(WritingPenEvent.getPaletteColor(this.paletteId, evt.flags));
            this.strokePaint.setStrokeWidth(evt.getStrokeWidth() * CoordConverter.normalizeStdX(boardWidth * 10));
            int x1 = CoordConverter.stdToLocalX(boardWidth, evt.x1);
            int y1 = CoordConverter.stdToLocalY(boardHeight, evt.y1) + absY;
            int x2 = CoordConverter.stdToLocalX(boardWidth, evt.x2);
            int y2 = CoordConverter.stdToLocalY(boardHeight, evt.y2) + absY;
            // Only the first remaining segment starts at its own point; every later one continues
            // from the previous midpoint.
            drawSegment(canvas, evt, x1, y1, x2, y2, firstPoint);
            firstPoint = false;
        }
    }

    /**
     * Draws one stroke into the cache bitmap of the given page, in cache pixels. Segments on other
     * pages are shifted by whole bitmap heights, so a stroke crossing a page edge runs off the
     * bitmap. For example, a 2560 x 1440 board with cacheWidth 1920 gives scaledHeight 1080. A
     * page-3 segment drawn into page 2's 1080-row bitmap is shifted down by 1080.
     */
    private void drawWritingGroup(List<WritingPenEvent> group, Canvas canvas, int page) {
        int cacheWidth = this.cacheWidth;
        int scaledHeight = getBoardHeight() * cacheWidth / getBoardWidth();
        boolean firstPoint = true;

        for (Iterator<WritingPenEvent> iter = group.iterator(); iter.hasNext(); ) {

            WritingPenEvent evt = iter.next();

            if (evt.finished) {
                iter.remove();
                continue;
            }

            int pageOffset = 0;

            if (evt.page != page) {
                pageOffset = (evt.page - page) * canvas.getHeight();
            }

            this.strokePaint.setColor(WritingPenEvent.getPaletteColor(this.paletteId, evt.flags));
            this.strokePaint.setStrokeWidth(evt.getStrokeWidth() * CoordConverter.normalizeStdX(cacheWidth * 10));
            int x1 = CoordConverter.stdToLocalX(cacheWidth, evt.x1);
            int y1 = pageOffset + CoordConverter.stdToLocalY(scaledHeight, evt.y1);
            int x2 = CoordConverter.stdToLocalX(cacheWidth, evt.x2);
            int y2 = pageOffset + CoordConverter.stdToLocalY(scaledHeight, evt.y2);
            drawSegment(canvas, evt, x1, y1, x2, y2, firstPoint);
            firstPoint = false;
        }
    }

    /**
     * Midpoint smoothing: each segment is drawn as a quadratic from the previous end point,
     * through (x1,y1) as the control point, to the midpoint of (x1,y1)-(x2,y2). For example, after
     * an end at (10,10), the segment (20,20)->(40,20) draws to (30,20), which becomes the next
     * start.
     */
    private void drawSegment(Canvas canvas, WritingPenEvent evt, int x1, int y1, int x2, int y2, boolean isFirstOfGroup) {
        this.pathBuffer.reset();
        // Packs the segment id into the high 32 bits and the source id into the low bits.
        long key = ((long) evt.id << 32) | evt.srcId;
        int startX = isFirstOfGroup ? x1 : this.lastX;
        int startY = isFirstOfGroup ? y1 : this.lastY;
        this.pathBuffer.moveTo(startX, startY);
        int midX = (x2 + x1) / 2;
        int midY = (y2 + y1) / 2;
        this.pathBuffer.quadTo(x1, y1, midX, midY);
        canvas.drawPath(this.pathBuffer, this.strokePaint);
        this.lastX = midX;
        this.lastY = midY;
        this.lastStrokeKey = key;
    }

    /**
     * Draws the board objects of the given page and its neighbours, all in absolute board pixels.
     * Objects are gathered without duplicate ids and sorted by ascending z, so higher z is painted
     * later and appears on top. Each type has its own branch: text (1), image (2), shape (3) or
     * polyline (4).
     */
    private void drawPageObjs(Canvas canvas, int page) {
        List<CwPageStateMsg.DetailBoard> details = new ArrayList<CwPageStateMsg.DetailBoard>();

        // For page 0 this also looks up page -1; a missing map is skipped by mergeObjs.
        if (page >= 0) {

            mergeObjs(details, this.pageObjMap.get(Integer.valueOf(page - 1)));
        }

        mergeObjs(details, this.pageObjMap.get(Integer.valueOf(page)));

        mergeObjs(details, this.pageObjMap.get(Integer.valueOf(page + 1)));

        Collections.sort(details, new Comparator<CwPageStateMsg.DetailBoard>() {
            @Override
            public int compare(CwPageStateMsg.DetailBoard lhs, CwPageStateMsg.DetailBoard rhs) {

                return (lhs.z > rhs.z) ? 1 : ((lhs.z < rhs.z) ? -1 : 0);
            }
        });

        int bWidth = getBoardWidth();

        int bHeight = getBoardHeight();

        for (Iterator<CwPageStateMsg.DetailBoard> iter = details.iterator(); iter.hasNext(); ) {
            CwPageStateMsg.DetailBoard detail = iter.next();
            float arrowSize;

            // An object flagged after merging is released here and dropped from the local list
            // only.
            if (detail.deleted) {

                if (this.myAnswer)
                    this.objRectMap.remove(Integer.valueOf(detail.object_id));

                CwPageStateMsg.DetailBoard.POOLS.release(detail);

                iter.remove();
                continue;
            }


            // Standard position to pixels, plus the top of the object's own page.
            int x = CoordConverter.stdToLocalX(bWidth, detail.pos_x);

            int y = CoordConverter.stdToLocalY(bHeight, detail.pos_y);

            int absY = detail.page * getVirtualHeight();

            if (detail.object_type == 1) {

                canvas.save();

                canvas.translate(x, y + absY);

                drawTextObject(canvas, detail);

                canvas.restore();


                boolean isDrag = detail.isDrag;

            } else if (detail.object_type == 2) {

                // Rotated images are re-rendered through a rotation matrix on every draw and
                // scaled into the same unrotated destination rectangle.
                if (detail.image != null) {

                    int angle = detail.angle;


                    int srcWidth = detail.image.getWidth();

                    int srcHeight = detail.image.getHeight();

                    int rectWidth = CoordConverter.stdToLocalX(bWidth, detail.width);

                    int rectHeight = CoordConverter.stdToLocalY(bHeight, detail.height);

                    if (angle == 0) {

                        this.srcRect.set(0, 0, srcWidth, srcHeight);

                        this.destRect.set(0, 0, rectWidth, rectHeight);

                        this.destRect.offset(x, y + absY);

                        drawBoardImage(canvas, detail, detail.image, this.srcRect, this.destRect);
                    } else {

                        Matrix matrix = new Matrix();

                        matrix.preRotate(angle);


                        Bitmap rotatedBmp = Bitmap.createBitmap(detail.image, 0, 0, srcWidth, srcHeight, matrix, true);

                        this.srcRect.set(0, 0, rotatedBmp.getWidth(), rotatedBmp.getHeight());

                        this.destRect.set(0, 0, rectWidth, rectHeight);

                        this.destRect.offset(x, y + absY);

                        drawBoardImage(canvas, detail, rotatedBmp, this.srcRect, this.destRect);
                    }

                    // Remembers where the user's own image sits so that, in answer mode, a tap on
                    // it can delete it.
                    if (this.myAnswer && detail.creator_id == ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getUid()) {
                        this.objRectMap.put(Integer.valueOf(detail.object_id), new RectF(this.destRect));
                    }
                } else {

                    if (this.myAnswer) {
                        ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getUid();
                    }

                    // While the bitmap is still loading, a fixed 22 px label is drawn at the
                    // object's position.
                    this.fillPaint.setTextSize(22.0F);

                    this.fillPaint.setColor(-14868960);

                    canvas.drawText("loading...", x, (y + absY), this.fillPaint);
                }
            } else if (detail.object_type == 3) {


                // Each corner carries its own page, so a shape can span two pages.
                int startX = CoordConverter.stdToLocalX(bWidth, detail.point1.x);
                int startY = CoordConverter.stdToLocalY(bHeight, detail.point1.y) + detail.point1.p * getVirtualHeight();
                int endX = CoordConverter.stdToLocalX(bWidth, detail.point2.x);
                int endY = CoordConverter.stdToLocalY(bHeight, detail.point2.y) + detail.point2.p * getVirtualHeight();
                int widthScale = bWidth * 10;
                float s = CoordConverter.normalizeStdX(widthScale);
                applyPaintStyle(detail, s);

                // Shape kinds 1 line, 4 rectangle, 3 oval, 2 arrow, 5 triangle and 6 diamond.
                // dispatchPenEvent creates kinds 1 to 4 from tools 3 to 6.
                switch (detail.type) {
                    case 1:

                        this.pathBuffer.reset();

                        this.pathBuffer.moveTo(startX, startY);

                        this.pathBuffer.lineTo(endX, endY);

                        canvas.drawPath(this.pathBuffer, this.shapePaint);
                        break;
                    case 4:

                        canvas.drawRect(startX, startY, endX, endY, this.shapePaint);
                        break;
                    case 3:
                        // API 21 added the float overload of drawOval; older levels need a RectF.
                        if (Build.VERSION.SDK_INT >= 21) {

                            canvas.drawOval(startX, startY, endX, endY, this.shapePaint);
                            break;
                        }


                        canvas.drawOval(new RectF(startX, startY, endX, endY), this.shapePaint);
                        break;
                    case 2:

                        // Arrowhead size follows line widths 1 to 4 and then scales with the
                        // board; any other width gives a zero-size head.
                        arrowSize = 0.0F;

                        if (detail.width == 1) {
                            arrowSize = 40.0F / 3.0F;
                        } else if (detail.width == 2) {
                            arrowSize = 80.0F / 3.0F;
                        } else if (detail.width == 3) {
                            arrowSize = 112.0F / 3.0F;
                        } else if (detail.width == 4) {
                            arrowSize = 56.0F;
                        }


                        arrowSize *= s;

                        drawArrowLine(canvas, startX, startY, endX, endY, this.shapePaint, arrowSize);
                        break;
                    case 5:

                        drawTriangleShape(canvas, startX, startY, endX, endY, this.shapePaint);
                        break;
                    case 6:

                        drawDiamond(canvas, startX, startY, endX, endY, this.shapePaint);
                        break;
                }
            } else if (detail.object_type == 4) {


                int widthScale = bWidth * 10;
                float stroke = CoordConverter.normalizeStdX(widthScale);
                applyPaintStyle(detail, stroke);

                // Kind 51 closes the outline into a polygon; kind 52 leaves it open.
                switch (detail.type) {
                    case 51:

                        drawPolyline(canvas, detail.points, true);
                        break;
                    case 52:

                        drawPolyline(canvas, detail.points, false);
                        break;
                }
            }
        }
    }

    /**
     * Prepares shapePaint for one object: palette color, round caps and joins, stroke style, and
     * width scaled by s. Style 2 adds a dash whose on and off lengths are both dashWidth * s.
     */
    private void applyPaintStyle(CwPageStateMsg.DetailBoard detail, float s) {
        // Resetting matters because drawArrowLine switches the paint to FILL and an earlier object
        // may have left a dash effect.
        this.shapePaint.reset();

        this.shapePaint.setColor(WritingPenEvent.getPaletteColor(this.paletteId, detail.color));

        this.shapePaint.setStrokeCap(Paint.Cap.ROUND);

        this.shapePaint.setStyle(Paint.Style.STROKE);

        this.shapePaint.setStrokeJoin(Paint.Join.ROUND);


        float strokeWidth = detail.getWidth() * s;

        this.shapePaint.setStrokeWidth(strokeWidth);

        if (detail.style == 2) {

            float dash = detail.getDashWidth() * s;

            strokeWidth = detail.getDashWidth() * s;

            this.dashEffect = new DashPathEffect(new float[]{dash, strokeWidth}, 0.0F);

            this.shapePaint.setPathEffect(this.dashEffect);
        }
    }

    /**
     * Turns a local touch into board edits according to the session's tool. Tool 1 hands events to
     * the drag helper. The eraser hits objects and strokes. Tool 0 sends throttled freehand
     * segments. Tool 2 opens text input on a tap. Tools 3 to 6 build shapes through
     * dispatchPenEvent.
     */
    private void handleTouch(MotionEvent e) {
        int tool = CourseSession.getBoardToolType();
        boolean pen = CourseSession.isPenMode();
        boolean eraser = CourseSession.isEraserMode();


        // Changing away from pen mode or away from tool 1 ends any drag in progress.
        if (this.dragHelper.isDragging() && (!pen || tool != 1)) {
            this.dragHelper.setDragging(false);
        }


        if (!pen && !eraser) {
            return;
        }

        // Tool 1 in pen mode turns dragging on; when the helper reports dragging, it takes the
        // event.
        if (pen && tool == 1) {

            this.dragHelper.setDragging(true);


            if (this.dragHelper.isDragging()) {

                this.dragHelper.onTouchEvent(e);
                return;
            }
        }

        int x = (int) e.getX();

        int y = (int) e.getY();

        // Past the clip edge, tool 2 ignores the touch, and every other tool is pulled back to the
        // edge.
        if (this.drawClipX >= 0) {
            if (x >= this.drawClipX && tool == 2) {
                return;
            }
            x = Math.min(this.drawClipX, x);
        }

        // Eraser: down records the page, moves are throttled and hit both objects and strokes, and
        // lift runs one last stroke test.
        if (eraser) {

            switch (e.getActionMasked()) {

                case MotionEvent.ACTION_DOWN:

                    this.pageIndex = this.courseSession.getCurPageIndex();

                    this.penSeq = 0;
                    break;

                case MotionEvent.ACTION_MOVE:


                    if (System.currentTimeMillis() - this.lastSendTime < throttleMs) {
                        return;
                    }


                    // Objects are tested at absolute board y; eraseNearby gets view y, because
                    // hitsStroke adds the scroll itself.
                    eraseShapesAt(x, getScrollY() + y);

                    eraseNearby(x, y);

                    this.lastSendTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    eraseNearby(x, y);
            }
        } else {

            switch (e.getActionMasked()) {

                case MotionEvent.ACTION_DOWN:

                    this.pageIndex = this.courseSession.getCurPageIndex();

                    // Fills in the view size if onSizeChanged has not done so yet.
                    if (this.viewHeight == 0) {

                        this.viewWidth = getWidth();

                        this.viewHeight = getHeight() - this.margin;

                        this.viewWidth -= this.margin;
                    }

                    this.startX = CoordConverter.localToStdX(this.viewWidth, x);

                    this.startY = CoordConverter.localToStdY(this.viewHeight, y);

                    // Each freehand stroke takes the next session number as its id, so all
                    // segments of one drag share that id.
                    if (tool == 0) {
                        CourseSession.sessionMode += 1;
                    } else if (tool != 2) {

                        dispatchPenEvent(tool, x, y, 0);
                    }

                    downX = x;
                    downY = y;
                    return;
                case MotionEvent.ACTION_MOVE:

                    if (tool != 0) {

                        dispatchPenEvent(tool, x, y, 2);
                        return;
                    }


                    if (System.currentTimeMillis() - this.lastSendTime < throttleMs) {
                        return;
                    }

                    // Moves closer than minMovePx to the last sent point, taken back to view
                    // pixels, are dropped.
                    if (Math.hypot(x - CoordConverter.stdToLocalX(this.viewWidth, this.startX), y - CoordConverter.stdToLocalY(this.viewHeight, this.startY)) < this.minMovePx) {
                        return;
                    }

                    int curX = clampCoord(true, this.margin, this.viewWidth, this.viewWidth, x);

                    int curY = clampCoord(false, this.margin, this.viewHeight, this.viewHeight, y);
                    // With no start point held, as after a lift, this move only records one.
                    if (this.startX == 0 && this.startY == 0) {

                        this.startX = curX;
                        this.startY = curY;

                        this.lastSendTime = System.currentTimeMillis();
                        return;
                    }

                    // The segment from the last sent point to the current one goes out through
                    // touchListener; nothing is drawn locally here.
                    WritingPenEvent evt = WritingPenEvent.POOL.acquire();
                    evt.penType = 2;
                    evt.eventType = 4;
                    evt.x1 = this.startX;
                    evt.y1 = this.startY;
                    evt.x2 = curX;
                    evt.y2 = curY;

                    // Color flags come from the user's role.
                    evt.flags = CourseWareActionsKt.getUserRole();

                    evt.id = CourseSession.sessionMode;
                    if (this.touchListener != null) {
                        this.touchListener.onPenEvent(evt);
                    }


                    this.startX = curX;

                    this.startY = curY;

                    this.lastSendTime = System.currentTimeMillis();
                    return;
                case MotionEvent.ACTION_UP:

                    // Tool 2 treats a lift within the touch slop as a tap and opens text input
                    // there. The page is the later of the down-time page and the page under the
                    // scrolled tap. For example, with stdVirtualHeight 10800, scrollProgress
                    // 21600, startY 3000 and pageIndex 1: 24600 / 10800 = 2, so the page is 2 and
                    // the in-page y is 3000.
                    if (tool == 2) {
                        double dis = Math.pow((x - downX), 2) + Math.pow((y - downY), 2);
                        if (dis < touchSlopSq) {

                            int page = pageIndex;
                            if ((startY + scrollProgress) / stdVirtualHeight > page) {
                                page = (int) ((startY + scrollProgress) / stdVirtualHeight);
                            }
                            int yLocal = (int) (startY + scrollProgress - stdVirtualHeight * page);
                            CourseSession.getInstance().showWhiteboardInput(true, startX, yLocal, page);
                        }
                    }

                    // Every lift is passed on. dispatchPenEvent acts only for shape tools;
                    // afterwards the start and down points are cleared.
                    dispatchPenEvent(tool, x, y, 1);
                    this.startX = 0;
                    this.startY = 0;
                    this.downX = 0;
                    this.downY = 0;

                    return;
            }
        }
    }

    /**
     * Sends a shape object for tools 3 to 6 and ignores other tools. Action 0 sends a null detail
     * to mark the start. Action 2 (move) and 1 (lift) send a pooled shape from the start point to
     * the clamped current point, on the down-time page, width 2, solid style. While moving, its z
     * is topZ; otherwise it is 1.
     */
    private void dispatchPenEvent(int tool, int x, int y, int action) {
        if (this.touchListener == null) return;

        if (tool == 3 || tool == 4 || tool == 5 || tool == 6) {

            // Down carries no shape yet, only the start signal.
            if (action == 0) {

                this.touchListener.onBoardUpdate(null, action);

                return;
            }


            CwPageStateMsg.DetailBoard detail = CwPageStateMsg.DetailBoard.POOLS.acquire();

            switch (tool) {
                case 3:

                    detail.type = 1;
                    break;
                case 4:

                    detail.type = 2;
                    break;
                case 5:

                    detail.type = 3;
                    break;
                case 6:

                    detail.type = 4;
                    break;
            }


            int curX = clampCoord(true, this.margin, this.viewWidth, this.viewWidth, x);

            int curY = clampCoord(false, this.margin, this.viewHeight, this.viewHeight, y);


            int startX = this.startX;

            int startY = this.startY;

            // Line and arrow swap only y, so point1 is the start and point2 the current point,
            // which keeps the direction.
            if (tool == 3 || tool == 4) {

                int i = startY;

                startY = curY;

                curY = i;
            } else {

                // For the other tools, x ends up as min then max, and y as max then min. Since
                // point1 takes curY, point1 becomes the top-left corner and point2 the
                // bottom-right.
                if (startX > curX) {

                    int i = startX;

                    startX = curX;

                    curX = i;
                }


                if (startY <= curY) {

                    int i = startY;

                    startY = curY;

                    curY = i;
                }
            }


            CwPageStateMsg.GeoPoint point1 = new CwPageStateMsg.GeoPoint();

            point1.p = this.pageIndex;

            point1.x = startX;

            point1.y = curY;

            detail.point1 = point1;


            CwPageStateMsg.GeoPoint point2 = new CwPageStateMsg.GeoPoint();

            point2.p = this.pageIndex;

            point2.x = curX;

            point2.y = startY;

            detail.point2 = point2;

            detail.width = 2;

            detail.z = 1;

            detail.object_type = 3;

            detail.creator_id = this.myUid;

            detail.style = 1;
            detail.page = point2.p;

            detail.color = CourseWareActionsKt.getUserRole();

            // A shape in progress draws above everything else.
            if (action == 2) {

                detail.z = this.topZ;
            }


            this.touchListener.onBoardUpdate(detail, action);
        }
    }

    // Clamps value into [min, max] and converts it to standard coordinates.
    private int clampCoord(boolean isX, int min, int max, int size, int value) {
        // For example, with margin 4, size 1076 and value 1200, the value is clamped to 1076 and
        // then converted against 1076.
        if (value >= min) {
            min = value;
        }
        if (min <= max) {
            max = min;
        }
        if (isX) {
            return CoordConverter.localToStdX(size, max);
        }
        return CoordConverter.localToStdY(size, max);
    }

    /**
     * Returns the id of the first recorded rectangle containing the touch in absolute board y, or
     * -1 when none does. With overlapping rectangles, the HashMap's iteration order decides which
     * one wins.
     */
    private Integer findObjAt(float x, float y) {
        float absY = y + getScrollY();
        for (Map.Entry<Integer, RectF> entry : this.objRectMap.entrySet()) {
            RectF rect = entry.getValue();
            if (rect != null && rect.contains(x, absY)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * Grows a stroke's standard-unit bounds, which are kept relative to group.page. A new group
     * takes the normalized rectangle and the page of its first segment. A segment on an earlier
     * page moves the group up one page by shifting the existing bounds down by stdVirtualHeight. A
     * segment on a later page is itself shifted down by one page height.
     */
    private StrokeGroup mergeStrokeBounds(StrokeGroup group, int l, int r, int t, int b, int page) {
        Rect bounds = group.bounds;

        // A new group takes the normalized first segment as its bounds.
        if (bounds == null) {

            if (l > r) {

                int tmp = l;
                l = r;
                r = tmp;
            }


            if (t > b) {

                int tmp = t;
                t = b;
                b = tmp;
            }
            group.bounds = new Rect(l, t, r, b);
            group.page = page;
            return group;
        }

        if (page < group.page) {

            bounds.bottom += this.stdVirtualHeight;

            bounds.top += this.stdVirtualHeight;

            group.page--;
        } else {
            // For example, with stdVirtualHeight 10800 and a group on page 2 with bottom 500, a
            // page-3 segment at y 50..80 becomes 10850..10880, and the bottom grows to 10880.
            if (page > group.page) {

                t += this.stdVirtualHeight;

                b += this.stdVirtualHeight;
            }
        }


        if (l > r) {

            int tmp = l;
            l = r;
            r = tmp;
        }


        if (t > b) {

            int tmp = t;
            t = b;
            b = tmp;
        }


        if (bounds.left > l) {

            bounds.left = l;
        }

        if (bounds.right < r) {

            bounds.right = r;
        }

        if (bounds.top > t) {

            bounds.top = t;
        }

        if (bounds.bottom < b) {

            bounds.bottom = b;
        }


        group.bounds = bounds;
        return group;
    }

    /**
     * Diamond with its vertices at the midpoints of the box edges.
     */
    private void drawDiamond(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        Path path = new Path();
        float cx = (right - left) / 2.0F + left;

        float cy = (bottom - top) / 2.0F + top;


        path.moveTo(cx, top);

        path.lineTo(left, cy);

        path.lineTo(cx, bottom);

        path.lineTo(right, cy);

        path.close();


        canvas.drawPath(path, paint);
    }

    /**
     * Draws a shaft and a filled, equilateral arrowhead whose side is lineWidth. For example, a
     * line from (0,0) to (100,0) with size 20 gives a head 17.32 deep with base (82.68, ±10), and
     * the shaft stops at x 91.34, inside the head.
     */
    private void drawArrowLine(Canvas canvas, float startX, float startY, float endX, float endY, Paint paint, float lineWidth) {
        // Height of an equilateral triangle with side lineWidth: side * √3 / 2.
        float arrowLength = (float) (lineWidth / 2.0D * Math.sqrt(3.0D));

        float dx = endX - startX;

        float dy = endY - startY;

        float straightLineLength = (float) Math.sqrt((dx * dx + dy * dy));

        float ratio = arrowLength / straightLineLength;

        // Base centre of the head, set back from the tip along the line.
        float pointX = endX - ratio * dx;

        float pointY = endY - ratio * dy;


        this.pathBuffer.reset();

        this.pathBuffer.moveTo(startX, startY);

        // The shaft ends halfway between the base and the tip, under the filled head.
        this.pathBuffer.lineTo((pointX + endX) / 2.0F, (pointY + endY) / 2.0F);

        canvas.drawPath(this.pathBuffer, paint);


        this.pathBuffer.reset();

        this.pathBuffer.moveTo(endX, endY);

        // Half the side, projected perpendicular to the line, gives the two base corners.
        ratio = lineWidth / 2.0F / straightLineLength;

        float vx = ratio * dy;

        float vy = ratio * dx;

        this.pathBuffer.lineTo(pointX + vx, pointY - vy);

        this.pathBuffer.lineTo(pointX - vx, pointY + vy);

        this.pathBuffer.close();

        // This leaves shapePaint in FILL style; applyPaintStyle resets it for the next object.
        paint.setStyle(Paint.Style.FILL);

        canvas.drawPath(this.pathBuffer, paint);
    }

    /**
     * Appends a page map's live objects to the list. Flagged objects are removed from the page map
     * and from objRectMap, then released to the pool. An id already in the list is logged and not
     * added again.
     */
    private void mergeObjs(List<CwPageStateMsg.DetailBoard> list, Map<Integer, CwPageStateMsg.DetailBoard> map) {
        if (map == null) return;
        for (Iterator<CwPageStateMsg.DetailBoard> it = map.values().iterator(); it.hasNext(); ) {

            CwPageStateMsg.DetailBoard detail = it.next();

            if (detail.deleted) {

                if (this.myAnswer)
                    this.objRectMap.remove(Integer.valueOf(detail.object_id));


                CwPageStateMsg.DetailBoard.POOLS.release(detail);

                it.remove();
                continue;
            }

            if (list.stream().noneMatch(other -> other.object_id == detail.object_id)) {
                list.add(detail);
                continue;
            }
            ServiceLocator.getLogger().logError("WhiteBoardView", " merge error  when drawPageElemObj found  duplicate DetailBoard" + detail.object_id);
        }
    }

    /**
     * Triangle with its apex at the top centre and its base along the bottom edge.
     */
    private void drawTriangleShape(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        Path path = new Path();
        float cx = (right - left) / 2.0F + left;


        path.moveTo(cx, top);

        path.lineTo(left, bottom);

        path.lineTo(right, bottom);

        path.close();

        canvas.drawPath(path, paint);
    }

    /**
     * Draws a point list with shapePaint as prepared by applyPaintStyle. Each point is placed on
     * its own page. The outline is closed only with three or more points.
     */
    private void drawPolyline(Canvas canvas, List<CwPageStateMsg.GeoPoint> pointList, boolean close) {
        if (pointList != null && !pointList.isEmpty()) {


            int boardWidth = getBoardWidth();

            int boardHeight = getBoardHeight();


            this.pathBuffer.reset();

            for (int i = 0; i < pointList.size(); i++) {

                CwPageStateMsg.GeoPoint point = pointList.get(i);

                int x = CoordConverter.stdToLocalX(boardWidth, point.x);

                int y = CoordConverter.stdToLocalY(boardHeight, point.y) + point.p * getVirtualHeight();

                if (i == 0) {

                    this.pathBuffer.moveTo(x, y);
                } else {

                    this.pathBuffer.lineTo(x, y);
                }
            }

            if (close && pointList.size() > 2) {

                this.pathBuffer.close();
            }


            canvas.drawPath(this.pathBuffer, this.shapePaint);
        }
    }

    public void setCtrlPageIdx(int idx) {
        if (idx < 0) return;

        this.ctrlPageIdx = idx;

        postInvalidate();
    }

    public int getCtrlPageIdx() {
        return this.ctrlPageIdx;
    }

    /**
     * Converts the pending remote target into a pixel scroll: the page top plus ctrlOffset as
     * 10800ths of board height. For example, page 3, offset 5400, virtualHeight 1000 and board
     * height 1000 give 3500. It returns -1 when neither part is set.
     */
    private int getCtrlOffset() {
        int offset = -1;

        if (this.ctrlPageIdx >= 0) {

            offset = this.ctrlPageIdx * getVirtualHeight();
        }


        if (this.ctrlOffset >= 0) {
            if (offset < 0) {

                offset = this.ctrlOffset * getBoardHeight() / 10800;
            } else {

                offset += this.ctrlOffset * getBoardHeight() / 10800;
            }
        }

        return offset;
    }

    private void resetCtrl() {
        this.ctrlPageIdx = -1;

        this.ctrlOffset = -1;
    }

    /**
     * Sets the scroll offset directly, bypassing scrollTo and its clamp callback. It then
     * recomputes the current page and tells mediaCallback. Any object selection is cleared first.
     */
    private void applyScrollY(int scrollY) {
        this.dragHelper.clearSelection(null);

        setScrollY(scrollY);

        if (getVirtualHeight() > 0) {

            setCurrentPage(getScrollY() / getVirtualHeight());
        } else {

            setCurrentPage(0);
        }

        if (this.mediaCallback != null) {

            this.mediaCallback.onSizeChanged(getBoardWidth(), getBoardHeight(), getVirtualHeight());

            this.mediaCallback.setState(scrollY);
        }
    }

    /**
     * JVM heap figures in whole megabytes, used for cache-allocation logs.
     */
    private String memoryInfo() {
        long max = Runtime.getRuntime().maxMemory();

        long freeMemory = Runtime.getRuntime().freeMemory();

        long totalMemory = Runtime.getRuntime().totalMemory();


        return String.format("max/total/free(MB): %d/%d/%d", new Object[]{
                Long.valueOf(max / 1048576L),
                Long.valueOf(totalMemory / 1048576L),
                Long.valueOf(freeMemory / 1048576L)
        });
    }

    /**
     * Draws a pencil icon and the member's nickname at each fresh cursor on the given page.
     * Expired samples are collected first and removed after the loop, so the map is not changed
     * while it is being iterated.
     */
    protected void drawCursors(Canvas canvas, int pageIndex) {
        List<PenSample> removeList = new ArrayList<PenSample>();

        for (PenSample sample : this.sampleMap.values()) {

            // A sample not updated for 500 ms is dropped and returned to the pool.
            if (System.currentTimeMillis() - sample.timestamp > 500L) {


                removeList.add(sample);
                continue;
            }

            // The user's own cursor is shown only in replay mode.
            if (((sample.srcId != this.myUid) || CourseSession.isReplayMode()) && this.cursorVisible && this.sampleMap != null &&
                    pageIndex == sample.pointerId) {

                int cursorX = CoordConverter.stdToLocalX(getBoardWidth(), sample.x);

                int cursorY = CoordConverter.stdToLocalY(getBoardHeight(), sample.y);

                int flags = sample.force;

                int absY = (cursorY + getVirtualHeight() * pageIndex);


                Bitmap pencil = getPencilBitmap(flags);

                canvas.drawBitmap(pencil, cursorX, absY, this.strokePaint);


                CourseMember member = (CourseMember) ServiceLocator.getService(com.base.proxy.CourseSession.class).memberMap().get(sample.srcId);
                String nickName = (member != null && !TextUtils.isEmpty(member.getNickName())) ? member.getNickName() : "";

                int width = getBoardWidth();

                this.textPaint.setTextAlign(Paint.Align.LEFT);

                this.textPaint.setColor(WritingPenEvent.getPaletteColor(this.paletteId, sample.force));

                this.textPaint.setTextSize(30.0F);

                canvas.save();

                // The nickname goes 20 px below the pencil icon, at a fixed 30 px size.
                canvas.translate(cursorX, absY + pencil.getHeight() + 20);

                TextPaint textPaint = new TextPaint(this.textPaint);

                textPaint.setTypeface(this.typeface);

                StaticLayout layout = new StaticLayout(nickName, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 10, false);

                layout.draw(canvas);

                canvas.restore();
            }
        }


        for (PenSample sampleRemove : removeList) {

            this.sampleMap.remove(Integer.valueOf(sampleRemove.srcId));

            PenSample.POOL.release(sampleRemove);
        }
    }

    /**
     * Picks the pencil icon whose color matches the sample's palette color; any color outside the
     * eight cases falls back to pencilRed.
     */
    private Bitmap getPencilBitmap(int force) {
        switch (WritingPenEvent.getPaletteColor(this.paletteId, force)) {

            case -1297328:
                return this.pencilRed;
            case -13401601:
                return this.pencilBlue;
            case -14868960:
                return this.pencilBlack;
            case -12010190:
                return this.pencilGreen;
            case -6018614:
                return this.pencilPurple;
            case -2565928:
                return this.pencilWhite;
            case -13311:
                return this.pencilYellow;
            case -30841:
                return this.pencilPink;
        }

        return this.pencilRed;
    }

    /**
     * Draws an image and, while the object is being dragged, moves the selection overlay with it.
     * Drawing errors are logged with the image's path, size and format, then reported.
     */
    private void drawBoardImage(Canvas canvas, CwPageStateMsg.DetailBoard obj, Bitmap bitmap, Rect src, Rect dst) {
        try {
            canvas.drawBitmap(bitmap, src, dst, null);
            if (obj.isDrag) {
                this.dragHelper.getSelectionView().updateElement(new DraggableDetailBoard(obj, this), this.destRect);
            }
        } catch (Exception e) {
            e.printStackTrace();
            RecorderLog.logWarn("WhiteBoardView", String.format(Locale.getDefault(), "image url is %s, bitmap size is %d bytes, bitmap format is %s", new Object[]{obj.path, Integer.valueOf(BitmapUtils.getBitmapSize(obj.image)), obj.image.getConfig().name()}));
            CrashReporter.getInstance().report(e);
        }
    }


    /**
     * Draws the board objects for the page at the top of the view and its neighbours.
     */
    private void drawCurrentPage(Canvas canvas) {

        if (getVirtualHeight() < 0) return;

        int currPgIdx = getScrollY() / getVirtualHeight();

        drawPageObjs(canvas, currPgIdx);
    }

    /**
     * Per frame, in order: clip to drawClipX, apply any pending remote scroll, draw objects, kick
     * the drain if the queue is backed up, then draw stroke pages and cursors on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.drawClipX >= 0) {

            canvas.clipRect(0, 0, this.drawClipX, Integer.MAX_VALUE);
        }


        // Set bits 3 are ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG, turned on for everything drawn
        // this frame, including scaled cache bitmaps.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));


        if (getVirtualHeight() < 0) return;


        int ctrlOffset = getCtrlOffset();

        if (ctrlOffset >= 0) {

            // Cleared before applying, so the target is used once and later frames don't snap back
            // to it.
            resetCtrl();

            applyScrollY(ctrlOffset);
        }


        drawCurrentPage(canvas);


        // More than 10 queued events asks for another drain pass.
        if (this.eventQueue.size() > 10) {

            scheduleDrain();
        }


        drawVisiblePages(canvas);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Recycles every cached page bitmap and empties the cache; pages are allocated again on
     * demand.
     */
    private void clearBitmapCache() {
        if (this.pageCache.size() == 0) return;

        RecorderLog.logDebug("WhiteBoardView", "clearBitmapCache: " + idString() + ", cache size: " + this.pageCache.size());

        for (PageBitmapCache cache : this.pageCache.values()) {

            cache.getBitmap().recycle();
        }

        this.pageCache.clear();
    }

    /**
     * After a resize, the page height follows the new view height (unless mode is 3), cached
     * bitmaps of the old size are dropped, and the cache is rescaled. The scroll keeps the same
     * fraction: for example, scrollY 500 at old height 1000 becomes 600 at height 1200.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.displayMode != 3) {
            setVirtualHeight(h);
        } else {
            setVirtualHeight(this.virtualHeight);
        }

        RecorderLog.logDebug("WhiteBoardView", String.format("white board view: onSizeChanged: %d, %d -> %d, %d", new Object[]{

                Integer.valueOf(oldw), Integer.valueOf(oldh), Integer.valueOf(w), Integer.valueOf(h)
        }));


        clearBitmapCache();

        updateBoardScale();

        // An old height of 0 means first layout, so there is no position to carry over.
        if (oldh != 0) {

            float percent = (float) getScrollY() / oldh;

            applyScrollY((int) (percent * h));
        }

        this.viewWidth = getWidth();

        this.viewHeight = getHeight();

        if (this.viewHeight != 0) {

            this.viewHeight -= this.margin;

            this.viewWidth -= this.margin;
        }
    }


    /**
     * Routes touches. In answer mode, a lift on the user's own image deletes it. While recording
     * isn't allowed, events pass through the gesture filter and then go either to scrolling or to
     * the pen. Otherwise the method returns false and the touch is not consumed here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Action 1 is ACTION_UP.
        if (this.myAnswer && event.getAction() == 1) {
            Integer objId = findObjAt(event.getX(), event.getY());
            if (objId.intValue() > 0) {

                // deleteObject already calls removeObject, so the second call finds the id gone
                // and passes it to mediaCallback.onIndexChanged when a callback is set.
                deleteObject(objId.intValue());

                removeObject(objId.intValue());
                return true;
            }
        }

        if (!this.courseSession.canStartRecord()) {

            if (this.touchFilter.filterTouchEvent(event)) return true;


            int action = event.getAction();

            // With no meta the event falls through to pen handling. Any courseware type but 4
            // scrolls when the session allows video playback.
            if (this.meta == null) {
            } else if (this.meta.cw_type != 4 &&
                    this.courseSession.canPlayVideo(this.meta.cw_id, this.touchFilter.isMultiTouch())) {

                this.touchFilter.flushBuffer(e -> forwardToScrollHelper(e));

                // Buffered events are replayed first, and then the current event gets its original
                // action back.
                event.setAction(action);


                return this.scrollHelper.onTouch(event);
            }


            // Pen input stops any running fling first; multi-touch gestures are consumed without
            // drawing.
            this.scrollHelper.stopFling();

            if (!this.touchFilter.isMultiTouch()) {

                this.touchFilter.flushBuffer(e -> forwardToPenHandler(e));

                event.setAction(action);

                handleTouch(event);
            }

            return true;
        }

        return false;
    }

    /**
     * Entry point for live pen events. Pointer events (type 1) are handled at once. Every other
     * event ends sync mode, is queued, and a drain is scheduled.
     */
    public void onPenEvent(PenEvent event) {
        if (event instanceof WritingPenEvent) {

            WritingPenEvent evt = (WritingPenEvent) event;
        } else {

            boolean isErase = event instanceof ErasePenEvent;
        }

        if (event.getType() == 1) {

            handlePointerEvent(event.castTo(PointerPenEvent.class));
            return;
        }

        this.syncing = false;

        this.eventQueue.offer(event);

        scheduleDrain();
    }

    /**
     * Deletes non-image objects under the eraser point on pages 0 to curPage + 1, where y is
     * absolute in board pixels. An object is removed locally only when the SDK delete returns 0,
     * and only if this member may edit it.
     */
    private void eraseShapesAt(int x, int y) {
        List<CwPageStateMsg.DetailBoard> nearObjList = new ArrayList<CwPageStateMsg.DetailBoard>();

        for (int i = getCurPage() + 1; i >= 0; i--) {
            Map<Integer, CwPageStateMsg.DetailBoard> map = this.pageObjMap.get(Integer.valueOf(i));

            if (map != null) nearObjList.addAll(map.values());
        }

        if (nearObjList.isEmpty()) return;

        RecorderLog.logInfo("WhiteBoardView", "eraseShapeMoveToDelete nearObjList size :" + nearObjList.size());


        for (CwPageStateMsg.DetailBoard detail : nearObjList) {

            // Images are never erased by the eraser; only shapes, text and polylines are.
            if (detail.object_type == 2) {
                continue;
            }

            int objId = (int) this.dragHelper.hitTestRect(new DraggableDetailBoard(detail, this), x, y);

            if (objId == ObjectRectUtil.NO_OBJ_ID) {
                continue;
            }

            if (!CourseSession.canEditBoard(detail.creator_id, this))
                continue;

            int ret = WenbaPellemexSdk.getInstance().deleteDrawObjData(detail.getKey());

            RecorderLog.logInfo("WhiteBoardView", "eraseShapeMoveToDelete id :" + objId + " ret:" + ret
                    + " createid:" + detail.creator_id);

            if (ret == 0)
                removeObject(objId);
        }
    }

    /**
     * Erases strokes whose bounds touch the eraser square and which this member may edit. It needs
     * isPermitted. Hits are collected first, then each is removed from keyGroups and reported
     * through onStrokeRemoved. Their segments stay in keyEvents until the resulting erase event is
     * drained.
     */
    private void eraseNearby(int x, int y) {
        if (!UserLiveData.Companion.getInstance().isPermitted()) {
            return;
        }

        ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getUid();

        List<StrokeGroup> list = new ArrayList<StrokeGroup>();


        for (StrokeGroup grp : this.keyGroups.values()) {

            if (!CourseSession.canEditBoard(grp.srcId, this))
                continue;


            if (grp.bounds == null) {
                continue;
            }

            if (hitsStroke(grp, x, y)) {

                // With no listener, the first hit ends the pass and nothing is erased.
                if (this.touchListener == null) return;


                list.add(grp);
            }
        }

        for (StrokeGroup grp : list) {

            this.keyGroups.remove(Long.valueOf(grp.key));

            this.touchListener.onStrokeRemoved(grp.key);
        }


        list.clear();
    }

    /**
     * Tests the eraser square against a stroke's bounds in absolute board pixels. The square's
     * top-left corner is at the touch point, shifted by the scroll. For example, hitSize 48, touch
     * (100,200) and scroll 1000 give (100,1200)-(148,1248). The bounds are converted against
     * viewWidth and viewHeight and moved to the group's page top.
     */
    private boolean hitsStroke(StrokeGroup group, int cursorX, int cursorY) {
        int startY = group.page;

        int newY = getScrollY() + cursorY;

        int absY = startY * getVirtualHeight();

        Rect cursor = new Rect(0, 0, this.hitSize, this.hitSize);

        cursor.offset(cursorX, newY);


        Rect bounds = new Rect(
                CoordConverter.stdToLocalX(this.viewWidth, group.bounds.left),
                CoordConverter.stdToLocalY(this.viewHeight, group.bounds.top) + absY,
                CoordConverter.stdToLocalX(this.viewWidth, group.bounds.right),
                CoordConverter.stdToLocalY(this.viewHeight, group.bounds.bottom) + absY);


        if (cursor.intersects(bounds.left, bounds.top, bounds.right, bounds.bottom)) return true;


        return false;
    }

    /**
     * The cursor always moves. A segment whose eventType has bit 0x2 is not stored: for example, 6
     * is cursor-only and skipped, while 4 is stored.
     */
    private boolean shouldSkipWriting(WritingPenEvent writingEvt) {
        updateCursor(writingEvt);

        return (writingEvt.eventType & 0x2) == 2;
    }

    /**
     * Runs only while the board is active and has a media callback. It updates the open state,
     * then reports the size and the latest pointer position.
     */
    private void handlePointerEvent(PointerPenEvent evt) {
        if (this.mediaCallback != null && this.boardActive) {

            handlePointerState(evt);

            this.mediaCallback.onSizeChanged(getBoardWidth(), getBoardHeight(), getVirtualHeight());

            this.mediaCallback.onPlayChanged(this.pageOpen, this.lastPointerEvent);
        }
    }

    /**
     * (-1,-1) opens without moving the remembered pointer, (-2,-2) closes, and any other point
     * opens and becomes the remembered pointer.
     */
    private void handlePointerState(PointerPenEvent savedEvent) {
        if (savedEvent.x == -1 && savedEvent.y == -1) {

            this.pageOpen = true;
        } else if (savedEvent.x == -2 && savedEvent.y == -2) {

            this.pageOpen = false;
        } else {

            this.pageOpen = true;
            this.lastPointerEvent = savedEvent;
        }
    }

    /**
     * (-2,-2) hides cursors. Any other sample shows them for a second, ignoring other users in
     * answer mode.
     */
    private void handleSample(PenSample penEvent) {
        if (penEvent.x == -2 && penEvent.y == -2) {

            this.cursorVisible = false;
        } else {

            if (this.myAnswer && penEvent.srcId != this.myUid) {
                return;
            }

            this.cursorVisible = true;

            this.handler.removeCallbacks(this.cursorHideRunnable);

            this.handler.postDelayed(this.cursorHideRunnable, 1000L);
        }
    }

    /**
     * Handles queued events on the handler thread: 11 is a writing segment, 12 an erase, and 65280
     * a cursor sample. Other types are polled and dropped. In answer mode, the view is redrawn
     * only if the pass handled one of the user's own events.
     */
    private void drainEvents() {


        // Before layout, nothing is polled; the events wait for a later drain.
        if (getBoardWidth() == 0 || getBoardHeight() == 0) return;

        PenEvent penEvent;

        boolean invalidated = false;

        long now = System.currentTimeMillis();
        // Each pass stops after about 5 ms; leftover events are drained in another pass posted
        // on the handler.
        while ((penEvent = this.eventQueue.poll()) != null) {


            int eType = penEvent.getType();

            switch (eType) {
                case 11:

                    WritingPenEvent writingEvt = penEvent.castTo(WritingPenEvent.class);

                    handleWritingEvent(writingEvt);
                    // Marks that this pass handled the user's own event in answer mode.
                    if (!this.myAnswer || invalidated || penEvent.srcId != this.myUid) {
                    } else {

                        invalidated = true;
                    }
                    break;
                case 12:

                    // An erase breaks segment continuity, so the stroke key is reset.
                    this.lastStrokeKey = 0;

                    ErasePenEvent gesture = penEvent.castTo(ErasePenEvent.class);

                    handleErase(gesture);
                    if (!this.myAnswer || invalidated || penEvent.srcId != this.myUid) {
                    } else {

                        invalidated = true;
                    }
                    break;
                case 65280:

                    PenSample sample = penEvent.castTo(PenSample.class);

                    handleSample(sample);
                    if (!this.myAnswer || invalidated || penEvent.srcId != this.myUid) {
                    } else {

                        invalidated = true;
                    }
                    break;
            }


            // keep each drain pass within a 5 ms budget
            if (System.currentTimeMillis() - now < 5L) {
                continue;
            }
            break;
        }

        // Leftovers from a time-boxed pass get another pass posted.
        if (!this.eventQueue.isEmpty()) scheduleDrain();

        if (this.myAnswer && !invalidated) return;

        postInvalidate();
    }

    /**
     * Stores one segment. A matching orphan erase consumes it instead. A new key gets its segment
     * list and a group with null bounds. The segment is then appended, its bounds are merged, and
     * it is filed by page.
     */
    private void handleWritingEvent(WritingPenEvent events) {
        if (shouldSkipWriting(events)) return;

        long key = events.getUniqueKey();


        for (Iterator<ErasePenEvent> iter = this.orphanErase.iterator(); iter.hasNext(); ) {


            if (iter.next().uniqueId == key) {

                iter.remove();

                return;
            }
        }

        // The first segment of a key creates both entries, so keyEvents and keyGroups stay in
        // step.
        if (!this.keyEvents.containsKey(Long.valueOf(key))) {

            this.keyEvents.put(Long.valueOf(key), new ArrayList<WritingPenEvent>());

            this.keyGroups.put(Long.valueOf(key), new StrokeGroup(events.boardId, events.srcId, events.page, null, key));
        }


        this.keyEvents.get(Long.valueOf(key)).add(events);

        StrokeGroup result = this.keyGroups.get(Long.valueOf(key));

        result = mergeStrokeBounds(result, events.x1, events.x2, events.y1, events.y2, events.page);

        this.keyGroups.put(Long.valueOf(key), result);

        addEventToPage(events);
    }

    /**
     * Removing before posting keeps at most one drain pending, however often this is called.
     */
    private void scheduleDrain() {
        this.handler.removeCallbacks(this.drainRunnable);

        this.handler.post(this.drainRunnable);
    }

    /**
     * Removes a whole stroke. Its segments are flagged finished, and every cached page it touched
     * is marked dirty for a full redraw. The segments stay in pageLiveEvents, but their key no
     * longer has a list, so drawing skips them. An erase for an unknown key is kept as an orphan.
     */
    private void handleErase(ErasePenEvent event) {
        ErasePenEvent gesture = event.castTo(ErasePenEvent.class);

        List<WritingPenEvent> strokes = this.keyEvents.remove(Long.valueOf(gesture.uniqueId));

        this.keyGroups.remove(Long.valueOf(gesture.uniqueId));

        if (strokes == null) {

            this.orphanErase.add(event);

            return;
        }

        Set<Integer> affectedPages = new HashSet<Integer>();

        for (WritingPenEvent stroke : strokes) {
            stroke.finished = true;
            affectedPages.add(Integer.valueOf(stroke.page));
        }

        for (Integer page : affectedPages) {

            if (this.pageCache.containsKey(page)) this.pageCache.get(page).reset();
        }
    }

    /**
     * Clears attached live events and passes the event to the listener.
     */
    @Override
    public void setPen(PenEvent event) {
        this.liveEvents.clear();
        if (this.touchListener != null) this.touchListener.onPenEvent(event);
    }

    /**
     * Adds events not already present, by equals. Cached pages around the current page are reset
     * so they are redrawn with the new events.
     */
    public void attachEvents(List<WritingPenEvent> eventList) {
        for (WritingPenEvent evt : eventList) {

            if (!this.liveEvents.contains(evt)) this.liveEvents.add(evt);
        }


        if (this.pageCache.containsKey(Integer.valueOf(this.currentPage - 1)))
            this.pageCache.get(Integer.valueOf(this.currentPage - 1)).reset();

        if (this.pageCache.containsKey(Integer.valueOf(this.currentPage)))
            this.pageCache.get(Integer.valueOf(this.currentPage)).reset();

        if (this.pageCache.containsKey(Integer.valueOf(this.currentPage + 1)))
            this.pageCache.get(Integer.valueOf(this.currentPage + 1)).reset();
    }

    /**
     * Files a segment under its page. Every cached page the stroke touches then gets the segment
     * as pending, so the next draw paints just that stroke over the existing bitmap. The segment's
     * key must already have a keyEvents list; handleWritingEvent creates it before calling this.
     */
    protected void addLiveEvent(int page, WritingPenEvent savedEvent) {
        if (!this.pageLiveEvents.containsKey(Integer.valueOf(page))) {

            this.pageLiveEvents.put(Integer.valueOf(page), new LinkedList<WritingPenEvent>());
        }

        this.pageLiveEvents.get(Integer.valueOf(page)).add(savedEvent);

        long key = savedEvent.getUniqueKey();

        List<WritingPenEvent> strokes = this.keyEvents.get(Long.valueOf(key));

        Set<Integer> affectedPages = new HashSet<Integer>();

        for (WritingPenEvent stroke : strokes) {
            affectedPages.add(Integer.valueOf(stroke.page));
        }

        // A stroke spanning pages 1 and 2 queues the new segment on both caches, since each draws
        // the whole stroke.
        for (Integer idx : affectedPages) {

            if (this.pageCache.containsKey(idx)) this.pageCache.get(idx).addEvent(savedEvent);
        }
    }

    protected void addEventToPage(WritingPenEvent sample) {
        addLiveEvent(sample.page, sample);
    }

    /**
     * Hiding frees all page bitmaps. Showing turns the cache back on, even after a failed
     * allocation, when cacheOnVisible is set.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility != 0) {

            clearBitmapCache();
            return;
        }


        if (this.cacheOnVisible) this.useCache = true;
    }

    /**
     * For example, a 1080 px tall screen gives a default of 900 x 1600.
     */
    private void initDefaultSize() {
        this.defaultHeight = DeviceUtils.getRealScreenSize().y * 5 / 6;
        this.defaultWidth = (int) (this.defaultHeight * 16.0F / 9.0F);
    }

    private void initPointCache() {
        this.pointCache.put(0, new Point(0, 0));
        this.pointCache.put(1, new Point(0, 0));
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;

        if (mode == 2) {
            setScrollable(false);
        }
    }

    /**
     * Sets up paints and the objects that drawing and touch code rely on. textPaint and fillPaint
     * copy strokePaint's color and anti-aliasing but fill instead of stroke. dashPaint draws 8 dp
     * dashes.
     */
    private void initPaints(Context context) {
        this.eventQueue = new ConcurrentLinkedQueue<PenEvent>();

        this.strokePaint = new Paint();

        this.strokePaint.setARGB(241, 86, 86, 86);

        this.strokePaint.setStrokeWidth(2.0F);

        this.strokePaint.setAntiAlias(true);

        this.strokePaint.setStyle(Paint.Style.STROKE);

        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);

        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);

        this.shapePaint = new Paint();

        this.textPaint = new Paint(this.strokePaint);

        this.textPaint.setStyle(Paint.Style.FILL);

        this.fillPaint = new Paint(this.strokePaint);

        this.fillPaint.setStyle(Paint.Style.FILL);

        this.dashPaint = new Paint();

        this.dashPaint.setStyle(Paint.Style.STROKE);

        this.dashPaint.setColor(context.getResources().getColor(R.color.theme_blue));

        this.dashPaint.setStrokeWidth(2.0F);


        int dash = DensityUtils.dpToPxFloat(8.0F);

        DashPathEffect effect = new DashPathEffect(new float[]{dash, dash}, 0.0F);


        this.dashPaint.setPathEffect(effect);


        this.typeface = StringUtils.getTypeface(getContext());

        this.dragHelper = new WhiteboardDragHelper(this);


        this.touchFilter = new TouchGestureFilter();
    }


    public void onReleased() {

    }

    /**
     * The board is exactly the view's size; pages are stacked by virtualHeight.
     */
    @Override
    public int getBoardHeight() {
        return getHeight();
    }

    @Override
    public int getBoardType() {
        return 0;
    }

    @Override
    public int getBoardWidth() {
        return getWidth();
    }

    @Override
    public int getCurPage() {
        return this.currentPage;
    }

    public int getDisplayMode() {
        return this.displayMode;
    }

    @Override
    public WhiteboardDragHelper getDragHelper() {
        return this.dragHelper;
    }

    /**
     * Bottom of the last page that can be scrolled to.
     */
    public int getMaxHeight() {
        return getMaxScrollY() + getBoardHeight();
    }

    public CwPageMetaMsg getMeta() {
        return this.meta;
    }

    @Override
    public Map<Integer, CwPageStateMsg.DetailBoard> getObjIdMap() {
        return this.objIdMap;
    }

    /**
     * Builds a new map from stroke key to its bounds group and segment list. The lists themselves
     * are the live ones, not copies. Strokes without segments or without a group are left out.
     */
    @Override
    public Map<Long, WritingPenData> getPageGraphMap() {
        Map<Long, WritingPenData> graphMap = new HashMap<Long, WritingPenData>();

        for (Long key : this.keyEvents.keySet()) {
            List<WritingPenEvent> evtList = this.keyEvents.get(key);
            StrokeGroup group = this.keyGroups.get(key);
            // A stroke the eraser has taken (eraseNearby) keeps its segments until its erase is drained.
            if (evtList == null || evtList.size() == 0 || group == null) continue;
            graphMap.put(Long.valueOf((evtList.get(0)).getUniqueKey()), new WritingPenData(group, evtList));
        }
        return graphMap;
    }

    @Override
    public Map<Integer, Map<Integer, CwPageStateMsg.DetailBoard>> getPageObjMap() {
        return this.pageObjMap;
    }

    public ScrollHelper getScrollHelper() {
        return this.scrollHelper;
    }

    @Override
    public int getStdVirtualHeight() {
        return getVirtStdHeight();
    }

    public int getVirtStdHeight() {
        return this.stdVirtualHeight;
    }

    @Override
    public int getVirtualHeight() {
        return this.virtualHeight;
    }

    /**
     * The clear-all listener is active only while attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CourseSession.getDataProvider().addListener(eraseListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        CourseSession.getDataProvider().removeListener(eraseListener);
        super.onDetachedFromWindow();
    }

    /**
     * Frees cached bitmaps, drops stored strokes and objects, resets the selection overlay,
     * cancels cursor hiding and turns off the clip.
     */
    public void destroy() {
        RecorderLog.logDebug("WhiteBoardView", "white board destroy called obj: " + idString());
        clearBitmapCache();
        this.pageLiveEvents.clear();
        this.pageObjMap.clear();
        this.keyEvents.clear();
        this.keyGroups.clear();
        this.objIdMap.clear();
        this.dragHelper.getSelectionView().reset();
        this.pendingEvents.clear();
        this.handler.removeCallbacks(this.cursorHideRunnable);
        this.drawClipX = -1;
    }

    public void enableBoard() {
        this.boardActive = true;
    }

    /**
     * Every scroll, including remote and programmatic ones, lands here. Y goes through
     * scrollCallback's clamp when one is set. Afterwards the standard scroll offset, the current
     * page and both callbacks are updated.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (this.scrollCallback != null) {
            super.scrollTo(x, this.scrollCallback.clampScrollY(x, y));
        } else {
            super.scrollTo(x, y);
        }

        this.scrollProgress = CoordConverter.localToStdYLong(getHeight(), getScrollY());

        if (getVirtualHeight() > 0) {

            setCurrentPage(getScrollY() / getVirtualHeight());
        } else {

            setCurrentPage(0);
        }

        if (this.scrollCallback != null) {

            this.scrollCallback.onScrolled(getScrollX(), getScrollY());
        }

        if (this.mediaCallback != null) {

            this.mediaCallback.onSizeChanged(getBoardWidth(), getBoardHeight(), getVirtualHeight());

            this.mediaCallback.setState(getScrollY());
        }
    }

    public void setBoardListener(MediaCallback l) {
        this.mediaCallback = l;
    }

    public void setBoardType(int type) {
        this.boardType = type;
    }

    public void setCurrentPage(int page) {
        this.currentPage = page;
    }

    /**
     * Takes effect on the next draw; unlike resetDrawBoard, this does not redraw.
     */
    public void setDrawBoardX(int x) {
        this.drawClipX = x;
    }

    @Override
    public void resetDrawBoard() {
        this.drawClipX = -1;
        postInvalidate();
    }

    @Override
    protected void releasePageCache() {
        clearBitmapCache();
        postInvalidate();
    }

    /**
     * Drops every stroke, object and page bitmap, then redraws; liveEvents are left as they are.
     */
    @Override
    public void clearPen() {
        this.pageLiveEvents.clear();
        this.pageObjMap.clear();
        this.keyEvents.clear();
        this.keyGroups.clear();
        this.objIdMap.clear();
        clearBitmapCache();
        postInvalidate();
    }

    /**
     * stdY is a standard offset measured against board height.
     */
    @Override
    public void seekTo(int stdY) {
        scrollTo(0, CoordConverter.stdToLocalY(getBoardHeight(), stdY));
    }

    /**
     * offset is in pixels from the page top.
     */
    @Override
    public void goToPage(int page, int offset) {
        scrollTo(0, page * getVirtualHeight() + offset);
    }

    public void setHandlePointOutOfBound(boolean enabled) {
        this.handleOutOfBound = enabled;
    }

    public void setMeta(CwPageMetaMsg meta) {
        this.meta = meta;
    }

    public void setMyAnswer(boolean isMyAnswer) {
        this.myAnswer = isMyAnswer;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    public void setOnTouchChanged(TouchListener l) {
        this.touchListener = l;
    }

    public void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * Sets the page height, updates its standard equivalent (only once the view has a height),
     * tells the media callback, and rescales the cache.
     */
    public void setVirtualHeight(int height) {
        this.virtualHeight = height;

        if (getHeight() > 0) {

            this.stdVirtualHeight = CoordConverter.localToStdY(getHeight(), this.virtualHeight);
        }

        if (this.mediaCallback != null) {

            this.mediaCallback.onSizeChanged(getBoardWidth(), getBoardHeight(), getVirtualHeight());
        }


        updateBoardScale();


        postInvalidate();
    }

    private String idString() {
        return "0x" + Integer.toHexString(hashCode());
    }

    /**
     * The answer board's state: 1 while answering is open.
     */
    public void setPageState(int state) {
        this.pageState = state;
    }

    public boolean isRemoteAnswering() {
        return this.pageState == 1;
    }

    /**
     * True once the board's history has been synced (onSyncDone).
     */
    public boolean isBoardFinished() {
        return this.syncDone;
    }

    /**
     * Ends a history sync. Deferred events are queued and drained, and the elapsed time is logged.
     * syncing stays true until the next live event reaches onPenEvent.
     */
    public void onSyncDone() {
        syncing = true;
        this.syncDone = true;

        for (PenEvent evt : this.pendingEvents) {
            this.eventQueue.offer(evt);
        }

        this.pendingEvents.clear();

        scheduleDrain();
        RecorderLog.logWarn("WhiteBoardView", Thread.currentThread().getName() + "-whiteboard-onSyncDoneEvent cwid:" + (this.meta == null ? "answer_board" : Integer.valueOf(this.meta.cw_id)) + "cost :" + (System.currentTimeMillis() - this.syncStartTime));

        this.syncStartTime = -1L;
    }

    /**
     * Queues a batch of history without scheduling a drain. The batch is drained by onSyncDone, by
     * the next onPenEvent, or by onDraw once more than 10 events wait.
     */
    public void onSyncPen(List<? extends PenEvent> pageList) {
        syncing = true;
        if (this.syncStartTime < 0L) {

            this.syncStartTime = System.currentTimeMillis();
            RecorderLog.logWarn("WhiteBoardView", Thread.currentThread().getName() + "-whiteboard-onSyncPenEvent  cwid:" + (this.meta == null ? "answer_board" : Integer.valueOf(this.meta.cw_id)) + "  begin");
        }


        this.eventQueue.addAll(pageList);
    }

    /**
     * Clear all: erases the strokes and deletes the objects this member may edit (canEditBoard),
     * for everyone in the room.
     */
    public void clearEditable() {
        // Iterates copies, because removal and deletion change keyGroups and objIdMap during the
        // loop.
        for (StrokeGroup grp : new ArrayList<StrokeGroup>(this.keyGroups.values())) {
            if (this.touchListener == null || !CourseSession.canEditBoard(grp.srcId, this)) continue;
            this.keyGroups.remove(Long.valueOf(grp.key));
            this.touchListener.onStrokeRemoved(grp.key);
        }
        for (CwPageStateMsg.DetailBoard obj : new ArrayList<CwPageStateMsg.DetailBoard>(this.objIdMap.values())) {
            if (CourseSession.canEditBoard(obj.creator_id, this)) deleteObject(obj.object_id);
        }
    }

    /** The toolbar's Delete: a selected stroke (by its key) or object (by its id) leaves the board and the room. */
    public void deleteItem(com.base.whiteboard.WhiteboardItem item) {
        StrokeGroup grp = this.keyGroups.remove(Long.valueOf(item.getStrokeId()));
        if (grp != null && this.touchListener != null) this.touchListener.onStrokeRemoved(grp.key);
        else if (item instanceof DraggableDetailBoard) deleteObject((int) item.getStrokeId());
    }

    /**
     * Removes the object locally first, then asks the SDK to delete it. It returns true only when
     * the SDK call returns 0, and the local removal stands either way.
     */
    public boolean deleteObject(int objId) {

        CwPageStateMsg.DetailBoard obj = this.objIdMap.get(objId);
        boolean succ = false;

        if (obj != null) {

            removeObject(objId);

            int ret = WenbaPellemexSdk.getInstance().deleteDrawObjData(obj.getKey());
            if (ret == 0) {
                succ = true;
            }

        }
        return succ;
    }

    /**
     * Takes the object out of objIdMap, hides its selection and flags it deleted; the next draw
     * releases it from its page map. An unknown id is passed to mediaCallback.onIndexChanged
     * instead.
     */
    public void removeObject(int objId) {

        CwPageStateMsg.DetailBoard obj = this.objIdMap.remove(Integer.valueOf(objId));
        if (obj != null) {

            this.dragHelper.getSelectionView().hideElement(new DraggableDetailBoard(obj, this));
            obj.deleted = true;

            postInvalidate();
        } else if (this.mediaCallback != null) {


            this.mediaCallback.onIndexChanged(objId);
        }
    }



    /**
     * Re-putting a key moves it to the end of the use order.
     */
    private void putCache(int page, PageBitmapCache cacheItem) {
        this.pageCache.put(Integer.valueOf(page), cacheItem);
    }

    private PageBitmapCache removeCache(int page) {
        return this.pageCache.remove(Integer.valueOf(page));
    }

    /**
     * Redraws a page bitmap. A dirty bitmap is cleared to transparent and replayed from all
     * segments stored for the page. A clean one only gets its pending segments drawn on top. Each
     * involved stroke is drawn whole, through drawWritingGroup. Afterwards the bitmap is marked
     * clean.
     */
    private void drawPageCache(Canvas canvas, PageBitmapCache cacheItem, int page) {
        List<WritingPenEvent> eventList = new ArrayList<WritingPenEvent>();
        List<Long> uniqueKeys = new ArrayList<Long>();

        List<WritingPenEvent> pageEvents;
        if (cacheItem.isDirty()) {
            cacheItem.getBitmap().eraseColor(0);
            pageEvents = this.pageLiveEvents.get(Integer.valueOf(page));
        } else {
            pageEvents = cacheItem.getPendingEvents();
        }
        if (pageEvents != null) eventList.addAll(pageEvents);

        for (WritingPenEvent e : this.liveEvents) {
            if (e.page == page) eventList.add(e);
        }

        for (WritingPenEvent e : eventList) {
            long key = e.getUniqueKey();

            if (!uniqueKeys.contains(key)) uniqueKeys.add(key);
        }

        eventList.clear();

        List<List<WritingPenEvent>> groups = new ArrayList<List<WritingPenEvent>>();
        for (Long key : uniqueKeys) {
            List<WritingPenEvent> g = this.keyEvents.get(key);
            if (g == null)
                continue;
            groups.add(g);
        }


        for (List<WritingPenEvent> group : groups) drawWritingGroup(group, canvas, page);


        // Stroke bound outlines are drawn only when the feature flag is off and debugOutlines is
        // set.
        if (ServiceLocator.isFeatureOff() && this.debugOutlines) {
            Iterator<StrokeGroup> iterator = this.keyGroups.values().iterator();

            while (iterator.hasNext()) {

                StrokeGroup stroke = iterator.next();

                if (stroke.page != page) continue;


                Paint pnt = new Paint();

                pnt.setColor(-16777216);

                pnt.setStyle(Paint.Style.STROKE);

                pnt.setStrokeWidth(2.0F);

                Rect rect = new Rect(
                        CoordConverter.stdToLocalX(this.viewWidth, stroke.bounds.left),
                        CoordConverter.stdToLocalY(this.viewHeight, stroke.bounds.top),
                        CoordConverter.stdToLocalX(this.viewWidth, stroke.bounds.right),
                        CoordConverter.stdToLocalY(this.viewHeight, stroke.bounds.bottom));

                canvas.drawRect(rect, pnt);
            }
        }

        cacheItem.markClean();
    }

    /**
     * Returns a page bitmap wrapper. When the cache is full, the least recently drawn entry is
     * evicted and its bitmap reused. Otherwise a new bitmap is allocated, with one retry after a
     * GC and a 100 ms sleep on the calling thread. It returns null when both attempts fail.
     */
    private PageBitmapCache acquireCacheBitmap() {
        if (this.pageCache.size() >= this.maxCacheSize) {

            Iterator<PageBitmapCache> it = this.pageCache.values().iterator();

            PageBitmapCache target = it.next();

            it.remove();

            target.invalidate();

            return target;
        }

        RecorderLog.logDebug("WhiteBoardView", String.format("newCacheState called with: %s, cache size: %d, memory: %s", new Object[]{


                idString(), Integer.valueOf(this.pageCache.size()), memoryInfo()}));

        // Only one retry is made.
        int retry = 0;

        Bitmap createdBitmap = createCacheBitmap();

        while (createdBitmap == null && retry < 1) {

            retry++;

            System.gc();

            try {

                Thread.sleep(100L);
            } catch (InterruptedException interruptedException) {
            }


            createdBitmap = createCacheBitmap();

            if (createdBitmap != null) {

                RecorderLog.logDebug("WhiteBoardView", "final alloc cache bitmap success after: " + retry + " manual gc");
                break;
            }
        }

        return (createdBitmap != null) ? new PageBitmapCache(createdBitmap) : null;
    }

    private void disableCache() {
        this.useCache = false;

        clearBitmapCache();
    }

    /**
     * Allocates one cache bitmap of cacheWidth x (cacheHeight + 2 × offset) in ARGB_8888. It
     * returns null when the estimated size, at 4 bytes per pixel, is over the limit, or when
     * allocation throws an Error. For example, 1920 x 1080 needs 8,294,400 bytes.
     */
    private Bitmap createCacheBitmap() {
        try {
            int bitW = this.cacheWidth;

            int bitH = this.cacheHeight + this.bitmapOffsetY * 2;


            int mem = bitW * bitH * 4;

            // memoryBudget is already a screen-size ARGB_8888 buffer in bytes; the cap is the smaller
            // of 1.75x that and that plus 5 MB, e.g. 1920 x 1080 gives min(14,515,200, 13,537,280).
            float limitSize = Math.min((float) this.memoryBudget * 1.75F, (float) (this.memoryBudget + 5242880));

            RecorderLog.logInfo("WhiteBoardView", "limitSize is " + (limitSize / 1048576) + "MB");

            if (mem > limitSize) {

                RecorderLog.logDebug("WhiteBoardView", "dev we skip to create to large buffer in newBitmapNoError, target size: " + (mem / 1048576) + "MB");

                return null;
            }

            return Bitmap.createBitmap(bitW, bitH, Bitmap.Config.ARGB_8888);
        } catch (Error e) {


            // Any Error from allocation, including running out of memory, gives null, and the
            // caller falls back to direct drawing.
            return null;
        }
    }

    /**
     * Outgoing edits. onBoardUpdate gets null with action 0 when a shape starts, then the shape
     * with action 2 while moving and 1 at lift. onPenEvent gets freehand segments and setPen
     * events. onStrokeRemoved gets the keys of erased or deleted strokes.
     */
    public interface TouchListener {
        void onBoardUpdate(CwPageStateMsg.DetailBoard detail, int action);

        void onPenEvent(PenEvent event);

        void onStrokeRemoved(long key);
    }

    private Runnable drainRunnable;
    private Runnable cursorHideRunnable;
    private com.base.whiteboard.UiDataListener eraseListener;
    private Runnable scrollRunnable;

    private void forwardMetaAt(Integer x, Integer y) {
        sendPageMetaAt(x, y);
    }

    private void forwardToScrollHelper(MotionEvent event) {
        this.scrollHelper.onTouch(event);
    }

    private void forwardToPenHandler(MotionEvent event) {
        handleTouch(event);
    }

    /**
     * Scroll offset of the last page: at least pageCount - 1 pages, and further if strokes are
     * stored on a later page. For example, pageCount 50 with strokes on page 60 and virtualHeight
     * 1000 gives 60000.
     */
    private int getMaxScrollY() {
        int maxPage = this.pageCount > 0 ? this.pageCount - 1 : 0;

        for (Integer key : this.pageLiveEvents.keySet()) {
            if (key.intValue() > maxPage) {
                maxPage = key.intValue();
            }
        }
        return maxPage * getVirtualHeight();
    }

    /**
     * One page bitmap with its redraw state. While dirty is true, the next draw clears the bitmap
     * and replays the whole page. While clean, only the pending segments are painted over it.
     */
    private static class PageBitmapCache {
        private Bitmap bitmap;
        private boolean dirty = true;
        /**
         * Segments added since the last redraw; drawPageCache paints them over the clean bitmap.
         */
        private List<WritingPenEvent> pendingEvents = new ArrayList<WritingPenEvent>();

        PageBitmapCache(Bitmap bmp) {
            this.bitmap = bmp;
        }

        void reset() {
            this.pendingEvents.clear();
            this.dirty = true;
        }

        void addEvent(WritingPenEvent event) {
            this.pendingEvents.add(event);
        }

        Bitmap getBitmap() {
            return this.bitmap;
        }

        boolean isDirty() {
            return this.dirty;
        }

        /**
         * True when a full redraw is due or segments are waiting.
         */
        boolean needsRedraw() {
            return (this.dirty || this.pendingEvents.size() > 0);
        }

        void markClean() {
            this.pendingEvents.clear();
            this.dirty = false;
        }

        void invalidate() {
            this.pendingEvents.clear();
            this.dirty = true;
        }

        List<WritingPenEvent> getPendingEvents() {
            return this.pendingEvents;
        }
    }

    private Runnable resetStrokeKeyRunnable;
    private final int minRenderHeight;
}

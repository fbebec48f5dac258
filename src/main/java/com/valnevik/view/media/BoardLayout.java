/*
 * Holds one media view per board object (audio, video or a single type-7 view) over vertically
 * stacked pages, each virtualHeight tall, and draws laser-pen dots over them. Objects arrive
 * through onBoard and applyBoard and are indexed by object id and by page then z. refreshBoard
 * then creates or updates the matching MediaView, kept in mediaViews. Nothing is created until
 * onSizeChanged has stored a width and virtual height. Scrolling through setState refreshes the
 * current page and its neighbours and, for the teacher, pauses or resumes media by visibility.
 * Touches go to the selection view, then to pen-mode dragging, then to the children.
 */
package com.valnevik.view.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;

import com.base.CourseSessionProvider;
import com.base.view.ScrollHelper;
import com.common.entity.protomsg.CwPageStateMsg;
import com.luck.picture.lib.R;
import com.velnovio.data_module.enitiy.CourseMember;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.pen.CoordConverter;
import com.jalnelia.aclass.pen.PenEvent;
import com.jalnelia.aclass.pen.PointerPenEvent;
import com.jalnelia.aclass.utils.CrashReporter;
import com.jalnelia.aclass.view.BoardContainer;
import com.jalnelia.aclass.view.ObjectRectUtil;
import com.jalnelia.aclass.view.WhiteboardDragHelper;
import com.jalnelia.aclass.view.whiteboard.DraggableDetailBoard;
import com.jalnelia.aclass.view.whiteboard.WritingPenData;
import com.drariza.rtc.pellemex.RecorderLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class BoardLayout extends FrameLayout implements MediaCallback, BoardContainer {
    private int boardWidth;
    private int boardHeight;
    private int virtualHeight;
    private String TAG = BoardLayout.class.getSimpleName();
    /**
     * Laser dot radii in pixels: 8 dp for the local user's pen and 6 dp for others.
     */
    private final float largeRadius = getResources().getDisplayMetrics().density * 8;
    private final float smallRadius = getResources().getDisplayMetrics().density * 6;
    // 当前页，页码不变时不重复刷新
    private int curPage = -1;
    /**
     * Object id of the only type-7 view kept; -1 when there is none.
     */
    private int activePenObjId = -1;
    // 激光笔事件用的
    private Paint dotPaint;
    private Bitmap laserIcon;
    /**
     * Latest laser event per sender uid; each entry is drawn as one dot in dispatchDraw.
     */
    private Map<Integer, PointerPenEvent> laserPens = new HashMap<>();

    private WhiteboardDragHelper dragHelper;
    /**
     * Stays null when stacking uses elevation; otherwise it holds the z values of added children
     * and decides where a new child is inserted.
     */
    private TreeSet<Integer> zOrderSet = null;
    private Map<Integer, MediaView> mediaViews = new HashMap<>();
    private Map<Integer, CwPageStateMsg.DetailBoard> boardsById = new HashMap<>();
    /**
     * Page to a TreeMap from z to board, so each page iterates in ascending z, and a second board
     * with the same z on a page replaces the first.
     */
    private Map<Integer, Map<Integer, CwPageStateMsg.DetailBoard>> boardsByPage = new HashMap<>();

    public BoardLayout(Context context) {
        super(context);
        if (useChildDrawingOrder()) {
            setChildrenDrawingOrderEnabled(true);
        } else {
            zOrderSet = new TreeSet<>();
        }
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(0xffEC3450);
        dotPaint.setStyle(Paint.Style.FILL);
        dragHelper = new WhiteboardDragHelper(this);
        // Decoded once and reused for every dot.
        laserIcon = BitmapFactory.decodeResource(getResources(), R.drawable.png_classroom_icon_laser_pen);
    }

    public boolean useChildDrawingOrder() {
        return isLollipop;
    }

    /**
     * Registered in onAttachedToWindow and removed in onDetachedFromWindow.
     */
    Observer<CourseMember> memberObserver = m -> {
        onMemberChanged(m);
    };

    private void onMemberChanged(CourseMember m) {
        if (m == null) {
            return;
        }

        // A member who goes offline or loses state bit 16 loses their laser dot.
        if (!m.isOnline() || !m.isStateBit16()) {
            laserPens.remove(m.getUid());
            postInvalidate();
        }
    }

    /**
     * The page index is y / virtualHeight: with y 2500 and virtual height 1000, page 2 is current
     * and pages 1, 2 and 3 are refreshed. For the teacher, syncPlayback runs on every call; the
     * unchanged-page return only skips the refresh. curPage is stored after the refresh.
     */
    private void updatePages(int y, boolean allowRepeat) {
        if (!isReady()) {
            return;
        }
        int curIndex = y / getVirtualHeight();
        if (CourseSession.isTeacher()) {
            syncPlayback(y);
        }
        if (curIndex == this.curPage) {
            return;
        }
        updatePage(curIndex - 1, allowRepeat);
        updatePage(curIndex, allowRepeat);
        updatePage(curIndex + 1, allowRepeat);
        this.curPage = curIndex;
        checkPage(curIndex);
    }

    private boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;


    /**
     * A page below 0 (the neighbour of page 0) or with no entries is skipped.
     */
    private void updatePage(int page, boolean allowRepeat) {
        if (page < 0) {
            return;
        }
        Map<Integer, CwPageStateMsg.DetailBoard> map = boardsByPage.get(page);
        if (map == null) {
            return;
        }
        for (CwPageStateMsg.DetailBoard detailBoard : map.values()) {
            refreshBoard(detailBoard, allowRepeat);
        }
    }


    /**
     * Data is set before the size, and the view is registered in mediaViews and added before
     * onMediaReady, because that last call positions the view within this layout.
     */
    private void addMediaView(MediaView mediaView, CwPageStateMsg.DetailBoard boardData) {
        int w = getBoardWidth();
        int h = getBoardHeight();
        int vh = getVirtualHeight();
        mediaView.setBoardData(boardData);
        mediaView.setLayoutParams(createLayoutParams());
        mediaView.setBoardSize(w, h, vh);
        mediaViews.put(boardData.object_id, mediaView);
        addViewAtZ(mediaView, zOrderOf(boardData));
        mediaView.onMediaReady();
    }

    private void putBoardInPage(int page, CwPageStateMsg.DetailBoard board) {
        if (!boardsByPage.containsKey(page)) {
            boardsByPage.put(page, new TreeMap<>());
        }
        boardsByPage.get(page).put(board.z, board);
    }

    /**
     * The child stays invisible until a posted task runs after the current pass. Without
     * elevation, the index is the count of smaller z values: with {1, 3, 5} and z 4, the headSet
     * size is 2, so the child goes in at index 2. It is appended when that index is past the last
     * child.
     */
    private void addViewAtZ(View childView, Integer z) {
        childView.setVisibility(View.INVISIBLE);
        if (useChildDrawingOrder()) {
            addView(childView);
            ViewCompat.setZ(childView, z);
        } else {
            int index = indexFor(z);
            if (index <= getChildCount() - 1) {
                addView(childView, index);
            } else {
                addView(childView);
            }
            zOrderSet.add(z);
        }
        post(() -> childView.setVisibility(View.VISIBLE));
    }

    protected FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Any media id without a board entry is reported and logged, then skipped.
     */
    private void checkPage(int curIndex) {
        Set<Integer> keySet = mediaViews.keySet();
        for (Integer key : keySet) {
            CwPageStateMsg.DetailBoard detail = boardsById.get(key);
            if (detail == null) {
                String errorMsg = "found error, detail null, media id is " + key + ", curPage is "
                        + curIndex + ", viewCacheMap key set is " + Arrays.toString(keySet.toArray()) + ", objMap key set is "
                        + Arrays.toString(boardsById.keySet().toArray());
                CrashReporter.getInstance().report(new NullPointerException(errorMsg));
                RecorderLog.logWarn(TAG, "found error, detail null, media id is " + key);
                continue;
            }
            int page = detail.page;
        }
    }

    /**
     * dotPaint is nulled, which stops dispatchDraw from drawing dots.
     */
    public void clearAll() {
        removeAllViews();
        if (zOrderSet != null) {
            zOrderSet.clear();
        }
        boardsById.clear();
        boardsByPage.clear();
        mediaViews.clear();
        laserPens.clear();
        dotPaint = null;
    }

    /**
     * Acts only for a board that is playing and has a nonzero key or a pos of -1. Every other
     * media view with a player is paused and released; views without a player are left alone.
     */
    private void stopOtherPlayers(CwPageStateMsg.DetailBoard detailBoard) {
        if ((detailBoard.key != 0 || detailBoard.pos == -1) && detailBoard.play) {
            for (MediaView playIv : mediaViews.values()) {
                if (playIv.getPlayer() == null) {
                    continue;
                }
                if (playIv.getData().object_id == detailBoard.object_id) {
                    continue;
                }
                playIv.pause();
                playIv.releasePlayer();
            }
        }
    }

    /**
     * Types 5, 6 and 7 map to audio, video and board views; any other type yields null. Only one
     * type-7 view is kept: a different earlier one still attached is removed from the map and the
     * layout before the new id is recorded.
     */
    private MediaView createView(CwPageStateMsg.DetailBoard detailBoard) {
        MediaView mediaView = null;
        if (detailBoard.object_type == 5) {
            mediaView = createAudioView(detailBoard);
        } else if (detailBoard.object_type == 6) {
            mediaView = createVideoView(detailBoard);
        } else if (detailBoard.object_type == 7) {
            // 同时只保留一个该类型的视图
            if (activePenObjId != -1 && activePenObjId != detailBoard.object_id) {
                MediaView mediaView1 = mediaViews.get(activePenObjId);
                if (mediaView1 != null && indexOfChild(mediaView1) != -1) {
                    mediaViews.remove(activePenObjId);
                    removeView(mediaView1);
                }
            }
            activePenObjId = detailBoard.object_id;
            mediaView = createBoardView(detailBoard);
        }
        return mediaView;
    }

    /**
     * Type 6 never stops other players. An existing view is touched only when allowRepeat is true,
     * so scroll refreshes leave existing views alone. A view with no parent is re-added, and
     * onBoardUpdated is called either way.
     */
    private void refreshBoard(CwPageStateMsg.DetailBoard detailBoard, boolean allowRepeat) {
        if (!isReady()) {
            return;
        }

        if (detailBoard.object_type != 6) {
            stopOtherPlayers(detailBoard);
        }

        MediaView mediaView = mediaViews.get(detailBoard.object_id);
        if (mediaView == null) {
            addMediaView(createView(detailBoard), detailBoard);
        } else {
            if (allowRepeat) {
                if (mediaView.getParent() == null) {
                    mediaView.updateBoardData(detailBoard);
                    addMediaView(mediaView, detailBoard);
                }
                mediaView.onBoardUpdated(detailBoard);
            }
        }
    }

    private int indexFor(Integer z) {
        return Math.max(zOrderSet.headSet(z).size(), 0);
    }

    /**
     * Type 7 is given Integer.MAX_VALUE so it is stacked above every other object.
     */
    private int zOrderOf(CwPageStateMsg.DetailBoard obj) {
        int z = obj.z;
        // 类型 7 的对象始终置于最上层
        if (obj.object_type == 7) {
            z = Integer.MAX_VALUE;
        }
        return z;
    }

    private boolean isReady() {
        return getBoardWidth() > 0 && getBoardWidth() > 0 && getVirtualHeight() > 0;
    }

    /**
     * When the course-ware type is 4, visibility is decided by page: the object counts only if it
     * is on the page at scrollY / virtualHeight. Otherwise its rect must intersect the given rect.
     */
    private boolean isInRect(CwPageStateMsg.DetailBoard cwPageY, Rect rect) {
        if (cwPageY == null) {
            return false;
        }
        Rect r = ObjectRectUtil.getObjectRect(this, cwPageY);

        if (MediaViewUtilsKt.getCourseWarePageMeta(this).cw_type == 4) {
            int curPage = getScrollY() / getVirtualHeight();
            return cwPageY.page == curPage;
        }

        return rect.intersects(r.left, r.top, r.right, r.bottom);
    }

    /**
     * Dragging works only in pen mode with tool type 1, and leaving that mode ends any drag. A
     * down event starts a drag only near an object, with scrollY added to y to reach board
     * coordinates; later events are forwarded while dragging. The return value is true when the
     * event was consumed.
     */
    public boolean handleTouch(MotionEvent ev) {
        int boardToolsState = CourseSession.getInstance().getBoardToolType();
        boolean pen = CourseSession.getInstance().isPenMode();
        if (dragHelper.isDragging() && (!pen || boardToolsState != 1)) {
            dragHelper.setDragging(false);
        }
        boolean handled = false;

        if (pen && boardToolsState == 1) {
            Long nearestObjId = dragHelper.findNearestObjId((int) ev.getX(), (int) ev.getY() + getScrollY());
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (nearestObjId != ObjectRectUtil.NO_OBJ_ID) {
                    dragHelper.setDragging(true);
                    if (dragHelper.isDragging()) {
                        dragHelper.onTouchEvent(ev);
                        handled = true;
                    }
                }
            } else {
                if (dragHelper.isDragging()) {
                    dragHelper.onTouchEvent(ev);
                    handled = true;
                }
            }
        }
        return handled;
    }

    @Override
    public void setState(int stdScrollY) {
        setScrollY(stdScrollY);
        // A scroll refresh passes false, so existing views are not updated again.
        updatePages(stdScrollY, false);
    }

    @Override
    public void applyBoard(CwPageStateMsg.DetailBoard m) {
        onBoard(m);
    }

    /**
     * Detaches the view and unregisters its observer. The page entry is removed only while its z
     * slot still holds this object, since another board may have taken that z. The selection is
     * hidden and the z value dropped from zOrderSet.
     */
    @Override
    public void onIndexChanged(Integer objectId) {
        MediaView mediaView = mediaViews.remove(objectId);
        CwPageStateMsg.DetailBoard detail = boardsById.remove(objectId);

        if (mediaView != null && indexOfChild(mediaView) > -1) {
            mediaView.unregisterBoardObserver();
            removeView(mediaView);
        }
        if (detail != null) {
            if (objectId == boardsByPage.get(detail.page).get(detail.z).object_id) {
                boardsByPage.get(detail.page).remove(detail.z);
            }
            dragHelper.getSelectionView().hideElement(new DraggableDetailBoard(detail, this));
            if (zOrderSet != null) {
                zOrderSet.remove(zOrderOf(detail));
            }
        }
    }

    @Override
    public void setPen(PenEvent event) {
    }

    @Override
    public void onBoard(CwPageStateMsg.DetailBoard detail) {
        // A known board that changed page or z is removed from its old slot before it is stored
        // again.
        if (boardsById.containsKey(detail.object_id)) {
            CwPageStateMsg.DetailBoard detail1 = boardsById.get(detail.object_id);
            if (detail1 != null) {
                int oldPage = detail1.page;
                // A board that moved to another page or z is removed from its old page's map
                // before being added again.
                if (oldPage != detail.page || detail1.z != detail.z) {
                    Map<Integer, CwPageStateMsg.DetailBoard> oldBoards = boardsByPage.get(oldPage);
                    if (oldBoards != null) {
                        boardsByPage.get(oldPage).remove(detail1.z);
                    }
                }
            }
        }
        boardsById.put(detail.object_id, detail);
        putBoardInPage(detail.page, detail);
        refreshBoard(detail, true);
    }

    /**
     * Dots are drawn after the children so they sit on top. X is scaled from standard units; y is
     * scaled and then offset by pointerId × virtualHeight. The local user's dot uses the larger
     * radius.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (laserPens.size() <= 0 || dotPaint == null) {
            return;
        }
        int myUid = CourseSession.getMyUid();
        for (PointerPenEvent e : laserPens.values()) {
            int drawX = CoordConverter.stdToLocalX(getBoardWidth(), e.x);
            int drawY = CoordConverter.stdToLocalY(getBoardHeight(), e.y) + e.pointerId * getVirtualHeight();
            int rX = (int) (e.srcId == myUid ? largeRadius : smallRadius);
            canvas.drawBitmap(laserIcon, null, new Rect(drawX - rX, drawY - rX, drawX + rX, drawY + rX), null);
        }
    }

    @Override
    public int getStdVirtualHeight() {
        // Converts the local virtual height to standard units, scaled against the board height.
        return CoordConverter.localToStdX(getBoardHeight(), getVirtualHeight());
    }

    @Override
    public int getVirtualHeight() {
        return virtualHeight;
    }

    /**
     * A visible, enabled selection view takes the touch first, then pen dragging; children get it
     * only if neither consumed it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dragHandled = dragHelper.getSelectionView().getVisibility() == View.VISIBLE &&
                dragHelper.getSelectionView().isEnabled() &&
                dragHelper.getSelectionView().dispatchTouchEvent(ev);
        if (dragHandled) {
            return true;
        }
        if (handleTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * With an event, adds or removes that sender's dot and redraws. A null event with play false
     * clears every dot; with play true it does nothing.
     */
    @Override
    public void onPlayChanged(boolean play, PointerPenEvent event) {
        if (event != null) {
            if (play) {
                laserPens.put(event.srcId, event);
            } else {
                laserPens.remove(event.srcId);
            }
            invalidate();
        } else if (!play) {
            laserPens.clear();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int virtualHeight) {
        // A zero size is ignored. Pages are refreshed with repeat only when some dimension
        // changed, while every media view is resized on each call.
        if (w == 0 || h == 0 || virtualHeight == 0) {
            return;
        }
        int oldW = getBoardWidth();
        int oldH = getBoardHeight();
        int oldVirtualH = getVirtualHeight();
        this.boardWidth = w;
        this.boardHeight = h;
        this.virtualHeight = virtualHeight;
        if (oldW != w || oldH != h || oldVirtualH != virtualHeight) {
            updatePages(getScrollY(), true);
        }
        for (MediaView media : mediaViews.values()) {
            media.setBoardSize(w, h, virtualHeight);
        }
    }

    @Override
    public int getBoardHeight() {
        return boardHeight;
    }

    @Override
    public int getBoardWidth() {
        return boardWidth;
    }

    @Override
    public int getCurPage() {
        return curPage;
    }

    @Override
    public WhiteboardDragHelper getDragHelper() {
        return dragHelper;
    }

    public Map<Integer, CwPageStateMsg.DetailBoard> getObjMap() {
        return boardsById;
    }

    @Override
    public int getBoardType() {
        return 0;
    }

    @Override
    public Map<Integer, CwPageStateMsg.DetailBoard> getObjIdMap() {
        return boardsById;
    }

    @Override
    public Map<Long, WritingPenData> getPageGraphMap() {
        // Returns a new empty map each call, so nothing written to it is kept.
        return new HashMap<>();
    }

    @Override
    public Map<Integer, Map<Integer, CwPageStateMsg.DetailBoard>> getPageObjMap() {
        return boardsByPage;
    }

    public ScrollHelper getScrollHelper() {
        return null;
    }

    /**
     * The visible window starts at scrollY and is one board height tall. Each media view in it,
     * other than skip, is paused at its current position and its playWhenReady is cleared.
     */
    public void pauseOthers(MediaView skip) {
        // 暂停当前可见区域内除 skip 以外的媒体
        int curY = getScrollY();
        int curBoardHeight = boardHeight;
        Rect rect = new Rect(0, curY, boardWidth, curY + curBoardHeight);

        for (MediaView media : mediaViews.values()) {
            if (isInRect(media.getData(), rect)) {
                if (media != skip) {
                    media.pauseAt(media.getCurPosMs());
                    media.getMediaStatus().setPlayWhenReady(false);
                }
            }
        }
    }

    /**
     * When the local user created the object, the teacher subclass is used; the video and board
     * factories below follow the same rule.
     */
    public AudioMediaView createAudioView(CwPageStateMsg.DetailBoard detailBoard) {
        long myUid = CourseSession.getMyUid();
        if (detailBoard != null && detailBoard.creator_id == myUid) {
            return new AudioTeacherView(this.getContext());
        }
        return new AudioMediaView(this.getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CourseSessionProvider.getCourseSession().memberLiveData().observeForever(memberObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears views and state before detaching.
        clearAll();
        super.onDetachedFromWindow();
        CourseSessionProvider.getCourseSession().memberLiveData().removeObserver(memberObserver);
    }

    public VideoThumbView createVideoView(CwPageStateMsg.DetailBoard detailBoard) {
        long myUid = CourseSession.getMyUid();
        if (detailBoard != null && detailBoard.creator_id == myUid) {
            return new ThumbVideoTeacherView(this.getContext());
        }
        return new VideoThumbView(this.getContext());
    }

    public ExoMediaView createBoardView(CwPageStateMsg.DetailBoard detailBoard) {
        long myUid = CourseSession.getMyUid();
        if (detailBoard != null && detailBoard.creator_id == myUid) {
            return new VideoTeacherView(this.getContext());
        }
        return new ExoMediaView(this.getContext());
    }

    /**
     * 根据可见区域恢复或暂停媒体播放
     */
    public void syncPlayback(int y) {
        // Does nothing without a session.
        if (CourseSession.getInstance() == null){
            return;
        }
        int boardId = MediaViewUtilsKt.getCourseWarePageMeta(this).cw_id;
        int courseCwId = CourseSession.getInstance().getCourseCwId();
        // Only course-ware whose id matches the session's current id may resume anything;
        // otherwise every media view is paused.
        boolean is_current_cw = boardId == courseCwId;

        boolean boardVideInView = false;
        int curY = y;
        int curBoardHeight = boardHeight;
        Rect rect = new Rect(0, curY, boardWidth, curY + curBoardHeight);
        // The session's current media view resumes first, when it is one of these views and in the
        // window. While it is visible, other visible media are neither resumed nor paused. Media
        // outside the window or without data are always paused.
        MediaView boardView = CourseSession.getInstance().getMediaHelper().getMediaView();
        if (boardView != null && boardView.getData() != null && mediaViews.containsValue(boardView)) {
            boardVideInView = isInRect(boardView.getData(), rect);
        }

        if (boardVideInView && is_current_cw) {
            boardView.resumeIfAllowed();
        }

        for (MediaView mediaView : mediaViews.values()) {
            boolean viewInRect = isInRect(mediaView.getData(), rect);
            if (mediaView.getData() == null || !is_current_cw || !viewInRect) {
                mediaView.pauseIfNeeded();
            } else {
                if (is_current_cw && viewInRect && !boardVideInView) {
                    mediaView.resumeIfAllowed();
                }
            }
        }
    }
}

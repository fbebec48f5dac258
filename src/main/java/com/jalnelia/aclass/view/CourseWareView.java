/*
 * Hosts a class's course pages, a tab bar and answer-sheet boards inside a 16:9 area, and keeps
 * them in step with the room's shared key-value store and pen streams. Page metadata, page states
 * and answer-sheet messages first arrive through onKvSyncData and are buffered until its end
 * marker runs finishInitialSync and applySyncedStates, which build the page views, replay the
 * states and set ready; after that onKvCourseData hands each change straight to the views. Pen
 * strokes take a separate path: onGraphSyncData collects history and replays it once erases are
 * applied, onPenData draws live remote events, and local touches are moved into page coordinates
 * and sent by sendGraphData. pageMetas, pageContainer's children and pageViews describe the same
 * pages, while boardMode and boardId decide whether drawing goes to the open answer board or to
 * the current page.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.base.utils.StringUtils;
import com.common.entity.AnswerUser;
import com.common.entity.AtomicIdInfo;
import com.common.entity.EarphoneState;
import com.common.entity.protomsg.CwAnswerSheetActionMsg;
import com.common.entity.protomsg.CwAnswerSheetBoardMsg;
import com.common.entity.protomsg.CwAnswerSheetUserMsg;
import com.common.entity.protomsg.CwGlobalStateMsg;
import com.common.entity.protomsg.CwPageMetaMsg;
import com.common.entity.protomsg.CwPageStateMsg;
import com.common.entity.protomsg.ProtoMsgBase;
import com.common.entity.protomsg.ProtoMsgCodec;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velnovio.base.log.DebugLog;
import com.velnovio.cloud.extensions.CloudFileMapperKt;
import com.velnovio.data_module.api.UserInfoProvider;
import com.velnovio.data_module.enitiy.CloudDiverFile;
import com.velnovio.data_module.enitiy.CloudDrivePushData;
import com.velnovio.data_module.enitiy.CloudFile;
import com.velnovio.data_module.enitiy.CourseMember;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.event.EventBusUtils;
import com.velnovio.proxy.HeaderConfig;
import com.velnovio.proxy.ServiceLocator;
import com.pellemex.pdf.CoursePdfView;
import com.pellemex.pdf.SimpleCoursePdfView;
import com.drariza.CourseWareActionsKt;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.database.PositionDao;
import com.jalnelia.aclass.http.ServerUrls;
import com.jalnelia.aclass.pen.AnswerBoardView;
import com.jalnelia.aclass.pen.ErasePenEvent;
import com.jalnelia.aclass.pen.PenEvent;
import com.jalnelia.aclass.pen.PenEventCodec;
import com.jalnelia.aclass.pen.PenSample;
import com.jalnelia.aclass.pen.WhiteBoardView;
import com.jalnelia.aclass.pen.WritingPenEvent;
import com.jalnelia.aclass.utils.FileUtils;
import com.jalnelia.aclass.utils.PageDownloadManager;
import com.jalnelia.aclass.utils.downloadfile.DownloadTask;
import com.jalnelia.aclass.view_model.CourseSessionViewModel;
import com.drariza.rtc.pellemex.RecorderLog;
import com.drariza.rtc.pellemex.WenbaPellemexSdk;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the touch and pen-state listener for its pages' pen controllers and answer boards, and
 * as the paper listener for H5 pages built from type-7 metadata, so their local input comes back
 * here to be routed and sent.
 */
public class CourseWareView extends FrameLayout implements WhiteBoardView.TouchListener, AnswerBoardView.PenStateListener, CourseH5View.PaperListener {
    /**
     * Page metadata in arrival order; the index indexOfCwId finds here is also used as the child
     * index in pageContainer, so views are added to the container in the same order as metadata is
     * added to this list.
     */
    private List<CwPageMetaMsg> pageMetas;
    private boolean interactive;
    /**
     * True from openBoard until removeBoard closes the answer board; while set, local pen input,
     * shape positions and getCourseCwId refer to boardId instead of curCwId.
     */
    private boolean boardMode;
    /**
     * Page views keyed by cw id; a LinkedHashMap keeps insertion order for the tab bar, which
     * receives the whole map on every add and remove.
     */
    private HashMap<Integer, CoursePageView> pageViews;
    /**
     * Users shown on the answer board; openBoard does nothing while this is empty, and
     * removeBoard, resetView and release clear it.
     */
    private List<AnswerUser> answerSheetUsers;
    /**
     * Answer board views keyed by board id; incoming states, pen data and deletes with an id of
     * 1000 or more are looked up here instead of in pageViews.
     */
    private HashMap<Integer, AnswerBoardView> boardViews;
    private int userId;
    private FrameLayout pageContainer;
    private CourseTabLayout tabLayout;
    /**
     * Answer-sheet messages held during the key-value sync, applied or discarded by
     * processAnswerSheets at its end.
     */
    private PendingAnswerSheet pendingAnswers;
    /**
     * Size of the 16:9 page area computed in onSizeChanged; new answer boards and the tab bar take
     * this size.
     */
    private int pageWidth;
    private int pageHeight;
    /**
     * Cw id of the page on screen, -1 while none is shown; showPage returns early when asked for
     * this id again.
     */
    private int curCwId = -1;
    private int lastCwId = -1;
    /**
     * Id of the most recently opened answer board, used for every board lookup while boardMode is
     * set.
     */
    private int boardId;
    /**
     * Highest cw id reported by the room's global state message; getMaxCourseCwId combines it with
     * the ids in pageMetas.
     */
    private int maxCwId = 0;
    private Context context;

    private OnSizeChangeListener sizeListener;
    /**
     * Reused for every outgoing pen event: it is cleared, encoded into, and its backing array sent
     * with position() as length, so an event must encode within 50 bytes.
     */
    private ByteBuffer sendBuffer = ByteBuffer.allocate(50);
    /**
     * False until a key-value sync completes; it decides whether incoming changes are applied live
     * or buffered, and touches are swallowed while it is false.
     */
    private boolean ready = false;
    /**
     * Page states per cw id gathered during sync, replayed by applySyncedStates and then cleared.
     */
    private Map<Integer, List<CwPageStateMsg>> pageStates;
    /**
     * Board type set by setBoard and passed to every page and answer board view created
     * afterwards.
     */
    private int boardType;
    private CourseSessionViewModel sessionViewModel;

    /**
     * Set only after a graph sync has finished applying erases; volatile so a write by one thread
     * is seen when initViewTask runs on another.
     */
    private volatile boolean graphSynced = false;
    
    /**
     * Replays the strokes collected by onGraphSyncData onto the existing views; it does nothing
     * unless graphSynced is set, and boards or pages whose views are missing are skipped and their
     * strokes lost when the map is cleared.
     */
    Runnable initViewTask = new Runnable() {
        @Override
        public void run() {
            if (!graphSynced) return;
            
            long begin = System.currentTimeMillis();
            RecorderLog.logDebug("CourseWareView", Thread.currentThread().getName() + "-courseware-initViewTask  begin");
            for (Integer boardId : graphData.keySet()) {
                // Ids of 1000 or more are answer boards; lower ids are course pages.
                if (boardId >= 1000) {
                    AnswerBoardView answerBoardView = boardViews.get(boardId);
                    if (answerBoardView == null) continue;

                    Map<Long, List<WritingPenEvent>> draws = graphData.get(boardId);
                    for (List<WritingPenEvent> drawsOfUser : draws.values()) {
                        // Each group of strokes sharing one id is handed over in turn, then
                        // clearPenTrace is called once per board.
                        answerBoardView.setPenEvents(drawsOfUser);
                    }
                    answerBoardView.clearPenTrace();
                } else {
                    CoursePageView page = pageViews.get(boardId);
                    if (page == null) continue;

                    Map<Long, List<WritingPenEvent>> draws = graphData.get(boardId);
                    for (List<WritingPenEvent> drawsOfUser : draws.values()) {
                        page.setPenEvents(drawsOfUser);
                    }
                    // Pages receive all groups before a single render, so each page is redrawn
                    // once instead of once per group.
                    page.renderPenEvents();
                }
            }
            long end = System.currentTimeMillis();
            RecorderLog.logDebug("CourseWareView", Thread.currentThread().getName() + "-courseware-initViewTask  cost " + (end - begin));

            // Emptied after replay so a later run or sync does not draw the same strokes twice.
            graphData.clear();
        }
    };

    /**
     * Keeps onPenData from logging more than one parse error for the life of the view.
     */
    private boolean parseErrorLogged = false;
    /**
     * Incoming pen packets are copied here before decoding; a packet longer than 128 bytes makes
     * put throw, and the caller's catch drops it.
     */
    private ByteBuffer receiveBuffer = ByteBuffer.wrap(new byte[128]);
    /**
     * Id of the download most recently started by downloadCourseFile; release cancels this id.
     */
    int downloadTaskId;

    /**
     * Takes the highest cw id among the metadata, the synced maxCwId, and 11 as a floor. Example:
     * metadata ids 2 and 5 with maxCwId 14 give 14; no metadata and maxCwId 0 give 11.
     */
    public int getMaxCourseCwId() {
        int maxCwId = 0;

        for (CwPageMetaMsg pageMeta : pageMetas) {
            if (pageMeta.cw_id >= maxCwId) {
                maxCwId = pageMeta.cw_id;
            }
        }

        maxCwId = Math.max(maxCwId, this.maxCwId);
        maxCwId = Math.max(maxCwId, 11);
        return maxCwId;
    }

    /**
     * Board mode reports the answer board id, otherwise the shown page's id, which is -1 before
     * any page is shown.
     */
    public int getCourseCwId() {
        if (boardMode) {
            return boardId;
        } else {
            return curCwId;
        }
    }

    public List<CloudDiverFile> getCourseFileList() {
        return tabLayout.getCourseFile();
    }

    /**
     * Asks the active board or page for its current page, returning -1 when that view does not
     * exist.
     */
    public int getCurPageIndex() {
        if (boardMode) {
            AnswerBoardView boardView = boardViews.get(boardId);
            if (boardView != null) {
                return boardView.getCurrPage();
            }
        } else {
            CoursePageView pageView = pageViews.get(curCwId);
            if (pageView != null) {
                return pageView.getCurrPage();
            }
        }

        return -1;
    }

    public CoursePageView getCurPageView() {
        return pageViews.get(curCwId);
    }

    public CoursePageView getCurrentBoard() {
        return pageViews.get(getCourseCwId());
    }

    /**
     * Buffers answer-sheet user, board and action messages received during sync, in arrival order
     * per kind.
     */
    class PendingAnswerSheet {
        List<CwAnswerSheetUserMsg> users = new LinkedList<>();
        List<CwAnswerSheetBoardMsg> boards = new LinkedList<>();
        List<CwAnswerSheetActionMsg> actions = new LinkedList<>();

        /**
         * Empties all three lists; processAnswerSheets calls it both after the teacher closes the
         * pending sheet and after applying it.
         */
        public void clear2() {
            users.clear();
            boards.clear();
            actions.clear();
        }
    }

    public CourseWareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Linear search over pageMetas; -1 when the cw id is absent, which removePage and showPage
     * treat as nothing to do.
     */
    private int indexOfCwId(int cwId) {
        for (int i = 0; i < pageMetas.size(); ++i) {
            if (cwId == pageMetas.get(i).cw_id)
                return i;
        }
        return -1;
    }

    /**
     * Resource types 5 and 6 are not added; otherwise the session creates a main-courseware page
     * for the file, which is marked undeletable and stored locally.
     */
    private void addCloudFilePage(CloudDiverFile cloudFile) {
        int type = cloudFile.getResourceType();
        if (type == 5 || type == 6) {
            return;
        }
        CwPageMetaMsg meta = CourseWareActionsKt.teacherAddMainCw(CourseSession.getInstance(), cloudFile);
        meta.setCanDelete(false);
        upsertPageMeta(meta);
    }

    /**
     * Object id reserved on ACTION_DOWN in onBoardUpdate and stamped on the shape on every
     * following move and up.
     */
    private int currentObjectId;

    /**
     * Strokes collected during graph sync: board id, then the writing event's id, then the events
     * with that id; erase events remove a whole group by matching uniqueId to this id.
     */
    Map<Integer, Map<Long, List<WritingPenEvent>>> graphData = new HashMap<>();
    /**
     * Erase events from graph sync per board, applied to graphData when the sync ends and then
     * cleared.
     */
    Map<Integer, List<ErasePenEvent>> eraseEvents = new HashMap<>();
    /**
     * Highest z seen among board objects, raised by updateBoardState; onBoardUpdate gives each
     * finished shape the next value.
     */
    int maxObjectZ = -1;

    /**
     * Runs only for users allowed to operate the course; type-7 pages whose name's extension does
     * not map to file type 9 are deleted from the room and from the local list.
     */
    private void removeInvalidResourcePages() {
        if (!CourseWareActionsKt.canOperateCourse()) {
            return;
        }

        // iterate over a copy, matching pages are removed from pageMetas inside the loop
        for (CwPageMetaMsg pageMeta : new ArrayList<>(pageMetas)) {
            if (pageMeta.cw_type == 7 && com.base.utils.FileUtils.getFileTypeByExtension(pageMeta.cw_name) != 9) {
                CourseWareActionsKt.teacherDeleteCoursePage(CourseSession.getInstance(), pageMeta.cw_id);
                pageMetas.removeIf(item -> item.cw_id == pageMeta.cw_id);
            }
        }
    }

    /**
     * Runs only for users allowed to operate the course; board objects of types 5, 6 and 7 left in
     * the synced states are dropped before replay and deleted from the room.
     */
    private void removeTransientObjects() {
        if (!CourseWareActionsKt.canOperateCourse()) {
            return;
        }

        for (List<CwPageStateMsg> stateList : pageStates.values()) {
            List<CwPageStateMsg> removeList = new ArrayList<>();
            for (CwPageStateMsg pageState : stateList) {
                // Only entries with command type 1 carry a board object in detailBoard.
                if (pageState.cw_cmd_type != 1) continue;

                int objectType = pageState.detailBoard.object_type;
                if (objectType == 6
                        || objectType == 7
                        || objectType == 5) {
                    removeList.add(pageState);
                }
            }

            // Removing them from the state list first keeps applySyncedStates from drawing objects
            // that are being deleted.
            stateList.removeAll(removeList);

            for (CwPageStateMsg pageState : removeList) {
                CourseWareActionsKt.deleteCourseMedia(CourseSession.getInstance(), pageState.detailBoard, pageState.cw_id);
            }
        }
    }

    /**
     * Moves a shape's two points from view coordinates into stored page coordinates: the current
     * scroll offset is added, then on board and PDF pages a point past the page height moves to
     * the next page. Assumes the active board or page view exists.
     */
    private void convertBoardCoordinates(CwPageStateMsg.DetailBoard board) {
        int offset;

        if (boardMode) {
            AnswerBoardView boardView = boardViews.get(boardId);
            offset = boardView.getCurrOffset();
        } else {
            CoursePageView pageView = getCurPageView();
            offset = pageView.getCurrOffset();
        }

        // Example: an offset of 500 turns point1.y 10400 into 10900, which on a board page becomes
        // y 400 on page p1 + 1.
        int y1 = board.point1.y + offset;
        int y2 = board.point2.y + offset;

        int p1 = board.point1.p;
        int p2 = board.point2.p;

        // Answer boards keep the offset-added values with no page change.
        if (!boardMode) {
            if (getCurPageView() instanceof CourseBoardView) {
                // Board pages split at a fixed 10800; only one page step is applied, so a point at
                // 22000 becomes 11200 on the next page.
                if (y1 >= 10800) {
                    y1 -= 10800;
                    ++p1;
                }
                if (y2 >= 10800) {
                    y2 -= 10800;
                    ++p2;
                }
            } else if (getCurPageView() instanceof CoursePdfView) {
                int pageHeight = getCurPageView().penController.getVirtStdHeight();
                if (y1 > pageHeight) {
                    y1 -= pageHeight;
                    ++p1;
                }
                if (y2 > pageHeight) {
                    y2 -= pageHeight;
                    ++p2;
                }
            }
        }

        board.point1.y = y1;
        board.point1.p = p1;
        board.point2.y = y2;
        board.point2.p = p2;
        // The shape's page follows its first point even when the second point moved to another
        // page.
        board.page = p1;
    }

    /**
     * Highest cw_zorder among the metadata, never below 1.
     */
    public int getMaxZorder() {
        int zorder = 1;
        for (CwPageMetaMsg pageMeta : pageMetas) {
            if (pageMeta.cw_zorder >= zorder) {
                zorder = pageMeta.cw_zorder;
            }
        }
        return zorder;
    }

    public int getMaxObjectZ() {
        return maxObjectZ;
    }

    /**
     * Returns the value it stored so callers can assign and use it in one step.
     */
    public int setMaxObjectZ(int z) {
        maxObjectZ = z;
        return z;
    }

    /**
     * Applies the answer-sheet messages buffered during sync: a user allowed to operate the course
     * closes any sheet that still has users and destroys those users' boards, otherwise users are
     * added, boards opened and actions applied in that order, since openBoard needs users first.
     */
    private void processAnswerSheets() {
        // The teacher-side branch ends with clear2, so the three loops below find nothing to apply
        // after it runs.
        if (CourseWareActionsKt.canOperateCourse() && !pendingAnswers.users.isEmpty()) {
            CourseSession curCourse = CourseSession.getInstance();
            CourseWareActionsKt.answerBoard(curCourse, 2, 0);
            CourseWareActionsKt.teacherDeleteAnswerBoard(CourseSession.getInstance(), 1001);
            WenbaPellemexSdk.getInstance().setCtrlOp(0x06, 0, 4);

            // Collects the buffered users' ids for the view model call; three buffered users give
            // an array of three ids.
            Integer[] uids = new Integer[pendingAnswers.users.size()];
            for (int i = 0; i < pendingAnswers.users.size(); ++i) {
                uids[i] = pendingAnswers.users.get(i).id;
            }
            sessionViewModel.destroyAnswerBoard(CourseSession.getInstance().getCourseId(), uids);
            pendingAnswers.clear2();
        }

        // Users must be added before boards open, because openBoard returns early while
        // answerSheetUsers is empty.
        for (CwAnswerSheetUserMsg userMsg : pendingAnswers.users) {
            addAnswerUser(userMsg);
        }

        for (CwAnswerSheetBoardMsg boardMsg : pendingAnswers.boards) {
            openBoard(boardMsg.boardId);
        }

        for (CwAnswerSheetActionMsg actionMsg : pendingAnswers.actions) {
            applyBoardAction(actionMsg.action, actionMsg.page);
        }

        // Cleared in every case so a later sync does not replay the same messages.
        pendingAnswers.clear2();
    }

    /**
     * Restores this user's object-id range: the highest object id among this user's synced board
     * objects becomes the last used position, and the base and limit come from type-0 objects this
     * user created on cw 0. Example: objects 17 and 23 give last 23; none give -1, stored as 0.
     */
    private void syncAtomicId() {

        int maxAtomId = -1;
        // Only command type 1 states created by this user count toward the last used id.
        for (List<CwPageStateMsg> boards : pageStates.values()) {
            for (CwPageStateMsg pageState : boards) {
                if (pageState.cw_cmd_type == 1) {
                    CwPageStateMsg.DetailBoard board = pageState.detailBoard;
                    if (board == null) continue;
                    if (board.creator_id == userId) {
                        if (maxAtomId < board.object_id) {
                            maxAtomId = board.object_id;
                        }
                    }
                }
            }
        }

        RecorderLog.logInfo("CourseWareView", "handleAtomID atom max id " + maxAtomId);
        // Range records live among the states of cw id 0.
        List<CwPageStateMsg> stateMsgList = pageStates.get(0);
        if (stateMsgList != null) {
            for (CwPageStateMsg pageState : stateMsgList) {
                if (pageState.detailBoard == null) continue;

                if (pageState.detailBoard.object_type == 0
                        && pageState.detailBoard.creator_id == userId) {

                    CwPageStateMsg.DetailBoard board = pageState.detailBoard;
                    int base = board.base;
                    int limit = board.limit;
                    RecorderLog.logInfo("CourseWareView", "handleAtomID from rtc " + String.format(" base : %d , limit : %d last : %d", base, limit, maxAtomId));
                    // The locally stored record is read only to log it next to the synced range.
                    AtomicIdInfo atomicIdInfo = new PositionDao(this.context).findPosition(CourseSession.getInstance().getCourseId());
                    if (atomicIdInfo != null) {
                        RecorderLog.logInfo("CourseWareView", "handleAtomID from local " + String.format(" base : %d , limit : %d last : %d", atomicIdInfo.getStartPos(), atomicIdInfo.getLimitPos(), atomicIdInfo.getLastPos()));
                    }
                    // The synced base and limit replace any local range, and the last position
                    // never goes below 0.
                    AtomicIdInfo info = new AtomicIdInfo(CourseSession.getInstance().getCourseId(), userId, base, limit, Math.max(maxAtomId, 0));
                    CourseSession.getInstance().updateAtomicId(info);
                    RecorderLog.logInfo("CourseWareView", "handleAtomID  update user object id  " + String.format(" base : %d , limit : %d last : %d", base, limit, maxAtomId));
                }
            }
        }


        // Teachers additionally request a drawing id range from the session after the local range
        // is restored.
        if (CourseSession.isTeacher()) {
            CourseSession.applyForDrawIdRange();
        }
    }


    /**
     * Removes a page's container child and metadata together when its index is valid, then
     * releases and unmaps its view and refreshes the tabs; when the metadata is missing only the
     * map entry and view are released.
     */
    private void removePage(int cwId) {
        int index = indexOfCwId(cwId);
        // The child-count check keeps removeViewAt from throwing when the container holds fewer
        // views than the list has metadata.
        if (index >= 0 && pageContainer
                .getChildCount() > index) {
            RecorderLog.logInfo("CourseWareView", "removePageView pageContainer:" + pageContainer + " index :" + index);
            pageContainer.removeViewAt(index);
            pageMetas.remove(index);
        }

        // The view is removed from the map even when the index check failed, so the tab bar no
        // longer lists it.
        CoursePageView pageView = pageViews.remove(cwId);
        if (pageView != null) {
            pageView.release();
        }
        tabLayout.updatePages(pageViews);
    }

    /**
     * Tears the view down: page views are released, boards reset, the current download cancelled,
     * all maps and lists emptied and children removed.
     */
    public void release() {

        if (pageStates != null) {
            pageStates.clear();
        }
        for (CoursePageView pageView : pageViews.values()) {
            pageView.release();
        }

        for (AnswerBoardView answerBoardView : boardViews.values()) {
            answerBoardView.reset();
        }

        PageDownloadManager.peekInstance().cancelDownload(downloadTaskId);

        answerSheetUsers.clear();
        boardViews.clear();
        pageViews.clear();
        pageMetas.clear();


        removeAllViews();
        // Pairs with the registration in init; without it the event bus keeps delivering
        // file-transform events to this view.
        EventBusUtils.unregister(this);
    }

    /**
     * Applies one live key-value change: the bytes are read as JSON with the platform charset,
     * decoded, and dispatched on message type; any failure is logged and the change skipped.
     */
    private void handleKvCmd(int key, byte[] value) {
        try {
            String jsonString = new String(value);
            RecorderLog.logInfo("CourseWareView", "kv op: " + jsonString);
            ProtoMsgBase protoMsgBase = ProtoMsgCodec.decodeFrom(jsonString);
            int msgType = protoMsgBase.getMsgType();
            switch (msgType) {
                // Type 4 is page metadata: existing pages get the new metadata, new ones get a
                // view and an empty cached state, and the page may then be shown.
                case 4: {
                    CwPageMetaMsg pageMetaMsg = (CwPageMetaMsg) protoMsgBase.toSubType(CwPageMetaMsg.class);
                    // The session's cwZOrder tracks the highest z order seen; values 7 then 5
                    // leave it at 7.
                    if(CourseSession.getInstance().cwZOrder<pageMetaMsg.cw_zorder) {
                        CourseSession.getInstance().cwZOrder=pageMetaMsg.cw_zorder;
                    }

                    // upsertPageMeta returns true when a page with this cw id already existed.
                    boolean isAdd = upsertPageMeta(pageMetaMsg);
                    // Cw id 2 is marked undeletable after the upsert.
                    if (pageMetaMsg.cw_id == 2) pageMetaMsg.setCanDelete(false);
                    if (isAdd) {
                        if(pageViews.containsKey(pageMetaMsg.cw_id)) {
                            CoursePageView pageView = pageViews.get(pageMetaMsg.cw_id);
                            pageView.setPageMeta(pageMetaMsg);
                        }else {
                            RecorderLog.logWarn("CourseWareView", "onCourseOperation error, cw meta update but no course view found!");
                        }
                    } else {
                        // A new page needs a view because views for live changes are built here,
                        // not by applySyncedStates.
                        addPage(pageMetaMsg);
                        // The cached state carries only the cw id, giving the session an entry for
                        // the new page.
                        CwPageStateMsg stateMsgInit = new CwPageStateMsg();
                        stateMsgInit.cw_id = pageMetaMsg.cw_id;
                        CourseSession.getInstance().cachePageState(stateMsgInit);
                    }

                    // A page with a lower z order than the shown one is added but stays hidden.
                    boolean shouldShowPage = shouldShowPage(pageMetaMsg);
                    if (shouldShowPage) {
                        showPage(pageMetaMsg.cw_id);
                    }
                }
                break;
                // Type 5 is a page state; answer-board states skip the z-order handling below and
                // go straight to updatePageUI.
                case 5: {
                    CwPageStateMsg pageStateMsg = (CwPageStateMsg) protoMsgBase.toSubType(CwPageStateMsg.class);
                    if(CourseSession.getInstance().cwZOrder<pageStateMsg.cw_zorder) {
                        CourseSession.getInstance().cwZOrder=pageStateMsg.cw_zorder;
                    }

                    int cwId = pageStateMsg.cw_id;
                    if (cwId >= 1000) {
                        updatePageUI(pageStateMsg, false);
                    } else {
                        // Same rule as shouldShowPage: a state for the shown page or one with a
                        // lower z order than the shown page does not switch pages. Example: shown
                        // page at z 8 and a state at z 6 keep the current page.
                        boolean canUpdatePageZorderAndShow = true;
                        if(pageStateMsg.cw_zorder>0) {
                            if (curCwId != -1) {
                                if (cwId == curCwId) {
                                    canUpdatePageZorderAndShow = false;
                                } else {
                                    for (CwPageMetaMsg metaMsg : pageMetas) {
                                        if (metaMsg.cw_id == curCwId) {
                                            if (metaMsg.cw_zorder > pageStateMsg.cw_zorder) {
                                                RecorderLog.logWarn("CourseWareView", "Server cw_order is smaller than current cw_order");
                                                canUpdatePageZorderAndShow = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The stored z order is updated even when the page is not shown; identity
                        // 9 or 12 members keep the larger value, others take the incoming one.
                        // Example: stored 10, incoming 6 gives 10 or 6 respectively.
                        if(pageStateMsg.cw_zorder>0) {
                            if (canUpdatePageZorderAndShow) showPage(pageStateMsg.cw_id);

                            for (CwPageMetaMsg metaMsg : pageMetas) {
                                if (metaMsg.cw_id == pageStateMsg.cw_id) {
                                    CourseMember member = CourseSession.getSelfMember();
                                    if (member != null && (member.isIdentity9() || member.isIdentity12())) {
                                        metaMsg.cw_zorder = Math.max(metaMsg.cw_zorder, pageStateMsg.cw_zorder);
                                    } else {
                                        metaMsg.cw_zorder=pageStateMsg.cw_zorder;
                                    }
                                }
                            }
                        }

                        // The state is applied whether or not its page became visible.
                        updatePageUI(pageStateMsg, false);
                    }
                }
                break;
                case 40: {
                    addAnswerUser(protoMsgBase);
                }
                break;
                case 41: {
                    CwAnswerSheetBoardMsg boardMsg = (CwAnswerSheetBoardMsg) protoMsgBase.toSubType(CwAnswerSheetBoardMsg.class);
                    if (boardMsg != null) {
                        openBoard(boardMsg.boardId);
                    }
                }
                break;
                case 42: {
                    CwAnswerSheetActionMsg actionMsg = (CwAnswerSheetActionMsg) protoMsgBase.toSubType(CwAnswerSheetActionMsg.class);
                    if (actionMsg != null) {
                        applyBoardAction(actionMsg.action, actionMsg.page);
                    }
                }
                break;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            RecorderLog.logWarn("CourseWareView", "onCourseOperation exception: " + StringUtils.getStackTrace(exception));
        }
    }

    /**
     * Handles one key-value entry during sync: metadata is only stored, states and answer-sheet
     * messages are buffered, and no view is touched; the views are built by applySyncedStates at
     * the end of the sync.
     */
    private void handleKvSyncCmd(int key, byte[] value) {
        try {
            String jsonString = new String(value);
            RecorderLog.logInfo("CourseWareView", "kv sync, key: " + key + ", data: " + jsonString);
            ProtoMsgBase protoMsgBase = ProtoMsgCodec.decodeFrom(jsonString);
            int msgType = protoMsgBase.getMsgType();
            switch (msgType) {
                case 4: {
                    CwPageMetaMsg pageMetaMsg = (CwPageMetaMsg) protoMsgBase.toSubType(CwPageMetaMsg.class);

                    if(CourseSession.getInstance().cwZOrder<pageMetaMsg.cw_zorder) {
                        CourseSession.getInstance().cwZOrder=pageMetaMsg.cw_zorder;
                    }

                    // Unlike the live path, no view is created here.
                    upsertPageMeta(pageMetaMsg);
                }
                break;
                case 5: {
                    CwPageStateMsg pageStateMsg = (CwPageStateMsg) protoMsgBase.toSubType(CwPageStateMsg.class);

                    if(CourseSession.getInstance().cwZOrder<pageStateMsg.cw_zorder) {
                        CourseSession.getInstance().cwZOrder=pageStateMsg.cw_zorder;
                    }

                    // States are grouped by cw id in arrival order for replay.
                    addPageState(pageStateMsg);
                }
                break;
                // Answer-sheet messages wait in pendingAnswers until processAnswerSheets decides
                // whether to apply them.
                case 40: {
                    CwAnswerSheetUserMsg userMsg = (CwAnswerSheetUserMsg) protoMsgBase.toSubType(CwAnswerSheetUserMsg.class);
                    if (userMsg != null) {
                        pendingAnswers.users.add(userMsg);
                    }
                }
                break;
                case 41: {
                    CwAnswerSheetBoardMsg boardMsg = (CwAnswerSheetBoardMsg) protoMsgBase.toSubType(CwAnswerSheetBoardMsg.class);
                    if (boardMsg != null) {
                        pendingAnswers.boards.add(boardMsg);
                    }
                }
                break;
                case 42: {
                    CwAnswerSheetActionMsg actionMsg = (CwAnswerSheetActionMsg) protoMsgBase.toSubType(CwAnswerSheetActionMsg.class);
                    if (actionMsg != null) {
                        pendingAnswers.actions.add(actionMsg);
                    }
                }
                break;
                // Type 6 carries the room's highest cw id, used by getMaxCourseCwId.
                case 6: {
                    CwGlobalStateMsg stateMsg = (CwGlobalStateMsg) protoMsgBase.toSubType(CwGlobalStateMsg.class);
                    maxCwId = stateMsg.max_id;
                }
                break;
            }
        } catch (Exception exception) {
            RecorderLog.logWarn("CourseWareView", "onSyncCourseOperation exception: " + exception.getMessage());
        }
    }

    /**
     * Builds an AnswerUser from the member list so the board can show identity, name, photo and
     * group; the message's page is kept with the user.
     */
    private void addAnswerUser(ProtoMsgBase protoMsgBase) {
        CwAnswerSheetUserMsg userMsg = (CwAnswerSheetUserMsg) protoMsgBase.toSubType(CwAnswerSheetUserMsg.class);
        if (userMsg != null) {
            int uid = userMsg.id;
            int page = userMsg.page;
            CourseMember currentMember = CourseSession.getInstance().getMemberMap().get(uid);
            AnswerUser user;
            // A user not found in the member map is added with identity 6 and empty name and
            // photo.
            if (currentMember == null) {
                user = new AnswerUser(uid, page, 6, "", "");
            } else {
                user = new AnswerUser(uid, page, currentMember.getIdentity(), currentMember.getName(), currentMember.getPhoto());
                user.group_name = currentMember.getGroupName();
            }

            answerSheetUsers.add(user);
        }
    }

    /**
     * Applies a board object to a page, first raising maxObjectZ to the object's z so new local
     * shapes stack above it.
     */
    private void updateBoardState(CoursePageView pageView, CwPageStateMsg pageStateMsg) {
        if (pageView != null && pageStateMsg.detailBoard != null) {
            CwPageStateMsg.DetailBoard detailBoard = pageStateMsg.detailBoard;
            // Objects of type 7 do not raise maxObjectZ. Example: maxObjectZ 3 and an object at z
            // 5 give 5.
            if (detailBoard.object_type != 7) {
                if (maxObjectZ <= detailBoard.z) {
                    maxObjectZ = detailBoard.z;
                }
            }

            pageView.applyBoard(detailBoard);
        }
    }

    /**
     * Runs at the end of the key-value sync, before applySyncedStates builds any view.
     */
    private void finishInitialSync() {
        // Raises each page's z order to the highest z of its non-object states. Example: metadata
        // at 2 with states at 4 and 6 ends at 6.
        for (CwPageMetaMsg pageMeta : pageMetas) {
            if (pageStates.containsKey(pageMeta.cw_id)) {
                RecorderLog.logWarn("CwPageStateMsg", pageStates.toString());

                List<CwPageStateMsg> stateList = pageStates.get(pageMeta.cw_id);
                for (CwPageStateMsg pageState : stateList) {
                    if (pageState.cw_cmd_type != 1) {
                        if (pageMeta.cw_zorder < pageState.cw_zorder) {
                            pageMeta.cw_zorder = pageState.cw_zorder;
                        }
                    }
                }
            }
        }

        // syncAtomicId runs before removeTransientObjects, so ids of objects about to be deleted
        // still count toward the last used id; the other steps edit pageMetas and the buffers
        // before views are built from them.
        syncAtomicId();
        ensureMainCwPages();
        removeInvalidResourcePages();
        processAnswerSheets();
        removeTransientObjects();
    }

    /**
     * The deleted key is unpacked into a type, a cw id and an object id, and the type chooses what
     * to remove.
     */
    private void onKvDelete(int key) {
        EarphoneState keyInfo = new EarphoneState(key);
        RecorderLog.logDebug("CourseWareView", "on kv delete: " + keyInfo);
        switch (keyInfo.type) {
            // Types 0 and 1 delete a page: its buffered states are dropped, its view removed, and
            // the page with the highest z order left is shown.
            case 0:
            case 1:
                pageStates.remove(keyInfo.cwId);
                removePage(keyInfo.cwId);
                showTopPage();
                break;
            // Type 8 closes an answer board.
            case 8:
                removeBoard(keyInfo.cwId);
                break;
            // Type 3 removes one object from one page or board.
            case 3:
                removeObjectFromPage(keyInfo.cwId, keyInfo.objId);
                break;
            // Type 100 removes the object id from every page and board.
            case 100:
                removeObject(keyInfo.objId);
                break;
        }
    }

    /**
     * Every page and board is asked to remove the id, since the key gives no page.
     */
    private void removeObject(int objId) {
        for (CoursePageView pageView : pageViews.values()) {
            pageView.removeObject(objId);
        }

        for (AnswerBoardView boardView : boardViews.values()) {
            boardView.removeObject(objId);
        }
    }

    /**
     * Ids of 1000 or more are looked up among answer boards; a missing board is ignored silently
     * while a missing page is logged.
     */
    private void removeObjectFromPage(int cwId, int objId) {
        if (cwId >= 1000) {
            AnswerBoardView boardView = boardViews.get(cwId);
            if (boardView != null) {
                boardView.removeObject(objId);
            }
        } else {
            CoursePageView pageView = pageViews.get(cwId);
            if (pageView == null) {
                RecorderLog.logWarn("CourseWareView", "updatePageUI error, no page view for cwId: " + cwId);
            } else {
                pageView.removeObject(objId);
            }
        }
    }

    /**
     * Only cw id 1001 closes the board; the view removed is the one stored under boardId, which
     * openBoard set.
     */
    private void removeBoard(int cwId) {
        if (cwId == 1001) {
            AnswerBoardView boardView = boardViews.remove(boardId);
            if (boardView != null) {
                CoursePageView pageView = getCurPageView();
                if (pageView != null) {
                    // Undoes openBoard's disableBoard so the page beneath accepts pen input again.
                    pageView.penController.enableBoard();
                }

                boardView.dismiss();
                boardView.setPenStateInterface(null);
                // Clears the session's tools state, the same as a board reporting its pen hidden.
                onPenStateChanged(false);
                removeView(boardView);
            }
            answerSheetUsers.clear();
            boardMode = false;
        }
    }

    /**
     * Creates the list on first use so states for a cw id keep their arrival order.
     */
    private void addPageState(CwPageStateMsg pageState) {
        if (!pageStates.containsKey(pageState.cw_id)) {
            pageStates.put(pageState.cw_id, new ArrayList<>());
        }

        pageStates.get(pageState.cw_id).add(pageState);
    }

    /**
     * Collects ids in use: for cw ids above 1000 the open board ids plus buffered users' pages,
     * otherwise the object ids of buffered board objects for that page.
     */
    public List<Integer> getObjectIds(int cwId) {
        List<Integer> objectIds = new ArrayList<>();
        if (cwId > 1000) {
            for (Integer bid : boardViews.keySet()) {
                objectIds.add(bid);
            }

            for (CwAnswerSheetUserMsg userMsg : pendingAnswers.users) {
                objectIds.add(userMsg.page);
            }
        } else {
            // pageStates holds entries only from the start of a sync until applySyncedStates
            // clears it.
            List<CwPageStateMsg> pageStateList = pageStates.get(cwId);
            if (pageStateList == null) {
                return objectIds;
            }
            for (CwPageStateMsg pageState : pageStateList) {
                if (pageState.cw_cmd_type == 1) {
                    objectIds.add(pageState.detailBoard.object_id);
                }
            }
        }
        return objectIds;
    }

    public CoursePageView getPageView(int cwId) {
        return pageViews.get(cwId);
    }

    /**
     * Applies one page state to its view; isSync is true only for states replayed at the end of a
     * sync.
     */
    private void updatePageUI(CwPageStateMsg pageState, boolean isSync) {
        // The URL is resolved before routing so boards and pages receive the resolved form.
        if (pageState.detailBoard != null && !TextUtils.isEmpty(pageState.detailBoard.url)) {
            pageState.detailBoard.url = ServerUrls.resolveUrl(pageState.detailBoard.url);
        }

        int cwId = pageState.cw_id;
        // Answer boards take only the board detail; other fields of the state are not used for
        // them.
        if (cwId >= 1000) {
            AnswerBoardView boardView = boardViews.get(cwId);
            if (boardView == null) {
                return;
            }
            if (pageState.detailBoard != null) {
                boardView.setBoardDetail(pageState.detailBoard);
            }
            return;
        }
        CoursePageView pageView = pageViews.get(cwId);
        if (pageView == null) {
            RecorderLog.logWarn("CourseWareView", "updatePageUI error, no page view for cwId: " + pageState.cw_id);
            return;
        }

        // Command type 1 carries a board object, applied through updateBoardState whatever the
        // page type.
        if (pageState.cw_cmd_type == 1) {
            updateBoardState(pageView, pageState);
            return;
        }

        // The rest depends on the view's courseware type, and castTo gives the matching view class
        // for that type.
        switch (pageView.getCwType()) {
            // H5 pages record the state, then step the presentation when the state has PPT detail.
            case 4: {
                CourseH5View h5View=pageView.castTo(CourseH5View.class);
                CwPageStateMsg.DetailPPT pptDetail = pageState.detailPPT;
                h5View.stateHolder.update(pageState);

                if (pptDetail != null) {
                    h5View.gotoPptStep(pptDetail, isSync);
                }
            }
            break;
            case 2: {
                // The state is saved in the session before the view applies it.
                CourseSession.getInstance().savePageState(pageState);
                CoursePdfView pdfView = pageView.castTo(CoursePdfView.class);
                pdfView.stateHolder.update(pageState);
                CwPageStateMsg.DetailPdfWord pdfState = pageState.detailPdfWord;
                if (pdfState != null) {
                    // Because && binds tighter than ||, replay mode always scrolls. Otherwise the
                    // view scrolls only for sync-flagged states on a page this user follows, and for the
                    // teacher at the entry's sync, which opens the page the room holds.
                    if (isSync && CourseSession.isTeacher() || pageState.isSync() && CourseSession.getInstance().shouldFollowPage(pageState.cw_id) || CourseSession.getInstance().isReplayMode()) {
                        pdfView.scrollToPage(pdfState.page, pdfState.offset);
                        // the offset is within the page: the board scrolls to that page's offset
                        pdfView.penController.setCtrlPageIdx(pdfState.page);
                        pdfView.penController.setCtrlOffset(pdfState.offset);
                    }
                }
            }
            break;
            case 3: {
                CourseSession.getInstance().savePageState(pageState);
                SimpleCoursePdfView pdfView = pageView.castTo(SimpleCoursePdfView.class);
                pdfView.stateHolder.update(pageState);
                CwPageStateMsg.DetailPdfWord pdfState = pageState.detailPdfWord;
                if (pdfState != null) {
                    // Same rule as the PDF case above: for example a non-teacher following this
                    // page scrolls on a state flagged isSync but not on an unflagged one.
                    if (isSync && CourseSession.isTeacher() || pageState.isSync() && CourseSession.getInstance().shouldFollowPage(pageState.cw_id) || CourseSession.getInstance().isReplayMode()) {
                        pdfView.scrollToPage(pdfState.page, pdfState.offset);
                        // the offset is within the page: the board scrolls to that page's offset
                        pdfView.penController.setCtrlPageIdx(pdfState.page);
                        pdfView.penController.setCtrlOffset(pdfState.offset);
                    }
                }
            }
            break;
            case 1: {
                CourseSession.getInstance().savePageState(pageState);
                CourseBoardView boardView = pageView.castTo(CourseBoardView.class);
                boardView.stateHolder.update(pageState);
                CwPageStateMsg.DetailMainBoard mainBoard = pageState.detailMainBoard;
                if (mainBoard != null) {
                    // Board pages scroll to the main board position and set the pen controller's
                    // offset to the same value.
                    if (isSync && CourseSession.isTeacher() || pageState.isSync() && CourseSession.getInstance().shouldFollowPage(pageState.cw_id) || CourseSession.getInstance().isReplayMode()) {
                        boardView.scrollToPosition(mainBoard.pos);
                        boardView.penController.setCtrlOffset(mainBoard.pos);
                    }
                }
            }
            break;
            // Type 7 pages act only on command type 7 states during replay, adding the resource to
            // the H5 view.
            case 7: {
                if (pageState.cw_cmd_type == 7 && CourseSession.isReplayMode()) {

                    DebugLog.log("Harlan","CwType_H5:"+pageState.toString());

                    CourseH5View h5View = (CourseH5View)pageView.castTo(CourseH5View.class);
                    CwPageStateMsg.DetailResourceCourseware resourceCourseware = pageState.detailResourceCourseware;
                    if (resourceCourseware != null) {
                        h5View.addResource(resourceCourseware);
                    }
                }
            }
            break;
            // a state the teacher sends is "necessary" (CourseExoPlayerView.getCurrentState): it plays and
            // pauses; one that is not only seeks
            case 5: {
                CourseAudioView audioView = pageView.castTo(CourseAudioView.class);
                CwPageStateMsg.DetailAudioVideo audioState = pageState.detailAudioVideo;
                if (audioState != null) {
                    audioView.applyPlayState(audioState.flag, audioState.pos, !audioState.necessary, isSync);
                }
            }
            break;
            case 6: {
                CourseExoPlayerView exoPlayerView = pageView.castTo(CourseExoPlayerView.class);
                CwPageStateMsg.DetailAudioVideo audioState = pageState.detailAudioVideo;
                if (audioState != null) {
                    exoPlayerView.syncPlaybackState(audioState.flag, audioState.pos, !audioState.necessary, isSync);
                }
            }
            break;
            // States for type 8 pages are ignored.
            case 8: {

            }break;
            default: {
                RecorderLog.logWarn("CourseWareView", "updatePageUI: unknow courseware type: " + pageView.getCwType());
            }
        }
    }

    /**
     * Second half of the sync end: builds a view for every stored page, replays the buffered
     * states, then shows the page with the highest z order.
     */
    private void applySyncedStates() {
        for (CwPageMetaMsg pageMeta : pageMetas) {
            if (pageMeta.cw_type == 4 ||
                    pageMeta.cw_type == 3) {
                CourseSession.isTeacher();
            }

            // Views are added in pageMetas order, which keeps pageContainer's children aligned
            // with the metadata indexes.
            addPage(pageMeta);
        }

        // States are replayed only after every view exists, so none are dropped for a missing
        // page.
        for (int cwId : pageStates.keySet()) {
            List<CwPageStateMsg> pageStateList = pageStates.get(cwId);
            for (CwPageStateMsg pageState : pageStateList) {
                updatePageUI(pageState, true);
            }
        }
        // Cleared so later live changes are not mixed with the synced snapshot.
        pageStates.clear();

        showTopPage();
    }

    /**
     * Makes sure a main board page exists and, for teachers, that the main courseware page matches
     * the course's courseware file; skipped in replay.
     */
    private void ensureMainCwPages() {
        if (CourseSession.isReplayMode()) return;

        // 查找当前已拥有的主页面
        CwPageMetaMsg teacherCw = null;
        boolean haveTeacherCw = false;
        // Stays true only when no metadata is a main board, and then a main board is created
        // below.
        boolean haveBoard = true;
        for (CwPageMetaMsg meta : pageMetas) {
            if (meta.isMainBoard()) {
                haveBoard = false;
                meta.setCanDelete(false);
            } else if (meta.isMainCw()) {
                meta.setCanDelete(false);
                haveTeacherCw = true;
                teacherCw = meta;
            }
        }

        // Teachers create the main board in the room; other users add a local board page with cw
        // id 1 and type 1.
        if (haveBoard) {
            if (CourseSession.isTeacher()) {
                CwPageMetaMsg board = CourseWareActionsKt.teacherAddMainBoard(CourseSession.getInstance());
                upsertPageMeta(board);
            } else {
                addMainBoardPage();
            }
        }

        // Only teachers reconcile the main courseware page.
        if (!CourseSession.isTeacher()) {
            return;
        }

        CloudDiverFile cloudFileInfo = CourseSession.getInstance().getConnectCourse().getCourseInfo().getCourseWareInfo();
        // With no courseware file for the course, any existing main courseware page is deleted
        // from the room and the local list.
        if (cloudFileInfo == null || cloudFileInfo.isEmptyItem()) {
            if (haveTeacherCw) {
                CourseWareActionsKt.teacherDeleteCoursePage(CourseSession.getInstance(), teacherCw.cw_id);
                final CwPageMetaMsg finalTeacherCw = teacherCw;
                pageMetas.removeIf(item -> item.cw_id == finalTeacherCw.cw_id);
            }
            return;
        }

        // A file built from the existing page's metadata is compared with the course's file; a
        // difference replaces the page, while an equal file on a type 5 or 6 page removes it
        // without adding another.
        if (haveTeacherCw) {
            CloudDiverFile cloudFileOfCurrentPage = CloudDiverFile.Companion.newFileTemplate();
            CloudFileMapperKt.applyPageMeta(cloudFileOfCurrentPage, teacherCw);
            if (teacherCw != null && !cloudFileOfCurrentPage.equals(cloudFileInfo)) {
                CourseWareActionsKt.teacherDeleteCoursePage(CourseSession.getInstance(), teacherCw.cw_id);
                final CwPageMetaMsg finalTeacherCw = teacherCw;
                pageMetas.removeIf(item -> item.cw_id == finalTeacherCw.cw_id);
                addCloudFilePage(cloudFileInfo);
            } else if (teacherCw.cw_type == 5 || teacherCw.cw_type == 6) {
                CourseWareActionsKt.teacherDeleteCoursePage(CourseSession.getInstance(), teacherCw.cw_id);
                final CwPageMetaMsg finalTeacherCw = teacherCw;
                pageMetas.removeIf(item -> item.cw_id == finalTeacherCw.cw_id);
            }
        } else {
            addCloudFilePage(cloudFileInfo);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Local-only metadata for the main board, used when a non-teacher's sync holds no main board.
     */
    private void addMainBoardPage() {
        CwPageMetaMsg pageMetaMsg = new CwPageMetaMsg();
        pageMetaMsg.cw_name = "主白板";
        pageMetaMsg.cw_type = 1;
        pageMetaMsg.cw_id = 1;
        upsertPageMeta(pageMetaMsg);
    }

    /**
     * Builds the view for one page; callers add the metadata to pageMetas separately.
     */
    private void addPage(CwPageMetaMsg pageMetaMsg) {
        createPageView(pageMetaMsg);
    }

    /**
     * Opens or reuses an answer board view and switches drawing to it; nothing happens until at
     * least one answer user is known.
     */
    private void openBoard(int boardId) {
        if (answerSheetUsers.size() == 0) {
            return;
        }

        AnswerBoardView boardView = boardViews.get(boardId);
        if (boardView == null) {
            boardView = new AnswerBoardView(context, 1, boardType);
            boardView.setBoardType(4);
            boardViews.put(boardId, boardView);
            // The board takes the page area's size and top-centre position, so it overlays
            // pageContainer exactly.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pageWidth, pageHeight);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            boardView.setPageHeight(pageHeight);
            addView(boardView, params);
            // The page beneath stops accepting pen input while the board is open; removeBoard
            // enables it again.
            CoursePageView curPageView = getCurPageView();
            if (curPageView != null) {
                curPageView.penController.disableBoard();
            }
        }

        boardView.setBoardId(boardId);
        boardView.showAnswers(answerSheetUsers);
        boardView.setOnTouchChanged(this);
        boardView.setPenStateInterface(this);
        // Each opening requests a drawing id range for the board's shapes.
        CourseSession.applyForDrawIdRange();
        boardMode = true;
        this.boardId = boardId;
    }

    /**
     * Replaces the metadata with the same cw id in place, keeping its position, or appends it;
     * returns true for a replacement. The stored object is the URL-resolved form.
     */
    private boolean upsertPageMeta(CwPageMetaMsg pageMeta) {
        pageMeta = ServerUrls.resolvePageMeta(pageMeta);
        for (int i = 0; i < pageMetas.size(); ++i) {
            if (pageMetas.get(i).cw_id == pageMeta.cw_id) {
                pageMetas.set(i, pageMeta);
                return true;
            }
        }
        pageMetas.add(pageMeta);
        return false;
    }



    /**
     * Sends a finished shape to the room as JSON keyed by the shape's key; encoding or send
     * failures are printed and the shape is not sent.
     */
    public void sendBoardDetail(CwPageStateMsg.DetailBoard board) {
        CwPageStateMsg msg = new CwPageStateMsg();
        msg.cw_cmd_type = 1;
        msg.detailBoard = board;
        // The shape goes to the board only while the board's pen is in remote-answering state,
        // otherwise to the shown page.
        if (isBoardPenActive()) {
            msg.cw_id = boardId;
        } else {
            msg.cw_id = curCwId;
        }
        JsonObject jsonObject = new JsonObject();
        try {
            ProtoMsgCodec.encodeTo(msg, jsonObject);
            byte[] data = jsonObject.toString().getBytes();
            RecorderLog.logInfo("CourseWareView", "sendShapeObject detail:" + jsonObject.toString());
            WenbaPellemexSdk.getInstance().sendDrawObjData(board.getKey(), data, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an H5 page URL: existing query parameters are kept, then identity, session and device
     * parameters are added and a playback flag appended.
     */
    private String buildH5Url( String sUrl) {
        Map<String, String> uriparameters = new HashMap<>();
        // Example: "a?k=v&m=n" gives base "a" with k=v and m=n kept.
        if (sUrl.contains("?")) {
            String[] url = sUrl.split("\\?");
            if (url.length > 0) {
                sUrl = url[0];
            }
            if (url.length == 2) {
                if (url[1].contains("&")) {
                    String[] split = url[1].split("&");
                    for (String s : split) {
                        if (s.indexOf("=") > 0) {
                            // Pairs that do not split into exactly two parts are dropped: "a=b=c"
                            // has three parts, and "a=" yields one because split drops trailing
                            // empty strings.
                            String[] keyVal = s.split("=");
                            if (keyVal.length == 2) {
                                uriparameters.put(keyVal[0], keyVal[1]);
                            }
                        }
                    }
                } else {
                    if (url[1].contains("=")) {
                        String[] keyVal = url[1].split("=");
                        if (keyVal.length == 2) {
                            uriparameters.put(keyVal[0], keyVal[1]);
                        }
                    }
                }
            }

        }

        // The user id normally comes from the course session, but members with isStateBit32 set
        // use the account's uid instead.
        int uid = userId;
        CourseMember self = CourseSession.getSelfMember();
        if (self != null && self.isStateBit32()) {
            uid = ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getUid();
        }
        uriparameters.put("uid", uid+ "");
        uriparameters.put("token", ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getToken());
        int role = CourseSession.getInstance().getUserRole(uid);
        uriparameters.put("role", role+ "");
        CourseSession courseSession = CourseSession.getInstance();
        if (courseSession != null) {
            uriparameters.put("courseid", courseSession.getCourseId());
        }

        // Header values are copied into named parameters; the device parameters are added only
        // when the header map exists.
        Map<String, String> headerMap = ServiceLocator.getService(HeaderConfig.class).getHeaders();
        if (headerMap != null) {
            uriparameters.put("orgId", headerMap.get("ci-orgid") + "");
            uriparameters.put("version", headerMap.get("ci-version") + "");
            uriparameters.put("nettype", headerMap.get("ci-nettype") + "");
            uriparameters.put("type", headerMap.get("ci-type") + "");
            uriparameters.put("brand", headerMap.get("ci-brand") + "");
            uriparameters.put("model", headerMap.get("ci-model") + "");
            uriparameters.put("sysver", headerMap.get("ci-sysver") + "");
            uriparameters.put("compatible", "");
        }

        // Parameters come out in HashMap order, so their order in the URL is not fixed, and values
        // are appended without URL encoding.
        StringBuilder sb = new StringBuilder(sUrl+"?");
        for (Map.Entry<String, String> entry : uriparameters.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        String param = sb.toString();
        // The last parameter always leaves a trailing "&", which is cut before the playback flag
        // is appended.
        if (param.endsWith("&")) {
            param = param.substring(0, param.length() - 1);
        }

        String h5Url = param + (CourseSession.getInstance().isReplayMode() ? "&playback=true" : "&playback=false");
        
        // the full url carries the token, so only the base url is logged
        RecorderLog.logDebug("CourseWareView", "parseH5Url: role = "+role+" url:"+ sUrl);
        return h5Url;

    }

    private CoursePageView createTeacherH5View(android.content.Context context, CwPageMetaMsg pageMetaMsg, int zOrder) {
        return CourseSession.isTeacher() ? new CourseH5TeacherView(context, pageMetaMsg, zOrder) : new CourseH5TeacherView(context, pageMetaMsg, zOrder);
    }

    private CoursePageView createConvertedView(android.content.Context context, CwPageMetaMsg pageMetaMsg, String sUrl, int zOrder) {
        return CourseSession.isTeacher() ? new CourseH5TeacherView(context, pageMetaMsg, sUrl, zOrder) : new CourseH5TeacherView(context, pageMetaMsg, sUrl, zOrder);
    }

    /**
     * Teachers get the teacher H5 view and other users the plain H5 view, both with the URL and
     * official flag.
     */
    private CoursePageView createH5View(android.content.Context context, CwPageMetaMsg pageMetaMsg, String url, boolean isOfficial, int zOrder) {
        return CourseSession.isTeacher() ? new CourseH5TeacherView(context, pageMetaMsg, url, isOfficial, zOrder) : new CourseH5View(context, pageMetaMsg, url, isOfficial, zOrder);
    }

    /**
     * Chooses and builds the view class for a page from its courseware type, falling back to
     * ErrorPageView when no view was made, then wires its listeners and attaches it.
     */
    private void createPageView(CwPageMetaMsg pageMetaMsg) {
        CwPageMetaMsg pageMetaMsg1 = ServerUrls.resolvePageMeta(pageMetaMsg);
        CoursePageView pageView = null;
        switch (pageMetaMsg1.cw_type) {
            // Type 4 with a package URL gets an H5 view plus a download; without one, a converted
            // URL chooses the converted view, else a plain H5 view.
            case 4:
                if(!TextUtils.isEmpty(pageMetaMsg1.cw_package_url)){
                    pageView = createTeacherH5View(this.context, pageMetaMsg1, boardType);
                    downloadCourseFile(pageMetaMsg1);
                }else if (TextUtils.isEmpty(pageMetaMsg1.cw_conv_url)) {
                    pageView = createTeacherH5View(this.context, pageMetaMsg1, boardType);
                } else {
                    pageView = createConvertedView(this.context, pageMetaMsg1, pageMetaMsg1.cw_conv_url, boardType);
                }
                break;
            case 1:
                pageView = new CourseBoardView(this.context, pageMetaMsg1, boardType);
                break;
            case 2:
                pageView = new CoursePdfView(this.context, pageMetaMsg1, boardType);
                downloadCourseFile(pageMetaMsg1);
                break;
            case 3:
                pageView = new SimpleCoursePdfView(this.context, pageMetaMsg1, boardType);
                downloadCourseFile(pageMetaMsg1);
                break;
            // Type 7 needs an original URL, which is expanded by buildH5Url; this view also
            // reports paper state back through onPaperStateChanged.
            case 7:
                if (!TextUtils.isEmpty(pageMetaMsg1.cw_ori_url)) {
                    String sUrl = buildH5Url(pageMetaMsg1.cw_ori_url);
                    pageView = createH5View(context, pageMetaMsg1, sUrl, true, boardType);
                    CourseH5View courseH5View = (CourseH5View) pageView;
                    courseH5View.setOnPaperListener(this);
                }
                break;
            case 5:
                pageView = new CourseAudioView(this.context, pageMetaMsg1, boardType);
                break;
            case 6:
                pageView = new CourseExoPlayerView(this.context, pageMetaMsg1, boardType);
                break;
            // Type 8 builds no view and ends with ErrorPageView.
            case 8:
                break;
            default:
                RecorderLog.logWarn("CourseWareView", "unknow courseware type: " + pageMetaMsg1.cw_type);
        }

        // Any type that produced no view, including unknown types and type 7 without a URL, still
        // gets a placeholder so container and metadata indexes stay aligned.
        if (pageView == null) {
            pageView = new ErrorPageView(this.context, pageMetaMsg1, boardType);
        }

        pageView.setCwView(this);
        pageView.penController.setOnTouchChanged(this);
        attachPageView(pageView);
    }

    /**
     * Queues the page's file for download to the download directory; a page without a real URL
     * downloads nothing.
     */
    public void downloadCourseFile(CwPageMetaMsg pageMeta) {
        String url = pageMeta.getRealUrl();
        if(TextUtils.isEmpty(url)){
            return;
        }
        String fileName = pageMeta.getFileOpenName();
        RecorderLog.logInfo("CourseWareView", "loadCwFileRes download fileName:" + fileName + " base on real url:" + pageMeta.getRealUrl());

        // Type 4 packages are saved as zip: "notes.v2.pptx" becomes "notes.v2.zip", since only the
        // last extension is replaced.
        if (pageMeta.cw_type == 4) {
            fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".zip";
        }
        DownloadTask downloadTask = new DownloadTask(url, fileName, FileUtils.getDownloadDir());
        // Only the latest task id is kept, so release cancels the most recent download.
        downloadTaskId = PageDownloadManager.peekInstance().downloadPage(pageMeta, downloadTask);
    }

    /**
     * Writes the page and y values into the event itself before sending, so the same event drawn
     * locally afterwards uses the adjusted coordinates.
     */
    private void sendStroke(PenEvent penEvent, int y1, int y2, int page) {
        WritingPenEvent pen = (WritingPenEvent) penEvent;
        pen.page = (short) page;
        pen.y1 = y1;
        pen.y2 = y2;
        try {
            ((Buffer) sendBuffer).clear();
            PenEventCodec.encode(penEvent, sendBuffer);
            // Writing and erase events are sent with first argument 1; live pen samples use 0.
            WenbaPellemexSdk.getInstance().sendPenData(1, sendBuffer.array(), sendBuffer.position());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sends a PDF stroke that reaches past the page height and draws it locally; returns false,
     * sending nothing, when both ends are within the page.
     */
    private boolean splitStrokeAcrossPages(int startX, int endX, int startY, int endY, int zOrder, CoursePageView pageView, PenEvent penEvent) {
        int pageHeight = pageView.penController.getVirtStdHeight();
        // Example with a page height of 1000: ys 400 and 900 return false and the caller sends the
        // stroke as usual.
        if (startY <= pageHeight && endY <= pageHeight) {
            return false;
        }

        // Both ends past the page: 1200 and 1350 become 200 and 350 on page zOrder + 1.
        if (startY >= pageHeight && endY >= pageHeight) {
            int newStartY = startY - pageHeight;
            int newEndY = endY - pageHeight;
            sendStroke(penEvent, newStartY, newEndY, zOrder + 1);
            pageView.setPenEvent(penEvent);
            return true;
        }

        // Only the start past the page: the stroke moves to the next page, and the end may go
        // negative.
        if (startY > pageHeight) {
            int newStartY = startY - pageHeight;
            int newEndY = endY - pageHeight;
            sendStroke(penEvent, newStartY, newEndY, zOrder + 1);
            pageView.setPenEvent(penEvent);
            return true;
        } else {
            sendStroke(penEvent, startY, endY, zOrder);
            pageView.setPenEvent(penEvent);
            return true;
        }
    }

    /**
     * Creates the collections and views before anything uses them, reads the user id once, and
     * registers for event bus delivery.
     */
    private void init(Context context) {
        this.context = context;
        pageMetas = new ArrayList<>();
        pageStates = new HashMap<>();
        pageViews = new LinkedHashMap<>();
        answerSheetUsers = new ArrayList<>();
        boardViews = new HashMap<>();
        pendingAnswers = new PendingAnswerSheet();
        pageContainer = new FrameLayout(context);
        tabLayout = new CourseTabLayout(context);
        userId = ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getUid();
        EventBusUtils.register(this);
        // The view's context must be an AppCompatActivity, otherwise this cast throws while the
        // view is created.
        sessionViewModel = (new ViewModelProvider((AppCompatActivity) this.getContext())).get(CourseSessionViewModel.class);
    }

    /**
     * Clears pages, boards, states and the shown page so a new sync starts empty; the view stays
     * registered on the event bus.
     */
    public void resetView(boolean isDrawing) {
        curCwId = -1;
        lastCwId = -1;
        ((Buffer) sendBuffer).clear();
        graphSynced = false;
        if (pageStates != null) {
            pageStates.clear();
        }

        for (CoursePageView pageView : pageViews.values()) {
            pageView.release();
        }

        for (AnswerBoardView answerBoardView : boardViews.values()) {
            answerBoardView.reset();
        }

        answerSheetUsers.clear();
        boardViews.clear();
        pageViews.clear();
        pageMetas.clear();
        pageContainer.removeAllViews();
        Log.e("PelleMexSdk-jnicb", "reset view");
    }

    /**
     * A room control message: the teacher's H5 media action (type 30) is played on that H5 page.
     */
    public void onCtrlMessage(int from, byte[] data) {
        try {
            // Only PPT control messages are acted on; other message types are ignored and decoding
            // failures are logged.
            com.common.entity.protomsg.ProtoMsgBase msg = com.common.entity.protomsg.ProtoMsgCodec.decodeFrom(new String(data));
            if (msg instanceof com.common.entity.protomsg.CwPPTCtrlMsg) {
                com.common.entity.protomsg.CwPPTCtrlMsg ctrl = (com.common.entity.protomsg.CwPPTCtrlMsg) msg;
                scrollH5Page(ctrl.cw_id, ctrl.element_id, ctrl.flag, ctrl.value);
            }
        } catch (Exception e) {
            RecorderLog.logWarn("CourseWareView", "control message not decoded: " + e.getMessage());
        }
    }

    /**
     * Has effect only when the cw id maps to an H5 view.
     */
    public void scrollH5Page(int cwId, String cmd, int timeStamp, int pageNum) {
        CoursePageView pageView = pageViews.get(cwId);
        if (pageView instanceof CourseH5View) {
            CourseH5View h5View = (CourseH5View) pageView;
            h5View.dispatchMediaAction(cmd, timeStamp, pageNum);
        }
    }

    public boolean isInteractive() {
        return interactive;
    }

    /**
     * First call adds the tab bar above the pages and wires tab selection; later calls only resize
     * it, with its tab strip capped at 60% of the page width, e.g. 960 for a 1600 width.
     */
    private void layoutTabBar() {
        if (tabLayout.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            addView(tabLayout, params);
            tabLayout.getBinding().courseTab.setMaxWidth((int) (pageWidth * 0.6));
            // Teachers notify every page of the selected tab; any user selecting a tab other than
            // the shown page asks the session to switch pages.
            tabLayout.setCourseWare(new IntCallback() {
                @Override
                public void onValue(int i) {
                    for (CoursePageView pageView : pageViews.values()) {
                        if (CourseSession.isTeacher()) {
                            pageView.onTabSelected(i);
                        }
                    }
                    // Selecting the tab of the page already shown sends nothing.
                    if (i != curCwId) CourseWareActionsKt.teacherSwitchCoursePage(CourseSession.getInstance(), i);
                }
            });
        } else {
            tabLayout.getLayoutParams().width = pageWidth;
            tabLayout.getBinding().courseTab.setMaxWidth((int) (pageWidth * 0.6));
            pageContainer.requestLayout();
        }
    }

    /**
     * Forwards activity results to every H5 page, so any of them can receive the result it
     * requested.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (Map.Entry<Integer,CoursePageView> pageView : pageViews.entrySet()) {
            CoursePageView page = pageView.getValue();
            if (page instanceof CourseH5View) {
                CourseH5View h5View = (CourseH5View) page;
                h5View.onWebActivityResult(requestCode,resultCode,data);
            }
        }
    }

    /**
     * Type 1 is a set and type 2 a delete; other types are ignored.
     */
    public void onKvData(int type, int key, byte[] value) {
        switch (type) {
            case 1:
                handleKvCmd(key, value);
                break;
            case 2:
                onKvDelete(key);
                break;
        }
    }

    /**
     * Appending to both the container and the map keeps view order matching pageMetas, and the tab
     * bar is refreshed with every page.
     */
    private void attachPageView(CoursePageView pageView) {
        pageContainer.addView(pageView);
        pageViews.put(pageView.getCwId(), pageView);
        tabLayout.updatePages(pageViews);
    }

    private void setInteract(boolean interact) {
        this.interactive = interact;
    }

    /**
     * Actions go to the board stored under boardId; without an open board they are dropped.
     */
    private void applyBoardAction(int state, int page) {
        AnswerBoardView boardView = boardViews.get(boardId);
        if (boardView != null) {
            boardView.onAnswerStateChanged(state, page);
        }
    }

    /**
     * A meta with z order 0 or less is always shown; otherwise it is shown unless it is the
     * current page or the current page's z order is higher. Example: current page at z 5 and a
     * meta at z 3 return false.
     */
    private boolean shouldShowPage(CwPageMetaMsg msg) {
        if (msg.cw_zorder>0) {
            if (curCwId != -1) {
                if (msg.cw_id == curCwId) {
                    return false;
                } else {
                    for (CwPageMetaMsg metaMsg : pageMetas) {
                        if (metaMsg.cw_id == curCwId) {
                            if (metaMsg.cw_zorder > msg.cw_zorder) {
                                RecorderLog.logWarn("CourseWareView", "Server cw_order is smaller than current cw_order");
                                return false;
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Shows the page with the highest z order; ties go to the earliest in pageMetas since the
     * comparison is strict, and a result of cw id 0 or no pages shows nothing.
     */
    private void showTopPage() {
        int showCwId = 0;
        int minZorder =-1;
        for (CwPageMetaMsg metaMsg : pageMetas) {
            if (metaMsg.cw_zorder > minZorder) {
                minZorder = metaMsg.cw_zorder;
                showCwId = metaMsg.cw_id;
            }
        }

        if (showCwId > 0) {
            showPage(showCwId);
        }
    }
    /**
     * Hides every child so exactly one page is visible after showPage.
     */
    private void hideAllPages() {
        int pageCount=pageContainer.getChildCount();
        for(int i=0;i<pageCount;i++){
            if(pageContainer.getChildAt(i)!=null){
                pageContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches the visible page and selects its tab; an unknown cw id or missing child leaves the
     * current page shown.
     */
    private void showPage(int cwId) {
        RecorderLog.logInfo("CourseWareView", "checkPage cw_id:" + cwId + " curCwId:" + curCwId);
        if (curCwId == cwId) {
            return;
        }

        int index = indexOfCwId(cwId);

        RecorderLog.logInfo("CourseWareView", "checkPage index:" + index);

        if (index >= 0) {
            hideAllPages();
            View page = pageContainer.getChildAt(index);
            if (page == null) return;

            // An H5 page is interactive while isContentVisible reports false; every other page
            // type sets interactive to false.
            if (page instanceof CourseH5View) {
                CourseH5View h5View = (CourseH5View) page;
                boolean canInteract = !h5View.isContentVisible();
                setInteract(canInteract);
            } else {
                setInteract(false);
            }

            page.setVisibility(VISIBLE);
            curCwId = cwId;
            tabLayout.selectTab(cwId, ready);


        }
    }

    /**
     * -999 tells sendGraphData to use the current page index as the object id.
     */
    public void onLocalGraphData(int userId, PenEvent pen) {
        sendGraphData(userId, pen, -999);
    }

    @Override
    public void onPenEvent(PenEvent pen) {
        // Local input on an answer board is dropped while the board is read-only, which includes
        // having no board view.
        if (boardMode && isBoardReadOnly()) {
            return;
        }
        // Writing events carry their own page, used as the object id; other events take the
        // current page index.
        if (pen instanceof WritingPenEvent) {
            int oid = ((WritingPenEvent) pen).page;
            sendGraphData(userId, pen, oid);
        } else {
            onLocalGraphData(userId, pen);
        }
    }

    /**
     * Stores the type for views created later; the container background is applied only when a
     * context exists.
     */
    public void setBoard(int boardType) {
        this.boardType = boardType;

        if (context == null) {
            RecorderLog.logInfo("CourseWareView","setBoard mContext is null");
            return;
        }
        Drawable drawable = CourseSession.getInstance().buildBoardBackground();
        pageContainer.setBackground(drawable);
    }

    /**
     * Sends a local pen event to the room and draws it locally: coordinates are moved by the
     * active view's scroll offset and split across pages where needed; any failure, such as a
     * missing active view, is logged and the event dropped.
     */
    public void sendGraphData(int userId, PenEvent pen, int objId) {
        try {
            pen.srcId = userId;
            CoursePageView pageView = null;
            AnswerBoardView boardView = null;
            int pageIndex, layoutOffset;
            if (boardMode) {
                boardView = boardViews.get(boardId);
                pen.boardId = boardId;
                pageIndex = boardView.getCurrPage();
                layoutOffset = boardView.getCurrOffset();
            } else {
                pen.boardId = curCwId;
                pageView = pageViews.get(curCwId);
                pageIndex = pageView.getCurrPage();
                layoutOffset = pageView.getCurrOffset();
            }

            // Audio and video pages take no pen input, so nothing is sent or drawn for them.
            if (!boardMode && (pageView instanceof CourseExoPlayerView || pageView instanceof CourseAudioView)) {
                return;
            }

            if (pen instanceof WritingPenEvent) {
                WritingPenEvent writingPenEvent = ((WritingPenEvent) pen);
                // Example: with an object id of -999 and current page 3, the stroke is tagged with
                // page 3.
                if (objId == -999) {
                    objId = pageIndex;
                }

                // Offsets turn view y into stored y: an offset of 10000 and a y of 900 give 10900.
                int y0 = writingPenEvent.y1 + layoutOffset;
                int y1 = writingPenEvent.y2 + layoutOffset;

                // On board pages a start at 10800 or more moves both ends to the next page: 10900
                // becomes 100 on object id + 1.
                if (!boardMode && y0 >= 10800 && pageView instanceof CourseBoardView) {
                    objId += 1;
                    y0 -= 10800;
                    y1 -= 10800;

                } else if (!boardMode && (pageView instanceof CoursePdfView) && splitStrokeAcrossPages(writingPenEvent.x1, writingPenEvent.x2, y0, y1, objId, pageView, pen)) {
                    // splitStrokeAcrossPages has already sent and drawn the event, so returning
                    // here avoids sending and drawing it twice.
                    return;
                }

                sendStroke(pen, y0, y1, objId);
            } else if (pen instanceof PenSample) {
                // Live samples are rebuilt as pooled writing events and sent with first argument
                // 0.
                PenSample penSample = (PenSample) pen;
                WritingPenEvent writingPenEvent = WritingPenEvent.POOL.acquire();
                // The page index travels in the sample's pointerId, while the writing event's page
                // field carries the scroll offset.
                penSample.pointerId = (short) pageIndex;

                writingPenEvent.page = (short) layoutOffset;

                // A sample at (-2, -2) is sent as event type 0 without the offset; any other point
                // gets the offset and type 2.
                if (penSample.x == -2 && penSample.y == -2) {
                    writingPenEvent.eventType = 0;
                } else {
                    penSample.y += layoutOffset;
                    writingPenEvent.eventType = 2;
                }

                writingPenEvent.x1 = penSample.x;
                writingPenEvent.x2 = penSample.x;
                writingPenEvent.y1 = penSample.y;
                writingPenEvent.y2 = penSample.y;
                // The sample's force is narrowed to a byte in the flags field.
                writingPenEvent.flags = (byte) penSample.force;
                if (boardMode) {
                    writingPenEvent.boardId = boardId;
                } else {
                    writingPenEvent.boardId = pen.boardId;
                }

                writingPenEvent.srcId = pen.srcId;
                try {
                    ((Buffer) sendBuffer).clear();
                    PenEventCodec.encode(writingPenEvent, sendBuffer);
                    WenbaPellemexSdk.getInstance().sendPenData(0, sendBuffer.array(), sendBuffer.position());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else if (pen instanceof ErasePenEvent) {
                // Erase events are encoded unchanged and sent like writing events.
                try {
                    ((Buffer) sendBuffer).clear();
                    PenEventCodec.encode(pen, sendBuffer);
                    WenbaPellemexSdk.getInstance().sendPenData(1, sendBuffer.array(), sendBuffer.position());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            // The local echo draws the event on the board or page it was sent for.
            if (boardMode) {
                boardView.sendPenEvent(pen);
            } else {
                pageView.setPenEvent(pen);
            }
        } catch (Exception exception) {
            RecorderLog.logWarn("CourseWareView", "on_local_graph_data exception msg:" + exception.getMessage());
        }
    }

    /**
     * Draws a shape locally on the board or shown page without sending it; onBoardUpdate uses it
     * for the in-progress shape while moving.
     */
    public void sendBoardObject(CwPageStateMsg.DetailBoard object) {
        try {
            if (boardMode) {
                AnswerBoardView boardView = boardViews.get(boardId);
                if (boardView != null) {
                    boardView.setBoardDetail(object);
                }
            } else {
                CoursePageView pageView = pageViews.get(curCwId);
                if (pageView != null) {
                    pageView.applyBoard(object);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            RecorderLog.logWarn("CourseWareView", "on_local_graph_obj exception msg:" + exception.getMessage());
        }
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        this.sizeListener = listener;
    }

    public FrameLayout getPageContainer() {
        return pageContainer;
    }

    /**
     * Decodes a remote pen packet and draws it where it belongs; errors are logged only once per
     * view.
     */
    public void onPenData(int senderId, byte[] buffer) {
        try {
            ((Buffer) receiveBuffer).clear();
            // put then flip leaves the buffer readable from 0 to the packet's length.
            receiveBuffer.put(buffer);
            ((Buffer) receiveBuffer).flip();
            PenEvent penEvent = PenEventCodec.decode(receiveBuffer);
            penEvent.srcId = senderId;
            // A board id of 1000 or more goes to the answer board when that board exists;
            // otherwise the id is tried as a page.
            if (penEvent.boardId >= 1000) {
                AnswerBoardView boardView = boardViews.get(penEvent.boardId);
                if (boardView != null) {
                    boardView.sendPenEvent(penEvent);
                    return;
                }
            }
            // Events for unknown ids are dropped.
            CoursePageView pageView = pageViews.get(penEvent.boardId);
            if (pageView != null) {
                pageView.setPenEvent(penEvent);
            }
        } catch (Exception exception) {
            if (!parseErrorLogged) {
                RecorderLog.logError("CourseWareView", "parse pen error: " + StringUtils.getStackTrace(exception));
                parseErrorLogged = true;
            }
        }
    }

    /**
     * True only when the current board is answering remotely and reports itself finished.
     */
    public boolean isBoardWritable() {
        AnswerBoardView boardView = boardViews.get(boardId);
        return boardView != null &&
                boardView.isRemoteAnswering() &&
                boardView.isBoardFinished();
    }

    /**
     * No open board counts as read-only, so onPenEvent drops board input when none exists.
     */
    public boolean isBoardReadOnly() {
        AnswerBoardView boardView = boardViews.get(boardId);
        if (boardView == null) {
            return true;
        }
        return boardView.isReadOnly();
    }

    /**
     * True when the current board exists and is answering remotely; sendBoardDetail then addresses
     * shapes to the board.
     */
    public boolean isBoardPenActive() {
        AnswerBoardView boardView = boardViews.get(boardId);
        return boardView != null && boardView.isRemoteAnswering();
    }

    public boolean isBoardMode() {
        return boardMode;
    }

    /**
     * Moves a shape's position from view to stored coordinates by adding the active view's offset
     * and setting its page; on board pages a y at 10800 or more goes to the next page.
     */
    public void fillBoardPosition(CwPageStateMsg.DetailBoard detailBoard) {
        if (boardMode) {
            AnswerBoardView answerBoardView = boardViews.get(boardId);
            if (answerBoardView != null) {
                int page = answerBoardView.getCurrPage();
                int yOffset = answerBoardView.getCurrOffset();
                detailBoard.pos_y += yOffset;
                detailBoard.page = page;
            }
        } else {
            CoursePageView pageView = getCurPageView();
            if (pageView != null) {
                int page = pageView.getCurrPage();
                int yOffset = pageView.getCurrOffset();
                int pos_y = detailBoard.pos_y + yOffset;
                // Example: pos_y 300 with offset 10600 gives 10900, stored as 100 on page + 1.
                if (pos_y >= 10800 && pageView instanceof CourseBoardView) {
                    page += 1;
                    pos_y -= 10800;
                }
                detailBoard.pos_y = pos_y;
                detailBoard.page = page;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are consumed without reaching any child until the sync has completed.
        if (!ready) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size is ignored, keeping the previous page size.
        if (w != 0 || h != 0) {
            RecorderLog.logDebug("CourseWareView", String.format("courseware view: onSizeChanged: %d, %d -> %d, %d", oldw, oldh, w, h));
        } else {
            return;
        }
        // Fits the largest 16:9 area: 1920x1080 is kept; 2400x1080 is wider, so width becomes 1080
        // * 16 / 9 = 1920; 1200x1080 is taller, so height becomes 1200 * 9 / 16 = 675.
        if (w * 100 / 16f == h * 100 / 9f) {
            pageWidth = w;
            pageHeight = h;
        } else if (w * 1f / h > 16f / 9) {
            pageWidth = (int) (h * 16f / 9);
            pageHeight = h;
        } else {
            pageWidth = w;
            pageHeight = (int) (w * 9f / 16);
        }

        // The container is added on the first non-zero size; later sizes update its layout params
        // in a posted task, after this layout pass.
        if (pageContainer.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pageWidth, pageHeight);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            addView(pageContainer, params);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    int oldWidth = pageContainer.getWidth();
                    int oldHeight = pageContainer.getHeight();

                    pageContainer.getLayoutParams().width = pageWidth;
                    pageContainer.getLayoutParams().height = pageHeight;
                    pageContainer.requestLayout();

                    RecorderLog.logDebug("CourseWareView", String.format("onSizeChanged request container  view size: %d, %d -> %d, %d",
                            oldWidth, oldHeight, pageContainer.getLayoutParams().width, pageContainer.getLayoutParams().height));
                }
            });
        }

        layoutTabBar();

        if (sizeListener != null) {
            sizeListener.onViewSizeChanged(pageWidth, pageHeight);
        }
    }

    /**
     * Board pen visibility is mirrored into the session's tools state.
     */
    @Override
    public void onPenStateChanged(boolean visible) {
        CourseSession.getInstance().setToolsState(visible);
    }

    /**
     * Builds a shape through its gesture: down reserves the next object id from this user's range,
     * move shows the shape locally, and up stamps it, converts its coordinates and queues it in
     * the session.
     */
    @Override
    public void onBoardUpdate(CwPageStateMsg.DetailBoard detailBoard, int actionState) {
        if (actionState == MotionEvent.ACTION_DOWN) {
            AtomicIdInfo atomicIdInfo = CourseSession.getInstance().getAtomicIdInfo();
            // With no range, or none left, the gesture gets no new id and the down is ignored.
            if (atomicIdInfo == null || !atomicIdInfo.hasNextInRange()) {
                RecorderLog.logWarn("CourseWareView", "onWriteShapeData get atomicId == null");
                return;
            }
            // Example: a last position of 41 reserves id 42 and stores 42 as the new last
            // position.
            currentObjectId = atomicIdInfo.getLastPos() + 1;
            RecorderLog.logInfo("CourseWareView", "sendShapeObject onWriteShapeData objectId:" + currentObjectId);
            atomicIdInfo.setLastPos(currentObjectId);
            CourseSession.getInstance().updateAtomicId(atomicIdInfo);
        } else if (actionState == MotionEvent.ACTION_UP) {
            RecorderLog.logInfo("CourseWareView", "sendShapeObject onWriteShapeData ACTION_UP objectId:" + currentObjectId);
            detailBoard.object_id = currentObjectId;
            // a page keeps its objects by z: the new shape goes above the others instead of over the last one's place
            detailBoard.z = ++maxObjectZ;
            convertBoardCoordinates(detailBoard);
            CourseSession.getInstance().addPendingBoard(detailBoard);
        } else if (actionState == MotionEvent.ACTION_MOVE) {
            // Each move shows the shape at stored coordinates without sending it.
            detailBoard.object_id = currentObjectId;
            convertBoardCoordinates(detailBoard);
            sendBoardObject(detailBoard);
        }
    }

    /**
     * A removed local stroke is sent as an erase event with the stroke's unique id, through the
     * same path as other local pen events.
     */
    @Override
    public void onStrokeRemoved(long uniqueId) {
        ErasePenEvent penEvent = new ErasePenEvent();
        penEvent.uniqueId = uniqueId;
        onLocalGraphData(userId, penEvent);
    }

    @Override
    public void onPaperStateChanged(boolean open) {
        setInteract(open);
    }

    /**
     * Before ready, sets are buffered by the sync handler and deletes only drop buffered states
     * for that cw id, leaving its metadata in pageMetas.
     */
    public void onKvCourseData(int type, int key, byte[] value) {
        if (ready) {
            onKvData(type, key, value);
        } else {
            switch (type) {
                case 1:
                    handleKvSyncCmd(key, value);
                    break;
                case 2:
                    EarphoneState keyInfo = new EarphoneState(key);
                    pageStates.remove(keyInfo.cwId);
                    break;
            }
        }
    }

    /**
     * Type 1 entries arrive during the sync and type 2 marks its end.
     */
    public void onKvSyncData(int type, int key, byte[] value) {
        switch (type) {
            case 1:
                // Each sync entry clears ready, so a new sync swallows touches and buffers live
                // changes until it ends.
                ready = false;
                handleKvSyncCmd(key, value);
                ServiceLocator.getLogger().logInfo("on_kv_sync", "syncing");
                break;
            case 2:
                // The metadata fix-ups run before views are built from it, and ready is set last
                // so changes arriving meanwhile are still buffered.
                finishInitialSync();
                ServiceLocator.getLogger().logInfo("on_kv_sync", "done");
                RecorderLog.logDebug("LOG_TAG", Thread.currentThread().getName() + "- on kv sync done");
                applySyncedStates();
                ready = true;
                break;
        }
    }

    /**
     * Collects stroke history for session 1 and, on session 2, removes erased strokes and replays
     * the rest onto the views.
     */
    public void onGraphSyncData(int sessionId, int userId, byte[] data) {
        try {
            if (sessionId == 1) {
                // Data left from a finished earlier sync is cleared, so a new sync starts from an
                // empty map.
                if (graphSynced) {
                    graphData.clear();
                }

                graphSynced = false;

                ((Buffer) receiveBuffer).clear();
                receiveBuffer.put(data);
                ((Buffer) receiveBuffer).flip();

                try {
                    PenEvent penEvent = PenEventCodec.decode(receiveBuffer);
                    penEvent.srcId = userId;
                    // The session mode follows the highest id among this user's own synced writing
                    // events.
                    if (userId == this.userId && penEvent instanceof WritingPenEvent) {
                        if (((WritingPenEvent) penEvent).id > CourseSession.sessionMode) {
                            CourseSession.sessionMode = ((WritingPenEvent) penEvent).id;
                        }
                    }

                    if (penEvent instanceof WritingPenEvent) {
                        Map<Long, List<WritingPenEvent>> drawsOfGraph = graphData.get(penEvent.boardId);
                        if (drawsOfGraph == null) {
                            drawsOfGraph = new HashMap<>();
                            graphData.put(penEvent.boardId, drawsOfGraph);
                        }

                        // Strokes are grouped under the writing event's id, the key an erase's
                        // uniqueId removes.
                        List<WritingPenEvent> drawsOfUser = drawsOfGraph.get((long) ((WritingPenEvent) penEvent).id);
                        if (drawsOfUser == null) {
                            drawsOfUser = new ArrayList<>();
                            drawsOfGraph.put((long) ((WritingPenEvent) penEvent).id, drawsOfUser);
                        }

                        WritingPenEvent pen = (WritingPenEvent) penEvent;
                        drawsOfUser.add(pen);
                    }

                    // Erases are kept apart and applied at the end, since an erase can arrive
                    // before the strokes it removes.
                    if (penEvent instanceof ErasePenEvent) {
                        List<ErasePenEvent> eraseEventList = eraseEvents.get(penEvent.boardId);
                        if (eraseEventList == null) {
                            eraseEventList = new ArrayList<>();
                            eraseEvents.put(penEvent.boardId, eraseEventList);
                        }

                        ErasePenEvent erase = (ErasePenEvent) penEvent;
                        eraseEventList.add(erase);
                    }
                } catch (Exception e) {
                    RecorderLog.logError("CourseWareView", "parse pen error on sync: " + StringUtils.getStackTrace(e));
                }
            } else if (sessionId == 2) {
                // Applies every erase, then replays what remains.
                RecorderLog.logDebug("CourseWareView", "graphSyncDone  handle erase event  start ");
                long begin = System.currentTimeMillis();
                for (int boardId : eraseEvents.keySet()) {
                    for (ErasePenEvent erase : eraseEvents.get(boardId)) {
                        Map<Long, List<WritingPenEvent>> dataMap = graphData.get(boardId);
                        if (dataMap != null) {
                            dataMap.remove(erase.uniqueId);
                        }
                    }
                }

                eraseEvents.clear();
                long end = System.currentTimeMillis();

                RecorderLog.logDebug("CourseWareView", "graphSyncDone  finish  handle erase event  cost " + (end - begin));
                RecorderLog.logDebug("CourseWareView", "graphSyncDone sync done  size  " + graphData.size());

                // Set before the task runs because the task returns early while it is false.
                graphSynced = true;
                initViewTask.run();
            } else {
                RecorderLog.logWarn("CourseWareView", "on_graph_sync_data, unknown status: " + sessionId);
            }
        } catch (Exception exception) {
            RecorderLog.logWarn("CourseWareView", "on_graph_sync_data exception msg:" + exception.getMessage());
        }
    }

    /**
     * Told the new 16:9 page size after each non-zero size change.
     */
    public interface OnSizeChangeListener {
        void onViewSizeChanged(int width, int height);
    }

    /**
     * Receives converted-file events on the main thread, filling in a matching page's converted
     * and package URLs once a conversion is available and sharing the updated metadata with the
     * room.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerFileTransform(CloudDrivePushData event) {
        Log.e("CourseWareView", "handlerFileTransform " + new Gson().toJson(event));
        for (CwPageMetaMsg cwPageMetaMsg : pageMetas) {
            CloudFile cloudFile = event.getFile();
            if (cloudFile == null) {
                return;
            }
            // Only type 3 and type 4 pages take converted files.
            if (cwPageMetaMsg.cw_type == 3 || cwPageMetaMsg.cw_type == 4) {
                boolean isEmpty = TextUtils.isEmpty(cloudFile.getFilePath());
                // A page matches when the file id is equal, or when the file path is non-empty and
                // equals the page's network path.
                if (cloudFile.getFileId() != cwPageMetaMsg.cw_file_id && (isEmpty || !cloudFile.getFilePath().equals(cwPageMetaMsg.cw_netpath))) {
                    continue;
                }
                // URLs are filled in only while the page has no real URL and the event carries a
                // converted URL.
                if (TextUtils.isEmpty(cwPageMetaMsg.getRealUrl())&&!TextUtils.isEmpty(cloudFile.getTransUrl())) {
                    cwPageMetaMsg.cw_conv_url = cloudFile.getTransUrl();
                    cwPageMetaMsg.cw_package_url = cloudFile.getTransZipUrl();
                    CourseWareActionsKt.sendCourseMeta(CourseSession.getInstance(), cwPageMetaMsg);
                }
            }
        }
    }

}

/*
 * Runs one classroom from joining to leaving. getOrCreateInstance builds the session and its SDK,
 * attachActivity builds the views, onCourseStart enters the live room or the recording with
 * SdkListener, and destroyActiveSession releases everything; Back, kickout, class over and the
 * toolbar's exit all end there. SDK events update memberMap, the LiveData fields, the page-state
 * maps and the id range, and reach the views only while an activity is attached. The static
 * dataProvider and board tool fields outlive sessions, so their listeners fetch the current
 * instance on each call. Outgoing board objects queue until an id range lets them be numbered and
 * sent.
 */
package com.jalnelia.aclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.lifecycle.MutableLiveData;

import com.base.whiteboard.PxxUiDataProvider;
import com.common.entity.AtomicIdInfo;
import com.common.entity.ChatMessage;
import com.common.entity.protomsg.CwHandupMsg;
import com.common.entity.protomsg.ProtoMsgBase;
import com.google.gson.JsonObject;
import com.jalnelia.aclass.adapter.ChatPagerAdapter;
import com.jalnelia.aclass.view.CourseMemberInfoView;
import com.common.entity.protomsg.CwPageMetaMsg;
import com.common.entity.protomsg.CwPageStateMsg;
import com.common.entity.protomsg.CwUserStateMsg;
import com.common.entity.protomsg.ProtoMsgCodec;
import com.drariza.rtc.pellemex.RecorderCallback;
import com.drariza.rtc.pellemex.RecorderLog;
import com.drariza.rtc.pellemex.VideoPlayer;
import com.drariza.rtc.pellemex.WenbaPellemexSdk;
import com.jalnelia.aclass.pen.CoordConverter;
import com.jalnelia.aclass.pen.WritingPenEvent;
import com.jalnelia.aclass.view.AssistToolsContainer;
import com.jalnelia.aclass.view.BoardContainer;
import com.jalnelia.aclass.view.CoursePageView;
import com.jalnelia.aclass.view.CourseToastView;
import com.jalnelia.aclass.view.CourseWareView;
import com.jalnelia.aclass.view.HeadStageLayout;
import com.jalnelia.aclass.view.ReplayLayout;
import com.jalnelia.aclass.view.MemberItem;
import com.jalnelia.aclass.view.UserHeadView;
import com.valnevik.view.media.MediaTaskScheduler;
import com.velnovio.data_module.api.UserInfoProvider;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.velnovio.data_module.enitiy.CourseCountdownPushMode;
import com.velnovio.data_module.enitiy.CourseInfo;
import com.velnovio.data_module.enitiy.CourseMember;
import com.velnovio.data_module.enitiy.PraiseData;
import com.velnovio.data_module.utils.EventTool;
import com.velnovio.proxy.AppConfig;
import com.velnovio.proxy.UserStatusFormatter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The running classroom: one instance per entered course (getOrCreateInstance), also reached as
 * PellemexCourseSession. It owns the RTC SDK connection and its event listener, the members and
 * their live data, the page states, the atomic object-id range and the room's views (courseware,
 * head stage, small tools, toasts, replay controls), which it builds when an activity attaches.
 */
public class CourseSession {
    public static final String TAG = "CourseSession";

    /**
     * Identity of a teacher (member identity 9); getSessionState() returns it for the teacher.
     */
    public static final int IDENTITY_TEACHER = 9;
    /**
     * The identity isMemberStudent compares the own member against; getUserRole reports these raw
     * identities.
     */
    public static final int IDENTITY_STUDENT = 6;
    /**
     * Besides the teacher, this identity lets isStageControlEnabled move members on and off the
     * stage.
     */
    public static final int IDENTITY_ASSISTANT = 12;

    /**
     * The one live session, read and replaced only inside the class-locked static methods; null
     * before the first course and after destroyActiveSession.
     */
    private static CourseSession instance;

    /**
     * Last stroke id used on this device; a new local stroke takes the next value and remote
     * strokes with a higher id move it up.
     */
    public static int sessionMode;

    /**
     * Shared by every session: both static blocks register their toolbar listeners once when the
     * class loads, so each callback looks up getInstance() instead of holding a session, and does
     * nothing when there is none.
     */
    private static final PxxUiDataProvider dataProvider = new PxxUiDataProvider();

    static {
        // The toolbar's settings button opens the course settings; its exit leaves the room.
        dataProvider.addListener(new PxxUiDataProvider.NoOpUiDataListener() {
            @Override
            public void onSetting(android.view.View view) {
                CourseSession session = getInstance();
                // The settings dialog is a support fragment, so it opens only when the attached
                // activity is a FragmentActivity; otherwise the tap is ignored.
                if (session != null && session.activity instanceof androidx.fragment.app.FragmentActivity) {
                    new com.jalnelia.aclass.fragment.CourseSettingDialogFragment().show(
                            ((androidx.fragment.app.FragmentActivity) session.activity).getSupportFragmentManager(), "CourseSetting");
                }
            }

            @Override
            public void onExitCourse() {
                CourseSession session = getInstance();
                if (session != null) {
                    // Same path as a kickout: the session is destroyed and the attached activity
                    // finished.
                    session.leaveFromServer();
                }
            }
        });
        // The toolbar's tool, shape and colour picks set the board tool; its clear-all clears the board.
        dataProvider.addListener(new com.jalnelia.aclass.pen.BoardToolListener());
        // The toolbar's camera: the smart camera's photo (request code 3) is uploaded and put on the board.
        dataProvider.addListener(new PxxUiDataProvider.NoOpUiDataListener() {
            @Override
            public void onCamera(android.view.View view) {
                CourseSession session = getInstance();
                // The helper needs an attached activity and its courseware view; without them the
                // tap does nothing.
                if (session == null || session.activity == null) return;
                // A new helper replaces any earlier one on every tap, so only the latest photo
                // request is answered in onActivityResult2; its callback is posted to the main
                // thread, where onPhotoBoard touches the views and the pending queue.
                session.cameraPhotoHelper = new com.jalnelia.aclass.utils.CameraPhotoHelper.Builder().setActivity(session.activity)
                        .setCourseId(session.getCourseId()).setCourseWareView(session.courseWareView).setCreatorId(getMyUid())
                        .setScreenWidth(session.courseWareView.getWidth()).setScreenHeight(session.courseWareView.getHeight())
                        .setCallback(board -> com.velnovio.utils.ThreadUtils.postToMainThread(() -> session.onPhotoBoard(board))).build();
                // Request code 3 is the one onActivityResult2 checks before calling onPhotoTaken.
                session.cameraPhotoHelper.startTakePhoto2(3);
            }
        });
    }

    /**
     * The helper of the last camera tap, kept so onActivityResult2 can pass the photo result back
     * to it.
     */
    private com.jalnelia.aclass.utils.CameraPhotoHelper cameraPhotoHelper;

    /** The photo's board object (null when its upload found no address) goes to the room; later objects take ids above it. */
    private void onPhotoBoard(CwPageStateMsg.DetailBoard board) {
        if (board == null || courseWareView == null) return;
        // Raising the last used id keeps flushPendingBoards from reusing the photo's id: with
        // lastPos 100 and a photo id 105, lastPos becomes 105 and the next numbered object gets
        // 106; a photo id at or below lastPos changes nothing.
        if (atomicIdInfo != null && board.object_id > atomicIdInfo.getLastPos()) atomicIdInfo.setLastPos(board.object_id);
        // The photo keeps its own id in the queue, since flushPendingBoards numbers only objects
        // whose object_id is 0 or less.
        addPendingBoard(board);
    }

    /**
     * Tool chosen on the whiteboard toolbar: 0 free pen, 1 select, 2 text, 3..6 shapes
     * (line, arrow, oval, rectangle); boardColorIndex is an index into WritingPenEvent's palette.
     */
    private static int boardToolType = 0;
    /**
     * Static like the tool type: set only by setBoardTool and kept across sessions; canPlayVideo
     * reads both modes to choose between writing and scrolling.
     */
    private static boolean penMode = false;
    private static boolean eraserMode = false;
    private static int boardColorIndex = 0;

    /**
     * The application context, so the session never holds an activity through it; activities come
     * and go through attachActivity and detachActivity.
     */
    private final Context context;
    private final ConnectCourse connectCourse;
    /**
     * Fixed at construction: replay when the course has a record with a non-empty record URL.
     */
    private final boolean replayMode;
    private final WenbaPellemexSdk sdk;
    /**
     * Released in release together with the SDK.
     */
    private final MediaTaskScheduler mediaHelper = new MediaTaskScheduler();

    /**
     * Insertion order is join order, which getHeadStageUserList and the level poll follow; entries
     * leave only in onDelUser or release.
     */
    private final Map<Integer, CourseMember> memberMap = new LinkedHashMap<>();
    /**
     * The member last added, changed or removed; setValue needs the main thread, as it does for
     * the count and signal data.
     */
    private final MutableLiveData<CourseMember> memberLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> countLiveData = new MutableLiveData<>(0);
    /**
     * Audio delay then video delay, {0, 0} until onStateInfo reports.
     */
    private final MutableLiveData<Integer[]> signalLiveData = new MutableLiveData<>(new Integer[]{0, 0});
    /**
     * The page of the open text input, or -1 once it is closed, set in showWhiteboardInput.
     */
    private final MutableLiveData<Integer> penUpdateLiveData = new MutableLiveData<>();

    /**
     * Newest state of each page, by cw_id (savePageState), and the states received before the
     * pages exist (cachePageState).
     */
    private final Map<Integer, CwPageStateMsg> pageStates = new HashMap<>();
    /**
     * States received before their pages exist, by cw_id; savePageState drops an entry once a
     * state for that cw_id is saved.
     */
    private final Map<Integer, CwPageStateMsg> cachedPageStates = new HashMap<>();
    /**
     * Board objects waiting to be numbered and sent, first in, first out.
     */
    private final List<CwPageStateMsg.DetailBoard> pendingBoards = new ArrayList<>();
    /** The members' videos the SDK plays, by uid, each on its member's head tile. */
    private final Map<Integer, VideoPlayer> videoPlayers = new HashMap<>();
    /** The SDK records the own camera (from its start record to its stop record). */
    private boolean cameraOn;

    public int cwZOrder;
    /**
     * Null until the first successful onAtomicId; addPendingBoard and applyForDrawIdRange treat
     * null like a used-up range.
     */
    private AtomicIdInfo atomicIdInfo;
    /**
     * True after a connect with result 0 or once the key-value sync reports completion (flags 2);
     * a failed connect sets it false.
     */
    private boolean ready;
    /**
     * Set only when the key-value sync completes, and never cleared within this session.
     */
    private boolean courseWareReady;
    private boolean toolsSelected;
    /**
     * Guards onCourseStart so the room is entered once per session, even when that call fails.
     */
    private boolean started;
    private boolean rotationActive;
    /**
     * When set, getCourseCwId returns it instead of the courseware view's page.
     */
    private Integer selectedCwId;
    /**
     * Server clock minus device clock in milliseconds; it stays 0 when the course gives no server
     * time, so getServerTimeSeconds then uses the device clock alone.
     */
    private long serverTimeOffsetMs;
    /**
     * Last total praise count from onPraiseReceived.
     */
    private int totalPraise;

    /**
     * The attached activity and the views built for it; all null while none is attached.
     */
    private Activity activity;
    private FrameLayout rootView;
    private CourseWareView courseWareView;
    private HeadStageLayout headStageLayout;
    private AssistToolsContainer assistToolsContainer;
    private CourseToastView courseToastView;
    private ReplayLayout replayLayout;
    /**
     * Built only in live mode; null in replay, where the board reaches the bottom of the screen.
     */
    private com.velnovio.eduui.whiteboard.WhiteboardToolbarView whiteboardToolbar;

    /** The stage's audio levels, read from the SDK while the stage is shown: the own mic's, each other open mic's. */
    private final Runnable levelPoll = new Runnable() {
        @Override
        public void run() {
            // The stage is read on each run: after detachActivity it is null, so the poll returns
            // without posting itself again and stops until the next attachActivity posts it.
            HeadStageLayout stage = headStageLayout;
            if (stage == null) {
                return;
            }
            for (CourseMember member : memberMap.values()) {
                // Only members with state bit 1 get a level; the own uid reads the microphone,
                // every other member their playback level from the SDK.
                if (member.isStateBit1()) {
                    stage.setAudioLevel2(member.getUid(), member.getUid() == getMyUid() ? sdk.getMicLevel() : sdk.getOutLevelUser(member.getUid()));
                }
            }
            // Runs again every 200 ms on the stage's handler.
            stage.postDelayed(this, 200);
        }
    };

    private CourseSession(Context context, ConnectCourse connectCourse) {
        // Kept as the application context so the session can outlive the activity that created it.
        this.context = context.getApplicationContext();
        this.connectCourse = connectCourse;
        CourseInfo.CourseRecordInfo record = connectCourse.getCourseInfo().getCourseRecordInfo();
        // A record with a non-empty URL turns the whole session into replay: no toolbar, no
        // drawing, and onCourseStart opens the recording instead of the room.
        this.replayMode = record != null && !record.getRecordUrl().isEmpty();
        // The SDK instance comes from getOrCreate, reporting under SessionEnv; release destroys
        // it.
        this.sdk = WenbaPellemexSdk.getOrCreate(this.context, new SessionEnv());
        long serverTime = connectCourse.getCourseInfo().getCourseBaseInfo().getServerTime();
        // Server time arrives in seconds: 2000 s against a device clock of 1,999,000 ms gives an
        // offset of +1000 ms; without a positive value the offset stays 0.
        if (serverTime > 0) {
            serverTimeOffsetMs = serverTime * 1000L - System.currentTimeMillis();
        }
    }

    // ---------------------------------------------------------------- instance management

    public static synchronized CourseSession getInstance() {
        return instance;
    }

    public static synchronized CourseSession getOrCreateInstance(Context context, ConnectCourse connectCourse) {
        // An existing session is returned as is, even for another connectCourse; switching courses
        // needs destroyActiveSession first.
        if (instance == null) {
            instance = new CourseSession(context, connectCourse);
        }
        return instance;
    }

    /**
     * Leaves the room and drops the session; the next course starts a new one.
     */
    public static synchronized void destroyActiveSession() {
        CourseSession session = instance;
        // The field is cleared before release, so toolbar callbacks and getInstance() calls made
        // during teardown already find no session.
        instance = null;
        if (session != null) {
            session.release();
        }
    }

    // ---------------------------------------------------------------- static queries

    public static boolean isReplayMode() {
        CourseSession session = getInstance();
        // False without a session.
        return session != null && session.replayMode;
    }

    public static int getMyUid() {
        // Any exception while reading the user info yields 0.
        try {
            return AppConfig.getConfig(UserInfoProvider.class).getUserInfo().getUid();
        } catch (Exception e) {
            return 0;
        }
    }

    public static CourseMember getSelfMember() {
        CourseSession session = getInstance();
        // Null without a session, or before the own uid has joined memberMap through onAddUser.
        return session == null ? null : session.memberMap.get(getMyUid());
    }

    public static boolean isTeacher() {
        CourseSession session = getInstance();
        if (session == null) {
            return false;
        }
        // The course's teacher id decides first; otherwise an own member with identity 9 also
        // counts, so someone other than the course teacher can still act as teacher.
        if (session.getTeacherId() == getMyUid()) {
            return true;
        }
        CourseMember self = getSelfMember();
        return self != null && self.getIdentity() == IDENTITY_TEACHER;
    }

    public static boolean isMemberStudent() {
        CourseMember self = getSelfMember();
        // Before the own member is known, anyone not counted as teacher is taken for a student.
        return self == null ? !isTeacher() : self.getIdentity() == IDENTITY_STUDENT;
    }

    public static boolean isAssistant() {
        CourseMember self = getSelfMember();
        // False until the own member is known.
        return self != null && self.getIdentity() == IDENTITY_ASSISTANT;
    }

    /**
     * Only the teacher turns page following on and off (never in replay).
     */
    public static boolean isPageSyncEnabled() {
        return !isReplayMode() && isTeacher();
    }

    public static boolean isHostMember(int uid) {
        CourseSession session = getInstance();
        // Compares with the course's teacher id only; a member with teacher identity but another
        // uid is not the host.
        return session != null && session.getTeacherId() == uid;
    }

    /**
     * IDENTITY_TEACHER for the teacher, otherwise the own member's identity (0 before it is
     * known).
     */
    public static int getSessionState() {
        if (isTeacher()) {
            return IDENTITY_TEACHER;
        }
        CourseMember self = getSelfMember();
        return self == null ? 0 : self.getIdentity();
    }

    public static boolean isCourseWareReady() {
        CourseSession session = getInstance();
        return session != null && session.courseWareReady;
    }

    public static PxxUiDataProvider getDataProvider() {
        return dataProvider;
    }

    public static long getServerTimeSeconds() {
        CourseSession session = getInstance();
        // Example: device time 1,999,000 ms with an offset of +1000 ms gives 2000 s; without a
        // session the device clock alone is used.
        long offset = session == null ? 0 : session.serverTimeOffsetMs;
        return (System.currentTimeMillis() + offset) / 1000L;
    }

    public static int getBoardTheme() {
        CourseSession session = getInstance();
        if (session == null) {
            return 0;
        }
        // 0 without a session.
        return session.connectCourse.getCourseInfo().getCourseConfigInfo().getThemeBoardMode();
    }

    public static int getBoardToolType() {
        return boardToolType;
    }

    public static boolean isPenMode() {
        return penMode;
    }

    public static boolean isEraserMode() {
        return eraserMode;
    }

    public static int getBoardColorIndex() {
        return boardColorIndex;
    }

    /**
     * Called by the whiteboard toolbar: pen mode with a tool (0 pen, 1 select, 2 text, 3..6
     * shapes), or eraser mode; both off leaves the board untouched by the finger.
     */
    public static void setBoardTool(boolean pen, boolean eraser, int toolType, int colorIndex) {
        // The four values are static, so a tool choice carries into the next session until the
        // toolbar sets it again.
        penMode = pen;
        eraserMode = eraser;
        boardToolType = toolType;
        boardColorIndex = colorIndex;
    }

    /**
     * The teacher always may draw; a student needs the big (16) or small (64) authorisation.
     */
    public static boolean canDrawOnBoard() {
        // Replay never draws, even for the teacher.
        if (isReplayMode()) {
            return false;
        }
        if (isTeacher()) {
            return true;
        }
        CourseMember self = getSelfMember();
        // Either bit alone is enough: state bits 16 or 80 allow drawing, 0 or 32 do not; an own
        // member that is not yet known never draws.
        return self != null && (UserStatusFormatter.hasFlag(self.getStateBits(), 16) || UserStatusFormatter.hasFlag(self.getStateBits(), 64));
    }

    /**
     * The teacher edits everything; others only what they created themselves, while allowed to
     * draw.
     */
    public static boolean canEditBoard(int creatorId, BoardContainer board) {
        if (!canDrawOnBoard()) {
            return false;
        }
        // Example: a student with bit 16 may edit objects whose creatorId is the own uid but not
        // the teacher's; anyone who may not draw edits nothing.
        return isTeacher() || creatorId == getMyUid();
    }

    /**
     * Asks the server for a new range of object ids when the current one is used up or missing.
     */
    public static void applyForDrawIdRange() {
        CourseSession session = getInstance();
        // Without a session no range is requested.
        if (session == null) {
            return;
        }
        AtomicIdInfo info = session.atomicIdInfo;
        // Only a missing or used-up range triggers a request; the answer comes back through
        // SdkListener.onAtomicId, which calls updateAtomicId and so flushes the queue.
        if (info == null || !info.hasNextInRange()) {
            session.sdk.getAtomicIdRange(0, 1000);
        }
    }

    // ---------------------------------------------------------------- activity lifecycle

    /**
     * Builds the room's views into the activity: the courseware area with the head stage, the
     * small tools and the toasts over it, and the replay controls in replay.
     */
    public void attachActivity(Activity activity) {
        // The activity is kept until detachActivity, and the screen stays on while this window is
        // shown.
        this.activity = activity;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rootView = new FrameLayout(activity);
        rootView.setId(com.easy_speed.meeting.R.id.course_session_root);
        courseWareView = new CourseWareView(activity, null);
        courseWareView.setId(com.easy_speed.meeting.R.id.course_session_courseware);
        headStageLayout = new HeadStageLayout(activity, null);
        headStageLayout.setId(com.easy_speed.meeting.R.id.course_session_head_stage);
        // The audio-level poll starts with the stage and stops by itself once the stage is
        // dropped.
        headStageLayout.post(levelPoll);
        assistToolsContainer = new AssistToolsContainer(activity, null);
        assistToolsContainer.setId(com.easy_speed.meeting.R.id.course_session_tools);
        // The tools get the own uid, the room id as text, the course id and whether this is
        // replay.
        assistToolsContainer.init(activity, getMyUid(), String.valueOf(connectCourse.getCourseInfo().getCourseBaseInfo().getRoomId()), getCourseId(), replayMode);
        courseToastView = new CourseToastView(activity, null);
        courseToastView.setId(com.easy_speed.meeting.R.id.course_session_toast);
        // The board sits below the head stage's bar, where HeadStageLayout places its board rectangle.
        FrameLayout.LayoutParams boardParams = matchParent();
        // A separate params object: the toolbar listener below changes its bottom margin together
        // with the board's, and no other view's.
        FrameLayout.LayoutParams toastParams = matchParent();
        boardParams.topMargin = com.jalnelia.aclass.utils.ViewUtils.getRatioHeight(getRealScreenSize().x, getRealScreenSize().y);
        rootView.addView(courseWareView, boardParams);
        rootView.addView(headStageLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Without a toolbar (replay) both bottom margins stay 0, so the board and the notices
        // reach the bottom of the screen.
        if (!replayMode) {
            whiteboardToolbar = new com.velnovio.eduui.whiteboard.WhiteboardToolbarView(activity);
            rootView.addView(whiteboardToolbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
            // Connects the toolbar to the shared provider whose listeners the static blocks
            // registered.
            whiteboardToolbar.attachProvider(dataProvider);
            // The board and the notices end above the toolbar's rows, which the board would otherwise cover with its
            // bottom and the page tools there, and the notices with theirs.
            whiteboardToolbar.findViewById(com.easy_speed.meeting.R.id.creation_typeLayout).addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
                // Only a changed height is applied: a row laid out from top 1800 to bottom 1920
                // sets both margins to 120, and a later layout with the same height does nothing;
                // the relayout is posted because the callback runs inside a layout pass.
                if (boardParams.bottomMargin != b - t) {
                    boardParams.bottomMargin = toastParams.bottomMargin = b - t;
                    courseWareView.post(courseWareView::requestLayout);
                }
            });
        }
        // The small tools and the toasts show above the toolbar.
        rootView.addView(assistToolsContainer, matchParent());
        // Child order is drawing order: board, stage, toolbar, tools, toasts and, in replay, the
        // replay controls on top; the panels are later inserted just below the toolbar.
        rootView.addView(courseToastView, toastParams);
        if (replayMode) {
            replayLayout = new ReplayLayout(activity, null);
            replayLayout.setId(com.easy_speed.meeting.R.id.course_session_replay);
            rootView.addView(replayLayout, matchParent());
            // Binds the replay controls to the SDK and the course data they drive.
            replayLayout.bind(sdk, connectCourse);
        }
        // Replaces the activity's whole content with the room.
        activity.setContentView(rootView);
        // Members known before this attach, for example from an earlier activity, appear on the
        // new stage at once.
        for (CourseMember member : memberMap.values()) {
            headStageLayout.updateMember(member);
        }
    }

    public void detachActivity(Activity activity) {
        // A call from an activity other than the attached one is ignored, so a finishing old
        // activity cannot tear down a newer one's views.
        if (this.activity != activity) {
            return;
        }
        if (courseWareView != null) {
            // The courseware view is released before the references are dropped.
            courseWareView.release();
        }
        this.activity = null;
        rootView = null;
        courseWareView = null;
        headStageLayout = null;
        assistToolsContainer = null;
        courseToastView = null;
        if (whiteboardToolbar != null) {
            whiteboardToolbar.onRelease();
            whiteboardToolbar = null;
        }
        // The lazily built panels go too; getMemberInfoView and getChatPanel build them again for
        // the next activity, and the picked chat channel is forgotten.
        memberInfoView = null;
        chatPager = null;
        chatAdapter = null;
        chatPanel = null;
        chatInput = null;
        chatTarget = null;
        if (replayLayout != null) {
            replayLayout.release();
            replayLayout = null;
        }
    }

    /**
     * Enters the room (or opens the recorded file in replay) once; the SDK then reports the room
     * state through the listener.
     */
    public void onCourseStart() {
        // A second call does nothing, whether or not the first one entered the room.
        if (started) {
            return;
        }
        started = true;
        // The listener is set before entering, so the first room events are not missed.
        sdk.setNotifyCallback(new SdkListener());
        try {
            if (replayMode) {
                JSONObject param = new JSONObject();
                CourseInfo.CourseRecordInfo record = connectCourse.getCourseInfo().getCourseRecordInfo();
                // A local replay file is preferred; an empty one falls back to the record URL.
                param.put("replay_path", record.getReplayFile().isEmpty() ? record.getRecordUrl() : record.getReplayFile());
                sdk.enterRoomReplay(param);
            } else {
                CourseInfo.CourseBaseInfo base = connectCourse.getCourseInfo().getCourseBaseInfo();
                JSONObject param = new JSONObject();
                param.put("course_id", base.getCourseId());
                param.put("uid", getMyUid());
                param.put("rid", base.getRoomId());
                param.put("course_name", base.getCourseName());
                param.put("conn_param", connectCourse.getRoomInfo().getData());
                // The room parameters come from the course's base info and the own uid; conn_param
                // is the room info's data as received.
                sdk.enterRoom(new com.jalnelia.rtc.RtcConfig(), param);
            }
        } catch (Exception e) {
            // A failure is only logged and started stays true, so this session makes no second
            // attempt.
            RecorderLog.logError(TAG, "enter room failed: " + e.getMessage());
        }
    }

    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Code 3 is the toolbar's camera request; only a successful result with a live helper is
        // passed on to it.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK && cameraPhotoHelper != null) {
            cameraPhotoHelper.onPhotoTaken();
        }
        if (courseWareView != null) {
            // Every result, the camera's included, also reaches the courseware view.
            courseWareView.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back leaves the room: the activity finishes and the session is destroyed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && activity != null) {
            // The activity is taken first because destroying the session detaches and clears it;
            // other keys are left to the caller.
            Activity current = activity;
            destroyActiveSession();
            current.finish();
            return true;
        }
        return false;
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            // A granted audio permission (0 is PackageManager.PERMISSION_GRANTED) restarts the
            // microphone if the member has it on; the loop stops at the shorter array.
            if (android.Manifest.permission.RECORD_AUDIO.equals(permissions[i]) && grantResults[i] == 0) {
                resumeRecording();
            }
        }
    }

    /**
     * Any touch brings the page tools back; nothing is consumed here.
     */
    public void onTouchEvent(MotionEvent ev) {
    }

    /**
     * Restarts the microphone when the own member has it on (state bit 1).
     */
    public void resumeRecording() {
        CourseMember self = getSelfMember();
        // Not in replay, and not before the own member is known.
        if (!replayMode && self != null && UserStatusFormatter.hasFlag(self.getStateBits(), 1)) {
            sdk.startLocalRecorderAsync(null);
        }
    }

    private void release() {
        try {
            // The listener is cleared first so no SDK callback reaches the session during
            // teardown; an exception is logged and the rest of the cleanup still runs.
            sdk.setNotifyCallback(null);
            sdk.destroyAsync();
        } catch (Exception e) {
            RecorderLog.logError(TAG, "release failed: " + e.getMessage());
        }
        mediaHelper.release();
        // The maps are emptied before the views go; the id range and flags remain, but the
        // instance is no longer reachable.
        memberMap.clear();
        videoPlayers.clear();
        pageStates.clear();
        cachedPageStates.clear();
        pendingBoards.clear();
        if (activity != null) {
            // The views go last, through the same path an activity's own detach takes.
            detachActivity(activity);
        }
    }

    // ---------------------------------------------------------------- course data

    public ConnectCourse getConnectCourse() {
        return connectCourse;
    }

    public String getCourseId() {
        // All course getters read the ConnectCourse given at construction.
        return connectCourse.getCourseInfo().getCourseBaseInfo().getCourseId();
    }

    /** The server's countdown push for this course: the seconds until it starts, on the classroom's toast view. */
    public void showCountdown(CourseCountdownPushMode push) {
        // Pushes for other courses, or while no toast view exists, are ignored.
        if (courseToastView != null && getCourseId().equals(push.getCourseId())) {
            // The countdown is the course time minus the push's server time: 600 and 540 show 60.
            courseToastView.showCountdown(push.getCourseTime() - push.getServerTime(), 0);
        }
    }

    public int getTeacherId() {
        return connectCourse.getCourseInfo().getCourseBaseInfo().getTeacherId();
    }

    public WenbaPellemexSdk getSdk() {
        return sdk;
    }

    public CourseWareView getCourseWareView() {
        return courseWareView;
    }

    public HeadStageLayout getHeadStageLayout() {
        return headStageLayout;
    }

    public AssistToolsContainer getAssistToolsContainer() {
        return assistToolsContainer;
    }

    public MediaTaskScheduler getMediaHelper() {
        return mediaHelper;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isCourseWareRunning() {
        return courseWareView != null && courseWareView.isReady();
    }

    public int getCourseCwId() {
        // A tab picked with setCwId wins; otherwise the courseware view's page, or 0 with no view.
        if (selectedCwId != null) {
            return selectedCwId;
        }
        return courseWareView == null ? 0 : courseWareView.getCourseCwId();
    }

    /**
     * The courseware tab chosen in the tab bar; null goes back to the courseware view's own page.
     */
    public void setCwId(Integer cwId) {
        this.selectedCwId = cwId;
    }

    public String getInviteCode() {
        return connectCourse.getCourseInfo().getCourseBaseInfo().getCourseInvitationCode();
    }

    /**
     * A group course: the own user or a member belongs to a group.
     */
    public boolean isGroupMode() {
        // The own group from the course's user info decides first; otherwise any member with a
        // positive group id.
        if (connectCourse.getUserInfo().getGroupId() > 0) {
            return true;
        }
        for (CourseMember member : memberMap.values()) {
            if (member.getGroupId() > 0) {
                return true;
            }
        }
        return false;
    }

    public int getMaxPageIndex() {
        return courseWareView == null ? 0 : courseWareView.getMaxCourseCwId();
    }

    public int getCurPageIndex() {
        return courseWareView == null ? 0 : courseWareView.getCurPageIndex();
    }

    public CoursePageView getCurrentPageView() {
        return courseWareView == null ? null : courseWareView.getCurPageView();
    }

    // ---------------------------------------------------------------- members

    public Map<Integer, CourseMember> getMemberMap() {
        return memberMap;
    }

    public MutableLiveData<CourseMember> getMemberLiveData() {
        return memberLiveData;
    }

    public MutableLiveData<Integer> getCountLiveData() {
        return countLiveData;
    }

    /**
     * [audio delay ms, video delay ms] from the SDK's state info.
     */
    public MutableLiveData<Integer[]> getSignalLiveData() {
        return signalLiveData;
    }

    public MutableLiveData<Integer> getPenUpdateLiveData() {
        return penUpdateLiveData;
    }

    /**
     * Identity of a member (9 teacher, 6 student, 12 assistant), 0 when unknown.
     */
    public int getUserRole(int uid) {
        // The course teacher is 9 whatever its member identity; unknown uids give 0.
        if (uid == getTeacherId()) {
            return IDENTITY_TEACHER;
        }
        CourseMember member = memberMap.get(uid);
        return member == null ? 0 : member.getIdentity();
    }

    /**
     * Members on stage (state bit 32), teacher first.
     */
    public List<CourseMember> getHeadStageUserList() {
        List<CourseMember> list = new ArrayList<>();
        for (CourseMember member : memberMap.values()) {
            if (UserStatusFormatter.hasFlag(member.getStateBits(), 32)) {
                if (member.getUid() == getTeacherId()) {
                    // The teacher goes to the front and the others keep join order: students A and
                    // B on stage, then the teacher, gives teacher, A, B.
                    list.add(0, member);
                } else {
                    list.add(member);
                }
            }
        }
        return list;
    }

    public int getMaxStageCount() {
        return connectCourse.getCourseInfo().getCourseConfigInfo().getStageCount();
    }

    /**
     * The teacher or the assistant moves members on and off the stage of a live course that has one.
     */
    public boolean isStageControlEnabled() {
        // A course whose stage count is 0 has no stage control for anyone.
        return !replayMode && getMaxStageCount() > 0 && (isTeacher() || isAssistant());
    }

    /**
     * Focus mode: going on stage brings mic and camera, which are then not granted one by one.
     */
    public boolean isMediaControlMode() {
        return connectCourse.getCourseInfo().getCourseConfigInfo().getFocusMode() == 1;
    }

    /**
     * Automatic stage rotation, as the rotate-stage state (key 0x06000000) last said.
     */
    public boolean isRotationActive() {
        return rotationActive;
    }

    /**
     * Marks a member on or off the stage (state bit 32) before the server confirms it.
     */
    public void updateStageState(int uid, boolean onStage) {
        CourseMember member = memberMap.get(uid);
        // Unknown uids are ignored.
        if (member == null) {
            return;
        }
        // Only bit 32 changes: state 3 becomes 35 on stage, and 35 goes back to 3 off it.
        member.setStateBits(onStage ? member.getStateBits() | 32 : member.getStateBits() & ~32);
        // putMember spreads the change to the live data, the toolbar config, the stage and
        // onPeopleChanged.
        putMember(member);
        // the member's camera window opens on the board at a free default place (or closes), for everyone (key 0x05000000)
        if (headStageLayout != null) {
            headStageLayout.syncCameraStates(uid, onStage);
            if (!onStage) {
                // Leaving the stage also hides the member's tile at once.
                headStageLayout.hideMember(member);
            }
        }
    }

    public int stageCount() {
        return getHeadStageUserList().size();
    }

    public void setHeadStageItem(int stageCount, boolean removeFirst) {
        if (headStageLayout != null) {
            // Only redraws the stage's slot views.
            headStageLayout.refreshSlotViews();
        }
    }

    public void onPraiseReceived(int totalPraise) {
        this.totalPraise = totalPraise;
    }

    /**
     * The course's praise info: each listed member's count, and the total.
     */
    public void onPraiseData(PraiseData praiseData) {
        for (PraiseData.Praise praise : praiseData.getPraiseList()) {
            // Praise for a uid not in memberMap is skipped; the total is stored either way.
            CourseMember member = memberMap.get(praise.getUid());
            if (member != null) {
                member.setPraiseCount(praise.getPraiseCnt());
            }
        }
        onPraiseReceived(praiseData.getTotalCnt());
    }

    /**
     * Tells the room that the own user left the app (true) or came back to it (false).
     */
    public void sendUserLeaveState(boolean leave) {
        CwUserStateMsg msg = new CwUserStateMsg();
        // The message carries the own uid and leave 1 or 0; it is encoded into its envelope and
        // sent as a control message.
        msg.uid = getMyUid();
        msg.leave = leave ? 1 : 0;
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        try {
            ProtoMsgCodec.encodeTo(msg, json);
            sdk.sendCtrlMessage(getMyUid(), 0, json.toString().getBytes());
        } catch (Exception e) {
            // Encoding or sending errors are only logged.
            RecorderLog.logError(TAG, "sendUserLeaveState " + e);
        }
    }

    /**
     * Reports that the user switched away from the classroom screen (event 10059).
     */
    public void reportScreenSwitch() {
        EventTool.Companion.obtain().reportUserEvent(10059, null);
    }

    public void showPraiseWidth(int uid) {
        // The praise request answers on its IO thread: the toast and the stage's count change on the main thread.
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            com.velnovio.utils.ThreadUtils.postToMainThread(() -> showPraiseWidth(uid));
            return;
        }
        CourseMember member = memberMap.get(uid);
        // Unknown members show nothing.
        if (member == null) {
            return;
        }
        if (courseToastView != null) {
            courseToastView.showPraise(member);
        }
        if (headStageLayout != null) {
            headStageLayout.setPraiseCount(member);
        }
    }

    public void updateMemberVideo(CourseMember member) {
        if (headStageLayout != null) {
            headStageLayout.updateMember(member);
        }
    }

    private void putMember(CourseMember member) {
        // The map is updated first because the count, the live data and the toolbar config read
        // it; LiveData.setValue requires the main thread, so callers must be on it.
        memberMap.put(member.getUid(), member);
        countLiveData.setValue(memberMap.size());
        memberLiveData.setValue(member);
        // The toolbar config follows the own member, which may still be null here.
        dataProvider.updateConfig(getSelfMember());
        if (headStageLayout != null) {
            headStageLayout.updateMember(member);
        }
        // onPeopleChanged decides stage placement, refreshes an open member panel and adds group
        // chat channels.
        onPeopleChanged(member);
    }

    // ---------------------------------------------------------------- pages and board

    public boolean isToolsSelected() {
        return toolsSelected;
    }

    public void setToolsState(boolean selected) {
        this.toolsSelected = selected;
    }

    public void cachePageState(CwPageStateMsg state) {
        // A later state for the same cw_id replaces the cached one.
        cachedPageStates.put(state.cw_id, state);
    }

    public void savePageState(CwPageStateMsg state) {
        pageStates.put(state.cw_id, state);
        // A saved state supersedes any cached one for the same page.
        cachedPageStates.remove(state.cw_id);
    }

    /**
     * Whether page changes of cwId are synced to everyone (cw_sync_type 0); pages without a
     * state follow.
     */
    public boolean isCwSyncEnabled(int cwId) {
        CwPageStateMsg state = pageStates.get(cwId);
        // Example: a page never saved counts as synced, so students follow the teacher on it until
        // a state with sync off is saved.
        return state == null || state.isSync();
    }

    /**
     * A student follows the teacher's page while syncing is on; the teacher leads.
     */
    public boolean shouldFollowPage(int cwId) {
        // Replay always follows; the teacher never does.
        return replayMode || (!isTeacher() && isCwSyncEnabled(cwId));
    }

    public AtomicIdInfo getAtomicIdInfo() {
        return atomicIdInfo;
    }

    public void updateAtomicId(AtomicIdInfo info) {
        this.atomicIdInfo = info;
        // kept for the course and user, as the camera's photos keep theirs (the photos take their ids from this range)
        if (activity != null) {
            // The range is stored only while an activity is attached, updating the existing row
            // and inserting one when the update touches none.
            com.jalnelia.aclass.database.PositionDao dao = new com.jalnelia.aclass.database.PositionDao(activity);
            if (dao.updatePosition(info) == 0) dao.insertPosition(info);
        }
        // A new range frees the queue: flushPendingBoards numbers and sends what waited.
        flushPendingBoards();
    }

    /**
     * Sends a board object as soon as it has an object id; without a usable id range it waits
     * for the next range.
     */
    public void addPendingBoard(CwPageStateMsg.DetailBoard board) {
        // The board is always queued first, so objects go out in the order they were made.
        pendingBoards.add(board);
        if (atomicIdInfo == null || !atomicIdInfo.hasNextInRange()) {
            // With no usable range the board waits and a new range is requested; its arrival
            // flushes the queue.
            applyForDrawIdRange();
            return;
        }
        flushPendingBoards();
    }

    private void flushPendingBoards() {
        // Without a courseware view nothing is sent and the queue keeps its objects for a later
        // flush.
        if (courseWareView == null || atomicIdInfo == null) {
            return;
        }
        // Stops as soon as the range runs out; the rest waits for the next updateAtomicId.
        while (!pendingBoards.isEmpty() && atomicIdInfo.hasNextInRange()) {
            CwPageStateMsg.DetailBoard board = pendingBoards.remove(0);
            // Objects that already have an id, such as the camera's photos, keep it; the others
            // get lastPos + 1, so with lastPos 5000 the next is 5001 and lastPos moves to 5001.
            if (board.object_id <= 0) {
                int id = atomicIdInfo.getLastPos() + 1;
                atomicIdInfo.setLastPos(id);
                board.object_id = id;
            }
            // Every object sent from here is marked as the own user's.
            board.creator_id = getMyUid();
            // The object goes out before its detail.
            courseWareView.sendBoardObject(board);
            courseWareView.sendBoardDetail(board);
        }
    }

    /**
     * The main board's background: the theme colour of the course, white without one.
     */
    public Drawable buildBoardBackground() {
        return new ColorDrawable(getBoardBackgroundColor());
    }

    public int getBoardBackgroundColor() {
        // The theme's background colour string, with or without a leading #.
        String color = connectCourse.getCourseInfo().getCourseConfigInfo().getTheme().getWhiteBoard().getBgColor();
        if (color != null && !color.isEmpty()) {
            try {
                // ff8800 becomes #ff8800; a value Color.parseColor rejects falls back to white.
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return Color.WHITE;
    }

    public Point getRealScreenSize() {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // Full display size including the system bars; (0, 0) without a window manager.
            wm.getDefaultDisplay().getRealSize(point);
        }
        return point;
    }

    /**
     * Text tool: an input at the tapped point (standard x, y within the page); the text typed goes on the board and
     * to the room as a text object in the board's colour.
     */
    public void showWhiteboardInput(boolean show, int x, int y, int page) {
        // Observers get the page while the input is open and -1 otherwise, even when no dialog can
        // be shown.
        penUpdateLiveData.setValue(show ? page : -1);
        if (!show || activity == null || courseWareView == null) return;
        EditText input = new EditText(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(input)
                .setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, (d, which) -> {
                    // An empty input adds nothing.
                    if (input.length() == 0) return;
                    // An object from DetailBoard's pool, filled as a text object in the current
                    // colour index, font size 36, at the tapped standard point.
                    CwPageStateMsg.DetailBoard text = CwPageStateMsg.DetailBoard.POOLS.acquire();
                    text.object_type = CwPageStateMsg.DetailBoard.ObjectType_Text;
                    text.value = input.getText().toString();
                    text.color = boardColorIndex;
                    text.font_size = 36;
                    text.page = page;
                    text.pos_x = x;
                    text.pos_y = y;
                    // The text's z is the page's highest object z plus one, passed through
                    // setMaxObjectZ, so it lies above everything already there.
                    text.z = courseWareView.setMaxObjectZ(courseWareView.getMaxObjectZ() + 1);
                    // Queued like any local object, so it is numbered and sent once an id is free.
                    addPendingBoard(text);
                }).create();
        View board = courseWareView.getCurPageView();
        int[] at = new int[2];
        // The page view's position in the window plus the standard y converted to its height puts
        // the dialog's top at the tapped row.
        board.getLocationInWindow(at);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // the input spans the window's width at the height of the point
        params.gravity = Gravity.TOP;
        params.y = at[1] + CoordConverter.stdToLocalY(board.getHeight(), y);
        dialog.show();
    }

    /**
     * Sends the page position (page and standard x/y) of a page to the others as its page state.
     */
    public void sendPageMeta(CwPageMetaMsg meta, int page, int x, int y) {
        if (courseWareView == null || meta == null) {
            return;
        }
        // Only a page view known for the message's cw_id is used; its current state becomes the
        // newest saved state for that page.
        CoursePageView pageView = courseWareView.getPageView(meta.cw_id);
        if (pageView != null) {
            CwPageStateMsg state = pageView.buildPageState();
            savePageState(state);
        }
    }

    /**
     * Asked by the board before it takes a touch (WhiteBoardView.onTouchEvent): in replay the
     * board takes none, they go on to the replay controls (drag to seek, double tap).
     */
    public boolean canStartRecord() {
        // True only in replay, where the board takes no touches.
        return replayMode;
    }

    /**
     * Asked by the board for each touch (WhiteBoardView.onTouchEvent): true when the touch scrolls
     * the page, false when it writes. Two fingers always scroll; one finger writes only in pen or
     * eraser mode for a member allowed to draw (canDrawOnBoard).
     */
    public boolean canPlayVideo(int cwId, boolean multiTouch) {
        // Example: one finger with the pen on and drawing allowed gives false, so the board
        // writes; the same touch in replay, where drawing is never allowed, scrolls.
        return multiTouch || !(isPenMode() || isEraserMode()) || !canDrawOnBoard();
    }

    private static FrameLayout.LayoutParams matchParent() {
        // A new object each call, since callers change the margins on theirs.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    // ---------------------------------------------------------------- people: member list, chat, raise hand

    static {
        // The toolbar's user-list, chat and hand-up buttons.
        dataProvider.addListener(new PxxUiDataProvider.NoOpUiDataListener() {
            @Override
            public void onUserList(android.view.View view) {
                // This second static block runs after the first, so these listeners are added
                // after the first block's ones.
                CourseSession session = getInstance();
                if (session != null) {
                    // Each button toggles its panel, building it on first use.
                    session.togglePanel(session.getMemberInfoView());
                }
            }

            @Override
            public void onChat(android.view.View view) {
                CourseSession session = getInstance();
                if (session != null) {
                    session.togglePanel(session.getChatPanel());
                }
            }

            @Override
            public void onHandUp(android.view.View view) {
                CourseSession session = getInstance();
                if (session != null) {
                    // The hand is raised only when the button is a checked Checkable; any other
                    // view sends a lowered hand.
                    session.sendHandUp(view instanceof android.widget.Checkable && ((android.widget.Checkable) view).isChecked());
                }
            }
        });
    }

    /**
     * Built lazily for the attached activity and cleared by detachActivity.
     */
    private CourseMemberInfoView memberInfoView;
    private androidx.viewpager.widget.ViewPager chatPager;
    private ChatPagerAdapter chatAdapter;
    private android.view.View chatPanel;
    private EditText chatInput;
    /** The channel picked in the channel sheet; null: the channel on screen. */
    private ChatPagerAdapter.ChatChannel chatTarget;

    /** The member panel (online members, and the course's member list in its second tab), built on first use. */
    public CourseMemberInfoView getMemberInfoView() {
        // Built only with an activity attached, hidden at first and inserted just below the
        // toolbar; in replay the toolbar is null, indexOfChild gives -1 and the panel is added on
        // top.
        if (memberInfoView == null && activity != null) {
            memberInfoView = new CourseMemberInfoView(activity, null);
            memberInfoView.setVisibility(android.view.View.GONE);
            rootView.addView(memberInfoView, rootView.indexOfChild(whiteboardToolbar), panelParams());
        }
        return memberInfoView;
    }

    /** The chat messages, one page per channel: all, then each group. */
    public ChatPagerAdapter getChatAdapter() {
        if (chatAdapter == null && activity != null) {
            // A new adapter is seeded with the channels of members already known, since
            // onPeopleChanged adds channels only while an adapter exists.
            chatAdapter = new ChatPagerAdapter(activity);
            for (CourseMember member : memberMap.values()) {
                onPeopleChanged(member);
            }
        }
        return chatAdapter;
    }

    public androidx.viewpager.widget.ViewPager getChatPager() {
        // Builds the panel if needed, which is what sets chatPager.
        getChatPanel();
        return chatPager;
    }

    /** The chat panel: the channel pages, and below them the writing row (field, emoji grid, channel sheet, Send). */
    public android.view.View getChatPanel() {
        // Built once per activity; null without one, as getChatAdapter then is.
        if (chatPanel == null && getChatAdapter() != null) {
            chatPanel = android.view.View.inflate(activity, com.easy_speed.meeting.R.layout.layout_chat_panel, null);
            chatPanel.setVisibility(android.view.View.GONE);
            chatPager = chatPanel.findViewById(com.easy_speed.meeting.R.id.chat_pager);
            chatPager.setAdapter(chatAdapter);
            chatInput = chatPanel.findViewById(com.easy_speed.meeting.R.id.chat_input);
            android.widget.GridView emojiGrid = chatPanel.findViewById(com.easy_speed.meeting.R.id.chat_emoji_grid);
            // The emoji images are the asset files under Emotion.
            String[] emojis = com.jalnelia.aclass.utils.TextFormatUtils.listAssets(activity, "Emotion");
            emojiGrid.setAdapter(new com.jalnelia.aclass.adapter.EmojiAdapter(activity, emojis));
            // an emoji goes into the field as its code, [:N:] for Emotion/N.png
            emojiGrid.setOnItemClickListener((parent, view, position, id) -> chatInput.append("[:" + emojis[position].replace(".png", "") + ":]"));
            // The emoji button shows or hides the grid.
            chatPanel.findViewById(com.easy_speed.meeting.R.id.chat_emoji).setOnClickListener(v -> emojiGrid.setVisibility(
                    emojiGrid.getVisibility() == android.view.View.VISIBLE ? android.view.View.GONE : android.view.View.VISIBLE));
            chatPanel.findViewById(com.easy_speed.meeting.R.id.chat_channel).setOnClickListener(v -> {
                // The channel sheet lists the adapter's channels; a pick becomes the send target
                // and its page is shown. The cast needs the activity to be a FragmentActivity.
                com.jalnelia.aclass.fragment.GroupSelectDialog dialog = com.jalnelia.aclass.fragment.GroupSelectDialog.newInstance(null);
                dialog.setGroups(chatAdapter.getChannels());
                dialog.setOnGroupSelectListener(channel -> {
                    chatTarget = channel;
                    chatPager.setCurrentItem(channel.position);
                });
                dialog.show(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager());
            });
            chatPanel.findViewById(com.easy_speed.meeting.R.id.chat_send).setOnClickListener(v -> sendChat());
            // Inserted below the toolbar like the member panel.
            rootView.addView(chatPanel, rootView.indexOfChild(whiteboardToolbar), panelParams());
        }
        return chatPanel;
    }

    /** A panel covers the screen above the toolbar, whose Members and Chat toggles close it. */
    private FrameLayout.LayoutParams panelParams() {
        FrameLayout.LayoutParams params = matchParent();
        // The margin is copied from the board when the panel is built.
        params.bottomMargin = ((FrameLayout.LayoutParams) courseWareView.getLayoutParams()).bottomMargin;
        return params;
    }

    private void togglePanel(android.view.View panel) {
        if (panel == null) {
            return;
        }
        // The panel's own visibility decides: a hidden panel opens, a shown one closes.
        boolean show = panel.getVisibility() != android.view.View.VISIBLE;
        panel.setVisibility(show ? android.view.View.VISIBLE : android.view.View.GONE);
        if (show) {
            // an open panel stands above the small tools and the notices
            panel.bringToFront();
        }
        if (show && panel == memberInfoView) {
            // The member list is refreshed each time it opens, because onPeopleChanged refreshes
            // it only while it is visible.
            memberInfoView.getUserInfoListView().refreshMembers();
        }
    }

    /** A member came, went or changed: the head stage and the open member panel show it, and a group gets its chat channel. */
    private void onPeopleChanged(CourseMember member) {
        // state bit 2 (the room's) or 32 (set by updateStageState before the room confirms): the
        // member is on the head stage (the teacher's head is always there)
        if (headStageLayout != null && member.getIdentity() != IDENTITY_TEACHER) {
            // Teachers are skipped; an online member with bit 2 or 32 goes on stage, anyone else
            // comes off it and loses their video player.
            if (member.isOnline() && (member.isStateBit2() || member.isStateBit32())) {
                headStageLayout.putOnStage(member);
            } else {
                headStageLayout.removeFromStage(member);
                stopVideoPlayer(member.getUid());
            }
        }
        if (memberInfoView != null && memberInfoView.getVisibility() == android.view.View.VISIBLE) {
            memberInfoView.getUserInfoListView().refreshMembers();
        }
        if (chatAdapter != null && member.getGroupId() > 0) {
            // Any member with a positive group id offers its group as a chat channel, once the
            // adapter exists.
            chatAdapter.addChannel(member.getGroupName(), member.getGroupId());
        }
    }

    /** A chat message (plain text with emoji codes) from a member, to the channel of its group (0: all). */
    private void receiveChat(int from, String text, int groupId) {
        CourseMember sender = memberMap.get(from);
        // An unknown sender gets an empty nick name and identity 0; a group id of 0 or less goes
        // to the all channel, and the own uid marks the message as own.
        ChatMessage message = new ChatMessage(from, text, sender == null ? "" : sender.getNickName(), from == getMyUid(),
                sender == null ? 0 : sender.getIdentity(), groupId > 0 ? groupId : 0);
        // The adapter is built on demand, so messages that arrive before the chat is first opened
        // still land in it while an activity is attached.
        if (getChatAdapter() != null) {
            chatAdapter.dispatchMessage(message);
        }
    }

    /** The field's text to the picked channel (or the one on screen; 0: all), shown at once there as the own message. */
    private void sendChat() {
        String text = chatInput.getText().toString();
        // Blank or whitespace-only text is not sent.
        if (text.trim().isEmpty()) {
            return;
        }
        // A channel picked in the sheet wins; otherwise the channel of the page on screen.
        int groupId = chatTarget != null ? chatTarget.channelId : chatAdapter.getChannelIdAt(chatPager.getCurrentItem());
        // The text goes out as UTF-8 bytes, the charset onChatMessage reads.
        sdk.sendChatMessage(getMyUid(), 0, text.getBytes(java.nio.charset.StandardCharsets.UTF_8), groupId);
        // The own message is added to its channel locally at once.
        receiveChat(getMyUid(), text, groupId);
        chatInput.setText("");
    }

    /** A student raises (or lowers) the hand: a control message to the room. */
    public void sendHandUp(boolean raised) {
        CwHandupMsg msg = new CwHandupMsg();
        // The hand state goes out as 1 or 0 in an encoded CwHandupMsg.
        msg.handup = raised ? 1 : 0;
        JsonObject json = new JsonObject();
        ProtoMsgCodec.encodeTo(msg, json);
        sdk.sendCtrlMessage(getMyUid(), 0, json.toString().getBytes());
    }

    /** Control messages about people: a raised hand shows on the sender's head and, for the teacher, as a toast. */
    private void receiveCtrl(int from, byte[] data) {
        ProtoMsgBase msg;
        try {
            // Data that does not decode is dropped without a log.
            msg = ProtoMsgCodec.decodeFrom(new String(data, java.nio.charset.StandardCharsets.UTF_8));
        } catch (Exception e) {
            return;
        }
        CourseMember member = memberMap.get(from);
        // Only a raised hand from a known member shows; a lowered hand shows nothing here.
        if (msg instanceof CwHandupMsg && member != null && ((CwHandupMsg) msg).handup == 1) {
            if (headStageLayout != null) {
                headStageLayout.stopSpeaking(from);
            }
            if (courseToastView != null) {
                courseToastView.showRaiseHand(member, true);
            }
        }
    }

    // ---------------------------------------------------------------- SDK events

    /**
     * Environment the SDK reports under.
     */
    private static class SessionEnv implements com.drariza.rtc.pellemex.SdkEnvProvider {
        /**
         * The SDK is created with this environment constant and this name.
         */
        @Override
        public com.drariza.rtc.pellemex.SdkEnv getEnv() {
            return com.drariza.rtc.pellemex.SdkEnv.PD;
        }

        @Override
        public String getSdkName() {
            return "pellemex-android";
        }
    }

    /**
     * Routes the SDK's room events to the session and its views (called on the main thread).
     */
    private class SdkListener implements RecorderCallback {
        @Override
        public void onConnect(int result, int incVer, int flag, int state, int privateMode) {
            // Any non-zero result leaves the session not ready.
            ready = result == 0;
        }

        @Override
        public void onAddUser(int uid, int flag, int identity, byte[] data, int groupId, String groupName) {
            // An existing entry is reused, keeping values such as its praise count.
            CourseMember member = memberMap.get(uid);
            if (member == null) {
                member = new CourseMember();
                member.setUid(uid);
            }
            // the SDK hands on the member's state bits (client type in the top 4 bits), then its identity
            member.setIdentity(identity);
            if (data != null && data.length > 0) {
                // the member's user data from the room: its nick_name and name (JSON)
                CourseMember user = new com.google.gson.Gson().fromJson(new String(data, java.nio.charset.StandardCharsets.UTF_8), CourseMember.class);
                member.setNickName(user.getNickName());
                member.setName(user.getName());
            }
            // The top 4 bits are masked off: flag 0x30000022 stores 0x22, bits 2 and 32, which
            // puts the member on stage.
            member.setStateBits(flag & 0x0FFFFFFF);
            member.setOnlineStatus(1);
            member.setGroupId(groupId);
            member.setGroupName(groupName);
            // The member is marked online with its group before putMember spreads it.
            putMember(member);
            // Joins are announced for others only.
            if (courseToastView != null && uid != getMyUid()) {
                courseToastView.showInOut(member, true);
            }
        }

        @Override
        public void onDelUser(int uid, int priv, int groupId, byte[] data) {
            // The member leaves the map; the count and the video player are updated even for an
            // unknown uid.
            CourseMember member = memberMap.remove(uid);
            countLiveData.setValue(memberMap.size());
            stopVideoPlayer(uid);
            if (member != null) {
                member.setOnlineStatus(0);
                // Observers get the departed member, now offline.
                memberLiveData.setValue(member);
                if (headStageLayout != null) {
                    headStageLayout.removeFromStage(member);
                }
                if (courseToastView != null) {
                    courseToastView.showInOut(member, false);
                }
                onPeopleChanged(member);
            }
        }

        @Override
        public void onUserState(int uid, int flag) {
            // State changes for unknown uids are ignored; the flag is stored as given.
            CourseMember member = memberMap.get(uid);
            if (member == null) {
                return;
            }
            member.setStateBits(flag);
            putMember(member);
        }

        @Override
        public void onKvOp(int op, int key, byte[] value) {
            // The key's top byte picks the handler: 0x06000123 gives 6 (rotation) and 0x05000123
            // gives 5 (camera state); type 5 with no stage, and every other type, go to the
            // courseware view.
            int type = key >>> 24;
            if (type == 6) {
                updateRotation(op, value);
                return;
            }
            if (type == 5 && headStageLayout != null) {
                headStageLayout.handleCameraMessage(op, value, true);
                return;
            }
            if (courseWareView != null) {
                courseWareView.onKvCourseData(op, key, value);
            }
        }

        @Override
        public void onKvSync(int flags, int part, byte[] data) {
            // In a sync, flags 1 with a rotation or camera key is handled as a set of that key.
            if (flags == 1 && part >>> 24 == 6) {
                updateRotation(1, data);
                return;
            }
            if (flags == 1 && part >>> 24 == 5 && headStageLayout != null) {
                headStageLayout.handleCameraMessage(1, data, true);
                return;
            }
            if (courseWareView != null) {
                courseWareView.onKvSyncData(flags, part, data);
            }
            // Flags 2 ends the sync after the courseware view has had its data: the courseware and
            // the session count as ready and, in live mode, the small tools bind to the room's
            // state.
            if (flags == 2) {
                courseWareReady = true;
                ready = true;
                if (assistToolsContainer != null && !replayMode) {
                    // the small tools and the answer card running in the room (/course/tool, /course/tool/card/info)
                    assistToolsContainer.bindCourseState(getUserRole(getMyUid()), headStageLayout, courseWareView);
                }
            }
        }

        @Override
        public void onGraphData(int senderId, byte[] payload) {
            if (courseWareView != null) {
                // Pen data from a sender reaches the courseware view only while one is attached.
                courseWareView.onPenData(senderId, payload);
            }
        }

        @Override
        public void onGraphSyncData(int flags, int part, byte[] data) {
            // The view is captured, so the posted task still reaches the same view after the field
            // is cleared; it runs after the view's current work.
            CourseWareView view = courseWareView;
            if (view != null) {
                view.post(() -> view.onGraphSyncData(flags, part, data));
            }
        }

        @Override
        public void onAtomicId(int result, int start, int count) {
            // A failed request changes nothing and the queue keeps waiting. Example: start 5000
            // with count 1000 gives ids 5000 to 5999 with 5000 as last used, so the first object
            // gets 5001.
            if (result != 0) {
                return;
            }
            // the last id used starts at the range's base: the ids handed out come after it (hasNextInRange)
            updateAtomicId(new AtomicIdInfo(getCourseId(), getMyUid(), start, start + count - 1, start));
        }

        @Override
        public void onStateInfo(String text) {
            try {
                // A missing in section gives 0 delays; text that does not parse is ignored and the
                // last values stay.
                JSONObject json = new JSONObject(text);
                JSONObject in = json.optJSONObject("in");
                int audio = in == null ? 0 : in.optInt("audio_delay", 0);
                int video = in == null ? 0 : in.optInt("video_delay", 0);
                signalLiveData.setValue(new Integer[]{audio, video});
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onChatMessage(int from, int who, int len, byte[] data, int groupId) {
            // Chat bytes are read as UTF-8.
            receiveChat(from, new String(data, java.nio.charset.StandardCharsets.UTF_8), groupId);
        }

        @Override
        public void onCtrlMessage(int from, int who, int len, byte[] data) {
            // Every control message reaches the people handler, the small tools and the courseware
            // view, in that order.
            receiveCtrl(from, data);
            if (assistToolsContainer != null) {
                assistToolsContainer.onCtrlMessage(from, data, headStageLayout, courseWareView);
            }
            if (courseWareView != null) {
                courseWareView.onCtrlMessage(from, data);
            }
        }

        @Override
        public void onKickout(int reason, byte[] data) {
            // Kickout and class over end the session the same way, whatever the reason.
            leaveFromServer();
        }

        @Override
        public void onClassOver() {
            leaveFromServer();
        }

        @Override
        public void onReplayRead(int err, long elapseTime) {
            // The recorded file is open: its length (ms) and the time its recording began.
            if (replayLayout != null) {
                // Replay events count only while the replay controls exist.
                replayLayout.startReplay(err, elapseTime);
            }
        }

        @Override
        public void onReplayPlaying(int index) {
            if (replayLayout != null) {
                replayLayout.onPlayTime(index);
            }
        }

        @Override
        public void onReplaySeekResult(int state) {
            if (replayLayout != null) {
                replayLayout.finishSeek(state);
            }
        }

        @Override
        public void onReplayFinished() {
            if (replayLayout != null) {
                replayLayout.onPlaybackEnded();
            }
        }

        @Override
        public void onVchStartPlay(int pic, int uid) {
            // The SDK starts or stops a member's video; the player lives on that member's head
            // tile.
            startVideoPlayer(pic, uid);
        }

        @Override
        public void onVchStopPlay(int pic, int uid) {
            stopVideoPlayer(uid);
        }

        @Override
        public void onVchStartRecord(int result, int purpose) {
            // cameraOn is set even without an own tile, so a tile texture that appears later still
            // starts the camera.
            cameraOn = true;
            MemberItem item = headStageLayout == null ? null : headStageLayout.getSlot(getMyUid());
            if (item == null) {
                return;
            }
            // the own tile's texture is the camera's preview, once the texture is there
            UserHeadView tile = item.getPresenter();
            // The callback covers a texture that is not there yet; an available one starts the
            // camera now.
            tile.setTextureCallback(new TileTexture(tile, null));
            if (tile.isTextureAvailable()) {
                prepareCamera(tile);
            }
        }

        @Override
        public void onVchStopRecord(int purpose) {
            // Clearing cameraOn keeps later textures from starting the camera again.
            cameraOn = false;
            sdk.releaseVideoPublisher();
        }

        // recorder callbacks: the session publishes no recorder of its own

        @Override
        public void onPacket(int type, int ret, int format, byte[] data, int flags, String secondary) {
        }

        @Override
        public void onEncodedData(int type, int size, int flags, byte[] buf) {
        }

        @Override
        public void onRawData(int dataType, int dataSize, int offset, byte[] buffer) {
        }

        @Override
        public void onMessage(String s) {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onError(String s) {
            // Only recorder errors are logged; the other recorder callbacks do nothing.
            RecorderLog.logError(TAG, "recorder error: " + s);
        }

        @Override
        public void onStatus(int state) {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onFrameInfo(int cameraId, int cameraRotation, int frameWidth, int frameHeight, int frameRate) {
        }

        @Override
        public void onAudioChunk(int offset, byte[] buffer) {
        }

        @Override
        public void onVideoChunk(int offset, byte[] buffer) {
        }

        @Override
        public void onAudioFrame(int size, int offset, byte[] data) {
        }

        @Override
        public void onProgress(int current, int total, int percent) {
        }

        @Override
        public void onFrameData(int size, int offset, int type, byte[] data, int mirror) {
        }

        @Override
        public void onSizeChanged2(int width, int height) {
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onRotation(int previewRotation, int outWidth, int outHeight) {
        }
    }

    /** A member's video: a player on the texture of the member's head tile, started with the SDK; its size goes to the tile. */
    private void startVideoPlayer(int pic, int uid) {
        MemberItem item = headStageLayout == null ? null : headStageLayout.getSlot(uid);
        // No tile for the uid means no player.
        if (item == null) {
            return;
        }
        // A player already running for the uid is stopped first.
        stopVideoPlayer(uid);
        UserHeadView tile = item.getPresenter();
        // The player id packs pic into the high 32 bits and uid into the low ones: pic 2 and uid 7
        // give 0x0000000200000007, and stopVideoPlayer gets 2 back by shifting right 32.
        VideoPlayer player = new VideoPlayer((long) pic << 32 | uid);
        player.setTextureView(tile.getTextureView());
        player.setSurface(tile.getSurface());
        player.setListener((p, width, height) -> tile.setVideoSize(width, height));
        // The tile's texture callback keeps the player's surface in step with the texture.
        tile.setTextureCallback(new TileTexture(tile, player));
        videoPlayers.put(uid, player);
        // The player is registered before the SDK starts it, so a stop for the uid finds it.
        sdk.startVideoPlayerAsync(uid, pic, player);
    }

    private void stopVideoPlayer(int uid) {
        // Unknown uids are ignored.
        VideoPlayer player = videoPlayers.remove(uid);
        if (player != null) {
            sdk.stopVideoPlayerAsync(uid, (int) (player.getUid() >> 32));
            // with no texture view, the player closes its decoder and opens no new one
            player.setTextureView(null);
        }
    }

    /** The camera previews into the own tile's texture and publishes. */
    private void prepareCamera(UserHeadView tile) {
        try {
            // The encoder runs on the tile's texture at 320 by 180 with the display's rotation, 0
            // when no activity is attached; a failure is only logged.
            sdk.prepareVideoEncoder(tile.getTextureView(), 320, 180, 15, activity == null ? 0 : activity.getWindowManager().getDefaultDisplay().getRotation());
        } catch (Exception e) {
            RecorderLog.logError(TAG, "prepare camera failed: " + e.getMessage());
        }
    }

    /** A head tile's texture: a player draws on its surface while there is one; the own camera starts once it is there. */
    private class TileTexture implements android.view.TextureView.SurfaceTextureListener {
        private final UserHeadView tile;
        /**
         * Null on the own tile, which the camera previews into.
         */
        private final VideoPlayer player;

        TileTexture(UserHeadView tile, VideoPlayer player) {
            this.tile = tile;
            this.player = player;
        }

        @Override
        public void onSurfaceTextureAvailable(android.graphics.SurfaceTexture surfaceTexture, int width, int height) {
            // A player gets the new surface; the own tile starts the camera only while cameraOn.
            if (player != null) {
                player.setSurface(tile.getSurface());
            } else if (cameraOn) {
                prepareCamera(tile);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(android.graphics.SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(android.graphics.SurfaceTexture surfaceTexture) {
            if (player != null) {
                // The player stops drawing on a surface that is gone.
                player.setSurface(null);
            }
            // the tile keeps no texture, so the TextureView releases it
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(android.graphics.SurfaceTexture surfaceTexture) {
        }
    }

    /**
     * Rotate-stage state: set (op 1) carries CwRotateStageState, delete turns rotation off.
     */
    private void updateRotation(int op, byte[] value) {
        // Reset first, so a delete, a null value, undecodable data or another message all leave
        // rotation off.
        rotationActive = false;
        if (op != 1 || value == null) {
            return;
        }
        try {
            com.common.entity.protomsg.ProtoMsgBase msg = com.common.entity.protomsg.ProtoMsgCodec.decodeFrom(new String(value));
            if (msg instanceof com.common.entity.protomsg.CwRotateStageState) {
                rotationActive = ((com.common.entity.protomsg.CwRotateStageState) msg).is_on;
            }
        } catch (Exception e) {
            RecorderLog.logError(TAG, "rotate state: " + e.getMessage());
        }
    }

    /**
     * Kicked out or class over: the room closes.
     */
    private void leaveFromServer() {
        // The activity is taken before destroyActiveSession detaches and clears it; with none
        // attached only the session ends.
        Activity current = activity;
        destroyActiveSession();
        if (current != null) {
            current.finish();
        }
    }
}

/*
 * Shows course members' head views in a horizontal strip above a whiteboard, and moves them onto
 * the board area at positions given by CwUserCameraState data. slotMap, keyed by uid, pairs each
 * member with a strip container and a UserHeadView. While a uid has an entry in cameraStates, its
 * head view is taken out of its container, added directly to this layout and animated to a
 * rectangle derived from the board size; returnToSlot puts it back. Drag results and
 * syncCameraStates changes are encoded, sent through WenbaPellemexSdk and then passed to
 * handleCameraMessage, so local and incoming updates render through the same code.
 * dispatchTouchEvent handles frame dragging and resizing, double-click stage toggling and
 * single-click member dialogs.
 */
package com.jalnelia.aclass.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.common.entity.protomsg.CwUserCameraState;
import com.common.entity.protomsg.ProtoMsgBase;
import com.common.entity.protomsg.ProtoMsgCodec;
import com.google.gson.JsonObject;
import com.luck.picture.lib.R;
import com.velnovio.data_module.api.UserInfoProvider;
import com.velnovio.data_module.enitiy.CourseMember;
import com.velnovio.proxy.ServiceLocator;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.fragment.CourseUserDialogFragment;
import com.jalnelia.aclass.pen.CoordConverter;
import com.jalnelia.aclass.utils.ViewUtils;
import com.jalnelia.rtc.RtcMemberController;
import com.drariza.rtc.pellemex.RecorderLog;
import com.drariza.rtc.pellemex.WenbaPellemexSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 头像舞台布局
 * 用于展示和管理白板上的人员头像
 */
public class HeadStageLayout extends FrameLayout {

    private final String TAG = "HeadStageLayout";

    /**
     * Derived from boardWidth in setWhiteboardSize despite its name. It is the horizontal step
     * between default columns, the minimum frame width while resizing, and twice the half-width of
     * the frame shown for a head view still in the strip.
     */
    private double zHeight;
    /**
     * Vertical counterpart of zHeight, derived from boardHeight: the step between default rows,
     * the minimum frame height while resizing, and twice the half-height of a strip head view's
     * frame.
     */
    private double zScale;

    private Context context;
    private int stageStyle = 1;
    /**
     * Board theme read in initPaints; addMemberView gives containers a strip background for values
     * 0 and 1 and leaves the inflated background for any other value.
     */
    private int boardStyle;
    /**
     * Keyed by uid. Insertion order is kept, so relayoutSlots, the refresh loops and
     * getCourseMemberList all walk members in the order they were added.
     */
    private Map<Integer, MemberItem> slotMap = new LinkedHashMap<>();
    private int boardWidth;
    private int boardHeight;
    private int boardLeft;
    /**
     * Uid returned by getTeacherId, or 0 when there is no session; moveToSelfSlot looks up the
     * head view under this key.
     */
    private Integer selfPosition;
    private LinearLayout slotContainer;
    /**
     * Full item width used when the strip has room; slotItemWidth shrinks below it in
     * relayoutSlots when too many members are present.
     */
    private int slotWidth;
    private int slotItemWidth;
    private int slotItemHeight;
    /**
     * Height of the strip. Every board top coordinate is offset by it, because the board is drawn
     * directly below the strip.
     */
    private int stageHeight;
    private int stageWidth;
    private int slotGap;
    private Paint fillPaint;
    /**
     * Twelve default Data positions, rebuilt by every setWhiteboardSize call; the list index
     * equals each entry's position field, and a new camera takes the lowest index no current entry
     * uses.
     */
    private List<CwUserCameraState.Data> cameraSlots = new ArrayList<>();
    /**
     * Board bounds including topOffset, so they can be compared with dragRect, which is filled
     * from getGlobalVisibleRect.
     */
    private Rect boardRect = new Rect();
    /**
     * Current board placement per uid; a head view is shown on the board only while its uid has an
     * entry here and the view is a direct child of this layout.
     */
    private SparseArray<CwUserCameraState.Data> cameraStates = new SparseArray<>();
    /**
     * Item under the last ACTION_DOWN; clickRunnable reads it when it fires, not when it is
     * posted.
     */
    private MemberItem dragSlot;
    /**
     * Touch point at ACTION_DOWN, in view coordinates; a move beyond 10 px from it on either axis
     * marks the gesture as a drag.
     */
    private int pressX;
    private int pressY;
    /**
     * Point of the previous dispatched event, refreshed after every event, so MOVE offsets are
     * increments since the last event rather than since the press.
     */
    private int downX;
    private int downY;
    /**
     * -1 means no drag, 0 moves the whole frame, 1 to 4 resize from a corner, 5 moves the left
     * edge and 7 the right edge, as set in ACTION_DOWN.
     */
    private int dragMode = -1;
    private final int handleSize = 60;
    /**
     * Extra pixels added around every head view's visible rect in findSlotAt, so touches just
     * outside a view still select it.
     */
    private final int handleMargin = 15;
    private boolean dragged = false;
    /**
     * Frame drawn during a drag, in screen coordinates; it is emptied on ACTION_UP and
     * ACTION_CANCEL so dispatchDraw draws nothing visible.
     */
    private final Rect dragRect = new Rect();
    private final Paint borderPaint = new Paint();
    private final Paint strokePaint = new Paint();
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that built this
     * view.
     */
    private final Handler handler = new Handler();
    /**
     * Counts taps without a drag; it is reset to 0 by a drag, by a double-click, and when
     * clickRunnable fires.
     */
    private int clickCount;
    private long lastClickTime;
    /**
     * Posted 300 ms after a single tap. The next ACTION_DOWN on a head view removes it, which lets
     * a second tap become a double-click instead of opening the dialog.
     */
    private final Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            if (dragSlot != null) {
                clickCount = 0;
                showUserDialog(dragSlot.getMember());
            }
        }
    };
    /**
     * Uid of the current user from UserInfoProvider; updateSpeaking treats this uid differently
     * from the others.
     */
    private int selfUid;
    /**
     * Vertical offset last passed to setWhiteboardSize. It is subtracted from screen rects to get
     * tops in this view, and it is 0 during construction.
     */
    private int topOffset;
    /**
     * Single dialog instance reused for every member; initPaints creates a new one, so resetStage
     * also replaces it.
     */
    private CourseUserDialogFragment fragment;

    public HeadStageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initPaints must run before initSelf: initLayout, called inside initPaints, creates
     * slotContainer and the item sizes that addSelfView needs.
     */
    public HeadStageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        this.context = context;
        initPaints();
        initSelf();
    }

    /**
     * Also builds the strip through initLayout and creates the dialog fragment, so calling it
     * again from resetStage rebuilds both.
     */
    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        boardStyle = CourseSession.getInstance().getBoardTheme();
        fillPaint.setColor(CourseSession.getInstance().getBoardBackgroundColor());
        borderPaint.setColor(ContextCompat.getColor(getContext(), R.color.video_transparent_frame));
        borderPaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.theme_color));
        strokePaint.setStyle(Paint.Style.STROKE);
        // Read before initLayout, because the item height is the strip height minus two gaps.
        slotGap = (int) context.getResources().getDimension(R.dimen.dp_2);
        Point size = CourseSession.getInstance().getRealScreenSize();
        //计算每一个item的宽高
        initLayout(size.x, size.y);
        fragment = new CourseUserDialogFragment();
    }

    /**
     * Item size follows the strip height at 16:9. Example: a stage height of 100 and a gap of 2
     * give an item height of 96 and a width of (int)(96 * 16 / 9) = 170.
     */
    private void initLayout(int realWidth, int realHeight) {
        Rect aspect = ViewUtils.getAspectRect(realWidth, realHeight);
        stageHeight = ViewUtils.getRatioHeight(realWidth, realHeight);
        slotItemHeight = stageHeight - slotGap * 2;
        slotItemWidth = (int) (slotItemHeight * 16f / 9);
        slotWidth = slotItemWidth;
        stageWidth = realWidth;
        slotContainer = new LinearLayout(context);
        slotContainer.setOrientation(LinearLayout.HORIZONTAL);
        slotContainer.setGravity(Gravity.CENTER);
        slotContainer.setBackgroundColor(CourseSession.getInstance().getBoardBackgroundColor());
        slotContainer.setLayoutParams(new LayoutParams(stageWidth, stageHeight));
        // The strip becomes child 0 of this layout; head views moved onto the board are added
        // after it, so they get higher child indices.
        addView(slotContainer);
        // topOffset is still 0 when the constructor reaches this call; when resetStage reaches it,
        // the last offset is reused.
        setWhiteboardSize(aspect.width(), aspect.height(), topOffset);
    }

    /**
     * Adds a strip slot for the uid from getTeacherId. If the member map lacks that uid, a
     * placeholder member with identity 9 is used, and nothing is added when the uid is 0 or less.
     */
    private void addSelfView() {
        selfPosition = 0;
        if (CourseSession.getInstance() != null) {
            selfPosition = CourseSession.getInstance().getTeacherId();
        }

        if (selfPosition > 0) {
            CourseMember m = null;
            if (CourseSession.getInstance() != null && CourseSession.getInstance().getMemberMap().get(selfPosition) != null) {
                m = CourseSession.getInstance().getMemberMap().get(selfPosition);
            } else {
                m = new CourseMember();
                m.setUid(selfPosition);
                m.setIdentity(9);
            }
            addMemberView(selfPosition, m);
        }
    }

    private void initSelf() {
        addSelfView();
        selfUid = ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getUid();
    }

    /**
     * Creates a strip container and a UserHeadView for the member, records both in slotMap under
     * uid, then resizes the strip so the new count is taken into account.
     */
    private void addMemberView(int uid, CourseMember m) {
        if (uid <= 0 && m == null) {
            return;
        }
        FrameLayout layout = (FrameLayout)LayoutInflater.from(context).inflate(R.layout.head_bg_layout, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(slotItemWidth, slotItemHeight);
        // Only a left margin, so n items take n * (width + gap), the sum relayoutSlots checks
        // against the stage width.
        layoutParams.setMargins(slotGap, 0, 0, 0);
        layout.setLayoutParams(layoutParams);
        // Identity 12 is inserted at index 1, right after the first slot, or at 0 when the strip
        // is empty; for example, with three items present it becomes the second item.
        if (m.getIdentity() == 12) {
            slotContainer.addView(layout, Math.min(1, slotContainer.getChildCount()));
        } else {
            slotContainer.addView(layout);
        }

        // 根据黑板颜色设置头像栏背景
        if (boardStyle == 0) {
            layout.setBackgroundColor(ContextCompat.getColor(context, R.color.head_bg_color));
        } else if (boardStyle == 1) {
            layout.setBackgroundColor(ContextCompat.getColor(context, R.color.board_black_head_bg));
        }

        // Without a session the container stays in the strip but no head view or slotMap entry is
        // created for it.
        if (CourseSession.getInstance() == null) return;
        UserHeadView presenter = new UserHeadView(getContext(), slotWidth, slotItemHeight, CourseSession.getInstance().getConnectCourse(), m);
        layout.addView(presenter);
        presenter.updateSurfaceLayoutParams(slotItemWidth, slotItemHeight);
        MemberItem item = new MemberItem(m, layout, presenter);
        slotMap.put(uid, item);
        relayoutSlots();
    }

    /**
     * 将成员放到头像栏，已有则刷新
     */
    public void addToStage(CourseMember m) {
        refreshUserDialog(m);
        MemberItem item = slotMap.get(m.getUid());
        if (item != null && item.getMember() != null) {
            item.getPresenter().bindMember(m);
            item.setMember(m);
            return;
        }
        // Identity 9 is not added here: its slot comes from addSelfView, so only an existing
        // item's member is replaced.
        if (m.getIdentity() == 9) {
            if (item != null) {
                item.setMember(m);
            }
        } else {
            addMemberView(m.getUid(), m);
        }
        //渲染
        MemberItem stageItem = slotMap.get(m.getUid());
        if (stageItem == null) {
            RecorderLog.logWarn(TAG, "putOnStage, but user info is null");
            return;
        }

        UserHeadView presenter = stageItem.getPresenter();
        if (presenter != null)
            presenter.bindMember(m);
    }

    /**
     * 将成员放到舞台上，有摄像头位置时移动到白板上
     *
     * @param m 成员信息
     */
    public void putOnStage(CourseMember m) {
        refreshUserDialog(m);
        MemberItem item = slotMap.get(m.getUid());
        if (item == null || item.getMember() == null) {
            addToStage(m);
            if (CourseSession.getInstance() != null)
                CourseSession.getInstance().updateMemberVideo(m);
            // Read again because addToStage may have just created the item.
            item = slotMap.get(m.getUid()); //更新item
        }

        if (item == null) return;

        // An entry can be stored by handleCameraMessage while the member's isStateBit32 is false;
        // this is where such a stored position gets applied.
        CwUserCameraState.Data data = cameraStates.get(m.getUid());
        if (data == null) {
            item.getPresenter().bindMember(m);
            return;
        }

        //有动画
        animateToRect(m.getUid(), data);
        requestLayout();
    }

    /**
     * 离开舞台
     *
     * @param m 成员信息
     */
    public void removeFromStage(CourseMember m) {
        if(m.getIdentity() == 9){
            returnToSlot(m.getUid());
            updateMember(m);
        } else {
            removeMember(m);
        }
    }

    /**
     * 删除成员信息
     */
    private void removeMember(CourseMember m) {
        int uid = m.getUid();
        MemberItem item = slotMap.get(uid);
        if (item != null) {
            item.getPresenter().clearAnimation();
            if (item.getPresenter().getParent() == HeadStageLayout.this)
                removeView(item.getPresenter());
            item.getContainer().clearAnimation();
            slotContainer.removeView(item.getContainer());
            slotMap.remove(uid);
            relayoutSlots();
        }
    }

    /**
     * 取消舞台成员信息
     */
    public void hideMember(CourseMember m) {
        if (m.getIdentity() == 9) {
            if (cameraStates.get(m.getUid()) == null) {
                returnToSlot(m.getUid());
                //更新布局到最新
                requestLayout();
            }
        } else {
            returnToSlot(m.getUid());
            requestLayout();
        }
    }

    /**
     * 将当前用户设为自己位置
     */
    public void moveToSelfSlot(CourseMember m) {
        refreshUserDialog(m);
        if (m.getIdentity() == 9) {
            returnToSlot(m.getUid());
            slotMap.get(selfPosition).getPresenter().updateCameraState(m);
        } else {
            removeMember(m);
        }
    }

    /**
     * 移除所有视频
     */
    public void resetStage() {
        slotMap.clear();
        cameraStates.clear();
        removeAllViews();
        initPaints();
        initSelf();
    }

    /**
     * 设置白板尺寸并计算默认摄像头位置
     *
     * @param whiteboardWidth  白板宽
     * @param whiteboardHeight 白板高
     * @param offset           顶部偏移
     */
    public void setWhiteboardSize(int whiteboardWidth, int whiteboardHeight, int offset) {
        boardWidth = whiteboardWidth;
        boardHeight = whiteboardHeight;
        cameraSlots.clear();
        // Both steps are rounded up to whole pixels before being turned into coordinate steps
        // below.
        zHeight = Math.ceil(boardWidth * 0.21519838601210492);
        zScale = Math.ceil(boardHeight * 0.215311004784689);

        // Example with a 1000 x 1000 board: zScale = 216, so the row step is 216 / 1000 * 10800 =
        // 2332.8; positions 1 to 3 get y = 2332, 4664, 6997 after each int cast. The column step
        // is 4147.2, so position 4 gets x = 4147 and y = 0.
        for (int i = 0; i < 12; i++) {
            //更新摄像头之间的位置（宽度，高度，横坐标，纵坐标）
            CwUserCameraState.Data data = new CwUserCameraState.Data();
            data.width = 320;
            data.height = 180;
            data.x = 0;
            data.y = 0;
            data.position = i;

            // Position 0 keeps x = 0 and y = 0; every later position is built from the one before
            // it.
            if (cameraSlots.size() != 0) {
                CwUserCameraState.Data lastData = cameraSlots.get(i - 1);
                // Only positions 4 and 8 start a new column; every other position stays under the
                // previous one, one row step lower.
                if (i % 4 != 0) {
                    data.x = lastData.x;
                    data.y = (int) (lastData.y + zScale / boardHeight * 10800);
                }
                if (i == 4 || i == 8) {
                    data.y = 0;//换列的时候，纵坐标要从0开始
                    data.x = (int) (lastData.x + zHeight / boardWidth * 19200);
                }
            }
            cameraSlots.add(data);
        }
        // Centres the board horizontally; a board wider than the stage gives a negative left.
        boardLeft = (stageWidth - whiteboardWidth) / 2;
        topOffset = offset;
        boardRect.set(boardLeft, stageHeight + offset, boardLeft + boardWidth, stageHeight + boardHeight + offset);

        // Only placed head views need moving when the board size changes.
        if (cameraStates.size() > 0) {
            updateChildLayouts();
        }
    }

    /**
     * 同步本地摄像头状态
     *
     * @param uid    成员id
     * @param toOpen 是否开启摄像头
     */
    public void syncCameraStates(int uid, Boolean toOpen) {
        CwUserCameraState cState = new CwUserCameraState();
        JsonObject extra = new JsonObject();

        //从缓存中移除掉线的用户
        for (int i = cameraStates.size() - 1; i >= 0; i--) {
            if (cameraStates.valueAt(i) == null) continue;
            // Entries whose uid is not in the member map are kept.
            CourseMember member = CourseSession.getInstance().getMemberMap().get(cameraStates.valueAt(i).uid);
            if (member != null && (!member.isOnline() || !member.isStateBit32())) {
                cameraStates.remove(member.getUid());
            }
        }

        if (toOpen) {  //开启摄像头
            //判断整体位置里，是否已经存在当前用户
            if (cameraStates.get(uid) == null) {
                //遍历当前容器，查找空闲的位置
                int position = 0;
                for (int i = 0; i < cameraSlots.size(); i++) {
                    boolean taken = false;
                    for (int j = 0; j < cameraStates.size(); j++) {
                        if (cameraStates.valueAt(j).position == i) {
                            taken = true;
                            break;
                        }
                    }
                    if (!taken) {
                        position = i;
                        break;
                    }
                }
                // This is the Data object held in cameraSlots itself, so its uid field is set on
                // that shared entry.
                CwUserCameraState.Data data = cameraSlots.get(position);//当前用户的位置
                data.uid = uid; //设置id
                cState.data = new CwUserCameraState.Data[cameraStates.size() + 1];
                for (int i = 0; i < cameraStates.size(); i++) { //都是旧位置
                    cState.data[i] = cameraStates.valueAt(i);
                }
                cState.data[cameraStates.size()] = data; //存入当前用户的位置
            } else {
                cState.data = new CwUserCameraState.Data[cameraStates.size()];
                for (int i = 0; i < cameraStates.size(); i++) { //都是旧位置
                    cState.data[i] = cameraStates.valueAt(i);
                }
            }
        } else { //关闭摄像头
            cameraStates.remove(uid); //从缓存中删除
            cState.data = new CwUserCameraState.Data[cameraStates.size()]; //去掉关闭的
            for (int i = 0; i < cameraStates.size(); i++) { //都是旧位置
                cState.data[i] = cameraStates.valueAt(i);
            }
        }
        try {
            // If encoding or sending throws, the exception is only printed and the local render
            // below is skipped.
            ProtoMsgCodec.encodeTo(cState, extra);
            //将当前改变的用户视频流位置的消息同步给其它端
            WenbaPellemexSdk.getInstance().sendDrawObjData(83886080, extra.toString().getBytes(), extra.toString().length());

            //本地按新的状态渲染
            handleCameraMessage(1, extra.toString().getBytes(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 渲染摄像头位置
     *
     * @param position 成员id
     * @param data     摄像头携带的信息
     */
    private void animateToRect(Integer position, CwUserCameraState.Data data) {
        MemberItem item = slotMap.get(position);
        if (item == null) return;
        UserHeadView presenter = item.getPresenter();
        Rect initRect = new Rect();
        // Screen rect minus topOffset gives the view's place in this layout's coordinates.
        presenter.getGlobalVisibleRect(initRect);
        initRect.top -= topOffset;
        initRect.bottom -= topOffset;
        if (item.getMember() != null)
            refreshMember(item.getMember());
        //目标位置
        int finalLeft = boardRect.left + CoordConverter.stdToLocalX(boardWidth, data.x);
        int finalTop = stageHeight + CoordConverter.stdToLocalY(boardHeight, data.y);
        int finalWidth = scaleWidth(data.width);
        int finalHeight = scaleHeight(data.height);
        Rect finalRect = new Rect(finalLeft, finalTop, finalLeft + finalWidth, finalTop + finalHeight);
        //0. 添加到舞台
        if (item.getPresenter().getParent() == item.getContainer()) {
            item.getPresenter().clearAnimation();
            item.getContainer().removeView(item.getPresenter());
            //0.1 先将自己从container清掉，按原位置加到本布局
            LayoutParams lp = new LayoutParams(slotWidth, slotItemHeight);
            lp.leftMargin = initRect.left;
            lp.topMargin = initRect.top;
            addView(item.getPresenter(), lp);
            item.getPresenter().scheduleSurfaceUpdate();
        }
        // Raises the view above other board views; this also gives it the highest child index,
        // which findSlotAt uses to pick among overlapping views.
        bringChildToFront(presenter);
        //2. 平滑移动到目标位置（最终位置）
        float animCount = 30;
        float xIncrementStart = (finalRect.left - initRect.left) / animCount;
        float xIncrementEnd = (finalRect.right - initRect.right) / animCount;
        float yIncrementStart = (finalRect.top - initRect.top) / animCount;
        float yIncrementEnd = (finalRect.bottom - initRect.bottom) / animCount;
        ValueAnimator animator = ValueAnimator.ofInt(0, (int) animCount);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            // Stops moving the view once it has been returned to its strip container, for example
            // by returnToSlot during the animation.
            if (item.getPresenter().getParent() != HeadStageLayout.this)
                return;
            int count = (int) animation.getAnimatedValue();
            int newLeft = (int) (initRect.left + xIncrementStart * count);
            int newTop = (int) (initRect.top + yIncrementStart * count);
            int newRight = (int) (initRect.right + xIncrementEnd * count);
            int newBottom = (int) (initRect.bottom + yIncrementEnd * count);
            LayoutParams lp = (LayoutParams) presenter.getLayoutParams();
            lp.leftMargin = newLeft;
            lp.topMargin = newTop;
            lp.width = newRight - newLeft;
            lp.height = newBottom - newTop;
            presenter.setLayoutParams(lp);
        });
        animator.start();
    }

    /**
     * The position argument is a uid. The stored placement is dropped even when there is no item,
     * and the view is moved back only when it is a direct child of this layout.
     */
    private void returnToSlot(Integer position) {
        MemberItem item = slotMap.get(position);
        cameraStates.remove(position);
        if (item == null) return;
        if (item.getPresenter().getParent() == this) {
            item.getPresenter().clearAnimation();
            removeView(item.getPresenter());
            item.getContainer().addView(item.getPresenter());
            item.getPresenter().updateSurfaceLayoutParams(slotItemWidth, slotItemHeight);
            LayoutParams lp = (LayoutParams) item.getPresenter().getLayoutParams();
            // Zero margins put the view at the container's origin instead of its last board
            // position.
            lp.setMargins(0, 0, 0, 0);
            item.getPresenter().setLayoutParams(lp);
        }
    }

    /**
     * Called after a board resize: places every stored head view at once, with no animation, by
     * recomputing its size and margins from the new board size. The params are changed in place,
     * and the single requestLayout at the end applies all of them.
     */
    private void updateChildLayouts() {
        for (int i = 0; i < cameraStates.size(); i++) {
            Integer slotKey = cameraStates.keyAt(i);
            MemberItem slot = slotMap.get(slotKey);
            if (slot == null) continue;
            CwUserCameraState.Data data = cameraStates.valueAt(i);
            UserHeadView presenter = slot.getPresenter();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) presenter.getLayoutParams();
            lp.width = scaleWidth(data.width);
            lp.height = scaleHeight(data.height);
            int finalTop = stageHeight + CoordConverter.stdToLocalY(boardHeight, data.y);
            int finalLeft = boardLeft + CoordConverter.stdToLocalX(boardWidth, data.x);
            lp.topMargin = finalTop;
            lp.leftMargin = finalLeft;
            presenter.updateSurfaceLayoutParams(lp.width, lp.height);
        }
        requestLayout();
    }

    /**
     * Turns a dragged screen rectangle into board units and sends it. A member not yet in
     * cameraStates gets the lowest free slot index, while a member already there keeps its index
     * and has only its own entry replaced.
     */
    private void sendVideoRect(CourseMember m, Rect rect) {
        //上舞台
        if (!m.isStateBit32()) {
            // The only caller passes dragSlot's member, so this uid is the same as m's.
            RtcMemberController.setMemberOnStageSimple(dragSlot.getMember().getUid(), true);
        }
        JsonObject extra = new JsonObject();
        CwUserCameraState cState = new CwUserCameraState();
        CwUserCameraState.Data data = new CwUserCameraState.Data();
        data.uid = m.getUid();
        // Rounding up lets scaleWidth and scaleHeight map the values back to about the dragged
        // size. Example: boardWidth 1000 and a 215 px wide rect give 215 / 1000 * 1487 = 319.7,
        // stored as 320.
        double width = rect.width() * 1.0 / boardWidth * 1487.0;
        double height = rect.height() * 1.0 / boardHeight * 836.0;
        data.width = (int) Math.ceil(width);
        data.height = (int) Math.ceil(height);
        // Offsets are taken from the board's own corner, so the CoordConverter results are
        // board-relative.
        data.x = CoordConverter.localToStdX(boardWidth, rect.left - boardRect.left);
        data.y = CoordConverter.localToStdY(boardHeight, rect.top - boardRect.top);

        if (cameraStates.get(m.getUid()) == null) { //找新的空闲位置
            for (int i = 0; i < cameraSlots.size(); i++) {
                boolean taken = false;
                for (int j = 0; j < cameraStates.size(); j++) {
                    if (cameraStates.valueAt(j).position == i) {
                        taken = true;
                        break;
                    }
                }
                if (!taken) {
                    data.position = i; //设置新位置
                    break;
                }
            }
            //其它位置不变，仅更改当前
            cState.data = new CwUserCameraState.Data[cameraStates.size() + 1];
            for (int i = 0; i < cameraStates.size(); i++) {
                cState.data[i] = cameraStates.valueAt(i); //保持原来的位置
            }
            cState.data[cameraStates.size()] = data;
        } else {
            data.position = cameraStates.get(m.getUid()).position;
            cState.data = new CwUserCameraState.Data[cameraStates.size()];
            for (int i = 0; i < cameraStates.size(); i++) {
                if (cameraStates.valueAt(i).uid != m.getUid()) {
                    cState.data[i] = cameraStates.valueAt(i);
                } else {
                    cState.data[i] = data;
                }

            }
        }
        try {
            ProtoMsgCodec.encodeTo(cState, extra);
            //将当前改变的用户视频流位置的消息同步给其它端
            WenbaPellemexSdk.getInstance().sendDrawObjData(83886080, extra.toString().getBytes(), extra.toString().length());
            //本地按新的状态渲染
            handleCameraMessage(1, extra.toString().getBytes(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 将摄像头状态消息渲染到舞台上
     *
     * @param action     消息类型
     * @param data       消息携带的信息
     * @param isReceived 未使用
     */
    public void handleCameraMessage(int action, final byte[] data, boolean isReceived) {
        if (action == 1) {
            String userInfoEncode = new String(data);
            try {
                ProtoMsgBase msg = ProtoMsgCodec.decodeFrom(userInfoEncode);
                if (msg.getMsgType() == 9) {
                    CwUserCameraState cState = msg.toSubType(CwUserCameraState.class);
                    if (cState == null || cState.data == null) return;
                    // Keyed by uid, so when a uid appears twice the later entry wins.
                    Map<Integer, CwUserCameraState.Data> newMap = new HashMap<>();
                    for (int i = 0; i < cState.data.length; i++) {
                        CwUserCameraState.Data d = cState.data[i];
                        newMap.put(d.uid, d);
                    }
                    Map<Integer, CourseMember> memberInfoMap = CourseSession.getInstance().getMemberMap(); //获取课堂成员列表

                    //1. 检查更新了的参数
                    for (Map.Entry<Integer, CwUserCameraState.Data> entry : newMap.entrySet()) {
                        Integer nameId = entry.getKey();
                        CwUserCameraState.Data lastData = cameraStates.get(nameId);
                        CourseMember m = memberInfoMap.get(nameId);
                        MemberItem item = slotMap.get(nameId);
                        // Skipped only when the rect is unchanged and the view is already out of
                        // its container; an unchanged rect for a view still in the strip is
                        // animated again.
                        if (lastData != null
                                && lastData.x == entry.getValue().x
                                && lastData.y == entry.getValue().y
                                && lastData.width == entry.getValue().width
                                && lastData.height == entry.getValue().height
                                && item != null && item.getPresenter().getParent() != item.getContainer()) { //位置未变且已在白板上
                            continue;
                        }

                        //记录本地的视频流位置参数
                        cameraStates.put(nameId, entry.getValue());
                        // A member whose isStateBit32 is false still has its placement stored;
                        // putOnStage applies it later.
                        if (m != null && m.isStateBit32()) {
                            animateToRect(nameId, entry.getValue());
                        }
                    }

                    //2. 检查哪些元素被移走
                    for (int i = cameraStates.size() - 1; i >= 0; i--) {
                        Integer nameId = cameraStates.keyAt(i);
                        CwUserCameraState.Data lastData = newMap.get(nameId);
                        if (lastData == null) { //被移走
                            cameraStates.remove(nameId);
                            returnToSlot(nameId); //将渲染的摄像头位置重置
                        }
                    }

                    requestLayout();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (action == 2) {
            // returnToSlot removes each entry as it goes, so walking backwards keeps the remaining
            // indices valid.
            for (int i = cameraStates.size() - 1; i >= 0; i--) {
                Integer mKey = cameraStates.keyAt(i);
                returnToSlot(mKey);
            }
            cameraStates.clear();
            requestLayout();
        }
    }

    /**
     * 更新点赞显示
     *
     * @param m 成员信息
     * @return 是否找到对应头像
     */
    public boolean updateSpeaking(CourseMember m) {
        refreshUserDialog(m);
        if (m.getUid() == selfUid) {
            MemberItem item = getSlot(m.getUid());
            if (item != null) {
                UserHeadView headView = item.getPresenter();
                if (headView != null)
                    headView.setPraiseText(m.getPraiseCount());
            }
            CourseSession.getInstance().showPraiseWidth(m.getUid());
            return true;
        } else {
            MemberItem item = getSlot(m.getUid());
            if (item != null) {
                UserHeadView headView = item.getPresenter();
                if (headView != null) {
                    headView.showPraise(m.getPraiseCount());
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 刷新所有元素
     */
    public void refreshSlotViews() {
        for (Map.Entry<Integer, MemberItem> entry : slotMap.entrySet()) {
            MemberItem item = entry.getValue();
            if (item != null) {
                item.getPresenter().bindMember(item.getMember());
            }
        }
    }

    /**
     * Calls showHandUp on the member's head view; a uid without a slot does nothing.
     */
    public void stopSpeaking(int uid) {
        MemberItem item = getSlot(uid);
        if (item == null) return;
        UserHeadView presenter = item.getPresenter();
        if (presenter != null) {
            presenter.showHandUp();
        }
    }

    /**
     * 更新成员信息
     */
    public void updateMember(CourseMember m) {
        refreshUserDialog(m);
        MemberItem item = slotMap.get(m.getUid());
        if (item != null) {
            item.setMember(m); //刷新成员属性（音视频状态）
            item.getPresenter().bindMember(m); //刷新成员属性（刷新视频内容）
        }
    }

    /**
     * 刷新成员信息
     */
    public void refreshMember(CourseMember m) {
        // animateToRect also calls this before moving a view, so the head view shows current
        // member data on arrival.
        refreshUserDialog(m);
        MemberItem item = slotMap.get(m.getUid());
        if (item != null) {
            item.setMember(m);
            item.getPresenter().bindMember(m);
        }
    }

    /**
     * 更新音量数据
     */
    public void setAudioLevel2(int uid, int level) {
        MemberItem item = getSlot(uid);
        if (item == null) return;
        item.getPresenter().setAudioLevel(level);
    }

    /**
     * 刷新所有元素
     */
    public void refreshAllSlots() {
        for (Map.Entry<Integer, MemberItem> entry : slotMap.entrySet()) {
            MemberItem item = entry.getValue();
            if (item != null) {
                item.getPresenter().bindMember(item.getMember());
            }
        }
    }

    /**
     * Drawn after the children so the frame sits on top. It is drawn only for the roles isTeacher
     * or isMemberStudent allow, and twice: once filled, once outlined.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!CourseSession.isTeacher() && !CourseSession.isMemberStudent()) return;
        //绘制拖拽边框
        Rect globalRect = new Rect();
        // dragRect is in screen coordinates; subtracting topOffset converts its top and bottom to
        // this view's coordinates.
        globalRect.set(dragRect.left, dragRect.top - topOffset, dragRect.right, dragRect.bottom - topOffset);
        canvas.drawRect(globalRect, borderPaint);
        canvas.drawRect(globalRect, strokePaint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // View coordinates drive the move offsets, while raw screen coordinates are used for hit
        // tests against global rects.
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // Events within 300 ms of the dialog's reported dismiss time skip all drag and click
        // handling and go straight to the children.
        if (System.currentTimeMillis() - CourseUserDialogFragment.Companion.getDismissTimeMillis() < 300) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int rawX = (int) ev.getRawX();
                int rawY = (int) ev.getRawY();
                dragSlot = findSlotAt(rawX, rawY);
                if (dragSlot != null) {
                    dragSlot.getPresenter().getGlobalVisibleRect(dragRect);
                    pressX = x;
                    pressY = y;
                    handler.removeCallbacks(clickRunnable);

                    //只有老师才能调节摄像头位置
                    if (!CourseSession.isTeacher()) {
                        dragMode = -1;
                        return true;
                    }

                    //根据当前的视频状态载入不同的拖拽框
                    if (!dragSlot.getMember().isStateBit32()) {
                        dragMode = 0;
                        int scaledWidth = (int) Math.ceil(zHeight / 2);
                        int scaledHeight = (int) Math.ceil(zScale / 2);
                        dragRect.set(dragRect.centerX() - scaledWidth,
                                dragRect.centerY() - scaledHeight,
                                dragRect.centerX() + scaledWidth,
                                dragRect.centerY() + scaledHeight);
                    } else {
                        // Each handle reaches 15 px outside the frame and 60 px inside it. Corners
                        // are tested before the side strips, and a touch anywhere else moves the
                        // whole frame. Example: with left 100 and top 200, touchRect1 spans 85 to
                        // 160 across and 185 to 260 down.
                        Rect touchRect1 = new Rect(
                                dragRect.left - 15,
                                dragRect.top - 15,
                                dragRect.left+ 60,
                                dragRect.top + 60);
                        Rect touchRect2 = new Rect(
                                dragRect.right - 60,
                                dragRect.top - 15,
                                dragRect.right + 15,
                                dragRect.top + 60);
                        Rect touchRect3 = new Rect(
                                dragRect.left - 15,
                                dragRect.bottom - 60,
                                dragRect.left + 60,
                                dragRect.bottom + 15);
                        Rect touchRect4 = new Rect(
                                dragRect.right - 60,
                                dragRect.bottom - 60,
                                dragRect.right + 15,
                                dragRect.bottom + 15);
                        Rect touchRect5 = new Rect(
                                dragRect.left - 15,
                                dragRect.top + 60,
                                dragRect.left + 60,
                                dragRect.bottom - 60);
                        Rect touchRect6 = new Rect(
                                dragRect.right - 60,
                                dragRect.top + 60,
                                dragRect.right + 15,
                                dragRect.bottom - 60);
                        if (touchRect1.contains(rawX, rawY)) {
                            dragMode = 1;
                        } else if (touchRect2.contains(rawX, rawY)) {
                            dragMode = 2;
                        } else if (touchRect3.contains(rawX, rawY)) {
                            dragMode = 3;
                        } else if (touchRect4.contains(rawX, rawY)) {
                            dragMode = 4;
                        } else if (touchRect5.contains(rawX, rawY)) {
                            dragMode = 5;
                        } else if (touchRect6.contains(rawX, rawY)) {
                            dragMode = 7;
                        } else {
                            dragMode = 0;
                        }
                    }
                    ServiceLocator.getLogger().logError("touchRectToString", "DOWN" + dragRect.toString() + "width:" + dragRect.width() + "height:" + dragRect.height());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no head view under the press goes on to the children unchanged.
                if (dragSlot == null) return super.dispatchTouchEvent(ev);
                if (dragMode == -1) return true;
                if (Math.abs(x - pressX) > 10 || Math.abs(y - pressY) > 10) {
                    dragged = true;
                }
                // Example: if the previous event was at x 300 and this one is at 307, offsetX is
                // 7.
                int offsetX = x - downX;
                int offsetY = y - downY;

                //在边界内进行平移
                if (dragMode != 0) {//不是整体平移
                    if (dragMode == 1 || dragMode == 3 || dragMode == 5) {
                        //不能拖出左边界
                        if (dragRect.left + offsetX < boardRect.left
                                || dragRect.width() - offsetX <= zHeight) {
                            offsetX = 0;
                        }
                    }
                    if (dragMode == 2 || dragMode == 4 || dragMode == 7) {
                        //不能拖出右边界
                        if (dragRect.right + offsetX > boardRect.right
                                || dragRect.width() + offsetX <= zHeight) {
                            offsetX = 0;
                        }
                    }
                    if (dragMode == 1 || dragMode == 2 || dragMode == 6) {
                        //不能拖出上边界
                        if (dragRect.top + offsetY < boardRect.top
                                || dragRect.height() - offsetY <= zScale) {
                            offsetY = 0;
                        }
                    }
                    if (dragMode == 3 || dragMode == 4 || dragMode == 8) {
                        //不能拖出下边界
                        if (dragRect.bottom + offsetY > boardRect.bottom
                                || dragRect.height() + offsetY <= zScale) {
                            offsetY = 0;
                        }
                    }
                    ServiceLocator.getLogger().logError("touchRect", "offX:" + offsetX + " offY:" + offsetY);
                }
                // Each mode applies the offsets only to the edges it owns; the other edges stay
                // where they are.
                switch (dragMode) {
                    case 0:
                        dragRect.set(
                                dragRect.left + offsetX,
                                dragRect.top + offsetY,
                                dragRect.right + offsetX,
                                dragRect.bottom + offsetY);
                        break;
                    case 1:
                        dragRect.set(
                                dragRect.left + offsetX,
                                dragRect.top + offsetY,
                                dragRect.right,
                                dragRect.bottom);
                        break;
                    case 2:
                        dragRect.set(
                                dragRect.left,
                                dragRect.top + offsetY,
                                dragRect.right + offsetX,
                                dragRect.bottom);
                        break;
                    case 3:
                        dragRect.set(
                                dragRect.left + offsetX,
                                dragRect.top,
                                dragRect.right,
                                dragRect.bottom + offsetY);
                        break;
                    case 4:
                        dragRect.set(
                                dragRect.left,
                                dragRect.top,
                                dragRect.right + offsetX,
                                dragRect.bottom + offsetY);
                        break;
                    case 5:
                        dragRect.set(
                                dragRect.left + offsetX,
                                dragRect.top,
                                dragRect.right,
                                dragRect.bottom);
                        break;
                    case 6:
                        dragRect.set(
                                dragRect.left,
                                dragRect.top + offsetY,
                                dragRect.right,
                                dragRect.bottom);
                        break;
                    case 7:
                        dragRect.set(
                                dragRect.left,
                                dragRect.top,
                                dragRect.right + offsetX,
                                dragRect.bottom);
                        break;
                    case 8:
                        dragRect.set(
                                dragRect.left,
                                dragRect.top,
                                dragRect.right,
                                dragRect.bottom + offsetY);
                        break;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (dragSlot != null) {
                    if (dragged) {
                        // A frame whose top ends above the board, in the strip area, takes the
                        // member off stage instead of sending a position.
                        if (dragRect.top < boardRect.top) {
                            RtcMemberController.setMemberOnStage(dragSlot.getMember().getUid(), false);
                        } else {
                            // Moves the frame back inside the left, right and bottom board edges
                            // without changing its size. Example: with the board from 100 to 1100,
                            // a 300 wide frame at left 80 becomes 100 to 400.
                            int keepWidth = dragRect.width();
                            int keepHeight = dragRect.height();
                            if (dragRect.left < boardRect.left) { //超出边界进行兜底
                                dragRect.left = boardRect.left;
                                dragRect.right = boardRect.left + keepWidth;
                            }
                            if (dragRect.right > boardRect.right) {
                                dragRect.right = boardRect.right;
                                dragRect.left = boardRect.right - keepWidth;
                            }
                            if (dragRect.bottom > boardRect.bottom) {
                                dragRect.bottom = boardRect.bottom;
                                dragRect.top = boardRect.bottom - keepHeight;
                            }
                            sendVideoRect(dragSlot.getMember(), dragRect);
                            ServiceLocator.getLogger().logError("touchRectToString", "UP" + dragRect.toString() + "width:" + dragRect.width() + "height:" + dragRect.height());
                        }
                        clickCount = 0;
                    } else {
                        // A second tap arrives before the first tap's runnable fires, because
                        // ACTION_DOWN cancels it, so clickCount reaches 2 only for taps within 300
                        // ms of each other.
                        clickCount++;
                        if (clickCount == 2 && CourseSession.isTeacher()) { //双击上下舞台
                            clickCount = 0;
                            RtcMemberController.setMemberOnStage(dragSlot.getMember().getUid(), !dragSlot.getMember().isStateBit32());
                            // With dragSlot cleared, the final return below passes this event to
                            // the children.
                            dragSlot = null;
                        } else {
                            // A tap less than 500 ms after the last one opens no dialog, for
                            // example a non-teacher's second tap.
                            if (System.currentTimeMillis() - lastClickTime > 500) {
                                //单击延迟弹出成员对话框
                                handler.postDelayed(clickRunnable, 300);
                            }
                        }
                        lastClickTime = System.currentTimeMillis();
                    }
                }
                // The frame and mode are cleared after every release; dragSlot is kept for
                // clickRunnable.
                dragMode = -1;
                dragged = false;
                dragRect.set(0, 0, 0, 0);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                dragMode = -1;
                dragged = false;
                dragRect.set(0, 0, 0, 0);
                invalidate();
                break;
        }
        //用于计算offset
        downX = x;
        downY = y;
        // While a head view is under the touch, the whole gesture is consumed here and children
        // never see it.
        if (dragSlot == null) {
            return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }

    /**
     * Collects every head view whose visible rect, widened by handleMargin, contains the point.
     * With overlaps it returns the one with the highest child index in this layout.
     */
    private MemberItem findSlotAt(int rawX, int rawY) {
        Rect containerRect = new Rect();
        List<MemberItem> touchItems = new ArrayList<>(); //存放多个重合的视频流
        for (Map.Entry<Integer, MemberItem> entry : slotMap.entrySet()) {
            entry.getValue().getPresenter().getGlobalVisibleRect(containerRect); //获取（presenter）的可视区域
            Rect validRect = new Rect(containerRect.left - handleMargin, containerRect.top - handleMargin, containerRect.right + handleMargin, containerRect.bottom + handleMargin);
            if (validRect.contains(rawX, rawY)) {
                touchItems.add(entry.getValue());
            }
        }

        //手指触摸的区域可能包含多个视频流，按其在本布局中的索引选取一个
        if (touchItems.size() > 1) {
            // Views still in strip containers are not children here and get -1, so any view on the
            // board wins over a strip view.
            return java.util.Collections.max(touchItems, java.util.Comparator.comparing(item -> slotIndexOf(item)));
        } else {
            return touchItems.size() == 0 ? null : touchItems.get(0);
        }
    }

    private Integer slotIndexOf(MemberItem item) {
        return indexOfChild(item.getPresenter());
    }

    /**
     * A width of 0 falls back to 320. Example: boardWidth 1000 and width 320 give ceil(320 * 1000
     * / 1487) = ceil(215.2) = 216.
     */
    private int scaleWidth(int width) {
        if (width == 0) width = 320;
        return (int) Math.ceil(width * 1.0 * boardWidth / 1487.0);
    }

    /**
     * A height of 0 falls back to 180. Example: boardHeight 1000 gives ceil(180 * 1000 / 836) =
     * ceil(215.3) = 216.
     */
    private int scaleHeight(int height) {
        if (height == 0) height = 180;
        return (int) Math.ceil(height * 1.0 * boardHeight / 836.0);
    }

    /**
     * Shrinks every strip item equally when n items plus gaps would overflow the stage, and
     * restores slotWidth once they fit again. Example: a stage of 1000, items of 170 and a gap of
     * 2 with 6 members give 1032 > 1000, so each item becomes (1000 - 14) / 6 = 164.
     */
    private void relayoutSlots() {
        if (slotMap.size() * (slotWidth + slotGap) > stageWidth) { //舞台面板不足
            slotItemWidth = (stageWidth - (slotMap.size() * slotGap + slotGap)) / slotMap.size();
            for (Map.Entry<Integer, MemberItem> entry : slotMap.entrySet()) {
                ViewGroup viewGroup = entry.getValue().getContainer();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
                lp.width = slotItemWidth;
                viewGroup.setLayoutParams(lp);

                // Members whose isStateBit32 is true keep their surface size, which board
                // placement sets instead.
                if (!entry.getValue().getMember().isStateBit32()) {
                    entry.getValue().getPresenter().updateSurfaceLayoutParams(slotItemWidth, slotItemHeight);
                }
            }
        } else {
            //舞台面板充足
            if (slotItemWidth != slotWidth) {
                slotItemWidth = slotWidth;
                for (Map.Entry<Integer, MemberItem> entry : slotMap.entrySet()) {
                    ViewGroup viewGroup = entry.getValue().getContainer();
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
                    lp.width = slotItemWidth;
                    viewGroup.setLayoutParams(lp);

                    if (!entry.getValue().getMember().isStateBit32()) {
                        entry.getValue().getPresenter().updateSurfaceLayoutParams(slotItemWidth, slotItemHeight);
                    }
                }
            }
        }

    }

    /**
     * 更新UserDialog状态
     */
    public void updateDialogState(CourseMember m) {
        // Closes the dialog only when it shows this member and the member has gone offline.
        if (fragment.getMemberId() == m.getUid() && !m.isOnline()) {
            fragment.dismiss();
        }
    }

    /**
     * 显示dialog
     * 
     * @param member 成员信息
     */
    private void showUserDialog(CourseMember member) {
        // The context must be a FragmentActivity, or the casts throw ClassCastException. A
        // fragment that is still added is removed first so it can be shown again with the new
        // member.
        if (fragment.isAdded()) {
            ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commit();
        }
        fragment.showSafely(((FragmentActivity) getContext()).getSupportFragmentManager(), "CourseUserDialogFragment");
        fragment.updateMember(member);
    }

    /**
     * 刷新dialog里面的成员信息
     * 
     * @param member 成员信息
     */
    private void refreshUserDialog(CourseMember member) {
        // Updates the dialog only while it is showing this same uid; every other call is ignored.
        if (member.getUid() == fragment.getMemberId() && fragment.getDialog() != null && fragment.getDialog().isShowing()) {
            fragment.updateMember(member);
        }
    }

    public MemberItem getSlot(Integer position) {
        return slotMap.get(position);
    }

    public int getBoardLeft() {
        return boardLeft;
    }

    public int getHeadStageHeight() {
        return stageHeight;
    }

    public int getWhiteboardHeight() {
        return boardHeight;
    }

    /**
     * Members in slotMap insertion order, including the slot added by addSelfView.
     */
    public ArrayList<CourseMember> getCourseMemberList() {
        ArrayList<CourseMember> list = new ArrayList<>();
        for (Map.Entry<Integer, MemberItem> entry : slotMap.entrySet()) {
            list.add(entry.getValue().getMember());
        }
        return list;
    }

    /**
     * 更新点赞
     */
    public void setPraiseCount(CourseMember m) {
        // Only updates the count shown by the head view; members without a slot are skipped, but
        // an open dialog for them is still refreshed.
        refreshUserDialog(m);
        MemberItem item = getSlot(m.getUid());
        if (item != null) {
            UserHeadView presenter = item.getPresenter();
            if (presenter != null)
                presenter.setPraiseCount(m.getPraiseCount());
        }
    }
}

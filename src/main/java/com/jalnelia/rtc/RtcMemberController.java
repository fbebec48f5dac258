/*
 * Static helpers that turn classroom actions into SDK control operations on course members, each
 * usually paired with an analytics event: mic, camera and speaker toggles, stage on/off, praise,
 * and a timed rotation of students through the stage seats. Most toggles call setCtrlOp with 3 to
 * grant and 4 to revoke a bit mask for one uid, and several also mirror the change into
 * CourseSession through updateStageState. Rotation shares the four static fields:
 * setAutoRotateEnabled starts a Timer whose task calls rotateStage every 15 seconds, while
 * rotateStage and rotateMembers walk rotateIndex over the online identity6 members. When the stage
 * is full, several methods first lower the last on-stage member that is not identity9, identity12
 * or an observer.
 */
package com.jalnelia.rtc;

import android.os.Handler;
import android.os.Looper;

import com.base.common.StringIds;
import com.base.proxy.CourseSession;
import com.common.entity.protomsg.CwPraiseMsg;
import com.common.entity.protomsg.CwRotateStageState;
import com.common.entity.protomsg.ProtoMsgCodec;
import com.google.gson.JsonObject;
import com.velnovio.data_module.api.UserInfoProvider;
import com.velnovio.data_module.enitiy.CourseMember;
import com.velnovio.data_module.global.SingleRequest;
import com.velnovio.data_module.utils.EventTool;
import com.velnovio.proxy.ServiceLocator;
import com.drariza.rtc.pellemex.WenbaPellemexSdk;
import com.jalnelia.youkelib.PellemexStrings;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;


/**
 * Holds no instance state; every member is static, so rotation state is shared by all callers in
 * the process.
 */
public class RtcMemberController {
    /**
     * Timer driving automatic rotation; replaced on each enable and cancelled on disable or when
     * rotateStage finds rotation inactive.
     */
    private static Timer timer;
    /**
     * Kept so the task can be cancelled separately from the timer on disable.
     */
    private static TimerTask timerTask;
    /**
     * Position in the online identity6 list where the next rotation starts; wrapped back to 0 when
     * it reaches the list size or goes negative.
     */
    private static int rotateIndex = 0;
    /**
     * True while automatic rotation is on; lets setMemberInteractive evict instead of refusing on
     * a full stage, and gates adjustRotateIndex.
     */
    private static boolean autoRotate = false;

    /**
     * Returns false without any SDK call in media-control mode, showing a toast instead; otherwise
     * grants (3) or revokes (4) mask 64 for uid and returns true.
     */
    public static boolean setMicEnabled(int uid, Boolean enabled) {
        if (ServiceLocator.getService(CourseSession.class).isMediaControlMode()) {
            ServiceLocator.getShareLauncher().launchText(ServiceLocator.getHostEnvironment().getContext(), ServiceLocator.getHostEnvironment().getContext().getString(PellemexStrings.mediaControlUnavailable), 0);
            return false;
        } else if (enabled) {
            WenbaPellemexSdk.getInstance().setCtrlOp(3, uid, 64);
            EventTool.Companion.obtain().reportUserEvent(10004, uid);
        } else {
            WenbaPellemexSdk.getInstance().setCtrlOp(4, uid, 64);
            EventTool.Companion.obtain().reportUserEvent(10005, uid);
        }
        return true;
    }

    /**
     * Unlike the mic and camera toggles there is no media-control check here, so the op is always
     * sent; note the event codes are 10012 for on and 10011 for off.
     */
    public static void setSpeakerEnabled(int uid, Boolean enabled) {
        if (enabled) {
            WenbaPellemexSdk.getInstance().setCtrlOp(3, uid, 4);
            EventTool.Companion.obtain().reportUserEvent(10012, uid);
        } else {
            WenbaPellemexSdk.getInstance().setCtrlOp(4, uid, 4);
            EventTool.Companion.obtain().reportUserEvent(10011, uid);
        }
    }

    /**
     * Returns the value the caller should treat as the member's new stage state: when stage
     * control is disabled nothing is sent and the result is the opposite of the request, e.g.
     * enabled=true gives false.
     */
    public static boolean setMemberOnStage(int uid, Boolean enabled) {
        if (!ServiceLocator.getService(CourseSession.class).isStageControlEnabled()) {
            return !enabled;
        }

        // Base mask is 33, or 161 in media-control mode; raising adds bit 2, so the grant is 35 or
        // 163.
        int permission = 33;
        int max = ServiceLocator.getService(CourseSession.class).getMaxStageCount();
        if (ServiceLocator.getService(CourseSession.class).isMediaControlMode()) {
            permission = 161;
        }
        CourseMember member = ServiceLocator.getService(CourseSession.class).memberMap().get(uid);
        // Counts as already on stage if either state bit is set, so a repeated raise of the same
        // member skips the eviction path.
        boolean onSTage = member != null && (member.isStateBit32() || member.isStateBit2());

        if (enabled) {
            List<CourseMember> list = ServiceLocator.getService(CourseSession.class).onStageMembers();
            // The full-stage eviction needs at least one on-stage member other than uid; a stage
            // holding only uid never triggers it.
            boolean flag = list.stream().anyMatch(member1 -> member1.getUid() != uid);
            // Example: max 4, four members on stage, uid not among them, so the last regular
            // member is lowered before uid is raised.
            if (list.size() >= max && flag && !onSTage) {
                // 台上已满时，先下掉最后一个普通学生
                CourseMember lastMember = kotlin.collections.CollectionsKt.lastOrNull(list, member1 -> !member1.isIdentity9() && !member1.isIdentity12() && !member1.isObserver());
                // Every on-stage member is identity9, identity12 or an observer, so no seat can be
                // freed; the toast shows max and the method returns false without touching uid.
                if (lastMember == null) {
                    ServiceLocator.getShareLauncher().launchText(ServiceLocator.getHostEnvironment().getContext(), String.format(ServiceLocator.getHostEnvironment().getContext().getString(PellemexStrings.stageFullFormat), max), 0);
                    return false;
                }
                // In media-control mode the evicted member is revoked with the bare mask (161);
                // otherwise bit 2 is included (35).
                if (ServiceLocator.getService(CourseSession.class).isMediaControlMode()) {
                    WenbaPellemexSdk.getInstance().setCtrlOp(4, lastMember.getUid(), permission);
                } else {
                    WenbaPellemexSdk.getInstance().setCtrlOp(4, lastMember.getUid(), permission | 2);
                }
                EventTool.Companion.obtain().reportUserEvent(10009, lastMember.getUid());
                WenbaPellemexSdk.getInstance().setCtrlOp(3, uid, permission | 2);
                EventTool.Companion.obtain().reportUserEvent(10008, uid);
            } else {
                WenbaPellemexSdk.getInstance().setCtrlOp(3, uid, permission | 2);
                EventTool.Companion.obtain().reportUserEvent(10008, uid);
            }
        } else {
            // Lowering builds the revoke mask by XOR on the base value: mic state 1 flips bit 1
            // and first sends a separate grant of mask 1, and a stage bit flips 0x80.
            CourseMember userMember = ServiceLocator.getService(CourseSession.class).memberMap().get(uid);
            if (userMember != null && userMember.getMicState() == 1) {
                permission = permission ^ 1;
                WenbaPellemexSdk.getInstance().setCtrlOp(3, uid, 1);
            }
            if (userMember != null && (userMember.isStateBit32() || userMember.isStateBit2())) {
                // Example in media-control mode with mic state 1 and a stage bit: 161 ^ 1 = 160,
                // then 160 ^ 0x80 = 32, so mask 32 is revoked. Without media control the same
                // member gives 33 ^ 1 = 32, then 32 ^ 0x80 = 160.
                permission = permission ^ 0x80;
            }
            WenbaPellemexSdk.getInstance().setCtrlOp(4, uid, permission);
            EventTool.Companion.obtain().reportUserEvent(10009, uid);
        }
        // Runs after both the raise and the lower paths, but not on the early returns above, so
        // CourseSession only records changes that were sent.
        ServiceLocator.getService(CourseSession.class).updateStageState(uid, enabled);
        return enabled;
    }

    /**
     * Same SDK sequence as setMemberOnStage, except the 0x80 flip on lowering checks only
     * isStateBit32 and CourseSession's stage state is never updated here.
     */
    public static boolean setMemberOnStageSimple(int uid, Boolean enabled) {
        if (!ServiceLocator.getService(CourseSession.class).isStageControlEnabled()) {
            return !enabled;
        }
        int permission = 33;
        int max = ServiceLocator.getService(CourseSession.class).getMaxStageCount();
        if (ServiceLocator.getService(CourseSession.class).isMediaControlMode()) {
            permission = 161;
        }
        CourseMember member = ServiceLocator.getService(CourseSession.class).memberMap().get(uid);
        boolean onSTage = member != null && (member.isStateBit32() || member.isStateBit2());

        if (enabled) {
            List<CourseMember> list = ServiceLocator.getService(CourseSession.class).onStageMembers();
            boolean flag = list.stream().anyMatch(member1 -> member1.getUid() != uid);
            if (list.size() >= max && flag && !onSTage) {
                // 台上已满时，先下掉最后一个普通学生
                CourseMember lastMember = kotlin.collections.CollectionsKt.lastOrNull(list, member1 -> !member1.isIdentity9() && !member1.isIdentity12() && !member1.isObserver());
                if (lastMember == null) {
                    ServiceLocator.getShareLauncher().launchText(ServiceLocator.getHostEnvironment().getContext(), String.format(ServiceLocator.getHostEnvironment().getContext().getString(PellemexStrings.stageFullFormat), max), 0);
                    return false;
                }
                if (ServiceLocator.getService(CourseSession.class).isMediaControlMode()) {
                    WenbaPellemexSdk.getInstance().setCtrlOp(4, lastMember.getUid(), permission);
                } else {
                    WenbaPellemexSdk.getInstance().setCtrlOp(4, lastMember.getUid(), permission | 2);
                }
                EventTool.Companion.obtain().reportUserEvent(10009, lastMember.getUid());
                WenbaPellemexSdk.getInstance().setCtrlOp(3, uid, permission | 2);
                EventTool.Companion.obtain().reportUserEvent(10008, uid);
            } else {
                WenbaPellemexSdk.getInstance().setCtrlOp(3, uid, permission | 2);
                EventTool.Companion.obtain().reportUserEvent(10008, uid);
            }
        } else {
            CourseMember userMember = ServiceLocator.getService(CourseSession.class).memberMap().get(uid);
            if (userMember != null && userMember.getMicState() == 1) {
                permission = permission ^ 1;
                WenbaPellemexSdk.getInstance().setCtrlOp(3, uid, 1);
            }
            if (userMember != null && (userMember.isStateBit32())) {
                permission = permission ^ 0x80;
            }
            WenbaPellemexSdk.getInstance().setCtrlOp(4, uid, permission);
            EventTool.Companion.obtain().reportUserEvent(10009, uid);
        }
        return enabled;
    }

    /**
     * Writes the local mic state before sending the op, so the value is set even if the SDK call
     * does nothing; for an unknown uid only the op and event are sent.
     */
    public static void setMemberFlagged(int uid, Boolean flagged) {
        CourseMember member = ServiceLocator.getService(CourseSession.class).memberMap().get(uid);
        if (member != null) {
            member.setMicState(flagged ? 1 : 0);
        }
        if (flagged) {
            WenbaPellemexSdk.getInstance().setCtrlOp(3, uid, 1);
            EventTool.Companion.obtain().reportUserEvent(10002, uid);
        } else {
            WenbaPellemexSdk.getInstance().setCtrlOp(4, uid, 1);
            EventTool.Companion.obtain().reportUserEvent(10003, uid);
        }
    }

    /**
     * Grants or revokes mask 2 for one member and always returns true unless a full stage blocks
     * the raise.
     */
    public static boolean setMemberInteractive(int uid, Boolean enabled) {
        CourseMember member = ServiceLocator.getService(CourseSession.class).memberMap().get(uid);
        boolean onSTage = member != null && (member.isStateBit32() || member.isStateBit2());
        if (enabled) {
            // Members already holding a stage bit skip all capacity checks and are granted
            // directly.
            if (!onSTage) {
                int max = ServiceLocator.getService(CourseSession.class).getMaxStageCount();
                List<CourseMember> list = ServiceLocator.getService(CourseSession.class).onStageMembers();
                // Without media control and without auto-rotation a full stage is refused with a
                // toast; in media-control mode with rotation off the member is granted even when
                // full, with no eviction.
                if (!ServiceLocator.getService(CourseSession.class).isMediaControlMode() && !autoRotate && list.size() >= max) {
                    ServiceLocator.getShareLauncher().launchText(ServiceLocator.getHostEnvironment().getContext(), String.format(ServiceLocator.getHostEnvironment().getContext().getString(PellemexStrings.interactiveFullFormat), max), 0);
                    return false;
                }
                // 轮转开启且台上已满时，先下掉最后一个普通学生
                if (list.size() >= max && autoRotate) {
                    CourseMember lastMember = kotlin.collections.CollectionsKt.lastOrNull(list, member1 -> !member1.isIdentity9() && !member1.isIdentity12() && !member1.isObserver());
                    if (lastMember == null) {
                        ServiceLocator.getShareLauncher().launchText(ServiceLocator.getHostEnvironment().getContext(), String.format(ServiceLocator.getHostEnvironment().getContext().getString(PellemexStrings.interactiveFullFormat), max), 0);
                        return false;
                    }
                    WenbaPellemexSdk.getInstance().setCtrlOp(4, lastMember.getUid(), 2);
                }
            }
            WenbaPellemexSdk.getInstance().setCtrlOp(3, uid, 2);
            EventTool.Companion.obtain().reportUserEvent(10000, uid);
        } else {
            // A member with isStateBit2 has mask 34 revoked; others get 242 in media-control mode
            // or 114 otherwise, 242 being 114 plus 0x80.
            if (member != null && member.isStateBit2()) {
                WenbaPellemexSdk.getInstance().setCtrlOp(4, uid, 34);
            } else {
                if (ServiceLocator.getService(CourseSession.class).isMediaControlMode()) {
                    int permission = 242;
                    WenbaPellemexSdk.getInstance().setCtrlOp(4, uid, permission);
                } else {
                    int permission = 114;
                    WenbaPellemexSdk.getInstance().setCtrlOp(4, uid, permission);
                }
            }
            ServiceLocator.getService(CourseSession.class).updateStageState(uid, false);
            EventTool.Companion.obtain().reportUserEvent(10001, uid);
        }
        return true;
    }

    /**
     * Called from the Timer's background thread, so rotateStage runs off the thread that enabled
     * rotation.
     */
    static void onRotateTick() {
        rotateStage();
    }

    /**
     * Shows the toast first, then revokes 242 or 114 from each on-stage member and clears its
     * stage state, and reports a single event after the loop.
     */
    public static void clearAllMembers() {
        ServiceLocator.getShareLauncher().launchPackageWithExtra(ServiceLocator.getHostEnvironment().getContext(), ServiceLocator.getHostEnvironment().getContext().getString(PellemexStrings.stageCleared), 0, 17);
        int permission;
        for (CourseMember member : ServiceLocator.getService(CourseSession.class).onStageMembers()) {
            if (ServiceLocator.getService(CourseSession.class).isMediaControlMode()) {
                permission = 242;
                WenbaPellemexSdk.getInstance().setCtrlOp(4, member.getUid(), permission);
            } else {
                permission = 114;
                WenbaPellemexSdk.getInstance().setCtrlOp(4, member.getUid(), permission);
            }
            ServiceLocator.getService(CourseSession.class).updateStageState(member.getUid(), false);
        }
        EventTool.Companion.obtain().reportUserEvent(10042, null);
    }

    /**
     * Manual shuffle: lowers every regular on-stage member, then 500 ms later raises a fresh set
     * starting at rotateIndex.
     */
    public static void rotateMembers() {
        ServiceLocator.getShareLauncher().launchPackageWithExtra(ServiceLocator.getHostEnvironment().getContext(), ServiceLocator.getHostEnvironment().getContext().getString(PellemexStrings.stageShuffled), 0, 17);
        EventTool.Companion.obtain().reportUserEvent(10063, null);
        List<CourseMember> list = ServiceLocator.getService(CourseSession.class).onStageMembers();
        List<CourseMember> studentList = ServiceLocator.getService(CourseSession.class).memberMap().values().stream().filter(member -> member.isIdentity6() && member.isOnline()).collect(java.util.stream.Collectors.toList());
        // Nothing is changed beyond the toast and event when no online identity6 member exists.
        if (studentList.size() == 0) {
            return;
        }
        int max = ServiceLocator.getService(CourseSession.class).getMaxStageCount();
        int seatCount = (int) list.stream().filter(member -> member.isIdentity9() || member.isIdentity12() || member.isObserver()).count();
        // If the stage already holds as many members as there are online students, no one could be
        // swapped in, so it stops.
        if (list.size() == studentList.size())
            return;
        for (CourseMember courseMember : list) {
            if (!courseMember.isIdentity9() && !courseMember.isIdentity12() && !courseMember.isObserver()) {
                WenbaPellemexSdk.getInstance().setCtrlOp(4, courseMember.getUid(), 2);
            }
        }

        // The delayed block is posted to the calling thread's Looper, so this must be called from
        // a thread that has one.
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(() -> {
            int i = 0;
            // list was captured before the lowering above, so this reset happens only when the
            // stage was empty at call time.
            if (list.size() == 0) {
                rotateIndex = 0;
            }
            // Fills max minus the reserved seats. Example: max 4, one identity9 seat, five
            // students, rotateIndex 4 raises indices 4, 0 and 1, leaving rotateIndex at 2.
            for (; i < max - seatCount; i++) {
                if (rotateIndex == studentList.size() || rotateIndex < 0) {
                    rotateIndex = 0;
                }
                CourseMember member = studentList.get(rotateIndex);
                if (!member.isIdentity9() && !member.isIdentity12() && !member.isObserver()) {
                    WenbaPellemexSdk.getInstance().setCtrlOp(3, member.getUid(), 2);
                } else {
                    // 老师或助教不做处理,i递减
                    i--;
                }
                rotateIndex += 1;
            }
        }, 500);
    }

    /**
     * Only updates CourseSession's stage state; no SDK op or event is sent, and nothing happens
     * when stage control is disabled.
     */
    public static void revokeMember(int uid) {
        if (!ServiceLocator.getService(CourseSession.class).isStageControlEnabled()) {
            return;
        }
        ServiceLocator.getService(CourseSession.class).updateStageState(uid, false);
    }

    /**
     * 设置是否开启轮转上台
     * 开启后每15秒轮换一次台上的学生，并先补满台上的空位
     */
    public static void setAutoRotateEnabled(Boolean enabled) {
        // Resetting the index on both enable and disable makes each rotation session start from
        // the first online student.
        rotateIndex = 0;
        autoRotate = enabled;
        if (enabled) {
            // Cancelling the old timer first keeps a second enable from leaving two timers
            // running.
            if (timer != null)
                timer.cancel();
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    onRotateTick();
                }
            };
            // First tick after 15 seconds, then every 15 seconds on the Timer thread.
            timer.schedule(timerTask, 15000, 15000);
            // 补满台上的空位
            List<CourseMember> list = ServiceLocator.getService(CourseSession.class).onStageMembers();
            int max = ServiceLocator.getService(CourseSession.class).getMaxStageCount();
            // The bound is re-read from list each pass; with max 6 and four on stage and an
            // unchanged list it calls rotateStage twice to fill the gaps.
            for (int i = 0; i < max - list.size(); i++) {
                rotateStage();
            }
        } else {
            // Disabling cancels both, but leaves the fields set; a later enable replaces them.
            if (timer != null)
                timer.cancel();
            if (timerTask != null)
                timerTask.cancel();
        }
    }

    /**
     * Raises one student per call: frees the last regular seat if the stage is full, then grants
     * mask 2 to the student at rotateIndex and advances it.
     */
    private static void rotateStage() {
        // If CourseSession reports rotation inactive, the timer stops itself here, so a tick can
        // end rotation even while autoRotate is still true.
        if (!ServiceLocator.getService(CourseSession.class).isRotationActive()) {
            if (timer != null)
                timer.cancel();
            if (timerTask != null)
                timerTask.cancel();
            return;
        }
        List<CourseMember> list = ServiceLocator.getService(CourseSession.class).onStageMembers();
        List<CourseMember> studentList = ServiceLocator.getService(CourseSession.class).memberMap().values().stream().filter(member -> member.isIdentity6() && member.isOnline()).collect(java.util.stream.Collectors.toList());
        if (studentList.size() == 0) {
            return;
        }
        if (studentList.size() == list.size())
            return;
        int max = ServiceLocator.getService(CourseSession.class).getMaxStageCount();
        int seatCount = (int) list.stream().filter(member -> member.isIdentity9() || member.isIdentity12() || member.isObserver()).count();
        // When reserved members occupy every seat there is nothing to rotate.
        if (seatCount == max) {
            return;
        }
        // 重置轮转下标
        if (rotateIndex == studentList.size() || rotateIndex < 0) {
            rotateIndex = 0;
        }
        // Moves rotateIndex forward to the first online entry at or after it; if none is found the
        // index stays where it was.
        for (int i = rotateIndex; i < studentList.size(); i++) {
            CourseMember member = studentList.get(i);
            if (member.isOnline()) {
                rotateIndex = i;
                break;
            }
        }
        // Example: max 3 with three on stage, so the last regular member loses mask 2 before the
        // next student gains it, keeping the count at 3.
        if (list.size() >= max) {
            // 台上已满时，先下掉最后一个普通学生
            CourseMember lastMember = kotlin.collections.CollectionsKt.lastOrNull(list, member -> !member.isIdentity9() && !member.isIdentity12() && !member.isObserver());
            WenbaPellemexSdk.getInstance().setCtrlOp(4, lastMember.getUid(), 2);
        }
        CourseMember member = studentList.get(rotateIndex);
        WenbaPellemexSdk.getInstance().setCtrlOp(3, member.getUid(), 2);
        // Advancing after the raise means the next tick starts with the following student;
        // wrapping happens at the next call.
        rotateIndex++;
    }

    /**
     * 轮转开启时，根据成员状态和位置修正轮转下标
     */
    public static void adjustRotateIndex(CourseMember courseMember, int position) {
        if (!autoRotate) {
            return;
        }
        if (courseMember.isOnline() && position > rotateIndex) {
            return;
        }
        rotateIndex = rotateIndex - 1;
        // An offline member also triggers an immediate rotateStage so a seat is refilled without
        // waiting for the next tick.
        if (!courseMember.isOnline()) {
            rotateStage();
        }
    }

    /**
     * Grants mask 8 to one member; there is no matching revoke path here.
     */
    public static void setMemberMicMuted(int uid) {
        WenbaPellemexSdk.getInstance().setCtrlOp(3, uid, 8);
        EventTool.Companion.obtain().reportUserEvent(10016, uid);
    }

    /**
     * The toast is shown before the empty check, so it appears even when nobody is on stage.
     */
    public static void sendPraiseToAll() {
        ServiceLocator.getShareLauncher().launchPackageWithExtra(ServiceLocator.getHostEnvironment().getContext(), ServiceLocator.getHostEnvironment().getContext().getString(PellemexStrings.praiseAllSent), 0, 17);
        List<CourseMember> list = ServiceLocator.getService(CourseSession.class).onStageMembers();
        if (list.size() == 0) {
            return;
        }
        ArrayList<Integer> uids = new ArrayList<>();
        // Sends one control message per on-stage member, each addressed with the current user's
        // uid; an encode or send failure is only logged and the member's uid is still added to the
        // request.
        for (CourseMember courseMember : list) {
            CwPraiseMsg praiseMsg = new CwPraiseMsg();
            praiseMsg.uid = courseMember.getUid();
            JsonObject json = new JsonObject();
            try {
                ProtoMsgCodec.encodeTo(praiseMsg, json);
                WenbaPellemexSdk.getInstance().sendCtrlMessage(ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getUid(), 0, json.toString().getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
            uids.add(courseMember.getUid());
        }
        // A single praiseGive request covers all uids; on success each member in the captured list
        // gets praise count plus one and CourseSession is notified per uid.
        SingleRequest.Companion.getInstance().praiseGive(ServiceLocator.getService(CourseSession.class).courseId(), uids, builder -> {
            builder.setOnSuccess(result -> {
                for (CourseMember courseMember : list) {
                    if (courseMember != null) {
                        courseMember.setPraiseCount(courseMember.getPraiseCount() + 1);
                    }
                    ServiceLocator.getService(CourseSession.class).onMemberPraised(courseMember.getUid());
                }
                return null;
            });
            return null;
        });
    }

    /**
     * The request is inside the try, so if encoding or sending throws, no praiseGive call is made
     * and the local count stays unchanged.
     */
    public static void sendPraise(int uid) {
        CwPraiseMsg praiseMsg = new CwPraiseMsg();
        praiseMsg.uid = uid;
        JsonObject json = new JsonObject();
        try {
            ProtoMsgCodec.encodeTo(praiseMsg, json);
            WenbaPellemexSdk.getInstance().sendCtrlMessage(ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getUid(), 0, json.toString().getBytes());
            SingleRequest.Companion.getInstance().praiseGive(ServiceLocator.getService(CourseSession.class).courseId(), uid, builder -> {
                builder.setOnSuccess(result -> {
                    // The member is looked up again in the success callback, so a member gone from
                    // the map by then only triggers onMemberPraised.
                    CourseMember member = ServiceLocator.getService(CourseSession.class).memberMap().get(uid);
                    if (member != null) {
                        member.setPraiseCount(member.getPraiseCount() + 1);
                    }
                    ServiceLocator.getService(CourseSession.class).onMemberPraised(uid);
                    return null;
                });
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts the rotation state with a fixed 15-second interval, matching the Timer period,
     * then applies it locally.
     */
    public static void setRotateStageEnabled(boolean rotate) {
        CwRotateStageState msg = new CwRotateStageState();
        JsonObject json = new JsonObject();
        msg.is_on = rotate;
        msg.time_in_seconds = 15;
        try {
            // An encode failure is only logged; the JSON object is sent afterwards with whatever
            // was written to it.
            ProtoMsgCodec.encodeTo(msg, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        WenbaPellemexSdk.getInstance().sendDrawObjData(100663296, json.toString().getBytes(), json.toString().length());
        // Local rotation starts or stops after the broadcast, and the event is reported last.
        setAutoRotateEnabled(rotate);
        if (rotate) {
            EventTool.Companion.obtain().reportUserEvent(10017, null);
        } else {
            EventTool.Companion.obtain().reportUserEvent(10018, null);
        }
    }

    /**
     * Same flow as setMicEnabled with mask 16, including its event codes 10004 and 10005 and the
     * media-control refusal.
     */
    public static boolean setCameraEnabled(int uid, Boolean enabled) {
        if (ServiceLocator.getService(CourseSession.class).isMediaControlMode()) {
            ServiceLocator.getShareLauncher().launchText(ServiceLocator.getHostEnvironment().getContext(), ServiceLocator.getHostEnvironment().getContext().getString(PellemexStrings.mediaControlUnavailable), 0);
            return false;
        } else if (enabled) {
            WenbaPellemexSdk.getInstance().setCtrlOp(3, uid, 16);
            EventTool.Companion.obtain().reportUserEvent(10004, uid);
        } else {
            WenbaPellemexSdk.getInstance().setCtrlOp(4, uid, 16);
            EventTool.Companion.obtain().reportUserEvent(10005, uid);
        }
        return true;
    }

    /**
     * Uses uid 0 with mask 1, granted on enable and revoked on disable, and shows a toast from
     * StringIds for each state.
     */
    public static void setClassroomAudio(Boolean enabled) {
        if (enabled) {
            WenbaPellemexSdk.getInstance().setCtrlOp(3, 0, 1);
            ServiceLocator.getShareLauncher().launchResourceWithOffset(ServiceLocator.getHostEnvironment().getContext(), StringIds.classroomAudioOn, 0, 17);
            EventTool.Companion.obtain().reportUserEvent(10041, null);
        } else {
            WenbaPellemexSdk.getInstance().setCtrlOp(4, 0, 1);
            ServiceLocator.getShareLauncher().launchResourceWithOffset(ServiceLocator.getHostEnvironment().getContext(), StringIds.classroomAudioOff, 0, 17);
            EventTool.Companion.obtain().reportUserEvent(10040, null);
        }
    }
}

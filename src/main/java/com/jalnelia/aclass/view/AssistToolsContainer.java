/*
 * Hosts the classroom's small tools (answer card, dice, buzzer responder, countdown timer, random
 * picker, ranking list and PK bar) on an inner tool layer that is created on first use. Room
 * control messages enter through onCtrlMessage, are decoded and dispatched by message type to the
 * show, update and remove methods. When a course state is bound, bindCourseState asks the session
 * view model for the saved tool and card state; onTool and onCard rebuild tools from such results,
 * and the subscribe methods install adapters as a result builder's success handler. init must run
 * first, because the activity, ids and view model it stores are used by almost every other path.
 * Each tool view lives in its own field, is built when that field is null and reused while it is
 * set, and clearAll drops them all.
 */
package com.jalnelia.aclass.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;

import com.base.view.CountdownLayout;
import com.drariza.CourseWareActionsKt;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.view.tools.DiceView;
import com.jalnelia.aclass.view.tools.RandomPickerView;
import com.jalnelia.aclass.view.tools.ResponderView;
import com.jalnelia.aclass.view_model.CourseSessionViewModel;
import com.drariza.rtc.pellemex.WenbaPellemexSdk;
import com.common.entity.protomsg.CwAnswerCardMsg;
import com.common.entity.protomsg.CwCountDownTimerMsg;
import com.common.entity.protomsg.CwDestoryMsg;
import com.common.entity.protomsg.CwPkGroupMsg;
import com.common.entity.protomsg.CwPraiseMsg;
import com.common.entity.protomsg.CwRandomPickerMsg;
import com.common.entity.protomsg.CwRankListMsg;
import com.common.entity.protomsg.CwResponderMsg;
import com.common.entity.protomsg.CwRollDiceMsg;
import com.common.entity.protomsg.ProtoMsgBase;
import com.common.entity.protomsg.ProtoMsgCodec;
import com.jalnelia.aclass.PraiseCallback;
import com.jalnelia.aclass.view.pk.PkToolView;
import com.velnovio.data_module.ResultBuilderKt;
import com.google.gson.JsonObject;
import com.luck.picture.lib.R;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.enitiy.CourseCard;
import com.velnovio.data_module.enitiy.CourseMember;
import com.velnovio.data_module.enitiy.CourseTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

public class AssistToolsContainer extends FrameLayout {

    private final String tag = "AssistToolsContainer";


    /**
     * Room identity from init. courseId is also the uid that onResponder sends and that
     * fillAnswerCard matches answer owners against, and "courseId/classId" is the channel passed
     * to the answer card and, for type 6, the report channel.
     */
    private int courseId;
    private String classId;
    private String roomId;
    /**
     * When true, ranking messages are ignored, new responder rounds are not shown and saved answer
     * cards are not restored.
     */
    private boolean readOnly;

    //可操作的工具层
    private FrameLayout toolLayer;

    //抢答器位置坐标
    private int coordX;
    /**
     * Set only from a restored responder in onTool and handed to every responder built later by
     * showResponder; both stay 0 until then.
     */
    private int coordY;

    private Activity activity;
    private CourseSessionViewModel sessionViewModel;

    private AnswerCardView answerCardView;
    private DiceView diceView;
    private ResponderView responderView;
    private CountdownLayout timerView;
    private RandomPickerView pickerView;
    private RankView rankView;
    private PkToolView pkView;

    public void init(Activity activity, int courseId, String cid, String roomId, boolean readOnly) {
        this.activity = activity;
        this.courseId = courseId;
        this.classId = cid;
        this.roomId = roomId;
        this.readOnly = readOnly;
        // The casts make init fail with ClassCastException unless the activity is an
        // AppCompatActivity. ViewModelProvider returns the one view model scoped to that activity.
        sessionViewModel = new ViewModelProvider((androidx.appcompat.app.AppCompatActivity) activity)
                .get(CourseSessionViewModel.class);
        // The course's praise (/course/praise/info, asked for on entering) gives the members their counts.
        ResultBuilderKt.observeState(sessionViewModel.getPraiseLiveData(), (androidx.appcompat.app.AppCompatActivity) activity,
                builder -> {
                    // The success handler is attached only if a session already exists when init
                    // runs; reapplyPraise later applies the cached value for members that arrive
                    // afterwards.
                    if (CourseSession.getInstance() != null) {
                        builder.setOnSuccess((kotlin.jvm.functions.Function1) new PraiseCallback(CourseSession.getInstance()));
                    }
                    return Unit.INSTANCE;
                });
    }

    /** The praise info again, for the members that were not in the room yet when it first came. */
    private void reapplyPraise() {
        // Reads the last value held by the LiveData; nothing happens if no response has come yet,
        // its data is null or there is no session.
        com.velnovio.data_module.enitiy.ApiResponse<com.velnovio.data_module.enitiy.PraiseData> praise = sessionViewModel.getPraiseLiveData().getValue();
        if (praise != null && praise.getData() != null && CourseSession.getInstance() != null) {
            new PraiseCallback(CourseSession.getInstance()).invoke(praise.getData());
        }
    }

    /**
     * A control message from the room (JSON envelope, decoded by ProtoMsgCodec): the small tools, praise, the
     * ranking and PK messages are shown here; other messages and ones that don't decode are left to others.
     */
    public void onCtrlMessage(int from, byte[] data, HeadStageLayout headStageLayout, FrameLayout courseBoard) {
        ProtoMsgBase msg;
        try {
            // The payload is read as UTF-8 JSON text; any failure to decode drops the message
            // without effect.
            msg = ProtoMsgCodec.decodeFrom(new String(data, java.nio.charset.StandardCharsets.UTF_8));
        } catch (Exception e) {
            return;
        }
        // Tools need the activity as their context, so messages that arrive before init are
        // dropped.
        if (activity == null) {
            return;
        }
        switch (msg.getMsgType()) {
            case 7:
                onPraise(msg.toSubType(CwPraiseMsg.class).uid);
                break;
            case 11:
                // The ranking view is built on the first ranking message even for read-only users;
                // updateRank then returns early, so for them it stays hidden.
                updateRank(rankView(), msg.toSubType(CwRankListMsg.class).type, data);
                break;
            case 12:
                // A live card message passes maxAnswer 0, so its end state (type 2) is only
                // applied to a card that is already showing.
                handleAnswerCardMsg(msg.toSubType(CwAnswerCardMsg.class), 0);
                break;
            case 20:
                removeTool(msg.toSubType(CwDestoryMsg.class).getType());
                break;
            case 21:
                // Live dice messages animate the roll; restored state in onTool only sets the
                // face.
                showDice(msg.toSubType(CwRollDiceMsg.class).getNumber(), true);
                break;
            case 22: {
                CwResponderMsg responder = msg.toSubType(CwResponderMsg.class);
                if (responder.getStudent() == 1) {
                    // a student's buzz went through first: everyone sees who it was
                    setResponderText(nickName(responder.getUid()));
                } else if (!readOnly) {
                    // Anything that is not a student's buzz starts or restarts a round, which
                    // read-only users never see.
                    showResponder(responder);
                }
                break;
            }
            case 23:
                // the teacher stopped the round: a responder nobody buzzed shows no one answered
                if (responderView != null && !responderView.isAnswered()) {
                    setResponderText("");
                }
                break;
            case 24:
                // The head stage and course board are only needed to place a timer the first time
                // it is built.
                showTimer(msg.toSubType(CwCountDownTimerMsg.class).getTime(), headStageLayout, courseBoard);
                break;
            case 25:
                showPicker(msg.toSubType(CwRandomPickerMsg.class));
                break;
            case 44:
                showPk(msg.toSubType(CwPkGroupMsg.class));
                break;
            default:
                break;
        }
    }

    /** CwDestoryMsg's tool types: the tool is taken off the board. */
    private void removeTool(int type) {
        // Both the finish and the destroy card types remove the card. The ranking and PK bar have
        // no case here, and unknown types are ignored.
        switch (type) {
            case CwDestoryMsg.DESTORY_COUNTDOWN_TIMER:
                removeTimer();
                break;
            case CwDestoryMsg.DESTORY_RESPONDER:
                removeResponder();
                break;
            case CwDestoryMsg.FINISH_ANSWER_CARD:
            case CwDestoryMsg.DESTORY_ANSWER_CARD:
                removeAnswerCard();
                break;
            case CwDestoryMsg.DESTORY_ROLL_DICE:
                removeDice();
                break;
            case CwDestoryMsg.DESTORY_RANDOM_PICKER:
                removePicker();
                break;
            default:
                break;
        }
    }

    /** A member praised by the teacher: one more star, the praise shown, and the ranking refilled when it is up. */
    private void onPraise(int uid) {
        // An unknown uid or a missing session leaves all counts unchanged.
        CourseSession session = CourseSession.getInstance();
        CourseMember member = session == null ? null : session.getMemberMap().get(uid);
        if (member == null) {
            return;
        }
        // The count is raised locally, so the ranking can be recomputed from the member map
        // without a new request.
        member.setPraiseCount(member.getPraiseCount() + 1);
        session.showPraiseWidth(uid);
        // A hidden ranking is not refilled here; the next type-1 ranking message refills it when
        // it is shown.
        if (rankView != null && rankView.getVisibility() == VISIBLE) {
            fillRankView(rankView);
        }
    }

    private String nickName(int uid) {
        CourseMember member = CourseSession.getInstance() == null ? null : CourseSession.getInstance().getMemberMap().get(uid);
        // Falls back to the uid as text: unknown member 1024 shows "1024", as does a member whose
        // nickname is empty.
        return member == null || member.getNickName().isEmpty() ? String.valueOf(uid) : member.getNickName();
    }

    /** The ranking list, built on the tool layer the first time it is asked for. */
    private RankView rankView() {
        if (rankView == null) {
            ensureToolLayer();
            rankView = new RankView(activity, null);
            rankView.setActivity(activity);
            // Starts hidden; only a type-1 ranking message in updateRank makes it visible.
            rankView.setVisibility(GONE);
            // Three times the 80dp dimension wide, pinned to the end edge.
            LayoutParams layoutParams = new LayoutParams(activity.getResources().getDimensionPixelSize(R.dimen.dp_80) * 3, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.END;
            // below the head stage and the PK bar's place (80dp)
            layoutParams.topMargin = headStageHeight() + activity.getResources().getDimensionPixelSize(R.dimen.dp_80);
            rankView.setLayoutParams(layoutParams);
            toolLayer.addView(rankView);
        }
        return rankView;
    }

    private static int headStageHeight() {
        CourseSession session = CourseSession.getInstance();
        // 0 when there is no session or head stage, so views placed with it sit at the very top.
        return session == null || session.getHeadStageLayout() == null ? 0 : session.getHeadStageLayout().getHeadStageHeight();
    }

    public RankView getRankView() {
        return rankView;
    }

    /** The red/blue PK bar with this user's team marked, at the top right below the head stage, over the ranking's column. */
    private void showPk(CwPkGroupMsg msg) {
        ensureToolLayer();
        // The team is marked only when the bar is first built; later PK messages only replace its
        // data. -1 is passed when the user's own member is unknown.
        if (pkView == null) {
            pkView = new PkToolView(activity);
            LayoutParams layoutParams = new LayoutParams(activity.getResources().getDimensionPixelSize(R.dimen.dp_80) * 3, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP | Gravity.END;
            layoutParams.topMargin = headStageHeight();
            pkView.setLayoutParams(layoutParams);
            toolLayer.addView(pkView);
            CourseMember self = CourseSession.getSelfMember();
            pkView.setMyTeam(self == null ? -1 : self.getPkGroup());
        }
        pkView.setPkData(msg);
    }

    public AssistToolsContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssistToolsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void ensureToolLayer() {
        // Built with the activity as context, so it needs init first; it is added as a child of
        // this container and holds every tool view.
        if (toolLayer == null) {
            toolLayer = new FrameLayout(activity);
            addView(toolLayer);
        }
    }

    private void requestAnswerResult(CwResponderMsg data) {
        // Sends this user's buzz for the room; the result goes to AssistToolWinAdapter, which
        // receives this container and the round's message.
        sessionViewModel.buzzerCommit(roomId, new AssistToolWinAdapter(this, data));
    }

    /**
     * Each remove method first stops the tool's own work (release, stop or cancelRoll), then
     * detaches the view and nulls its field, so the next show builds a fresh view. Calling one
     * when its tool is absent does nothing.
     */
    public void removeTimer() {
        if (timerView != null) {
            timerView.release();
            toolLayer.removeView(timerView);
            timerView = null;
            removeToolLayerIfEmpty();
        }
    }

    public void removePicker() {
        if (pickerView != null) {

            pickerView.stop();

            toolLayer.removeView(pickerView);
            pickerView = null;
            removeToolLayerIfEmpty();
        }
    }

    public void removeResponder() {
        if (responderView != null) {
            responderView.release();
            toolLayer.removeView(responderView);
            responderView = null;
            removeToolLayerIfEmpty();
        }
    }

    public void removeDice() {
        if (diceView != null) {
            diceView.cancelRoll();
            toolLayer.removeView(diceView);
            diceView = null;
            removeToolLayerIfEmpty();
        }
    }

    private void removeToolLayerIfEmpty() {
        if (getChildCount() <= 0) {
            toolLayer.removeAllViews();
            removeView(toolLayer);
            toolLayer = null;
        }
    }

    private List<CourseMember> sortMembersByScore(List<CourseMember> list) {
        // Descending by praise count. Collections.sort is stable, so ties keep their earlier
        // order: counts [2, 5, 2] become [5, 2, 2]. The list is sorted in place and returned.
        Collections.sort(list, new Comparator<CourseMember>() {
            @Override
            public int compare(CourseMember o1, CourseMember o2) {
                int x = o1.getPraiseCount();
                int y = o2.getPraiseCount();
                return (Integer.compare(y, x));
            }
        });
        return list;
    }

    private List<CourseMember> sortMembersByRank(List<CourseMember> list) {
        Collections.sort(list, new Comparator<CourseMember>() {
            @Override
            public int compare(CourseMember o1, CourseMember o2) {

                //积分相同时按user id排序
                int x = o1.getPraiseCount();
                int y = o2.getPraiseCount();

                int xId = o1.getUid();
                int yId = o2.getUid();

                if (x == y) {
                    return (Integer.compare(xId, yId));
                } else {
                    //直接返回原来的顺序
                    return 0;
                }
            }
        });

        return list;
    }

    private void removeAnswerCard() {
        if (answerCardView != null) {
            answerCardView.reset();
            toolLayer.removeView(answerCardView);
            answerCardView = null;
            removeToolLayerIfEmpty();
        }
    }

    /**
     * Members with no praise are left out of the ranking. fillRankView passes a copy, so the
     * session's member map is not changed.
     */
    private void removeEmptyMembers(List<CourseMember> list) {
        Iterator<CourseMember> iterator = list.listIterator();
        while (iterator.hasNext()) {
            if (iterator.next().getPraiseCount() == 0) {
                iterator.remove();
            }
        }
    }

    private void showAnswerCard() {
        // When the card already exists, only the layer is checked; the card keeps its place and
        // contents.
        ensureToolLayer();
        if (answerCardView == null) {
            answerCardView = new AnswerCardView(activity);
            answerCardView.setClickable(true);
            answerCardView.setDraggable(true);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            answerCardView.setLayoutParams(layoutParams);
            toolLayer.addView(answerCardView);
            toolLayer.bringChildToFront(answerCardView);
        }
    }

    /**
     * The timer's left edge follows the course board's left margin plus the head stage's board
     * offset when positive: margin 40 and offset 120 give 160. Its top is the head stage height,
     * or it is centred vertically when that height is 0.
     */
    public void showTimer(int seconds, HeadStageLayout headStageLayout, FrameLayout courseBoard) {

        ensureToolLayer();
        if (timerView == null) {
            timerView = new CountdownLayout(activity);
            timerView.setDraggable(true);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.LEFT;

            // Requires the course board to have margin layout params; other params would throw
            // ClassCastException here.
            int leftMargin = ((ViewGroup.MarginLayoutParams) courseBoard.getLayoutParams()).leftMargin;

            layoutParams.leftMargin = leftMargin;
            if (headStageLayout.getBoardLeft() > 0) {
                layoutParams.leftMargin += headStageLayout.getBoardLeft();
            }

            if (headStageLayout.getHeadStageHeight() > 0) {
                layoutParams.topMargin = headStageLayout.getHeadStageHeight();
            } else {
                layoutParams.gravity = layoutParams.gravity | Gravity.CENTER_VERTICAL;
            }

            timerView.setLayoutParams(layoutParams);
            toolLayer.addView(timerView);
            toolLayer.bringChildToFront(timerView);
        }
        // An existing timer is not rebuilt but restarted with the new number of seconds.
        timerView.startCountdown(seconds);
    }

    public void showPicker(CwRandomPickerMsg data) {
        ensureToolLayer();
        // The first picker message starts the draw; later ones feed the new pick to the same view
        // and restart it.
        if (pickerView == null) {
            pickerView = new RandomPickerView(activity);
            pickerView.setDraggable(true);
            LayoutParams layoutParams = new LayoutParams(activity.getResources().getDimensionPixelSize(R.dimen.dp_80), activity.getResources().getDimensionPixelSize(R.dimen.dp_80));
            layoutParams.gravity = Gravity.CENTER;
            pickerView.setLayoutParams(layoutParams);
            toolLayer.addView(pickerView);
            toolLayer.bringChildToFront(pickerView);
            pickerView.setCwRandomPickerMsg(data);
            pickerView.start();
        } else {
            pickerView.setCwRandomPickerMsg(data);
            pickerView.restart();
        }
    }


    public void updateRank(RankView rankView, int type, byte[] datas) {
        if (readOnly) {
            return;
        }

        // Type 2 hides the ranking and type 1 shows and refills it; any other type changes
        // nothing.
        if (type == 2) {
            rankView.setVisibility(GONE);
        } else if (type == 1) {
            rankView.setVisibility(VISIBLE);
            fillRankView(rankView);
        }
    }

    public void showResponder(CwResponderMsg data) {
        ensureToolLayer();
        // A new responder gets the stored coordinates and starts a round; an existing one is
        // restarted instead.
        if (responderView == null) {
            responderView = new ResponderView(activity);
            responderView.setDraggable(true);

            //设置位置
            responderView.setConfig(false, coordX, coordY);

            LayoutParams layoutParams = new LayoutParams(activity.getResources().getDimensionPixelSize(R.dimen.dp_80), activity.getResources().getDimensionPixelSize(R.dimen.dp_80));
            layoutParams.gravity = Gravity.CENTER;
            responderView.setLayoutParams(layoutParams);
            toolLayer.addView(responderView);
            toolLayer.bringChildToFront(responderView);
            responderView.startRound();
        } else {
            responderView.restart();
        }

        // The listener is replaced on every call, so a buzz always submits the message of the
        // latest round.
        responderView.setAnswerLister(() -> {
            //提交当前的数据
            submitAnswer(data);
        });
    }

    private void submitAnswer(CwResponderMsg data) {
        requestAnswerResult(data);
    }

    public void showDice(int dicePoint, boolean rollAnimation) {
        ensureToolLayer();
        if (diceView == null) {
            diceView = new DiceView(activity);
            diceView.setDraggable(true);
            // An 85dp square, centred and draggable.
            LayoutParams layoutParams = new LayoutParams(activity.getResources().getDimensionPixelSize(R.dimen.dp_85), activity.getResources().getDimensionPixelSize(R.dimen.dp_85));
            layoutParams.gravity = Gravity.CENTER;
            diceView.setLayoutParams(layoutParams);
            toolLayer.addView(diceView);
            toolLayer.bringChildToFront(diceView);
        }

        // A positive point is rolled with animation or set directly without it; 0 shows face 1, as
        // a saved dice with point 0 in onTool does; a negative point leaves the face unchanged.
        if (rollAnimation && dicePoint > 0) {
            diceView.roll(dicePoint);
        } else if (dicePoint > 0) {
            diceView.setDefaultDicePoint(dicePoint);
        } else if (dicePoint == 0) {
            //没有值就初始化，默认出现1
            diceView.setDefaultDicePoint(1);
        }
    }

    public void fillRankView(RankView rankView) {
        if (CourseSession.getInstance() == null) {
            return;
        }
        // Works on a copy of the members, so removing and sorting do not touch the session's map;
        // the rankings written to each member are shared.
        List<CourseMember> memberList = new java.util.ArrayList<>(CourseSession.getInstance().getMemberMap().values());

        removeEmptyMembers(memberList);

        memberList = sortMembersByScore(memberList);

        // Dense ranking over descending counts: [5, 3, 3, 1] gets ranks 1, 2, 2, 3. lastScore
        // starts at -1, and every remaining count is above 0, so the first member always gets rank
        // 1.
        int ranking = 0;
        int lastScore = -1;

        for (int i = 0; i < memberList.size(); i++) {
            CourseMember item = memberList.get(i);
            if (lastScore != item.getPraiseCount()) {
                ranking++;
            }
            lastScore = item.getPraiseCount();
            item.setRanking(ranking);
        }

        memberList = sortMembersByScore(memberList);
        memberList = sortMembersByRank(memberList);

        rankView.setRankList(memberList);
    }

    private void fillAnswerCard(CourseCard data, int cardStatus) {
        // Options and results must pair one to one; otherwise no card is restored.
        if (data.getCardOption().size() != data.getCardResult().size()) {
            return;
        }
        CwAnswerCardMsg answerCardMsg = new CwAnswerCardMsg();
        answerCardMsg.options = new String[data.getCardOption().size()];
        answerCardMsg.results = new String[data.getCardOption().size()];

        for (int i = 0; i < answerCardMsg.options.length; i++) {
            answerCardMsg.options[i] = data.getCardOption().get(i);
            answerCardMsg.results[i] = data.getCardResult().get(i);
        }

        List<String> myAnswer = new ArrayList<>();
        int maxAnswer = 0;
        // Collects the answers of entries whose uid equals courseId. myAnswer gathers all of them,
        // while maxAnswer is the size of the last matching entry's list and stays 0 when none
        // matches.
        for (CourseCard.UserAnswer answerList : data.getUserAnswerList()) {
            if (answerList.getUid() == courseId) {
                maxAnswer = answerList.getAnswerList().size();
                for (CourseCard.UserAnswer.Answer student : answerList.getAnswerList()) {
                    myAnswer.add(student.getAnswerResult());
                }
            }
        }

        //先以开始状态显示答题卡
        answerCardMsg.type = 0;
        // The card is first shown in its started state (type 0) so that answerCardView exists
        // before setMyAnswerList is called on it.
        handleAnswerCardMsg(answerCardMsg, maxAnswer);

        answerCardView.setMyAnswerList(myAnswer);

        // A card with status 2 is then switched to its end state, which shows the correct answers.
        if (cardStatus == 2) {
            //结束状态显示结果正确答案
            answerCardMsg.type = 2;
            handleAnswerCardMsg(answerCardMsg, maxAnswer);
        }
    }

    public void bindCourseState(int type, HeadStageLayout headStageLayout, FrameLayout courseBoard) {
        // The report channel is sent only for type 6 and is empty otherwise.
        String reportChannel = type == 6 ? courseId + "/" + classId : "";
        // Praise is applied again before the tool and card requests, so members present now get
        // their counts.
        reapplyPraise();

        //select tool
        sessionViewModel.courseTool(roomId, reportChannel, new AssistToolStageAdapter(this, type, headStageLayout, courseBoard));

        //check card
        sessionViewModel.courseCardInfo(roomId, courseId, new AssistToolCardAdapter(this, type));
    }

    public void setResponderText(String datas) {
        if (responderView != null) {
            // Does nothing without a responder view. An empty text is what the callers pass when
            // nobody answered.
            responderView.showResult(datas);
        }
    }

    public void handleAnswerCardMsg(CwAnswerCardMsg messageObj, int maxAnswer) {
        // Type 0 builds the card if needed and binds it. Type 2 builds and shows the card only
        // when maxAnswer is nonzero; otherwise it applies the end state only to a card that
        // already exists. Type 3 removes the card, and other types are ignored.
        switch (messageObj.type) {
            case 0:
                //开始
                showAnswerCard();
                answerCardView.bind(roomId, courseId + "/" + classId, messageObj, maxAnswer);
                break;
            case 2:
                if (maxAnswer != 0) {
                    if (answerCardView == null) {
                        showAnswerCard();
                    }
                    answerCardView.setVisibility(VISIBLE);
                }

                //结束
                if (answerCardView == null) {
                    return;
                }
                answerCardView.bind(roomId, courseId + "/" + classId, messageObj, maxAnswer);
                break;

            case 3:
                removeAnswerCard();
                break;
        }
    }

    /**
     * Stops the work of every tool that has it, removes every child of this container (including
     * the tool layer and the ranking and PK views in it), then nulls every field so the next
     * message rebuilds from scratch.
     */
    public void clearAll() {

        if (diceView != null) {
            diceView.cancelRoll();
        }

        if (responderView != null) {
            responderView.release();
        }

        if (pickerView != null) {
            pickerView.stop();
        }

        if (timerView != null) {
            timerView.release();
        }

        if (answerCardView != null) {
            answerCardView.reset();
        }
        removeAllViews();
        toolLayer = null;
        rankView = null;
        pkView = null;
        diceView = null;
        responderView = null;
        timerView = null;
        answerCardView = null;
        pickerView = null;
    }

    /**
     * For each tool present in the saved state, a user for whom canOperateCourse is true deletes
     * it locally and asks the room to destroy it. Anyone else has it rebuilt, and the responder is
     * rebuilt only for type 6.
     */
    public Unit onTool(int type, HeadStageLayout headStageLayout, FrameLayout courseBoard, CourseTool data) {
        if (data.getResponder() != null) {
            if (CourseWareActionsKt.canOperateCourse()) {
                CourseWareActionsKt.deleteSmallTools(CourseSession.getInstance(), 2);
                sessionViewModel.destroySmallTools(roomId, 2);
            } else {
                if (type == 6) {
                    // Stored before showResponder, which reads them only when it builds a new
                    // responder view.
                    coordX = (int) data.getResponder().getX();
                    coordY = (int) data.getResponder().getY();
                    CwResponderMsg responderMsg = new CwResponderMsg();
                    responderMsg.setUid(data.getResponder().getUid());
                    showResponder(responderMsg);
                    // a round already won or stopped shows its result, as messages 22 and 23 do
                    if (data.getResponder().getChoiceStatus() != 0) {
                        setResponderText(data.getResponder().getUid() == 0 ? "" : nickName(data.getResponder().getUid()));
                    }
                }
            }
        }

        if (data.getDice() != null) {
            // A point of 0 counts as a saved dice and shows face 1 through showDice.
            if (data.getDice().getPoint() >= 0) {
                if (CourseWareActionsKt.canOperateCourse()) {
                    CourseWareActionsKt.deleteSmallTools(CourseSession.getInstance(), 5);
                    sessionViewModel.destroySmallTools(roomId, 5);
                } else {
                    showDice(data.getDice().getPoint(), false);
                }
            }
        }

        // A remaining duration of 0 still restores the timer.
        if (data.getCounter() != null && data.getCounter().getRemainDuration() >= 0) {
            if (CourseWareActionsKt.canOperateCourse()) {
                CourseWareActionsKt.deleteSmallTools(CourseSession.getInstance(), 1);
                sessionViewModel.destroySmallTools(roomId, 1);
            } else {
                showTimer((int) data.getCounter().getRemainDuration(), headStageLayout, courseBoard);
            }
        }

        // A saved picker is only restored when a user was picked, that is when the user id is
        // above 0.
        if (data.getPicker() != null && data.getPicker().getUserId() > 0) {
            if (CourseWareActionsKt.canOperateCourse()) {
                CourseWareActionsKt.deleteSmallTools(CourseSession.getInstance(), 7);
                sessionViewModel.destroySmallTools(roomId, 7);
            } else {
                CwRandomPickerMsg cwRandomPickerMsg = new CwRandomPickerMsg();
                cwRandomPickerMsg.setPicker_user_id(data.getPicker().getUserId());
                cwRandomPickerMsg.setPicker_nick_name(data.getPicker().getNickName());
                showPicker(cwRandomPickerMsg);
            }
        }

        return null;
    }

    public Unit onToolSubscribe(int type, HeadStageLayout headStageLayout, FrameLayout courseBoard, ResultBuilder builder) {
        builder.setOnSuccess(new AssistToolToolAdapter(this, type, headStageLayout, courseBoard));
        return null;
    }

    public Unit onCard(int type, CourseCard data) {
        if (data != null) {
            // A card with a nonzero status is restored only for type 6. For read-only users the
            // method returns here, before the close step below.
            if (data.getCardStatus() != 0) {
                if (readOnly) {
                    return null;
                }

                if (type == 6) {
                    fillAnswerCard(data, data.getCardStatus());
                }
            }
            // An operating user closes any card the room reports and asks the room to destroy it,
            // whatever its status.
            if (CourseWareActionsKt.canOperateCourse()) {
                CourseWareActionsKt.closeAnswerCard(CourseSession.getInstance());
                sessionViewModel.destroySmallTools(roomId, 4);
            }

        }
        return null;
    }

    
    public Unit onStatusSubscribe(int type, ResultBuilder builder) {
        builder.setOnSuccess(new AssistToolCourseAdapter(this, type));
        return null;
    }

    
    public Unit onResponder(CwResponderMsg data, Object toolObj) {
        // Marks the message as a student's buzz from courseId before encoding it as JSON and
        // sending it as a control message through the SDK.
        data.setUid(courseId);
        data.setStudent(1);
        JsonObject mp = new JsonObject();
        try {
            ProtoMsgCodec.encodeTo(data, mp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        WenbaPellemexSdk.getInstance().sendCtrlMessage(0, 0, mp.toString().getBytes());
        // the room relays the buzz to the others only: this user sees their own win here
        setResponderText(nickName(courseId));
        return null;
    }

    
    public Unit onResponderSubscribe(CwResponderMsg data, ResultBuilder builder) {
        // Nothing is sent here; the adapter is only installed as the builder's success handler for
        // this round's message.
        builder.setOnSuccess(new AssistToolResponderAdapter(this, data));
        return null;
    }
}

/*
 * A full-screen overlay for answer sheets. It stacks a translucent black backdrop and a
 * WhiteboardView container, which holds a type-4 board controller with a media board layout over
 * it. showAnswers indexes the answer users by uid and adds the title bar, so it must run after
 * setPageHeight and before onAnswerStateChanged, which writes to answerTitleView.
 * onAnswerStateChanged switches between the local user's own writable sheet and showing another
 * user's page, and tells the PenStateListener whether the pen is open. Pen events, board detail
 * and page state pass straight to boardController, and reset, clear and dismiss clear the map and
 * remove every child view.
 */
package com.jalnelia.aclass.pen;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.base.CourseSessionProvider;
import com.common.entity.AnswerUser;
import com.common.entity.protomsg.CwPageStateMsg;
import com.luck.picture.lib.R;
import com.velnovio.data_module.api.UserInfoProvider;
import com.velnovio.proxy.ServiceLocator;
import com.jalnelia.aclass.utils.ToastUtils;
import com.jalnelia.aclass.view.BoardType4View;
import com.jalnelia.aclass.view.WhiteboardView;
import com.valnevik.view.media.BoardLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnswerBoardView extends FrameLayout {
    /**
     * Answer users keyed by uid; a later entry with the same uid replaces the earlier one.
     */
    private Map<Integer, AnswerUser> answersByUid;
    protected WhiteboardView penBoardContainer;
    private TextView answerTitleView;
    private Context context;
    private WhiteBoardView boardController;
    private BoardLayout mediaBoardView;

    private int myUid;
    private boolean answerEnded;
    private int boardId;
    private int currPage;
    private int lastAnswerAction;
    private int pageHeight;
    private boolean toastShown;
    private PenStateListener penStateListener;

    public interface PenStateListener {
        void onPenStateChanged(boolean isOpen);
    }

    /**
     * Children are added in order, so the backdrop is drawn first and the container above it.
     * Inside the container the media board lies over the board controller. myUid is read once,
     * here.
     */
    public AnswerBoardView(Context context, int width, int height) {
        super(context);
        this.answersByUid = new HashMap();
        this.context = context;
        this.myUid = ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getUid();
        View view = new View(context);
        view.setBackgroundColor(Color.BLACK);
        view.setAlpha(0.2f);
        addView(view, createMatchParams());
        // This layout reports board type 4 to match BoardType4View, and it is registered below as
        // the controller's board listener.
        mediaBoardView = new BoardLayout(getContext()) {
            @Override
            public int getBoardType() {
                return 4;
            }
        };
        boardController = new BoardType4View(context, width, height);
        boardController.setBoardListener(mediaBoardView);
        penBoardContainer = new WhiteboardView(context);
        addView(penBoardContainer, createMatchParams());
        penBoardContainer.addView(boardController, createMatchParams());
        penBoardContainer.addView(mediaBoardView, createMatchParams());
    }

    private FrameLayout.LayoutParams createMatchParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * pageCount is set to the list size. The title bar takes pageHeight as its height, so a
     * pageHeight of 0 gives a zero-height bar. Each call inflates and adds another title view, and
     * only the newest one is kept in answerTitleView.
     */
    public void showAnswers(List<AnswerUser> list) {
        int size = list.size();
        boardController.pageCount = size;
        View view = View.inflate(context, R.layout.view_answerboard, null);
        answerTitleView = view.findViewById(R.id.answerboard_titile);
        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pageHeight));
        for (int i = 0; i < size; i++) {
            AnswerUser answerItem = list.get(i);
            answersByUid.put(answerItem.uid, answerItem);
        }
    }

    /**
     * Removes every child, including the backdrop and the container built in the constructor.
     * answerEnded, currPage and toastShown keep their values.
     */
    public void reset() {
        answersByUid.clear();
        boardController.resetDrawBoard();
        penBoardContainer.release();
        removeAllViews();
    }

    public void clear() {
        reset();
    }

    /**
     * The board is closed: everything on it goes.
     */
    public void dismiss() {
        reset();
    }

    public void removeObject(int objId) {
        boardController.removeObject(objId);
    }

    /**
     * Only the own sheet is written on, and only until answering ends.
     */
    public boolean isReadOnly() {
        // Writing is allowed only when the controller marks the sheet as mine and answerEnded is
        // false; either condition alone makes the board read-only.
        return !boardController.isMyAnswer() || answerEnded;
    }

    public boolean isBoardFinished() {
        return boardController.isBoardFinished();
    }

    public boolean isAnswerEnded() {
        return answerEnded;
    }

    public boolean isRemoteAnswering() {
        return boardController.isRemoteAnswering();
    }

    public int getBoardId() {
        return boardId;
    }

    /**
     * Always 0; this board has no scroll offset.
     */
    public int getCurrOffset() {
        return 0;
    }

    public int getCurrPage() {
        return currPage;
    }

    public void sendPenEvent(PenEvent penEvent) {
        boardController.onPenEvent(penEvent);
    }

    public void clearPenTrace() {
        boardController.clearPen();
    }

    public void setPenEvents(List<? extends PenEvent> list) {
        boardController.onSyncPen(list);
    }

    public void setBoardDetail(CwPageStateMsg.DetailBoard detailBoard) {
        boardController.applyBoard(detailBoard);
    }

    public void setPageState(int state) {
        boardController.setPageState(state);
    }

    public void onAnswerStateChanged(int state, int page) {
        // Finds the first answer user whose page equals the requested page. HashMap iteration
        // order is unspecified, so when two users share a page either one may be picked.
        Iterator<AnswerUser> it = answersByUid.values().iterator();
        AnswerUser pageItem = null;
        while (true) {
            if (it.hasNext()) {
                AnswerUser item = it.next();
                if (item.page == page) {
                    pageItem = item;
                    break;
                }
            } else {
                break;
            }
        }
        // A state of 1 opens answering, and any other value closes it.
        if (state == 1) {
            answerEnded = false;
            AnswerUser myItem = answersByUid.get(myUid);
            if (myItem != null) {
                // The own-sheet branch runs only for identity 6 without remote answering. If the
                // local uid is present with any other identity, the title is left unchanged,
                // because the else branches run only when myItem is null.
                if (myItem.identity == 6 && !isRemoteAnswering()) {
                    // The requested page is replaced by the user's own page. Because currPage is
                    // set to it here, the page switch at the end is skipped for this path.
                    page = myItem.page;
                    answerTitleView.setText(context.getString(R.string.str_answer_paper_ing));
                    if (penStateListener != null) {
                        penStateListener.onPenStateChanged(true);
                    }
                    currPage = page;
                    boardController.setMyAnswer(true);
                    boardController.setCtrlPageIdx(page);
                }
            } else if (pageItem != null && !pageItem.name.equals("")) {
                String displayName = pageItem.name;
                // In group mode a non-empty group name is prefixed: a group_name "A" and name "B"
                // show as "A-B".
                if (CourseSessionProvider.getCourseSession().isGroupMode() && !TextUtils.isEmpty(pageItem.group_name)) {
                    displayName = pageItem.group_name + "-" + displayName;
                }
                answerTitleView.setText(String.format(context.getString(R.string.str_answer_paper_show), displayName));
            } else {
                answerTitleView.setText(context.getString(R.string.str_answer_paper));
            }
        } else {
            // The close toast appears at most once per instance, since toastShown is never
            // cleared.
            if (!toastShown) {
                toastShown = true;
                ToastUtils.showToastTextWithDuration(context, context.getString(R.string.str_answer_paper_close), 0);
            }
            // answerEnded is raised only during remote answering; otherwise it keeps its previous
            // value.
            if (isRemoteAnswering()) {
                answerEnded = true;
            }
            boardController.setMyAnswer(false);
            if (penStateListener != null) {
                penStateListener.onPenStateChanged(false);
            }
            if (pageItem != null && !pageItem.name.equals("")) {
                String displayName = pageItem.name;
                if (CourseSessionProvider.getCourseSession().isGroupMode() && !TextUtils.isEmpty(pageItem.group_name)) {
                    displayName = pageItem.group_name + "-" + displayName;
                }
                answerTitleView.setText(String.format(context.getString(R.string.str_answer_paper_show), displayName));
            } else {
                answerTitleView.setText(context.getString(R.string.str_answer_paper));
            }
        }
        // The controller changes page only when the page differs and no remote answering is in
        // progress. For example, with currPage 2 and page 5 it moves to 5, but with remote
        // answering it stays on 2.
        if (!(page == currPage || isRemoteAnswering())) {
            boardController.setCtrlPageIdx(page);
            currPage = page;
        }
        lastAnswerAction = state;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public void setBoardType(int boardType) {
        boardController.setBoardType(boardType);
    }

    public void setOnTouchChanged(WhiteBoardView.TouchListener touchListener) {
        boardController.setOnTouchChanged(touchListener);
    }

    public void setPageHeight(int height) {
        pageHeight = height;
    }

    public void setPenStateInterface(PenStateListener penStateInterface) {
        penStateListener = penStateInterface;
    }
}

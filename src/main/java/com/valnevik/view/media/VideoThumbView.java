/*
 * Shows a video thumbnail with a play button in place of the video while the board item is not
 * playing. onMediaReady posts relayout, which places the view from board data once the play button
 * has been laid out. onBoardUpdated later switches its visibility, swaps the thumbnail and moves
 * it.
 */
package com.valnevik.view.media;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.common.entity.protomsg.CwPageStateMsg.DetailBoard;
import com.luck.picture.lib.R;
import com.jalnelia.aclass.CourseSession;

public class VideoThumbView extends MediaView {
    private ImageView playButton;
    private String thumbUrl;


    /**
     * Subtracts the play button's offset inside this view, so the button itself lands on the board
     * position. Example: a scaled x of 300 and a button left of 20 give setX(280).
     */
    private void layoutFromBoard() {
        DetailBoard board = getData();
        int pageOffset = board.page * getVirtualHeight();
        int x = scaleWidth(board.pos_x) - getVideoView().getLeft();
        int y = scaleHeight(board.pos_y) + pageOffset - getVideoView().getTop();

        setX(x);
        setY(y);

        // The content stays invisible from inflation until this first placement, so it never shows
        // at a wrong spot.
        getContentView().setVisibility(VISIBLE);
        setVisibility(board.play ? GONE : VISIBLE);
        loadThumb(board.icon);
    }

    private void relayout() {
        ensureLayoutSize();

        // Posted to the play button so its left and top are measured before use.
        getVideoView().post(this::layoutFromBoard);
    }

    private void animateTo(int x, int y) {
        animate()
                .setDuration(100)
                .setInterpolator(getInterpolator())
                .x(x)
                .y(y)
                .start();
    }

    private void loadThumb(String url) {
        if (isActivityDestroyed() || TextUtils.isEmpty(url)) {
            return;
        }

        // Remembers the last URL so the same thumbnail is not loaded again. The default thumbnail
        // serves as both placeholder and error image.
        if (TextUtils.equals(thumbUrl, url)) {
            return;
        }

        thumbUrl = url;

        Glide.with(this)
                .load(url)
                .placeholder(R.drawable.ic_video_thumb)
                .error(R.drawable.ic_video_thumb)
                .into(playButton);
    }

    public VideoThumbView(Context context) {
        super(context);
    }

    @Override
    protected void onBoardChanged(DetailBoard board) {
        DetailBoard ocp = getData();
        int pageOffset = ocp.page * getVirtualHeight();
        int x = scaleWidth(board.pos_x) - getVideoView().getLeft();
        int y = scaleHeight(board.pos_y) + pageOffset - getVideoView().getTop();

        // The teacher side jumps to the new spot. Other sides animate for 100 ms.
        if (CourseSession.isTeacher()) {
            setX(x);
            setY(y);
        } else {
            post(() -> animateTo(x, y));
        }
    }

    public View getVideoView() {
        return playButton;
    }

    @Override
    protected void onContentInflated(View contentView) {
        super.onContentInflated(contentView);
        getContentView().setVisibility(INVISIBLE);
        playButton = getContentView().findViewById(R.id.iv_video);
    }

    @Override
    public void onMediaReady() {
        if (isActivityDestroyed()) {
            return;
        }

        post(this::relayout);
    }

    @Override
    public void onBoardUpdated(DetailBoard board) {
        if (isActivityDestroyed()) {
            return;
        }
        // Hidden while the board is playing, because the video view shows then.
        setVisibility(board.play ? GONE : VISIBLE);

        DetailBoard ocp = getData();
        updateBoardData(board);
        loadThumb(board.icon);

        // Only position counts as a move here. Size is fixed in setBoardSize.
        boolean isMoved = ocp.pos_x != board.pos_x
                || ocp.pos_y != board.pos_y;

        if (isMoved) onBoardChanged(board);
    }

    @Override
    public void setBoardSize(int width, int height, int virtualHeight) {
        super.setBoardSize(width, height, virtualHeight);

        // The play button is sized from a 2560×1440 board area, and the pause icon is a square
        // scaled from 610.
        playButton.getLayoutParams().width = scaleWidth(2560);
        playButton.getLayoutParams().height = scaleHeight(1440);

        View view = getContentView().findViewById(R.id.iv_pause);
        int pauseIconWidth = scaleWidth(610);

        view.getLayoutParams().width = pauseIconWidth;
        view.getLayoutParams().height = pauseIconWidth;

        requestLayout();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_video_placeholder;
    }
}

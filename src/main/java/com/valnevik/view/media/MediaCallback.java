/*
 * Declares callbacks for state, index changes, board data, play changes with their pen event, and
 * size changes.
 */
package com.valnevik.view.media;

import com.common.entity.protomsg.CwPageStateMsg.DetailBoard;
import com.jalnelia.aclass.pen.PointerPenEvent;

public interface MediaCallback {
    void setState(int state);

    void onIndexChanged(Integer index);

    void onBoard(DetailBoard data);

    void onPlayChanged(boolean play, PointerPenEvent event);

    void onSizeChanged(int width, int height, int finalHeight);
}

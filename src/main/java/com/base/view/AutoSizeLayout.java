/*
 * Detects the soft keyboard being shown and hidden by comparing the bottom of the window's visible
 * display frame between successive layout passes. Each onLayout reads the frame, hands the new and
 * previous bottoms to updateKeyboardState, then stores the new bottom for the next pass. A shift
 * larger than both the status bar and navigation bar heights flips the state and notifies each
 * registered listener in order of registration. Both bar heights are read once at construction
 * from system dimension resources.
 */
package com.base.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * 自适应布局
 * <li>布局时根据窗口可见区域底部的变化判断键盘的弹出与隐藏,并通知监听者</li>
 */
public class AutoSizeLayout extends FrameLayout {

    /** 键盘状态-弹出 */
    private static final int Keyboard_State_Shown = 1;
    /** 键盘状态-隐藏 */
    private static final int Keyboard_State_Hidden = 0;
    /** 键盘状态-未知 */
    private static final int Keyboard_State_Unknown = -1;
    /** 键盘状态 */
    private int keyboardState = Keyboard_State_Unknown;

    /**
     * Visible-frame bottom from the previous layout; it stays 0 until the first layout finishes.
     */
    private int lastBottom;
    private int statusBarHeight = 0;
    private int navigationBarHeight = 0;

    private Rect visibleFrame = new Rect();
    private List<KeyboardListener> listeners = new LinkedList<KeyboardListener>();

    public static interface KeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden();
    }

    public AutoSizeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoSizeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The two bar heights are thresholds: frame shifts no larger than either are not treated
        // as a keyboard change.
        statusBarHeight = AutoSizeLayout.getStatusBarHeight(context);
        navigationBarHeight = AutoSizeLayout.getNavigationBarHeight(context);
    }

    public static int getNavigationBarHeight(Context context) {
        // With a hardware menu key the height stays 0, so only the status bar height limits
        // detection.
        boolean hasMenu = ViewConfiguration.get(context).hasPermanentMenuKey();// 是否有物理Menu键
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int navigationBarHeight = 0;
        if (resourceId > 0 && !hasMenu) {
            navigationBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return navigationBarHeight;
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    private void updateKeyboardState(int bottom, int lastbottom) {
        // On the first layout lastBottom is still 0, so the state starts as Hidden; that pass's
        // delta is positive (the full bottom), so no listener is notified.
        if (lastbottom == 0 && keyboardState == Keyboard_State_Unknown) {// 初始化的时候没有弹出键盘
            keyboardState = Keyboard_State_Hidden;
        }
        int deltaHeight = bottom - lastbottom;
        if (deltaHeight == 0 && keyboardState == Keyboard_State_Unknown) {
            return;
        }

        // Example: with a status bar of 63 and a navigation bar of 126, a bottom moving from 1920
        // to 1100 gives a delta of -820, which exceeds both; if the state is Hidden, listeners get
        // onKeyboardShown(820).
        if (Math.abs(deltaHeight) > statusBarHeight && Math.abs(deltaHeight) > navigationBarHeight) {
            // A change only fires from the opposite state, so repeated layouts do not notify twice
            // for the same change.
            if (deltaHeight > 0 && keyboardState == Keyboard_State_Shown) {
                notifyListeners(false, deltaHeight);// 键盘隐藏
                keyboardState = Keyboard_State_Hidden;
            }
            if (deltaHeight < 0 && keyboardState == Keyboard_State_Hidden) {
                notifyListeners(true, -deltaHeight);// 键盘弹出
                keyboardState = Keyboard_State_Shown;
            }
        }
    }

    public void addListener(KeyboardListener listener) {
        // No duplicate check: a listener added twice is called twice.
        listeners.add(listener);
    }

    /**
     * keyboardHeight is passed only on show; onKeyboardHidden takes no height.
     */
    protected void notifyListeners(boolean isKeyboardShow, int keyboardHeight) {
        for (KeyboardListener listener : listeners) {
            if (isKeyboardShow) {
                listener.onKeyboardShown(keyboardHeight);
            } else {
                listener.onKeyboardHidden();
            }
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        return super.onApplyWindowInsets(insets);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        getWindowVisibleDisplayFrame(visibleFrame);
        updateKeyboardState(visibleFrame.bottom, lastBottom);
        // Saved after the update so the next layout compares against this frame.
        lastBottom = visibleFrame.bottom;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

}

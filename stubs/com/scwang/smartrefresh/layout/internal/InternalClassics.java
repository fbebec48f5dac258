// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served): the classic header/footer look, a title text with an
// arrow and a progress image beside it; the subclasses set the texts by state.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

@SuppressWarnings("unchecked")
public abstract class InternalClassics<T extends InternalClassics> extends InternalAbstract {
    protected final TextView mTitleText;
    protected final ImageView mArrowView;
    protected final ImageView mProgressView;

    protected InternalClassics(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        mArrowView = new ImageView(context);
        mProgressView = new ImageView(context);
        mProgressView.setVisibility(View.GONE);
        mTitleText = new TextView(context);
        row.addView(mArrowView);
        row.addView(mProgressView);
        row.addView(mTitleText);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(row, lp);
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public T setArrowResource(int resId) {
        mArrowView.setImageResource(resId);
        return (T) this;
    }

    public T setProgressResource(int resId) {
        mProgressView.setImageResource(resId);
        return (T) this;
    }

    public T setTextSizeTitle(float size) {
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        return (T) this;
    }

    public T setDrawableArrowSize(float dp) {
        mArrowView.setLayoutParams(new LinearLayout.LayoutParams(dp(dp), dp(dp)));
        return (T) this;
    }

    public T setDrawableProgressSize(float dp) {
        mProgressView.setLayoutParams(new LinearLayout.LayoutParams(dp(dp), dp(dp)));
        return (T) this;
    }

    /**
     * Spaces the items by left padding on the title, whereas the real class sets right margins on
     * the arrow and progress images.
     */
    public T setDrawableMarginRight(float dp) {
        mTitleText.setPadding(dp(dp), 0, 0, 0);
        return (T) this;
    }

    public T setPrimaryColorId(int colorId) {
        setPrimaryColors(ContextCompat.getColor(getContext(), colorId));
        return (T) this;
    }

    public T setAccentColorId(int colorId) {
        mTitleText.setTextColor(ContextCompat.getColor(getContext(), colorId));
        return (T) this;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            mTitleText.setTextColor(colors[1]);
        }
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        mArrowView.setVisibility(View.GONE);
        // Only swaps the images; the real progress image spins while loading.
        mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        mProgressView.setVisibility(View.GONE);
        mArrowView.setVisibility(View.VISIBLE);
        // Returns 0, whereas the real class returns its finish delay.
        return 0;
    }
}

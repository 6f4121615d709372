/*
 * Switches a region between loading, error, empty and caller-supplied content by hiding all of its
 * views and then showing the one for the state. The loading, error and empty views are inflated
 * and added as children at construction. The content view is only referenced through
 * setContentView and is not added here. Each show method records the new state and calls
 * refreshState only when the state changes. refreshState cancels the loading animation on every
 * switch and restarts it when entering loading.
 */
package com.netease.cclivetv.activity.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cc.common.anim.AnimationFactory;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.R;

public class LiveStateLayout extends RelativeLayout {

    private static final int STATE_EMPTY     = 0x01;
    private static final int STATE_LOADING   = 0x02;
    private static final int STATE_ERROR     = 0x03;
    private static final int STATE_CONTENT   = 0x04;

    /**
     * 0 matches none of the states, so the first show call always refreshes.
     */
    private int state = 0;

    private View emptyView;
    private TextView emptyMainTips;
    private TextView emptySubTips;

    private View loadingView;
    private Animation loadingAnimation;

    private View errorView;

    private View refreshButton;

    private View contentView;

    public LiveStateLayout(Context context) {
        super(context);
        initViews();
    }

    public LiveStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        initLoadingView();
        initErrorView();
        initEmptyView();

        // Children added later draw on top, so the empty view is above the error view, which is
        // above the loading view.
        addView(loadingView);
        addView(errorView);
        addView(emptyView);
    }

    private void initLoadingView() {
        // Passing this as the parent gives correct layout params, and false defers attaching until
        // initViews adds the view.
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.layout_live_state_loading, this, false);
        loadingAnimation = AnimationFactory.createLoadingAnimation();
        // setAnimation only attaches the animation; startLoadingAnimation starts it.
        loadingView.findViewById(R.id.view_loading).setAnimation(loadingAnimation);
    }

    private void initErrorView() {
        errorView = LayoutInflater.from(getContext()).inflate(R.layout.layout_live_state_error, this, false);
        refreshButton = errorView.findViewById(R.id.btn_state_refresh);
    }

    private void initEmptyView() {
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_live_state_empty, this, false);
        emptyMainTips = (TextView) emptyView.findViewById(R.id.tv_empty_main_tips);
        emptySubTips = (TextView) emptyView.findViewById(R.id.tv_empty_sub_tips);
    }

    private void hideAllViews() {
        if (contentView != null) {
            contentView.setVisibility(GONE);
        }
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        // Cancelling here stops the spinner whenever the loading view is hidden.
        cancelLoadingAnimation();
    }

    private void cancelLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
    }

    private void startLoadingAnimation() {
        if (loadingAnimation != null) {
            // reset before start makes the animation replay from its beginning after an earlier
            // cancel.
            loadingAnimation.reset();
            loadingAnimation.start();
        }
    }

    public void showLoading() {
        if (state != STATE_LOADING) {
            state = STATE_LOADING;
            refreshState();
        }
    }

    /**
     * Only affects the empty view's text and can be called in any state. Each line stays hidden
     * unless its string passes StringUtils.isValid.
     */
    public void setEmptyTips(String mainTips, String sub) {
        if (emptyMainTips == null || emptySubTips == null) {
            return;
        }

        emptyMainTips.setVisibility(GONE);
        emptySubTips.setVisibility(GONE);
        if (StringUtils.isValid(mainTips)) {
            emptyMainTips.setVisibility(VISIBLE);
            emptyMainTips.setText(mainTips);
        }
        if (StringUtils.isValid(sub)) {
            emptySubTips.setVisibility(VISIBLE);
            emptySubTips.setText(sub);
        }
    }

    public void showContent() {
        if (state != STATE_CONTENT) {
            state = STATE_CONTENT;
            refreshState();
        }
    }

    public void showError() {
        if (state != STATE_ERROR) {
            state = STATE_ERROR;
            refreshState();
        }
    }

    public void showEmpty() {
        if (state != STATE_EMPTY) {
            state = STATE_EMPTY;
            refreshState();
        }
    }

    /**
     * Public so that a caller can reapply the current state. For example, after setContentView
     * while already in content state, showContent does nothing because the state is unchanged, but
     * refreshState shows the new view. In state 0 it changes nothing.
     */
    public void refreshState() {
        switch (state) {
            case STATE_EMPTY:
                hideAllViews();
                emptyView.setVisibility(VISIBLE);
                break;
            case STATE_LOADING:
                hideAllViews();
                loadingView.setVisibility(VISIBLE);
                startLoadingAnimation();
                break;
            case STATE_ERROR:
                hideAllViews();
                errorView.setVisibility(VISIBLE);
                break;
            case STATE_CONTENT:
                hideAllViews();
                if (contentView != null) {
                    contentView.setVisibility(VISIBLE);
                }
                break;
        }
    }

    /**
     * Visibility is untouched until the next refreshState.
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    /**
     * Does nothing if the error layout has no refresh button.
     */
    public void setErrorRefreshClickListener(View.OnClickListener listener) {
        if (refreshButton != null) {
            refreshButton.setOnClickListener(listener);
        }
    }
}

/*
 * Holds a loading item whose view carries an animation from AnimationFactory. The animation is
 * created and attached once in the constructor and kept in a field so restartAnimation can run it
 * again.
 */
package com.netease.cclivetv.activity.main.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.common.anim.AnimationFactory;
import com.netease.cclivetv.R;

public class BottomLoadingViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.view_loading)
    View mLoadingView;
    /**
     * Kept so restartAnimation reuses the same instance attached to the view.
     */
    private Animation loadingAnimation;

    public BottomLoadingViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        loadingAnimation = AnimationFactory.createLoadingAnimation();
        mLoadingView.setAnimation(loadingAnimation);
    }

    public void restartAnimation() {
        // reset then start reruns it from the beginning even after it has already played.
        if (loadingAnimation != null) {
            loadingAnimation.reset();
            loadingAnimation.start();
        }
    }
}

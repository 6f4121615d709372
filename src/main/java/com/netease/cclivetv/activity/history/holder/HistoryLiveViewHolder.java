/*
 * Binds one watch-history entry to a focusable TV card. The constructor fixes the cover height.
 * bind fills the text, live tag, cover or avatar and click action from the model.
 * applyFocusAnimation shows the title and tints the bottom band while the card has focus.
 * mBoundModel records the entry currently shown, so an image that arrives after the holder has
 * been bound to another entry is dropped. Clicking a live entry enters its room; clicking any
 * other entry shows a short toast.
 */
package com.netease.cclivetv.activity.history.holder;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.common.image.ImageLoader;
import com.netease.cc.common.ui.CircleImageView;
import com.netease.cc.common.ui.ToastUtils;
import com.netease.cc.rx.SimpleSubscriber;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.ThrottledClickListener;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.enterroom.EnterRoomBuilder;
import com.netease.cclivetv.activity.history.model.HistoryLiveItemModel;
import com.netease.cclivetv.activity.main.holder.BaseFocusViewHolder;

public class HistoryLiveViewHolder extends BaseFocusViewHolder {

    /**
     * Cover size in pixels. Both values go to the image loader for live entries, but only the
     * height is applied to the cover view's layout.
     */
    private int coverWidth;
    private int coverHeight;
    /**
     * Last model passed to bind. The bitmap callback compares against it by reference.
     */
    private HistoryLiveItemModel mBoundModel;

    @BindView(R.id.layout_live_card)
    ViewGroup mLayoutLiveCard;
    @BindView(R.id.img_cover)
    ImageView mImgCover;
    @BindView(R.id.tv_title) TextView mTvTitle;
    @BindView(R.id.layout_live_item_bottom) ViewGroup mLayoutBottom;
    @BindView(R.id.tv_anchor_nick) TextView mTvAnchorNick;
    @BindView(R.id.tv_hot_score) TextView mTvHotScore;
    @BindView(R.id.iv_living_tag) ImageView mLivingTag;
    @BindView(R.id.layout_no_live) public LinearLayout mLayoutNoLive;
    @BindView(R.id.iv_anchor_head) public CircleImageView mAnchorHead;

    public HistoryLiveViewHolder(View itemView, int coverWidth, int coverHeight) {
        super(itemView);
        // Must run before mImgCover is touched, because this call fills it and the other annotated
        // fields through HistoryLiveViewHolder_ViewBinding. Its required lookups throw if a view
        // is missing.
        ButterKnife.bind(this, itemView);
        ViewGroup.LayoutParams layoutParams = mImgCover.getLayoutParams();
        layoutParams.height = coverHeight;
        mImgCover.setLayoutParams(layoutParams);
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
    }

    @Override
    protected void applyFocusAnimation(View itemView, boolean hasFocus) {
        super.applyFocusAnimation(itemView, hasFocus);
        // The title is hidden unless the card is focused, so an unfocused card shows only the
        // cover, nick and heat score.
        if (hasFocus) {
            mTvTitle.setVisibility(View.VISIBLE);
            mLayoutBottom.setBackgroundColor(AppResHelper.getColor(R.color.color_10p_a4dcff));
        } else {
            mTvTitle.setVisibility(View.GONE);
            mLayoutBottom.setBackgroundColor(AppResHelper.getColor(R.color.color_transparent));
        }
    }

    /**
     * A null model is ignored and leaves the previous entry's views and click listener in place.
     * Each non-null call replaces the click listener with one that captures this model.
     */
    public void bind(final HistoryLiveItemModel model) {
        if (model != null) {
            mBoundModel = model;
            mTvTitle.setText(model.title);
            mTvAnchorNick.setText(model.nickname);
            mTvHotScore.setText(StringUtils.formatCount(model.heatScore));
            mLivingTag.setVisibility(model.isLiving() ? View.VISIBLE : View.GONE);

            // Same test as isLiving(): only living == 1 counts as live. Any other value, including
            // the default 0, takes the no-live branch.
            if (model.living == 1) {
                mLayoutNoLive.setVisibility(View.GONE);
                ImageLoader.loadImageForType(model.gametype, mImgCover, model.cover, coverWidth, coverHeight);
            } else {
                mLayoutNoLive.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(AppContext.getInstance(), model.purl, mAnchorHead);
                // A non-live entry gets a bitmap loaded from the avatar URL (model.purl), not
                // model.cover. It is set on the cover only if the holder is still bound to this entry.
                ImageLoader.loadBitmap(model.purl, 15, R.drawable.live_img_game_default_res)
                        .subscribe(new SimpleSubscriber<Bitmap>() {
                            @Override
                            public void onNext(Bitmap bitmap) {
                                // The comparison is by reference. If the holder has since been
                                // bound to any other object, even one with equal content, the
                                // bitmap is discarded.
                                if (mBoundModel == model) {
                                    mImgCover.setImageBitmap(bitmap);
                                }
                            }
                        });
            }

            itemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // isLiving() is read at click time, not at bind time. A later change to living
                    // on this same model object changes what the click does.
                    if (model.isLiving()) {
                        EnterRoomBuilder.enterRoom(itemView.getContext(), model);
                    } else {
                        ToastUtils.showToast(
                                AppContext.getInstance(),
                                AppResHelper.getString(R.string.text_history_click_no_live_tips),
                                Toast.LENGTH_SHORT
                        );
                    }
                }
            });
        }
    }
}

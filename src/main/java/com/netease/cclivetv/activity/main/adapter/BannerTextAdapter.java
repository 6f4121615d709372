/*
 * Shows banner titles as a vertical list of title rows and gap rows, with each row's type taken
 * from the model. Binding a title row sizes it to a quarter of the list height less gaps and sets
 * its corner background. It also attaches key, focus and click listeners. The focus listener and
 * the binding of row 0 both clear the old selection or set the new one through a weakly held view,
 * and they report the chosen item to the listener. D-pad keys move focus out to the container on
 * the left or into the recommend list below. A click enters the room of the banner.
 */
package com.netease.cclivetv.activity.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.common.tcp.event.base.CcEvent;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.UMengAnalytics;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.enterroom.EnterRoomBuilder;
import com.netease.cclivetv.activity.main.model.RecommendLiveItemModel;
import com.netease.cclivetv.activity.main.view.HoverAnimationUtils;
import com.netease.cclivetv.activity.main.view.RecommendRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BannerTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Filled once in the constructor with the models' references, so later changes to
     * bannersModel.mBanners do not reach the adapter.
     */
    private List<RecommendLiveItemModel> banners = new ArrayList<>();
    private OnItemSelectedListener listener;
    /**
     * Holds either a title view (from focus) or a whole row (from row 0 binding). Because the
     * reference is weak, clearSelection quietly does nothing once that view has been collected.
     */
    private WeakReference<View> selectedItemView;
    private ViewGroup containerView;
    private RecyclerView recyclerView;

    private RecommendRecyclerView recommendRecyclerView;
    private RecommendAdapter recommendAdapter;

    public BannerTextAdapter(Context context, RecyclerView recyclerView, ViewGroup containerView, RecommendLiveItemModel bannersModel, RecommendRecyclerView recommendRecyclerView, RecommendAdapter recommendAdapter) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        this.containerView = containerView;
        this.recommendRecyclerView = recommendRecyclerView;
        this.recommendAdapter = recommendAdapter;
        banners.clear();
        banners.addAll(bannersModel.mBanners);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a title row and type 1 is an empty gap row, matching the viewType values read
        // in getItemViewType.
        switch (viewType) {
            case 0:
                View bannerView = inflater.inflate(R.layout.item_banner_title, parent, false);
                return new BannerHolder(bannerView);
            case 1:
                View gapView = inflater.inflate(R.layout.item_banner_gap, parent, false);
                return new GapHolder(gapView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Gap rows need no binding, since only the title row has content or listeners.
        if (getItemViewType(position) == 0) {
            BannerHolder bannerHolder = (BannerHolder) holder;

            setItemHeight(bannerHolder.itemView);
            updateBackground(bannerHolder, position);

            bannerHolder.mTvBannerTitle.setText(banners.get(position).title);
            bannerHolder.mTvBannerTitle.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Left is consumed only when a container exists. Otherwise the method
                        // falls through to return false and the default focus search runs.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            if (containerView != null) {
                                containerView.requestFocus();
                                return true;
                            }
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            // Right is always consumed and only shakes the title, so focus never
                            // leaves the list to the right.
                            HoverAnimationUtils.shakeTranslation(bannerHolder.mTvBannerTitle, false);
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && bannerHolder.getAdapterPosition() >= getItemCount() - 2) {
                            recommendRecyclerView.setSelection(recommendAdapter.allCategoryPosition);
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && bannerHolder.getAdapterPosition() == 0) {
                            EventBus.getDefault().post(new CcEvent(4));
                            return true;
                        }
                    }

                    return false;
                }
            });

            bannerHolder.mTvBannerTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Focus changes run in order: first clear the previous selection, then
                        // mark this title and zoom it. The stored view is replaced only after the
                        // old one has been cleared.
                        recommendRecyclerView.setSelectedPosition(1);
                        clearSelection();
                        bannerHolder.mTvBannerTitle.setSelected(true);
                        HoverAnimationUtils.zoomIn(v, 200L);
                        selectedItemView = new WeakReference<>(v);
                        if (listener != null) {
                            // Reads the adapter position at focus time rather than the bound
                            // position, so the reported item follows any later shifts in the list.
                            listener.onItemSelected(bannerHolder.getAdapterPosition(), banners.get(bannerHolder.getAdapterPosition()));
                        }
                    } else {
                        HoverAnimationUtils.zoomOut(v, 200L);
                    }
                }
            });
            bannerHolder.mTvBannerTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int bannerPosition = bannerHolder.getAdapterPosition();
                    // A holder that has been removed reports NO_POSITION and opens no room. The
                    // analytics event below is still sent either way.
                    if (bannerPosition != RecyclerView.NO_POSITION) {
                        EnterRoomBuilder.enterRoom(AppContext.getInstance(), banners.get(bannerPosition));
                    }
                    UMengAnalytics.onEvent(AppContext.getInstance(), "1_0_0_sy_top_tuijian");
                }
            });
            // Rebinding row 0 preselects it and notifies the listener without it taking focus.
            // This can run again each time that row is rebound.
            if (position == 0) {
                bannerHolder.mTvBannerTitle.setSelected(true);
                selectedItemView = new WeakReference<>(bannerHolder.itemView);
                if (listener != null) {
                    listener.onItemSelected(0, banners.get(0));
                }
            }
        }
    }


    /**
     * findViewById returns the view itself when its id matches. It therefore finds the title
     * whether the stored view is the title or its whole row.
     */
    private void clearSelection() {
        if (selectedItemView != null) {
            View view = selectedItemView.get();
            if (view != null) {
                TextView tvTitle = view.findViewById(R.id.tv_banner_title);
                tvTitle.setSelected(false);
            }
        }
    }

    // four items separated by three gaps fill the list height
    private void setItemHeight(View itemView) {
        // The integer numerator is cast to float before dividing, so the result is rounded rather
        // than truncated. For example, a height of 710 with gap 20 gives (710 − 60) / 4 = 162.5,
        // which rounds to 163.
        int height = Math.round(
                (float) ((recyclerView.getMeasuredHeight() - AppResHelper.getDimensionPixelOffset2(R.dimen.gap_banner_text_items) * 3)) / 4);
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.height = height;
        itemView.setLayoutParams(lp);
    }

    private void updateBackground(BannerHolder holder, int position) {
        // Only the first row and the last two rows get corner backgrounds. Middle rows get no call
        // here and keep whatever background their view already has.
        if (position == 0) {
            holder.mTvBannerTitle.setBackgroundResource(R.drawable.selector_banner_text_bg_right_top);
        } else if(position >= getItemCount()-2) {
            holder.mTvBannerTitle.setBackgroundResource(R.drawable.selector_banner_text_bg_right_bottom);
        } else {
            return;
        }
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes straight from each model, so every model's viewType must be 0 or 1 to
        // get a holder.
        return banners.get(position).viewType;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, RecommendLiveItemModel model);
    }

    static class BannerHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_banner_title)
        TextView mTvBannerTitle;

        public BannerHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class GapHolder extends RecyclerView.ViewHolder {

        public GapHolder(View itemView) {
            super(itemView);
        }
    }
}

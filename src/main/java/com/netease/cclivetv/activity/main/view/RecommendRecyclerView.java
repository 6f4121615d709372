/*
 * A TV recycler view for the recommend grid that adds key handling and focus routing.
 * dispatchKeyEvent first consumes an UP key-down when the adapter reports position 0, posting a
 * CcEvent. Other key-downs feed the double-up-press tip counter, and BACK is turned into an
 * onScrollToTop call on the listener. focusSearch sends focus that is moving to a column with a
 * higher index onto that column's first item. A scroll listener keeps forced default focus search
 * on only while the first visible position is 0.
 */
package com.netease.cclivetv.activity.main.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.netease.cc.common.tcp.event.base.CcEvent;
import com.netease.cc.common.ui.ToastUtils;
import com.netease.cc.utils.AppResHelper;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.main.adapter.PositionProvider;
import com.netease.cclivetv.activity.main.callback.RecommendItemListener;
import com.netease.cclivetv.prefs.AppConfig;
import com.netease.cclivetv.widget.tvrecyclerView.widget.MetroGridLayoutManager;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

import org.greenrobot.eventbus.EventBus;

public class RecommendRecyclerView extends TvRecyclerView {

    /**
     * -1 means there is no pending first UP press.
     */
    private long lastUpKeyTime = -1;
    private RecommendItemListener recommendItemListener;

    public RecommendRecyclerView(Context context) {
        this(context, null);
    }

    public RecommendRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setForceSearchFocusDefault(true);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Re-evaluated on every scroll state change, so the default focus search stays
                // forced only while the list is scrolled to its start.
                setForceSearchFocusDefault(getFirstVisiblePosition() == 0);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    // Two up presses within 3 seconds show the quick back-to-top tip, at most twice in total.
    private void handleUpKeyPress(KeyEvent event) {
        // A persisted counter of tips already shown. Once it reaches 2 the tip stops, and
        // handleBackKey writes 3 to it.
        int count = AppConfig.getContextInt(AppContext.getInstance());
        if (count >= 2) {
            return;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            // A first press, or one coming 3000 ms or more after the previous press, starts a new
            // window. A press inside the window shows the tip, clears the window and bumps the
            // counter. For example, presses at 0 and 1200 ms show the tip, while presses at 0 and
            // 3500 ms only restart the window.
            if (lastUpKeyTime == -1 || (System.currentTimeMillis() - lastUpKeyTime >= 3000)) {
                lastUpKeyTime = System.currentTimeMillis();
            } else {
                lastUpKeyTime = -1;
                ToastUtils.showToast(getContext(),
                        AppResHelper.getString2(R.string.tip_quick_back_to_top), 0);
                AppConfig.setContextInt(AppContext.getInstance(), count + 1);
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            // A DOWN press cancels a pending first UP press.
            lastUpKeyTime = -1;
        }
    }

    /**
     * Only scans children that are currently attached, so it returns null when the first item of
     * that column is not laid out.
     */
    private View findFirstViewInColumn(int column) {
        MetroGridLayoutManager layoutManager = (MetroGridLayoutManager) getLayoutManager();
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View view = layoutManager.getChildAt(i);
            if (view != null && view.getLayoutParams() instanceof MetroGridLayoutManager.LayoutParams) {
                if (((MetroGridLayoutManager.LayoutParams) view.getLayoutParams()).column == column
                        && ((MetroGridLayoutManager.LayoutParams) view.getLayoutParams()).firstInColumn) {
                    return view;
                }
            }
        }
        return null;
    }

    private boolean handleBackKey(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Writing 3 passes the count >= 2 check in handleUpKeyPress, so the tip never shows
            // after BACK has been used here.
            AppConfig.setContextInt(AppContext.getInstance(), 3);
            notifyRecommendBack();
            return true;
        }
        return false;
    }

    @Override
    public void selectFirstItem() {
        setSelection(1);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // At adapter position 0, an UP key-down is consumed and never reaches the grid, and only a
        // CcEvent with code 4 is posted. Key-ups still fall through.
        if (getAdapter() instanceof PositionProvider
                && ((PositionProvider) getAdapter()).getPosition() == 0
                && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            EventBus.getDefault().post(new CcEvent(4));
            return true;
        }

        // Only key-downs are counted, so each physical press is counted once.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            handleUpKeyPress(event);
            if (handleBackKey(event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // When the TvRecyclerView lookup finds no next view, default focus search is used.
        View nextView = getNextFocusView(direction);
        if (nextView == null) {
            return super.focusSearch(focused, direction);
        } else {
            if (focused.getLayoutParams() instanceof MetroGridLayoutManager.LayoutParams
                    && nextView.getLayoutParams() instanceof MetroGridLayoutManager.LayoutParams) {
                int columnFocused = ((MetroGridLayoutManager.LayoutParams) focused.getLayoutParams()).column;
                int columnNext = ((MetroGridLayoutManager.LayoutParams) nextView.getLayoutParams()).column;
                // Only moves toward a column with a higher index are redirected. For example, with
                // focus in column 1 and the next view in column 2, focus goes to the first item of
                // column 2 if it is attached, and otherwise to the default target.
                if (columnFocused < columnNext) {
                    View target = findFirstViewInColumn(columnNext);
                    if (target != null) {
                        return target;
                    }
                }
            }
        }
        return super.focusSearch(focused, direction);
    }

    public void setRecommendItemListener(RecommendItemListener recommendItemListener) {
        this.recommendItemListener = recommendItemListener;
    }

    public void notifyRecommendBack() {
        if (recommendItemListener != null) {
            recommendItemListener.onScrollToTop();
        }
    }
}

/*
 * Binds SearchActivity's views: each view is looked up by id in the source view and stored in the
 * matching field. The clear and backspace buttons are wired to the activity's onClick through a
 * debouncing click listener. unbind reverses this by nulling the fields and detaching both
 * listeners, and a second unbind throws.
 */
package com.netease.cclivetv.activity.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.main.view.LiveStateLayout;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

public class SearchActivity_ViewBinding implements Unbinder {
    private SearchActivity target;
    /**
     * Kept so that unbind can remove the click listeners from these two buttons.
     */
    private View viewBntClear;
    private View viewBntBackspace;

    @UiThread
    public SearchActivity_ViewBinding(final SearchActivity target, View source) {
        this.target = target;

        View view;
        target.mLayoutInput = Utils.findRequiredViewAsType(source, R.id.layout_input, "field 'mLayoutInput'", LinearLayout.class);
        target.mLayoutResult = Utils.findRequiredViewAsType(source, R.id.layout_result, "field 'mLayoutResult'", FrameLayout.class);
        target.mLayoutHotWord = Utils.findRequiredViewAsType(source, R.id.layout_hot_word, "field 'mLayoutHotWord'", LinearLayout.class);
        target.mTvSearchContent = Utils.findRequiredViewAsType(source, R.id.tv_search_content, "field 'mTvSearchContent'", TextView.class);
        // A required lookup fails if the id is absent, so a layout without this button cannot be
        // bound. The description string names both the field and the click method for the error
        // text.
        view = Utils.findRequiredView(source, R.id.bnt_clear, "field 'mBntClear' and method 'onClick'");
        target.mBntClear = Utils.castView(view, R.id.bnt_clear, "field 'mBntClear'", TextView.class);
        viewBntClear = view;
        // The debouncing listener drops clicks that arrive too close to an earlier one before
        // calling onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.bnt_backspace, "field 'mBntBackspace' and method 'onClick'");
        target.mBntBackspace = Utils.castView(view, R.id.bnt_backspace, "field 'mBntBackspace'", TextView.class);
        viewBntBackspace = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.mListKeyCode = Utils.findRequiredViewAsType(source, R.id.list_key_code, "field 'mListKeyCode'", TvRecyclerView.class);
        target.mListHotSearchWord = Utils.findRequiredViewAsType(source, R.id.list_hot_search_word, "field 'mListHotSearchWord'", RecyclerView.class);
        target.mListSearchResult = Utils.findRequiredViewAsType(source, R.id.list_search_result, "field 'mListSearchResult'", TvRecyclerView.class);
        target.mLiveStateLayout = Utils.findRequiredViewAsType(source, R.id.layout_state, "field 'mLiveStateLayout'", LiveStateLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchActivity target = this.target;
        // A null target means unbind already ran, so calling it twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayoutInput = null;
        target.mLayoutResult = null;
        target.mLayoutHotWord = null;
        target.mTvSearchContent = null;
        target.mBntClear = null;
        target.mBntBackspace = null;
        target.mListKeyCode = null;
        target.mListHotSearchWord = null;
        target.mListSearchResult = null;
        target.mLiveStateLayout = null;

        // Detaches the listeners so that the buttons no longer call into the released activity.
        viewBntClear.setOnClickListener(null);
        viewBntClear = null;
        viewBntBackspace.setOnClickListener(null);
        viewBntBackspace = null;
    }
}

/*
 * A selectable settings row for the TV room menus: a name label plus a check-mark image, inflated
 * into this RelativeLayout. It turns the remote's OK key into a click. It also turns a touch
 * release into a click when the row is not clickable. This lets the settings fragments use
 * ordinary click listeners for both remote and touch input. Every key event also posts a CcEvent
 * of type 35 on the default EventBus.
 */
package com.netease.cclivetv.activity.channel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cc.common.tcp.event.base.CcEvent;
import com.netease.cclivetv.R;

import org.greenrobot.eventbus.EventBus;

public class RoomSettingButton extends RelativeLayout {

    private TextView nameView;
    private ImageView selectedView;

    public RoomSettingButton(Context context) {
        super(context);
        initView(context);
    }

    public RoomSettingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RoomSettingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates with attachToRoot set to true, so the row's children are added to this layout and
     * the findViewById calls below can find them.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_room_settings_btn, this, true);
        nameView = (TextView) findViewById(R.id.tv_setting_name);
        selectedView = (ImageView) findViewById(R.id.img_selected);
    }

    /**
     * 处理按键事件
     * @param event KeyEvent
     * @return true 表示处理了事件，不允许继续向父controller传递；false 表示未处理事件，允许继续向父controller传递
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Posted for every key event, both down and up, whether or not the row goes on to handle
        // it.
        CcEvent countEvent = new CcEvent(35);
        EventBus.getDefault().post(countEvent);
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // 处理OK键
            performClick();
            // Only the down event of OK or Enter is consumed here; the matching up event and every
            // other key go through normal dispatch.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 处理点击事件
        if (ev.getAction() == MotionEvent.ACTION_UP && !isClickable()) {
            // A clickable row gets its click from the default touch handling in super; only a
            // row without one is clicked here, on every release, wherever the finger lifts.
            performClick();
        }
        boolean result = super.dispatchTouchEvent(ev);
        return result;
    }

    public void setSettingName(String name) {
        nameView.setText(name);
    }

    public void setSettingSelected(boolean selected) {
        // Uses GONE rather than INVISIBLE, so an unselected row reserves no space for the image.
        selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
    }
}

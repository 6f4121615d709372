/*
 * Holds the outcome of a follow or unfollow action; the constructor picks the tip text from the
 * action type and the attentionOn flag.
 */
package com.netease.cclivetv.activity.channel.roomdata.attention;

import com.netease.cc.utils.AppResHelper;
import com.netease.cclivetv.R;

public class AttentionResult {
    public int actionType;
    public int targetId;
    public boolean attentionOn;
    public String tipMessage;
    private boolean pending = false;

    public AttentionResult(int actionType, int targetId, boolean attentionOn) {
        this.actionType = actionType;
        this.targetId = targetId;
        this.attentionOn = attentionOn;
        int msgId;
        // Type 0 gives a success tip that depends on attentionOn, so (0, id, false) yields the
        // cancel-success text. Types 1 and 2 and any other value map to fixed failure tips.
        switch (actionType) {
            case 0:
                msgId = attentionOn ? R.string.channel_tip_attention_success : R.string.channel_tip_attention_cancel_success;
                break;
            case 1:
                msgId = R.string.tip_care_max;
                break;
            case 2:
                msgId = R.string.tip_uncare_fail;
                break;
            default:
                msgId = R.string.channel_tip_attentionfail;
                break;
        }
        tipMessage = AppResHelper.getString2(msgId);
    }

    public boolean isAttention() {
        return actionType == 0;
    }
}

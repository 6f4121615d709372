package com.netease.cclivetv.activity.channel.roomdata.enterroom;

import com.netease.cc.common.tcp.JsonData;

/**
 * Each constructor sets one field: data alone leaves timeout false, and the flag alone
 * leaves templateData null.
 */
public class ChannelTemplateResult {

    public JsonData templateData;
    public boolean timeout = false;

    public ChannelTemplateResult(JsonData jsonData){
        templateData = jsonData;
    }

    public ChannelTemplateResult(boolean timeout){
        this.timeout = timeout;
    }

}

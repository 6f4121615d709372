/*
 * Turns request parameter objects into JSON text through SJson, for the HTTP library's parameter
 * handling.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.util.json.SJson;

final class JsonParameterSerializer implements com.netease.urs.android.http.utils.parameter.library.ParameterSerializer {
	@Override
    public String serialize(Object data) {
        return SJson.toJson(data);
    }
}

/*
 * Converts the object to JSON with JsonUtils, logs it at info level under the tag inreq, then
 * returns it.
 */
package com.garbenia.booking.http.models.entity.encryption;

import android.util.Log;

import com.garbenia.booking.utils.JsonUtils;

public class BaseRequestEncryption {
    
    public String getEncryption(){
        String callData = null;
        callData = JsonUtils.toJson(this);
        Log.i("inreq", callData);
        return callData;
    }
    
}

/*
 * Adds nothing to BaseRequest, so it serializes exactly like its parent.
 */
package com.garbenia.booking.http.models.entity.encryption;

import com.garbenia.booking.http.models.BaseRequest;

public class ActRequest extends BaseRequest{
    
}

/*
 * Adds nothing, so getEncryption serializes and logs it exactly as its parent would.
 */
package com.garbenia.booking.http.models.entity.encryption;

public class LowPriceEncryption extends BaseRequestEncryption{
    
}

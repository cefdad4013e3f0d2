// Stand-in for zxingscanner's com.mylhyl.zxing.scanner.result.URIResult (not served here): a
// decoded URI, to be passed between screens as an extra.
package com.mylhyl.zxing.scanner.result;

import com.google.zxing.client.result.URIParsedResult;

import java.io.Serializable;

public class URIResult implements Serializable {
    private final String mUri;

    public URIResult(URIParsedResult parsedResult) {
        mUri = parsedResult.getURI();
    }

    public String getUri() {
        return mUri;
    }
}

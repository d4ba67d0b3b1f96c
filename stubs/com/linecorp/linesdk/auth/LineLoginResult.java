// Stand-in for the LINE SDK's LineLoginResult.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {

    private final LineApiResponseCode responseCode;
    private final LineProfile lineProfile;
    private final LineIdToken lineIdToken;
    private final LineApiError errorData;

    LineLoginResult(LineApiResponseCode responseCode, LineProfile lineProfile, LineIdToken lineIdToken, LineApiError errorData) {
        this.responseCode = responseCode;
        this.lineProfile = lineProfile;
        this.lineIdToken = lineIdToken;
        this.errorData = errorData;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public LineProfile getLineProfile() {
        return lineProfile;
    }

    public LineIdToken getLineIdToken() {
        return lineIdToken;
    }

    public LineApiError getErrorData() {
        return errorData;
    }
}

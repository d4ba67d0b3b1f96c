// Stand-in for the LINE SDK's LineIdToken: the raw OpenID Connect token of a login.
package com.linecorp.linesdk;

public class LineIdToken {

    private final String rawString;

    public LineIdToken(String rawString) {
        this.rawString = rawString;
    }

    public String getRawString() {
        return rawString;
    }
}

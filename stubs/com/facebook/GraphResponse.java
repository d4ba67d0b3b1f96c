// Stand-in for the Facebook SDK's GraphResponse: the JSON body or error of a stand-in Graph request; the stand-in's lists fit in one page.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    public enum PagingDirection {
        NEXT,
        PREVIOUS
    }

    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        return null;
    }
}

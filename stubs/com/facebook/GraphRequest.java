// Stand-in for the Facebook SDK's GraphRequest: answers /me with the token's user id and business token, and /me/friends with the stand-in user's (empty) friend list.
package com.facebook;

import android.os.Bundle;

import com.facebook.internal.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters = new Bundle();
    private Callback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", callback == null ? null : new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", callback == null ? null : new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject body = response.getJSONObject();
                callback.onCompleted(body != null ? body.optJSONArray("data") : null, response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Here the request runs synchronously on the calling thread and only the callback is posted to
     * the main thread. The SDK sends it over the network on a background thread.
     */
    public void executeAsync() {
        final GraphResponse response = execute();
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null || accessToken.isDataAccessExpired()) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used to query information about the current user."));
        }
        try {
            JSONObject body = new JSONObject();
            if ("me".equals(graphPath)) {
                String fields = parameters.getString("fields", "id");
                body.put("id", accessToken.getUserId());
                if (fields.contains("token_for_business")) {
                    body.put("token_for_business", Utility.sha256hash(accessToken.getApplicationId() + "|business|" + accessToken.getUserId()));
                }
            } else {
                // Any path other than me gets an empty data list here, with no further pages. The
                // Graph API returns the user's friends who use the app.
                body.put("data", new JSONArray());
            }
            return new GraphResponse(body, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
    }
}

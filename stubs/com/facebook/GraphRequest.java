// Stand-in for the Facebook SDK's GraphRequest: the "my friends" request, answered page by page from the static list friends.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GraphRequest {

    /**
     * The friends that "me/friends" answers with (objects with "id", "name", ...); empty unless a
     * test or the host adds some.
     */
    public static final List<JSONObject> friends = new ArrayList<>();

    private final GraphJSONArrayCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONArrayCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers one page: "limit" friends from the "after" cursor (a position in the list). The
     * paging object carries the next cursor, and "next" while friends remain.
     */
    public void executeAsync() {
        String after = parameters.getString("after");
        int start = after == null ? 0 : Integer.parseInt(after);
        int end = Math.min(friends.size(), start + parameters.getInt("limit", friends.size()));
        JSONArray data = new JSONArray();
        JSONObject body = new JSONObject();
        try {
            for (int i = start; i < end; i++) {
                data.put(friends.get(i));
            }
            JSONObject paging = new JSONObject();
            paging.put("cursors", new JSONObject().put("after", String.valueOf(end)));
            if (end < friends.size()) {
                paging.put("next", "me/friends?after=" + end);
            }
            body.put("data", data);
            body.put("paging", paging);
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
        callback.onCompleted(data, new GraphResponse(body));
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }
}

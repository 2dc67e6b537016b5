// Stand-in for the MyOkHttp library's JsonResponseHandler: the callback of a request.
package com.tsy.sdk.myokhttp.response;

import org.json.JSONObject;

public abstract class JsonResponseHandler {

    /** A 2xx answer whose body is a JSON object. Called on the main looper. */
    public void onSuccess(int statusCode, JSONObject response) {
    }

    /** Network error (statusCode 0), non-2xx status or a body that is not a JSON object. */
    public abstract void onFailure(int statusCode, String error_msg);
}

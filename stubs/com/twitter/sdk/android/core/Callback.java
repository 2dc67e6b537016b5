// Stand-in for the Twitter Kit's Callback: how an authorization ends.
package com.twitter.sdk.android.core;

public interface Callback<T> {

    void success(Result<T> result);

    void failure(TwitterException exception);
}

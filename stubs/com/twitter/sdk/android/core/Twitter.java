// Stand-in for the Twitter Kit's Twitter: nothing needs setting up before an authorization here.
package com.twitter.sdk.android.core;

public class Twitter {

    public static void initialize(TwitterConfig config) {
    }
}

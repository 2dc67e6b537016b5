/*
 * Logs a network-change message for each broadcast, but drops any broadcast that arrives within
 * 2000 ms of the last accepted one.
 */
package com.solmetor.eyu.solmetor.requests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solmetor.eyu.solmetor.network.ApiConfig;

public class NetWorkStateReceiver extends BroadcastReceiver {
	
    public NetWorkStateReceiver() {
    	super();
    }
    
    public long lastChangeTime;
    
    @Override
    public void onReceive(Context context, Intent intent) {

    	long now = System.currentTimeMillis();
    	// lastChangeTime starts at 0, so the first broadcast always passes. With arrivals at 5000,
    	// 6500 and 7100 ms, only 5000 and 7100 are logged, because a dropped broadcast does not
    	// move lastChangeTime.
    	if(now - this.lastChangeTime < 2000) {
    		return;
    	}
    	this.lastChangeTime = now;
    	
    	Log.i(ApiConfig.logTag, "网络状态发生变化");
    	
    	
    }

}

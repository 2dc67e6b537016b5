/*
 * Holds one shared market channel string, filled from the application's MARKET_CHANNEL meta-data
 * by init or set directly through setMarketChannel.
 */
package com.solmetor.eyu.solmetor.channel2;

import android.app.Application;

import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;

public class MarketChannelManager {

	public String marketChannel;

	public static MarketChannelManager instance;

	/**
	 * Creates the instance lazily and checks for null again inside the class lock, so a thread
	 * that waited on the lock reuses the instance already built.
	 */
	public static MarketChannelManager getInstance(){
		if(instance == null){
			synchronized (MarketChannelManager.class){
				if(instance == null){
					instance = new MarketChannelManager();
				}
			}
		}

		return instance;
	}

	public String getMarketChannel() {
		// Null until init or setMarketChannel has run.
		return marketChannel;
	}

	public void init(Application application){
		marketChannel = ResourceUtil.getMetaData(application, "MARKET_CHANNEL");
	}

	public void setMarketChannel(String marketChannel) {
		this.marketChannel = marketChannel;
	}
}

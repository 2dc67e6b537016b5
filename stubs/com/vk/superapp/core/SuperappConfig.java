// Stand-in for the VK superapp kit's SuperappConfig: holds the AppInfo type of the app's description.
package com.vk.superapp.core;

public class SuperappConfig {

    public static class AppInfo {
        public AppInfo(String appName, String appId, String appVersion, String optional1, String optional2) {
        }
    }
}

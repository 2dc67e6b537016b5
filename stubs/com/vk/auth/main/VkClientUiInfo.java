// Stand-in for the VK auth library's VkClientUiInfo: the app icon and name shown on the login screen.
package com.vk.auth.main;

import android.graphics.Bitmap;

public class VkClientUiInfo {

    public VkClientUiInfo(Bitmap icon, String appName) {
    }
}

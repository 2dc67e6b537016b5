// Stand-in for the VK superapp kit's SuperappKitConfig: the settings SuperappKit.init takes.
package com.vk.superapp;

import android.app.Application;

import com.vk.auth.main.VkClientLibverifyInfo;
import com.vk.auth.main.VkClientUiInfo;
import com.vk.superapp.core.SuperappConfig;

public class SuperappKitConfig {

    /**
     * Setters ignore their arguments and build holds none; the VK kit's config keeps them.
     */
    public static class Builder {

        public Builder(Application application) {
        }

        public Builder setAuthModelData(String clientSecret, VkClientLibverifyInfo libverifyInfo) {
            return this;
        }

        public Builder setAuthUiManagerData(VkClientUiInfo uiInfo, boolean flag) {
            return this;
        }

        public Builder setLegalInfoLinks(String terms, String privacy, String privacyAccount) {
            return this;
        }

        public Builder setApplicationInfo(SuperappConfig.AppInfo appInfo) {
            return this;
        }

        public Builder setUseCodeFlow(boolean useCodeFlow) {
            return this;
        }

        public SuperappKitConfig build() {
            return new SuperappKitConfig();
        }
    }
}

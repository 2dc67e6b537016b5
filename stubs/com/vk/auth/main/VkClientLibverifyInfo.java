// Stand-in for the VK auth library's VkClientLibverifyInfo: phone verification settings (only "disabled").
package com.vk.auth.main;

public class VkClientLibverifyInfo {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public VkClientLibverifyInfo disabled() {
            return new VkClientLibverifyInfo();
        }
    }
}

// Stand-in for the VK superapp kit's SuperappKit: nothing needs setting up before VK.login here.
package com.vk.superapp;

public final class SuperappKit {

    public static void init(SuperappKitConfig config) {
    }
}

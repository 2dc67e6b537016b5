package com.eyugame.mysdk;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The maker's bridge from the SDK to the game (missing from the tree, written from its caller
 * EyuHWUtil): every message goes to the Unity game object GAME_OBJECT, whose method of that name
 * receives it; plus the JSON helpers for the strings that the game sends.
 */
public class AndroidToUnity {
    public static final String GAME_OBJECT = "SDKManager";
    private static AndroidToUnity _instance;

    public static synchronized AndroidToUnity instance() {
        if (_instance == null) {
            _instance = new AndroidToUnity();
        }
        return _instance;
    }

    /**
     * A null msg is sent as "", since Unity takes the message as a string.
     */
    public void SendSDKMessage(String method, String msg) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, msg == null ? "" : msg);
    }

    public static String JSONStringer(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    /**
     * null when str is null or not a JSON object.
     */
    public static JSONObject StringToJsonObject(String str) {
        try {
            return new JSONObject(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * null when str is null or not a JSON array.
     */
    public static JSONArray StringToJsonArray(String str) {
        try {
            return new JSONArray(str);
        } catch (Exception e) {
            return null;
        }
    }
}

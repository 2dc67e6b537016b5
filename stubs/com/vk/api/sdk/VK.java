// Stand-in for the VK SDK's VK: login asks the host for an account (action standin.signin.vk) through an androidx result launcher.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthenticationResult;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;

import java.util.Collection;

public final class VK {

    private static final String ACTION_SIGN_IN = "standin.signin.vk";

    /**
     * The token of the last login, until logout.
     */
    private static VKAccessToken token;

    /**
     * Registers the login for a result on the activity (the registry picks the request code).
     * RESULT_OK with an "id" extra is a login with the extras' "id" and "token"; anything else
     * fails it.
     */
    public static ActivityResultLauncher<Collection<VKScope>> login(ComponentActivity activity,
                                                                    final ActivityResultCallback<VKAuthenticationResult> callback) {
        return activity.registerForActivityResult(new ActivityResultContract<Collection<VKScope>, VKAuthenticationResult>() {
            @Override
            public Intent createIntent(Context context, Collection<VKScope> scopes) {
                return new Intent(ACTION_SIGN_IN);
            }

            @Override
            public VKAuthenticationResult parseResult(int resultCode, Intent data) {
                String id = data == null ? null : data.getStringExtra("id");
                if (resultCode != Activity.RESULT_OK) {
                    return new VKAuthenticationResult.Failed(new VKAuthException("cancelled"));
                }
                if (id == null) {
                    return new VKAuthenticationResult.Failed(new VKAuthException("no account in the result"));
                }
                return new VKAuthenticationResult.Success(new VKAccessToken(id, data.getStringExtra("token")));
            }
        }, new ActivityResultCallback<VKAuthenticationResult>() {
            @Override
            public void onActivityResult(VKAuthenticationResult result) {
                if (result instanceof VKAuthenticationResult.Success) {
                    token = ((VKAuthenticationResult.Success) result).getToken();
                }
                callback.onActivityResult(result);
            }
        });
    }

    public static boolean isLoggedIn() {
        return token != null;
    }

    public static void logout() {
        token = null;
    }
}

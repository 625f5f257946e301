/*
 * Stand-in for the VK SDK. login opens the VK login screen for a result; a result with data logs
 * the user in, one without fails. Requests fail until then (see VKRequest).
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public class VKSdk {

    public static final int VK_SDK_REQUEST_CODE = 61992;
    public static final String ACTION_LOGIN = "com.vk.sdk.LOGIN";

    private static VKAccessToken accessToken;

    public static void login(Activity activity, String... scope) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra("scope", scope), VK_SDK_REQUEST_CODE);
    }

    public static void logout() {
        accessToken = null;
    }

    public static boolean isLoggedIn() {
        return accessToken != null;
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != VK_SDK_REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            accessToken = new VKAccessToken();
            callback.onResult(accessToken);
        } else {
            callback.onError(new VKError("login failed"));
        }
        return true;
    }
}

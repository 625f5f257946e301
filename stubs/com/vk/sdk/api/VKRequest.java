/*
 * Stand-in for the VK SDK (see VKSdk): a request answered in memory. It fails while no user is
 * logged in; otherwise its work is done and its model answered.
 */
package com.vk.sdk.api;

import com.vk.sdk.VKSdk;

import java.util.concurrent.Callable;

public class VKRequest {

    private final Callable<Object> work;

    VKRequest(Callable<Object> work) {
        this.work = work;
    }

    public void executeWithListener(VKRequestListener listener) {
        if (!VKSdk.isLoggedIn()) {
            listener.onError(new VKError("user authorization failed"));
            return;
        }
        try {
            listener.onComplete(new VKResponse(work.call()));
        } catch (Exception e) {
            listener.onError(new VKError(e.getMessage()));
        }
    }

    public static abstract class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }
}

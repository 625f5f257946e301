/*
 * Stand-in for the VK SDK (see VKSdk): a failed request or login.
 */
package com.vk.sdk.api;

public class VKError {

    public final String errorMessage;

    public VKError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}

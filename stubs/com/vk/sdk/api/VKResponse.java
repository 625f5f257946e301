/*
 * Stand-in for the VK SDK (see VKSdk): the answer of a request.
 */
package com.vk.sdk.api;

public class VKResponse {

    public Object parsedModel;

    VKResponse(Object parsedModel) {
        this.parsedModel = parsedModel;
    }
}

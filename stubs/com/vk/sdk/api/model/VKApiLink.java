/*
 * Stand-in for the VK SDK (see VKSdk): a link attachment.
 */
package com.vk.sdk.api.model;

public class VKApiLink {

    public final String url;

    public VKApiLink(String url) {
        this.url = url;
    }
}

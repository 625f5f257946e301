/*
 * Stand-in for the VK SDK (see VKSdk): an uploaded photo.
 */
package com.vk.sdk.api.model;

public class VKApiPhoto {

    public final int id;

    public VKApiPhoto(int id) {
        this.id = id;
    }
}

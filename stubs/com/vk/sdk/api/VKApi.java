/*
 * Stand-in for the VK SDK (see VKSdk): photo uploads and wall posts kept in memory.
 */
package com.vk.sdk.api;

import android.util.Log;

import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKUploadImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps uploaded images and wall posts in memory rather than sending them to VK as the VK SDK
 * does, and the photo upload ignores userId and groupId.
 */
public class VKApi {

    private static final List<VKUploadImage> photos = new ArrayList<>();
    private static final List<VKParameters> wallPosts = new ArrayList<>();

    public static VKRequest uploadWallPhotoRequest(VKUploadImage image, long userId, int groupId) {
        return new VKRequest(() -> {
            VKPhotoArray uploaded = new VKPhotoArray();
            synchronized (photos) {
                photos.add(image);
                uploaded.add(new VKApiPhoto(photos.size()));
            }
            return uploaded;
        });
    }

    public static VKApiWall wall() {
        return new VKApiWall();
    }

    public static class VKApiWall {
        public VKRequest post(VKParameters parameters) {
            return new VKRequest(() -> {
                synchronized (wallPosts) {
                    wallPosts.add(parameters);
                    Log.i("VKApi", "wall.post " + parameters.get("message"));
                    return wallPosts.size();
                }
            });
        }
    }
}

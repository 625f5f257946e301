/*
 * Stand-in for the VK SDK (see VKSdk): the photos an upload saved.
 */
package com.vk.sdk.api.model;

import java.util.ArrayList;

public class VKPhotoArray extends ArrayList<VKApiPhoto> {
}

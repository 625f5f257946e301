/*
 * Stand-in for the VK SDK (see VKSdk): the attachments of a wall post.
 */
package com.vk.sdk.api.model;

import java.util.ArrayList;

public class VKAttachments extends ArrayList<Object> {
}

/*
 * Stand-in for the VK SDK (VK's own SDK, not rebuilt here): the token of a logged-in user.
 */
package com.vk.sdk;

public class VKAccessToken {
}

/*
 * Stand-in for Google Play services sign-in: the signed-in player.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}

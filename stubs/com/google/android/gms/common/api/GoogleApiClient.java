/*
 * Stand-in for the games service's client; BaseGameActivity hands one out and the calls in Games take it.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient {
}

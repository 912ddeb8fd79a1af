/*
 * Stand-in for the old ad SDK's ad request (ads are not rebuilt here): an empty request.
 */
package com.google.ads;

/**
 * Holds no options in this stub, unlike the real request, which takes keywords and test devices.
 */
public class AdRequest {
}

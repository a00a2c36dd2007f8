/*
 * Stand-in for the Facebook Audience Network ad SDK's Ad type (ads are not rebuilt).
 */
package com.facebook.ads;

/**
 * Empty marker interface.
 */
public interface Ad {
}

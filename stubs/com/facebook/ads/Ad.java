package com.facebook.ads;

/** Stand-in for Audience Network's Ad: what a listener's events are about. */
public interface Ad {
}

package com.home.qori.interfaces;

/**
 * Held by LirikListFragment; it declares no calls.
 */
public interface TrackComunicator {
}

/*
 * Declares a single callback, OnAdReceived, through which implementers receive an AdsInfo.
 */
package com.jalmerex.intripper.listeners;

import com.jalmerex.intripper.ads.AdsInfo;

/**
 * Shopping Data Listener
 *
 */
public interface IntripperAdListener
{
    public void OnAdReceived(AdsInfo ad);
}

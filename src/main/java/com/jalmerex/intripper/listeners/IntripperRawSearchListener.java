/*
 * Declares start, error and completion callbacks for a search whose result arrives as one unparsed
 * string.
 */
package com.jalmerex.intripper.listeners;

/**
 * Search Listener
 * 
 */
public interface IntripperRawSearchListener
{
    public void onRawSearchStarted();

    public void onRawSearchError();

    public void onRawSearchCompleted(String result);

}

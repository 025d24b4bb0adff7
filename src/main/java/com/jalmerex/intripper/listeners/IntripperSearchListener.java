/*
 * Declares callbacks for a search start and for completion, which delivers a list of SearchPOI
 * results with the text that was searched.
 */
package com.jalmerex.intripper.listeners;

import com.jalmerex.intripper.model.SearchPOI;

import java.util.ArrayList;

/**
 * Map Search Listener
 * 
 */
public interface IntripperSearchListener
{
    public void onSearchStarted();

    public void onSearchCompleted(ArrayList<SearchPOI> results, String searchText);

}

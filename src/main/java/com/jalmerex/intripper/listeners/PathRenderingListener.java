/*
 * Declares callbacks covering path finding (start, a PathSegments result, failure with a message),
 * path rendering (start, completion, failure), and navigation progress: arrival, segment changes,
 * deviation from the path and interruption.
 */
package com.jalmerex.intripper.listeners;

import com.jalmerex.intripper.model.PathSegment;
import com.jalmerex.intripper.model.PathSegments;

/**
 * Interface for path rendering related events.
 */

public interface PathRenderingListener
{
    public void onPathFindingStarted();

    public void onPathFindingCompleted(PathSegments pathSegments);

    public void onPathFindingFailed(String errorMessage);

    public void onPathRenderingStarted();

    public void onPathRenderingComplete();

    public void onPathRenderingFailed(String errorMessage);

    public void onDestinationReached();

    /**
     * Delivers both the new segment index and the matching PathSegment.
     */
    public void onIndexChanged(int newSegmentIndex, PathSegment currentSegment);

    public void onUserPositionDeviatedFromPath();

    public void onNavigationInterrupted();
}

/*
 * Wraps a list of path segments; the list is null until setPathSegmentList is called, and the
 * getter hands back that same list.
 */
package com.jalmerex.intripper.model;

import java.util.ArrayList;

/*
 * To get Multiple path segment
 */
public class PathSegments {

    private ArrayList<PathSegment> pathSegmentList;

    public ArrayList<PathSegment> getPathSegmentList() {
        return pathSegmentList;
    }

    public void setPathSegmentList(ArrayList<PathSegment> pathSegmentList) {
        this.pathSegmentList = pathSegmentList;
    }
}

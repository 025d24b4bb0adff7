package com.jalmerex.intripper.listeners;

/**
 * SDK error listener
 * 
 */
public interface IntripperError
{
    /**
     * Receives the exception reported to this listener; the implementer decides how to handle it.
     */
    public void OnError(Exception ex);
}

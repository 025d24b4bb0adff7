/*
 * Exception subtype built from either a wrapped cause exception or a plain message.
 */
package com.jalmerex.intripper.model;

/**
 * Custom server log
 * 
 */
public class CustomServerLog extends Exception
{

    public CustomServerLog(Exception ex)
    {
        super(ex);
    }

    public CustomServerLog(String message)
    {
        super(message);
    }
}

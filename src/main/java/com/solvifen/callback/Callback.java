package com.solvifen.callback;

/**
 * Single no-argument hook; implementers supply the action that execute() runs.
 */
public interface Callback
{
    /**
     * Callback executed here
     */
    public abstract void execute();
}

package com.solvifen.swiss.core.listener;

/**
 * Handed to a Session when it starts; the SDK calls nothing on it.
 */
public interface SessionListener {
}

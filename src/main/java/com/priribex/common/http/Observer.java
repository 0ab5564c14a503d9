package com.priribex.common.http;

/**
 * An interface that can be implemented by objects that wish to observe changes to
 * {@link Observable} objects.
 */
public interface Observer {
    /**
     * Called with the Observable whose state changed.
     */
    void update(Observable observable);
}

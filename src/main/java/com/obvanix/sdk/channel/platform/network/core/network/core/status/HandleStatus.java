/*
 * Immutable tag of a request's NetworkAction; NetworkCenter makes one per request for all its
 * callbacks.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core.status;

import com.obvanix.sdk.channel.platform.network.NetworkAction;

/**
 * Which request an outcome belongs to.
 */
public class HandleStatus {
    public final NetworkAction action;

    public HandleStatus(NetworkAction action) {
        this.action = action;
    }
}

/*
 * Immutable failure text; NetworkCenter fills it with a VolleyError's string form.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core.error;

/**
 * Why a request failed.
 */
public class HandleError {
    public final String message;

    public HandleError(String message) {
        this.message = message;
    }
}

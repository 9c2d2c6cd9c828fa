package com.obvanix.sdk.channel.platform.network;

/**
 * The requests the network layer sends.
 */
public enum NetworkAction {
    /** An anti-addiction report (start, heartbeat, end) to the AAS server. */
    AAS_FROM_SERVER
}

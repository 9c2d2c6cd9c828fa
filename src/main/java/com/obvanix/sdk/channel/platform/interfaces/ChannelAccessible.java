package com.obvanix.sdk.channel.platform.interfaces;

/**
 * The channel the host hands in. The AAS module works with it only when it also implements
 * ZlAasInter.
 */
public interface ChannelAccessible {
}

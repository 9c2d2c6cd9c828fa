package com.obvanix.plugin.Ass.Utils;

/**
 * remainTime is a mutable static shared across the process. It reads "0" until a server answer
 * sets it.
 */
public class AASContants {
    /** The play time left, in milliseconds, from the server's last answer. */
    public static String remainTime = "0";
}

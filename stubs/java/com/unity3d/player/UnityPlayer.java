package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity host that loads the SDK (the engine is not rebuilt). The SDK reaches the
 * game by reflection through UnitySendMessage; this stand-in prints each message and keeps it.
 */
public class UnityPlayer {
    /** Every message received, as {gameObject, method, message}. */
    public static final List<String[]> received = new ArrayList<>();

    /**
     * Unlike Unity, no GameObject receives the message.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("[host] " + gameObject + "." + method + "(" + message + ")");
        synchronized (received) {
            received.add(new String[]{gameObject, method, message});
        }
    }
}

/*
 * Stand-in for the Unity engine's player, not the engine: UnitySendMessage prints each message
 * and keeps it, so the host (the example or a test) can read what the game would hear.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Every message sent, as "object.method(message)". */
    public static final List<String> messages = new ArrayList<String>();

    public static synchronized void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + "(" + message + ")";
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}

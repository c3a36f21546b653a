package com.peltaria.callrecorder;

//
// logging hooks; both do nothing
//
public class DebugLog {
    static public void logMessage(String message) {
    }

    /**
     * The tag is discarded along with the message.
     */
    static public void logTagged(String tag, String message) {
    }
}

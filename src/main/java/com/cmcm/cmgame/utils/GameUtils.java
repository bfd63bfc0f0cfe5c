package com.cmcm.cmgame.utils;

public class GameUtils {

    /** The permission step runs once: after the user has answered it, games start straight away. */
    public static boolean skipPermissionRequest() {
        return DebugUtils.getBoolean("key_permission_requested", false);
    }
}

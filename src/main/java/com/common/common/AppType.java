package com.common.common;

/**
 * Kind of build the code runs in: the SDK build calls the native bridge on its own instance,
 * the game build routes it through com.common.UserAppEnv.
 */
public enum AppType {
    SDK,
    GAME
}

/*
 * Declares the six game events the SDK unit raises for the game's channel code; FishManager holds
 * one listener, and the tests show its calls arrive on the main thread.
 */
package com.alex.fish.core;

/**
 * Game events that the SDK unit hands to the game's channel glue, set with
 * FishManager.setListener.
 */
public interface FishLifeCycleListener {
    void onGameStart();

    void onGameLogin(String params);

    void onGameLogout();

    void onGamePay(String orderID, String roleID, String rechargeID, String productName, String productDesc, int amount, String ext, String params);

    void onGameReport(String action, String scene, String roleId, String params);

    void onGameExit();
}

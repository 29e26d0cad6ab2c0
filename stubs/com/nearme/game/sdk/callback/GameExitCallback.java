/*
 * Part of the plain stand-in for the channel's game-center SDK: the player's confirmed exit.
 */
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}

package com.dornevex.cardgamebluff.listeners;

/**
 * What a ClickableButton runs once its press completes.
 */
public interface ButtonAction {
    void onAction();
}

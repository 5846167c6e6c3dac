package com.visarewards.tatalibrary.ui;

/**
 * Stand-in for the private tata chat-head library (not served): the library-wide settings. mode is
 * the side the chat heads and their menu sit on (ChatHead.ORIENTATION_RIGHT: bottom-right corner;
 * any other value: bottom-left).
 */
public class CardConfig {

    private static CardConfig instance;

    public int mode = ChatHead.ORIENTATION_RIGHT;

    public static synchronized CardConfig getInstance() {
        if (instance == null) {
            instance = new CardConfig();
        }
        return instance;
    }
}

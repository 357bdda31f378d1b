package com.priretec.goods.base;

/**
 * EventBus message between screens, e.g. "closeAss", "authFailed", "refreshNoteList".
 */
public class MessageEvent {

    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

package com.priretec.goods;

/**
 * EventBus request to MainActivity to show a tab.
 */
public class HomeEvent {

    private final int tab;

    public HomeEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}

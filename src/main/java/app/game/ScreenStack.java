/*
 * Keeps screens in insertion order and also indexes them by screen id in a fixed-size array for
 * direct lookup.
 */
package app.game;

import java.util.ArrayList;

final class ScreenStack {
    private ArrayList states = new ArrayList();
    private Screen[] entries;

    ScreenStack(int capacity) {
        this.entries = new Screen[capacity];
    }

    Screen getStateAt(int id) {
        return id >= 0 && id < this.entries.length ? this.entries[id] : null;
    }

    Screen getState(int index) {
        return (Screen)this.states.get(index);
    }

    void addState(Screen screen) {
        this.states.add(screen);
        int id = screen.getScreenId();
        // Ids outside the array are only listed, and for a repeated id the first screen added
        // keeps the slot.
        if(id >= 0 && id < this.entries.length && this.entries[id] == null) {
            this.entries[id] = screen;
        }

    }

    int size() {
        return this.states.size();
    }
}

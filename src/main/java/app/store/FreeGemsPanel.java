/*
 * Only a public sprite field, which stays null until other code assigns it.
 */
package app.store;

import app.data.ViewState;

/**
 * The free-gems offer of the store: its sprite (menu/free_gems.uif), loaded with the menu
 * resources.
 */
public class FreeGemsPanel {
    public ViewState freeGemsSprite;
}

/*
 * Holds one shared sprite sheet in a static field that stays null until something assigns it.
 */
package app.effects;

import app.data.ViewState;

/**
 * The sprite sheet of SupportWeapon's kind-23 units: frame 5 draws a unit, frame 6 its trail.
 * GameData's battle loader assigns it with the other weapon sheets.
 */
public class UnitSprites {
    public static ViewState sheet;
}

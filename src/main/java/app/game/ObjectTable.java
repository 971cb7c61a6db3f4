/*
 * Two static int codes shared across the game, both 0 until assigned.
 */
package app.game;

/**
 * The look of the battle's page-8 offer (button 89): slotA picks the cover (1 light, 2 dark, other
 * = the plain background) and slotB the icon (1 gems, 2 gold, other = the item icon).
 */
public class ObjectTable {
    public static int slotA, slotB;
}

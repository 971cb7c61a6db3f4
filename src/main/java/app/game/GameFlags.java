/*
 * Holds three public static fields that any class can read or change.
 */
package app.game;

public abstract class GameFlags {
    public static boolean enabled;
    public static int selectedIndex;
    public static int unlockedCount;
}

/*
 * Holds the current stage as two static tables. primary starts with no spawn rows, and secondary
 * starts with a scroll speed of 100 until a stage layout replaces them.
 */
package game;

/**
 * The stage being played, read from its layout file battle/stageN.ung (GameData.startStage): primary
 * holds the spawn rows {frames scrolled, x, y (pixels), type id, facing}, sorted by frame;
 * secondary the stage settings {scroll speed (x100 per frame), difficulty column, stage type}.
 */
public final class StageTables {
    public static int[][] primary = new int[0][];
    public static int[][] secondary = {{100, 0, 0}};

    private StageTables() {
    }
}

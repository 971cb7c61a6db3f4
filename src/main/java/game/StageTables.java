package game;

/**
 * The stage being played, read from its layout file (see GameData.loadStage): primary holds the
 * spawn rows {scroll distance in pixels, cell x, cell y, type id, facing}, sorted by distance;
 * secondary the stage settings {scroll speed (x100 per frame), difficulty column, stage type, boss
 * type id}.
 */
public final class StageTables {
    public static int[][] primary = new int[0][];
    public static int[][] secondary = {{100, 0, 0, 3200}};

    private StageTables() {
    }
}

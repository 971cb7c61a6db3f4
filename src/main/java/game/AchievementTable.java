/*
 * Two public mutable static tables, both empty at start, so any loop over them runs zero times
 * until other code replaces them.
 */
package game;

/**
 * The Play Games achievements: progress per achievement (1 = unlocked, saved as "Achievement" + i)
 * and, per row, the achievement's key and its Play Games id (column 1). This build has no Play
 * Games ids, so both tables are empty.
 */
public class AchievementTable {

    public static int[] achievementProgress = new int[0];

    public static String[][] achievementIds = new String[0][];
}

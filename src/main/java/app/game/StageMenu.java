/*
 * Builds a stage label from GameData's zero-based world and level indices; for example, world 0
 * and level 4 give "1-5".
 */
package app.game;

import game.GameData;

/**
 * The name of the selected stage, "world-stage" (1-based), refreshed by update().
 */
public class StageMenu {
    private String label = "";

    public void update() {
        label = (GameData.selectedWorld + 1) + "-" + (GameData.selectedLevel + 1);
    }

    public String getLabel() {
        return label;
    }
}

/*
 * Drives GameSessionTracker through one stage attempt with a recording sink and a switchable gate.
 * It checks which events pass, their order, and how each id extends the one before it.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class GameSessionTrackerTest {

    @Test
    public void funnelReachesTheSinkWithChainedIdsOnlyWhileTheGateIsOpen() {
        List<String> names = new ArrayList<>();
        List<HashMap> events = new ArrayList<>();
        // A one-element array, so the gate lambda reads a value the test can change later.
        boolean[] open = {false};
        GameSessionTracker.setSinkAndGate((name, params) -> { names.add(name); events.add(params); },
                () -> open[0]);
        GameSessionTracker tracker = GameSessionTracker.getInstance();

        tracker.startGameSession();
        tracker.startStage(1, 2, "normal", 3, 4, false);
        assertTrue("gate closed: nothing reaches the sink", names.isEmpty());

        open[0] = true;
        // A new session is started after the gate opens, so the ids below belong to it.
        tracker.startGameSession();
        tracker.startStage(1, 2, "normal", 3, 4, false);
        tracker.onPlayerDeath(30, "boss", true, 0, false, 3, 4);
        tracker.onReviveOffered("standard", false, 10, true);
        tracker.onReviveAction("accept", "gems_basic", true, false, null);
        tracker.onReviveSuccess("gems_basic", 10, 31, true);
        tracker.endStage("complete", 60, 1, 1000, 50, 2, true);
        // Only one stage_attempt_end is expected, which shows the repeated call is dropped.
        tracker.endStage("complete", 60, 1, 1000, 50, 2, true); // a stage ends once

        assertEquals(List.of("stage_attempt_start", "player_death", "revive_offer_shown",
                "revive_action", "revive_success", "stage_attempt_end"), names);
        // The ids chain: the stage id begins with the session id plus ":stage:1", the death id
        // adds ":death:1", and the offer id adds ":offer:1".
        String stage = (String) events.get(0).get("stage_attempt_id");
        assertTrue(stage.startsWith(events.get(0).get("game_session_id") + ":stage:1"));
        assertEquals(stage + ":death:1", events.get(1).get("death_id"));
        assertEquals(stage + ":death:1:offer:1", events.get(2).get("revive_offer_id"));
        // stage_number comes from the fourth startStage argument, 3, stored as a string.
        assertEquals("3", events.get(0).get("stage_number"));
        // After one revive success, the end event reports revive_count 1 and keeps the death phase
        // "boss".
        assertEquals("1", events.get(5).get("revive_count"));
        assertEquals("boss", events.get(5).get("death_phase"));
    }
}

/*
 * Tracks one game session as nested state (session, stage attempt, death, revive offer) and emits
 * analytics events whose IDs extend the parent's ID, for example S:stage:1:death:2:offer:1. All
 * state lives in the singleton and is guarded by its lock. Callers drive it as startStage, then
 * onPlayerDeath, onReviveOffered, onReviveAction, onReviveSuccess, and finally endStage. Each
 * public handler checks isStageActive, isDeathPending or isRevivePending and returns silently when
 * a call arrives out of order. Events pass through a shared GatedSink that drops them until
 * setSinkAndGate configures it, and also whenever the gate reports disabled. Every parameter value
 * is a string, and blank or unrecognized inputs become "unknown".
 */
package app.analytics;

import java.util.HashMap;

public final class GameSessionTracker {

    /**
     * Added to every event, because every emit builds its map from stageParams.
     */
    private static final int ANALYTICS_SCHEMA_VERSION = 1;
    /**
     * Declared before INSTANCE so it is already non-null when INSTANCE's initializer captures it;
     * configuring this object later redirects the singleton's output.
     */
    private static final GatedSink sharedSink = new GatedSink();
    private static final GameSessionTracker INSTANCE =
            new GameSessionTracker(sharedSink, new TimeIdGenerator());

    private final EventSink sink;
    private final IdGenerator idGenerator;

    /**
     * Null means there is no session; startStage creates one lazily through ensureSession.
     */
    private String gameSessionId;
    /**
     * Numbers stage attempts within a session and is reset only by startGameSession and
     * endGameSession, so the first startStage of a session yields ":stage:1".
     */
    private int stageCounter;

    private String stageAttemptId;
    /**
     * Reset at each startStage, so death IDs restart at 1 for every stage attempt.
     */
    private int deathIdCounter;
    private String deathId;
    private int offerCounter;
    /**
     * A non-null value means an offer is open for the current death; clearRevive closes it.
     */
    private String reviveOfferId;
    /**
     * Stays true from a successful "accept" action until onReviveSuccess, which blocks new offers
     * and repeat actions in between.
     */
    private boolean reviveAccepted;
    private int deathCount;
    private int reviveCount;
    /**
     * Holds the last sanitized death phase of the attempt; endStage reports it.
     */
    private String deathPhase = "unknown";
    /**
     * Once set, the attempt counts as inactive even though its ID and info are kept, so later
     * calls are dropped until the next startStage.
     */
    private boolean stageEnded;

    private StageInfo stageInfo;

    private GameSessionTracker(EventSink sink, IdGenerator idGenerator) {
        this.sink = sink;
        this.idGenerator = idGenerator;
    }

    public static GameSessionTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Locks the class rather than the instance; nulls are rejected before anything changes, and
     * only the first accepted pair takes effect.
     */
    static synchronized void setSinkAndGate(EventSink sink, Gate gate) {
        if (sink == null) {
            throw new IllegalArgumentException("eventSink cannot be null");
        }
        if (gate == null) {
            throw new IllegalArgumentException("gate cannot be null");
        }
        GatedSink.configure(sharedSink, sink, gate);
    }

    /**
     * Emits no event; a stage that is in progress is discarded without a stage_attempt_end.
     */
    public synchronized void startGameSession() {
        clearStage();
        stageCounter = 0;
        gameSessionId = idGenerator.nextId();
    }

    /**
     * After this, the next startStage starts a fresh session with a new ID.
     */
    public synchronized void endGameSession() {
        clearStage();
        stageCounter = 0;
        gameSessionId = null;
    }

    /**
     * Calling this again without endStage replaces the current attempt without emitting an end
     * event for it.
     */
    public synchronized void startStage(int chapterId, int stageId, String difficulty,
                                        int fighterId, int level, boolean isTutorial) {
        ensureSession();
        stageCounter++;

        // Example: with session ID S, the second startStage of the session gives "S:stage:2".
        stageAttemptId = gameSessionId + ":stage:" + stageCounter;
        stageInfo = new StageInfo(chapterId, stageId, difficulty, fighterId, level, isTutorial);

        // Per-death and per-offer state from any earlier attempt must not leak into this one, so
        // it is all reset before the start event.
        deathId = null;
        clearRevive();

        deathIdCounter = 0;
        offerCounter = 0;
        deathCount = 0;
        reviveCount = 0;
        deathPhase = "unknown";
        stageEnded = false;

        emit("stage_attempt_start", stageParams());
    }

    /**
     * The isStageActive guard means at most one stage_attempt_end is emitted per attempt.
     */
    public synchronized void endStage(String result, int stageTimeSec, int usedContinues,
                                      int score, int coins, int gems, boolean bossUnlocked) {
        if (!isStageActive()) {
            return;
        }

        HashMap params = stageParams();
        // Only "complete", "dead", "abandon" and "exit" pass through unchanged.
        putStringOrUnknown(params, "result", sanitizeStageResult(result));
        putInt(params, "duration_sec", stageTimeSec);
        // The same stage time is sent under both keys.
        putInt(params, "stage_time_sec", stageTimeSec);
        putInt(params, "used_continues", usedContinues);
        putInt(params, "score", score);
        putInt(params, "coins", coins);
        putInt(params, "gems", gems);
        putInt(params, "death_count", deathCount);
        putInt(params, "revive_count", reviveCount);
        putBoolean(params, "boss_reached", bossUnlocked);
        // The boss flag is sent under both keys.
        putBoolean(params, "is_boss_phase", bossUnlocked);
        putStringOrUnknown(params, "death_phase", deathPhase);
        emit("stage_attempt_end", params);

        // Closing the attempt here makes any later death, revive or end call for it return early.
        stageEnded = true;
        deathId = null;
        clearRevive();
    }

    /**
     * Each death gets a new ID, closes any open offer and restarts offer numbering. Example: the
     * second death in S:stage:1 becomes "S:stage:1:death:2".
     */
    public synchronized void onPlayerDeath(int stageTimeSec, String deathPhase, boolean isBossPhase,
                                           int usedContinues, boolean isTutorial,
                                           int fighterId, int level) {
        if (!isStageActive()) {
            return;
        }

        deathIdCounter++;
        deathCount++;
        deathId = stageAttemptId + ":death:" + deathIdCounter;
        clearRevive();
        offerCounter = 0;
        // Stored so that endStage reports the phase of the latest death.
        this.deathPhase = sanitizeDeathPhase(deathPhase);

        HashMap params = deathParams();
        putInt(params, "stage_time_sec", stageTimeSec);
        putStringOrUnknown(params, "death_phase", this.deathPhase);
        putBoolean(params, "is_boss_phase", isBossPhase);
        putInt(params, "used_continues", usedContinues);
        putBoolean(params, "is_tutorial", isTutorial);
        putInt(params, "fighter_id", fighterId);
        putInt(params, "fighter_level", level);
        emit("player_death", params);
    }

    /**
     * Requires a pending death with no open or accepted offer. offerCounter is reset only per
     * death, so after a cancelled first offer the next offer is ":offer:2".
     */
    public synchronized void onReviveOffered(String mode, boolean adAvailable,
                                              int gemCost, boolean isBossDeath) {
        if (!isDeathPending() || isRevivePending() || reviveAccepted) {
            return;
        }

        offerCounter++;
        reviveOfferId = deathId + ":offer:" + offerCounter;
        reviveAccepted = false;

        HashMap params = reviveParams();
        putStringOrUnknown(params, "offer_type", sanitizeMode(mode));
        putBoolean(params, "ad_available", adAvailable);
        // The gem cost is reported under the used_continues key.
        putInt(params, "used_continues", gemCost);
        putBoolean(params, "is_boss_phase", isBossDeath);
        emit("revive_offer_shown", params);
    }

    /**
     * Requires an open offer that has not already been accepted.
     */
    public synchronized void onReviveAction(String action, String referralSrc,
                                             boolean success, boolean adAvailable,
                                             String failureReason) {
        if (!isRevivePending() || reviveAccepted) {
            return;
        }

        String sanitizedAction = sanitizeReviveAction(action);
        HashMap params = reviveParams();
        putStringOrUnknown(params, "action", sanitizedAction);
        putStringOrUnknown(params, "revive_method", sanitizeReviveMethod(referralSrc));
        putBoolean(params, "success", success);
        putBoolean(params, "ad_available", adAvailable);
        // A reason is added only for a failure that has a non-null reason; a blank reason becomes
        // "unknown".
        if (!success && failureReason != null) {
            putStringOrUnknown(params, "reason_if_failed", nonBlankOrDefault(failureReason, "unknown"));
        }
        emit("revive_action", params);

        // Only a successful "accept" keeps the offer open for onReviveSuccess. A cancel, a failure
        // or an unknown action closes the offer, so another offer can be shown for the same death.
        reviveAccepted = "accept".equals(sanitizedAction) && success;
        if (!reviveAccepted) {
            clearRevive();
        }
    }

    public synchronized void onReviveSuccess(String referralSrc, int gemCost, int stageTimeSec,
                                              boolean isBossPhase) {
        // Runs only after an accepted, successful revive_action for the open offer.
        if (!isRevivePending() || !reviveAccepted) {
            return;
        }

        reviveCount++;

        HashMap params = reviveParams();
        putStringOrUnknown(params, "revive_method", sanitizeReviveMethod(referralSrc));
        putInt(params, "used_continues", gemCost);
        // The same gem cost is sent under both keys.
        putInt(params, "used_continues_after", gemCost);
        putInt(params, "stage_time_sec", stageTimeSec);
        putBoolean(params, "is_boss_phase", isBossPhase);
        emit("revive_success", params);

        // Clearing the death ID ends the death, so offers and tutorial-failure events are ignored
        // until the next onPlayerDeath.
        deathId = null;
        clearRevive();
    }

    /**
     * Changes no state, so it can emit more than once for the same pending death; is_tutorial is
     * forced to true, overriding the value from stageParams.
     */
    public synchronized void onTutorialFailed(String tutorialStep, int stageTimeSec) {
        if (!isDeathPending()) {
            return;
        }

        HashMap params = deathParams();
        putStringOrUnknown(params, "tutorial_step_id", nonBlankOrDefault(tutorialStep, "unknown"));
        putStringOrUnknown(params, "failure_type", "death");
        putStringOrUnknown(params, "reason", "tutorial_incomplete");
        putInt(params, "stage_time_sec", stageTimeSec);
        putBoolean(params, "is_tutorial", true);
        emit("tutorial_failed_or_dead", params);
    }

    /**
     * Each of these three predicates requires the one above it, so a pending revive implies a
     * pending death, which implies an active stage.
     */
    private boolean isStageActive() {
        return stageAttemptId != null && stageInfo != null && !stageEnded;
    }

    private boolean isDeathPending() {
        return isStageActive() && deathId != null;
    }

    private boolean isRevivePending() {
        return isDeathPending() && reviveOfferId != null;
    }

    /**
     * Leaves stageCounter alone; the session methods reset it themselves.
     */
    private void clearStage() {
        stageAttemptId = null;
        deathId = null;
        clearRevive();
        stageInfo = null;
        deathIdCounter = 0;
        offerCounter = 0;
        deathCount = 0;
        reviveCount = 0;
        deathPhase = "unknown";
        stageEnded = false;
    }

    private void clearRevive() {
        reviveOfferId = null;
        reviveAccepted = false;
    }

    /**
     * Because startGameSession also clears stage state, this resets stage fields only when no
     * session exists.
     */
    private void ensureSession() {
        if (gameSessionId == null) {
            startGameSession();
        }
    }

    /**
     * Needs a non-null stageInfo; every caller either checks isStageActive first or has just set
     * stageInfo. stage_number is stageId + 1, so stageId 0 is sent as "1".
     */
    private HashMap stageParams() {
        HashMap params = new HashMap();
        putInt(params, "analytics_schema_version", ANALYTICS_SCHEMA_VERSION);
        putStringOrUnknown(params, "game_session_id", gameSessionId);
        putStringOrUnknown(params, "stage_attempt_id", stageAttemptId);
        putInt(params, "chapter_id", stageInfo.chapterId);
        putInt(params, "stage_id", stageInfo.stageId);
        putInt(params, "stage_number", stageInfo.stageId + 1);
        putStringOrUnknown(params, "difficulty", stageInfo.difficulty);
        putInt(params, "fighter_id", stageInfo.fighterId);
        putInt(params, "fighter_level", stageInfo.fighterLevel);
        putBoolean(params, "is_tutorial", stageInfo.tutorial);
        return params;
    }

    private HashMap deathParams() {
        HashMap params = stageParams();
        putStringOrUnknown(params, "death_id", deathId);
        return params;
    }

    /**
     * Builds on deathParams, which builds on stageParams, so revive events carry the session,
     * stage and death IDs as well.
     */
    private HashMap reviveParams() {
        HashMap params = deathParams();
        putStringOrUnknown(params, "revive_offer_id", reviveOfferId);
        return params;
    }

    private void emit(String eventName, HashMap params) {
        // The sink receives its own copy, so later changes to params do not reach it.
        sink.emit(eventName, new HashMap(params));
    }

    private static void putStringOrUnknown(HashMap params, String key, String value) {
        params.put(key, nonBlankOrDefault(value, "unknown"));
    }

    private static void putInt(HashMap params, String key, int value) {
        params.put(key, Integer.toString(value));
    }

    private static void putBoolean(HashMap params, String key, boolean value) {
        params.put(key, Boolean.toString(value));
    }

    /**
     * Null, empty or whitespace-only values give the default; any other value is returned
     * untrimmed, so " a " stays " a ".
     */
    private static String nonBlankOrDefault(String value, String defaultValue) {
        return value != null && value.trim().length() != 0 ? value : defaultValue;
    }

    /**
     * Package-level access so that StageInfo can normalize difficulty.
     */
    static String valueOrDefault(String value, String defaultValue) {
        return nonBlankOrDefault(value, defaultValue);
    }

    /**
     * These sanitizers use exact, case-sensitive matches, so "Accept" or null becomes "unknown".
     */
    private static String sanitizeReviveAction(String action) {
        return "accept".equals(action) || "cancel".equals(action) ? action : "unknown";
    }

    private static String sanitizeDeathPhase(String phase) {
        if ("before_boss".equals(phase) || "boss".equals(phase) || "after_boss".equals(phase)) {
            return phase;
        }
        return "unknown";
    }

    private static String sanitizeMode(String mode) {
        return "standard".equals(mode) || "firestorm".equals(mode) ? mode : "unknown";
    }

    private static String sanitizeStageResult(String result) {
        if ("complete".equals(result)
                || "dead".equals(result)
                || "abandon".equals(result)
                || "exit".equals(result)) {
            return result;
        }
        return "unknown";
    }

    private static String sanitizeReviveMethod(String referralSrc) {
        return "rewarded_ad".equals(referralSrc)
                || "gems_basic".equals(referralSrc)
                || "gems_advanced".equals(referralSrc)
                || "firestorm_rewarded".equals(referralSrc)
                || "iap".equals(referralSrc)
                || "none".equals(referralSrc) ? referralSrc : "unknown";
    }

    public interface EventSink {
        void emit(String eventName, HashMap params);
    }

    /**
     * An immutable snapshot of startStage's arguments, read by stageParams for every event in the
     * attempt.
     */
    private static final class StageInfo {
        private final int chapterId;
        private final int stageId;
        private final String difficulty;
        private final int fighterId;
        private final int fighterLevel;
        private final boolean tutorial;

        private StageInfo(int chapterId, int stageId, String difficulty,
                          int fighterId, int fighterLevel, boolean tutorial) {
            this.chapterId = chapterId;
            this.stageId = stageId;
            this.difficulty = GameSessionTracker.valueOrDefault(difficulty, "unknown");
            this.fighterId = fighterId;
            this.fighterLevel = fighterLevel;
            this.tutorial = tutorial;
        }
    }

    public interface IdGenerator {
        String nextId();
    }

    /**
     * Queried on every emit, so a change to the gate's answer applies to the very next event.
     */
    interface Gate {
        boolean isEnabled();
    }

    /**
     * The default gate until configuration, so events are dropped before setSinkAndGate runs.
     */
    private static final class DisabledGate implements Gate {
        private static final DisabledGate INSTANCE = new DisabledGate();

        static DisabledGate getInstance() {
            return INSTANCE;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }
    }

    private static final class GatedSink implements EventSink {
        /**
         * These defaults drop every event until configureOnce replaces them.
         */
        private EventSink delegate = NoOpSink.getInstance();
        private Gate gate = DisabledGate.getInstance();

        static void configure(GatedSink sink, EventSink eventSink, Gate gate) {
            sink.configureOnce(eventSink, gate);
        }

        private synchronized void configureOnce(EventSink eventSink, Gate gate) {
            // Compares identity with the no-op singleton: once a real sink is installed, every
            // later call returns here.
            if (delegate != NoOpSink.getInstance()) {
                return;
            }
            this.delegate = eventSink;
            this.gate = gate;
        }

        @Override
        public synchronized void emit(String eventName, HashMap params) {
            if (!gate.isEnabled()) {
                return;
            }
            delegate.emit(eventName, new HashMap(params));
        }
    }

    private static final class NoOpSink implements EventSink {
        private static final NoOpSink INSTANCE = new NoOpSink();

        static NoOpSink getInstance() {
            return INSTANCE;
        }

        @Override
        public void emit(String eventName, HashMap params) {
        }
    }

    /**
     * Builds "gs-" followed by the base-36 forms of the wall-clock millis, nanoTime and a
     * per-generator counter. The counter keeps two calls in the same millisecond distinct; for
     * example, counter 36 is written as "10".
     */
    private static final class TimeIdGenerator implements IdGenerator {
        private long counter;

        @Override
        public synchronized String nextId() {
            counter++;
            return "gs-"
                    + Long.toString(System.currentTimeMillis(), 36)
                    + "-"
                    + Long.toString(System.nanoTime(), 36)
                    + "-"
                    + Long.toString(counter, 36);
        }
    }
}

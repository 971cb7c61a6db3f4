/*
 * Runs a fixed pool of projectiles stored as int rows in entities, taking each slot from spawn
 * through movement, hits and drawing. fire, fireNormal and fireSpecial decide when and which kinds
 * to launch from the board's hit count, key counts and tier, then hand a slot to spawnEntity,
 * which writes its position, heading, speed and hit value. Each tick, update moves slots between
 * states, checkHit turns a hit slot into an impact, and draw renders by kind and state. All three
 * stop once more than 150 ticks pass since threshold. init must run before any spawn, and the
 * static sheets must be set before draw.
 */
package app.effects;

import app.asset.Canvas2;
import app.battle.Actor;
import app.data.ViewState;
import app.util.RandomSource;
import app.render.BitmapFontRenderer;
import app.core.Clock;
import game.Battle;
import game.GameData;
import game.ParticleEmitter;
import game.PlatformChecks;
import game.UnitCard;

/**
 * Pool of enemy projectiles held in fixed rows of entities. Column [2] is the state: 0 free, 11
 * launch, 12 release, 10 flight, 3 impact. Column [11] is the kind passed to spawnEntity. Kinds 5,
 * 20 and 26 start straight in state 10; the others start in 11 and move 11 to 12 to 10. A hit in
 * checkHit moves a slot to 3, and update frees it.
 */
public class HomingWeapon extends TargetSelector {

    /**
     * Probe offsets around each projectile, like SupportWeapon's. The sheets must be assigned
     * before draw runs.
     */
    public static int[][] hitZones = {{0, -5}, {0, 5}, {-5, 0}, {5, 0}, {0, 0}};
    /**
     * Sheet for kind 2; its getOriginX() serves as the frame count. A kind 2 slot in flight draws
     * frame count - 1, and in release it draws frame [17] / 2. Release for the kinds without their
     * own release count lasts count * 2 ticks.
     */
    public static ViewState enemySheet = null;
    /**
     * Sheet for kinds 14 and 35 and for the generic branch of draw, which uses frame 2 for kind
     * 11, frame 4 for kind 20 and frame 1 for the rest.
     */
    public static ViewState effectSheet = null;
    /**
     * Smoke behind kind 5 in flight. update advances both emitters and draw renders them, but only
     * while PlatformChecks.isUnlocked().
     */
    private ParticleEmitter smokeEmitter = new ParticleEmitter(3, 3, 0, 0, 255, 255, 255, 0, 255, 255, 255, 33, 255, 255, 255, 66, 255, 255, 255, 100);
    /**
     * Particles behind kind 11 in flight.
     */
    private ParticleEmitter sparkEmitter = new ParticleEmitter(1, 1, 8, 12, 110, 255, 0, 0, 130, 255, 65, 33, 205, 255, 0, 66, 0, 0, 0, 100);
    /**
     * Overdrive state saved at the end of the previous update that passed the 150-tick check;
     * starts false.
     */
    private boolean wasAlive;

    /**
     * 150 entries: six headings repeated 25 times. The length sets the pool size, and index % 6
     * fixes a slot's heading. The spawn loops also rely on the length being divisible by 6 and by
     * 2.
     */
    private static final int[] spawnAngles = {330, 210, 0, 180, 45, 135, 330, 210, 0, 180, 45, 135, 330, 210, 0, 180, 45, 135, 330, 210, 0, 180, 45, 135, 330, 210, 0, 180, 45, 135,
            330, 210, 0, 180, 45, 135, 330, 210, 0, 180, 45, 135, 330, 210, 0, 180, 45, 135, 330, 210, 0, 180, 45, 135, 330, 210, 0, 180, 45, 135,
            330, 210, 0, 180, 45, 135, 330, 210, 0, 180, 45, 135, 330, 210, 0, 180, 45, 135, 330, 210, 0, 180, 45, 135, 330, 210, 0, 180, 45, 135,
            330, 210, 0, 180, 45, 135, 330, 210, 0, 180, 45, 135, 330, 210, 0, 180, 45, 135, 330, 210, 0, 180, 45, 135, 330, 210, 0, 180, 45, 135,
            330, 210, 0, 180, 45, 135, 330, 210, 0, 180, 45, 135, 330, 210, 0, 180, 45, 135, 330, 210, 0, 180, 45, 135, 330, 210, 0, 180, 45, 135};
    /**
     * The lanes pair up with spawnAngles: lanes 0 and 1 (330, 210) start at 350, lanes 2 and 3 (0,
     * 180) at 400, and lanes 4 and 5 (45, 135) at 300.
     */
    private static final int[] waveSpeeds = {350, 350, 400, 400, 300, 300};
    /**
     * Row is the key count minus 1, so counts above 6 index past the table. Each row lists the
     * lanes (index % 6) to fill.
     */
    private static final int[][] formationA = {{0}, {0, 1}, {0, 1}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3, 4, 5}};
    /**
     * Same layout as formationA, used for key count 11. It differs only at count 4, which fills
     * three lanes instead of four.
     */
    private static final int[][] formationB = {{0}, {0, 1}, {0, 1}, {0, 1, 2}, {0, 1, 2, 3}, {0, 1, 2, 3, 4, 5}};
    /**
     * Heading offsets for forced kind 11, picked by index % 8 in plus and minus pairs. The cast
     * truncates them, so 16.69 adds 16 and -16.69 adds -16.
     */
    private static final float[] tiltTable = {16.69f, -16.69f, 66.24f, -66.24f, 65.55f, -65.55f, 64.53f, -64.53f};
    /**
     * Offsets for unforced kind 11, picked by index % 6, or by index % 2 under debuff, with
     * heightTableB indexed the same way.
     */
    private static final float[] tiltTableB = {66.24f, -66.24f, 65.55f, -65.55f, 64.53f, -64.53f};
    /**
     * Indexed by tier. A count of 0 disables that wave, and its loop body never runs, so the
     * division by the count is skipped. slotOffset gives the first lane's heading.
     */
    private static final int[] slotCount = {0, 0, 0, 3, 4, 5, 7};
    /**
     * Lanes for unforced kind 35 by tier; tiers below 5 spawn none.
     */
    private static final int[] slotCountB = {0, 0, 0, 0, 0, 2, 4};
    /**
     * Start heading for unforced, non-debuff kind 14 lanes.
     */
    private static final int[] slotOffset = {0, 0, 0, 30, 45, 54, 13};
    private static final int[] heightTable = {2088, 2088, 2731, 2731, 4833, 4833, 6977, 6977};
    private static final int[] heightTableB = {2731, 2731, 4833, 4833, 6977, 6977};
    /**
     * offsetX, spreadX and spreadY share the index vehicleType % 6 for unforced kind 20. Example:
     * mode 1 gives heading 270 with offsets 0 and -2800; modes 0 and 2 tilt by -16 and +16 and sit
     * 2000 to either side, 1500 off in y.
     */
    private static final float[] offsetX = {-16.5f, 0, 16.5f, -16.5f, 0, 16.5f};
    private static final int[] spreadX = {-2000, 0, 2000, -2000, 0, 2000};
    private static final int[] spreadY = {-1500, -2800, -1500, -1500, -2800, -1500};
    /**
     * Null until init runs.
     */
    private int speedA[];
    /**
     * Each array supplies the value written to [30], the hit value that GameData.applyHit
     * receives, for one kind. speedA/B serve the generic kinds (forced or not), cooldownA/B kind 5
     * (with or without a given heading), powerA/B kind 11, pathA/B kind 14, powerC/D kind 35,
     * rangeA/B kind 20 and damageA/B kind 26.
     */
    private int speedB[];
    private int pathA[];
    private int pathB[];
    private int powerA[];
    private int powerB[];
    private int powerC[];
    private int powerD[];
    private int cooldownA[];
    private int cooldownB[];
    private int rangeA[];
    private int rangeB[];
    private int damageA[];
    private int damageB[];
    // one row of 31 state values per projectile slot; [2] == 0 marks a free slot
    private int[][] entities = new int[spawnAngles.length][31];
    /**
     * Phase counter stepped once per fireSpecial call and wrapped at 180; unforced fire sets it
     * back to 0.
     */
    private int tick;
    /**
     * Shared heading for unforced kind 35 spawns. Nothing resets it, so the sweep carries across
     * waves and across reset calls.
     */
    private int sweepAngle;
    /**
     * Step of the mirrored kind 20 pattern in fireSpecial; unforced fire sets it to 0.
     */
    private int orbitIndex;

    public HomingWeapon(Battle battle) {
        super(battle);
    }

    /**
     * Fills slot index for kind aim. vehicleType is a heading for kind 5, a mirror offset in
     * degrees for forced kind 20 and an offset row for plain kind 20. With debuff the spawn comes
     * from sprite anchors and damage is based on UnitCard.costOf.
     */
    private void spawnEntity(int index, int aim, int vehicleType, boolean debuff, int tier, boolean forceAim,
                             Actor[] unused) {
        // [11] selects the branch in update and draw. Kinds 5, 11, 14, 35, 26 and 20 have their
        // own branches here, and any other kind, such as 2, takes the last one.
        entities[index][11] = aim;
        // Any spawn restarts the 150-tick activity window used by update, hit checks and draw.
        threshold = Clock.getTicks();
        // [26] is the hit kind passed to applyHit. Each branch then sets it: 10 for most kinds,
        // 104 for kind 14, 203 for kind 35 and 105 for the beam.
        entities[index][26] = 0;
        // Target returned by findTarget. Its serial goes into [5], which update looks up with
        // GameData.findActor each tick.
        Actor stub = null;
        if (aim == 5) {
            entities[index][2] = 10;
            // Kind 5 enters flight at once and turns up to [3] = 6 degrees per tick toward its
            // target.
            entities[index][3] = 6;
            entities[index][26] = 10;
            if (vehicleType != -1) {
                // A given heading, such as the 210 to 329 passed by fireSpecial, is used as it is.
                entities[index][7] = vehicleType;
                entities[index][30] = cooldownA[tier];
            } else {
                entities[index][30] = cooldownB[tier];
                // Every 40th hit count the pair opens at 270 plus or minus 20 degrees; otherwise
                // at 270 plus or minus 40. Even slots take the larger angle.
                if (board.getFireCount() % 40 == 0) {
                    if (index % 2 == 0) {
                        entities[index][7] = 290;
                    } else {
                        entities[index][7] = 250;
                    }
                } else if (index % 2 == 0) {
                    entities[index][7] = 310;
                } else {
                    entities[index][7] = 230;
                }
            }
            if (debuff) {
                // Two thirds of the unit cost with integer division. Example: cost 300 gives 200.
                entities[index][30] = (UnitCard.costOf(5) * 100) / 150;
                entities[index][7] = 270;
                // Pod anchors 36 and 37 alternate by slot parity, and the y offset follows
                // spawnAngles[index] rather than the heading.
                entities[index][0] = board.getPods().getX(36 + (index % 2));
                entities[index][1] = (int) (board.getPods().getY(36 + (index % 2)) + 700 + 1000 * Math.sin((spawnAngles[index] * Math.PI) / 180));
            } else {
                // Example: heading 290 puts the spawn about 342 right of the board and at y + 400
                // - 940 = y - 540.
                entities[index][0] = (int) (board.getPosX() + 1000 * Math.cos((entities[index][7] * Math.PI) / 180));
                entities[index][1] = (int) (board.getPosY() + 400 + 1000 * Math.sin((entities[index][7] * Math.PI) / 180));
            }
            entities[index][4] = 1400;
            // Forced spawns, which come from fireSpecial, play the launch sound at 100 instead of
            // 80.
            GameData.launchSound.play((forceAim) ? 100 : 80);
            stub = findTarget(unused, index);
            if (stub != null)
                entities[index][5] = stub.serial;
        } else if (aim == 11) {
            // Kind 11 starts in launch with a negative [19], so its speed falls to 0 before it
            // releases.
            entities[index][2] = 11;
            entities[index][26] = 10;
            if (forceAim) {
                entities[index][3] = 2;
                entities[index][30] = powerA[tier];
                // tiltTable and heightTable share index % 8, so each lane keeps a fixed tilt and
                // height pair.
                entities[index][7] = 270 + (int) tiltTable[index % 8];
                // Launch speed is four times the per-tick deceleration, so the slot stops after
                // exactly four ticks. Example: height 2088 gives [19] -261 and [4] 1044.
                entities[index][19] = -2 * heightTable[index % 8] / 16;
                entities[index][4] = -4 * entities[index][19];
            } else {
                entities[index][3] = 2;
                entities[index][30] = powerB[tier];
                int tilt = 0;
                int height = 0;
                // At tier 4, lanes with index % 6 == 2 match neither branch, so their height and
                // tilt stay 0.
                if (debuff) {
                    height = heightTableB[index % 2];
                    tilt = (int) tiltTableB[index % 2];
                } else if (tier != 4 || index % 6 != 2) {
                    height = heightTableB[index % 6];
                    tilt = (int) tiltTableB[index % 6];
                }
                entities[index][7] = 270 + tilt;
                // Example: height 2731 gives [19] -218 (integer division truncates toward zero)
                // and [4] 1090, so about five ticks to stop. A height of 0 gives speed 0, and the
                // slot releases on its first update.
                entities[index][19] = -2 * height / 25;
                entities[index][4] = -5 * entities[index][19];
            }
            if (debuff) {
                // Debuff overrides the tier value with two thirds of costOf(7) and launches from
                // pod anchor 41 for even slots and 40 for odd ones.
                entities[index][30] = (UnitCard.costOf(7) * 100) / 150;
                entities[index][0] = (int) (board.getPods().getX(41 - (index % 2)) + 1000 *
                        Math.cos((entities[index][7] * Math.PI) / 180));
                entities[index][1] = (int) (board.getPods().getY(41 - (index % 2)) - 500 + 1000 *
                        Math.sin((entities[index][7] * Math.PI) / 180));
            } else {
                // Example: heading 270 gives an x offset of 0 and puts the spawn at y - 1500.
                entities[index][0] = (int) (board.getPosX() + 1000 * Math.cos((entities[index][7] * Math.PI) / 180));
                entities[index][1] = (int) (board.getPosY() - 500 + 1000 * Math.sin((entities[index][7] * Math.PI) / 180));
            }
            stub = findTarget(unused, index);
            if (stub != null)
                entities[index][5] = stub.serial;
        } else if (aim == 14) {
            entities[index][2] = 11;
            // With non-negative draws, the speed is 450 to 579, the release acceleration [19] is
            // 700 to 799, the size [6] is 70 to 100, and the pulse phase [22] is 90 or 270,
            // counted from tick [23].
            entities[index][4] = 450 + (RandomSource.getInstance().nextInt() % 130);
            entities[index][19] = 700 + (RandomSource.getInstance().nextInt() % 100);
            entities[index][6] = 70 + (RandomSource.getInstance().nextInt() % 31);
            entities[index][22] = ((RandomSource.getInstance().nextInt() % 2 == 0) ? 90 : 270);
            entities[index][23] = Clock.getTicks();
            entities[index][16] = (RandomSource.getInstance().nextInt() % 360);
            entities[index][26] = 104;
            if (debuff) {
                // Debuffed kind 14 starts at pod anchor 64 or 65, moved 1800 lower in y.
                entities[index][0] = board.getPods().getX(64 + (index % 2));
                entities[index][1] = board.getPods().getY(64 + (index % 2)) - 1800;
            } else {
                entities[index][0] = board.getPosX();
                entities[index][1] = board.getPosY();
            }
            stub = findTarget(unused, index);
            if (stub != null) {
                entities[index][5] = stub.serial;
            }
            if (forceAim) {
                entities[index][7] = (RandomSource.getInstance().nextRoll() % 360);
                // Forced kind 14 gets a random heading and the value from pathA.
                entities[index][30] = pathA[tier];
            } else {
                // Needs slotCount[tier] to be nonzero, which means tier 3 or more, because the
                // heading divides by it.
                int modeCount = slotCount[tier];
                int half = slotOffset[tier];
                if (debuff) {
                    entities[index][7] = (RandomSource.getInstance().nextRoll() % 360);
                } else {
                    // Lanes spread evenly from a tier-specific start angle. Example: tier 3 has 3
                    // lanes at 120-degree steps from 30, giving headings 30, 150 and 270.
                    entities[index][7] = ((index * (360 / modeCount)) + half);
                }
                entities[index][30] = pathB[tier];
            }
            if (debuff) {
                entities[index][30] = (UnitCard.costOf(19) * 100) / 150;
            }
        } else if (aim == 35) {
            entities[index][2] = 11;
            // With non-negative draws, the speed is 550 to 879, the release acceleration is 700 to
            // 999 and the size is 70 to 100.
            entities[index][4] = 550 + (RandomSource.getInstance().nextInt() % 330);
            entities[index][19] = 700 + (RandomSource.getInstance().nextInt() % 300);
            entities[index][6] = 70 + (RandomSource.getInstance().nextInt() % 31);
            entities[index][22] = ((RandomSource.getInstance().nextInt() % 2 == 0) ? 90 : 270);
            entities[index][23] = Clock.getTicks();
            entities[index][16] = 0;
            entities[index][26] = 203;
            if (debuff) {
                entities[index][0] = board.getPods().getX(64 + (index % 2));
                entities[index][1] = board.getPods().getY(64 + (index % 2)) - 1800;
            } else {
                entities[index][0] = board.getPosX();
                entities[index][1] = board.getPosY();
            }
            stub = findTarget(unused, index);
            if (stub != null) {
                entities[index][5] = stub.serial;
            }
            if (forceAim) {
                entities[index][7] = (RandomSource.getInstance().nextRoll() % 360);
                entities[index][30] = powerC[tier];
            } else {
                // Each unforced kind 35 spawn advances a shared sweep by 70 to 109 degrees (with a
                // non-negative draw), keeping the sweep within 0..359.
                sweepAngle = (sweepAngle + 70 + (RandomSource.getInstance().nextRoll() % 40)) % 360;
                entities[index][7] = sweepAngle;
                entities[index][30] = powerD[tier];
            }
            if (debuff) {
                entities[index][30] = (UnitCard.costOf(19) * 100) / 150;
            }
        } else if (aim == 26) {
            // The beam starts at the board in flight. update then places its end on the target
            // each tick instead of moving it by speed.
            entities[index][0] = board.getPosX();
            entities[index][1] = board.getPosY();
            entities[index][2] = 10;
            entities[index][4] = 5000;
            // GameData.beamSheet.getOriginX() must be positive, or these moduli throw. The values
            // are frame offsets for the up to three beam layers drawn in draw.
            entities[index][22] = (RandomSource.getInstance().nextInt() % GameData.beamSheet.getOriginX());
            entities[index][21] = (RandomSource.getInstance().nextInt() % GameData.beamSheet.getOriginX());
            entities[index][19] = (RandomSource.getInstance().nextInt() % GameData.beamSheet.getOriginX());
            entities[index][18] = (RandomSource.getInstance().nextInt() % GameData.beamSheet.getOriginX());
            entities[index][16] = (RandomSource.getInstance().nextInt() % GameData.beamSheet.getOriginX());
            // [25] advances the beam frames once per impact tick, and [24] counts down to the next
            // aim point on a vehicle.
            entities[index][25] = 0;
            entities[index][24] = 10 + (RandomSource.getInstance().nextInt() % 15);
            entities[index][26] = 105;
            // A value of 1 in [6] makes draw add two more beam layers.
            if (debuff) entities[index][6] = 1;
            else entities[index][6] = 0;
            stub = findTarget(unused, index);
            // No target means the beam is parked and freed after the [23] grace in update.
            if (stub == null) {
                entities[index][23] = 10 + (RandomSource.getInstance().nextInt() % 20);
            } else {
                entities[index][23] = 0;
                entities[index][5] = stub.serial;
                // Heading from the beam start toward the target.
                entities[index][7] = (int) RandomSource.getInstance().angleTo(entities[index][0], entities[index][1],
                        stub.posX, stub.posY);
            }
            if (forceAim) {
                entities[index][30] = damageA[tier];
            } else {
                entities[index][30] = damageB[tier];
            }
            // A debuffed beam deals five times the tier value, after the forced or unforced value
            // is chosen.
            if (debuff) entities[index][30] *= 5;
        } else if (aim == 20) {
            // Kind 20 skips launch and release and enters flight at speed 1450, playing the salvo
            // sound.
            entities[index][26] = 10;
            if (forceAim) {
                // Forced kind 20 places the shot 5000 units out along vehicleType degrees and
                // tilts its heading by the same amount, so paired calls with plus and minus
                // offsets mirror each other.
                entities[index][7] = 270 + vehicleType;
                // Example: offset 18 puts the shot about 1545 right of the board and at y - 1902,
                // with heading 288.
                entities[index][0] = (int) (board.getPosX() + 5000 *
                        Math.sin((vehicleType * Math.PI) / 180));
                entities[index][1] = (int) (board.getPosY() + (-2000 *
                        Math.cos((vehicleType * Math.PI) / 180)));
                entities[index][30] = rangeA[tier];
            } else if (debuff) {
                entities[index][7] = 270;
                // Debuffed kind 20 starts at pod anchor 42 or 43 with heading 270.
                entities[index][0] = board.getPods().getX(42 + (index % 2));
                entities[index][1] = board.getPods().getY(42 + (index % 2));
                // One fifth of the cost. Example: cost 300 gives 60.
                entities[index][30] = (UnitCard.costOf(8) * 100) / 500;
            } else {
                // vehicleType % 6 picks matching entries from offsetX, spreadX and spreadY.
                final int off = vehicleType % 6;
                entities[index][7] = 270 + (int) offsetX[off];
                entities[index][0] = board.getPosX() + spreadX[off];
                entities[index][1] = board.getPosY() + spreadY[off];
                entities[index][30] = rangeB[tier];
            }
            GameData.salvoSound.play(50);
            entities[index][2] = 10;
            entities[index][4] = 1450;
        } else {
            // Generic kinds start on a 1000-unit ring around board y + 700, at the angle
            // spawnAngles[index].
            entities[index][26] = 10;
            if (debuff) {
                entities[index][0] = board.getPods().getX(32 + (index % 2));
                entities[index][1] = (int) (board.getPods().getY(32 + (index % 2)) + 700 +
                        1000 * Math.sin((spawnAngles[index] * Math.PI) / 180));
            } else {
                // Example: slot 0, heading 330, starts about 866 right of the board at y + 700 -
                // 500 = y + 200.
                entities[index][0] = (int) (board.getPosX() + 1000 *
                        Math.cos((spawnAngles[index] * Math.PI) / 180));
                entities[index][1] = (int) (board.getPosY() + 700 + 1000 *
                        Math.sin((spawnAngles[index] * Math.PI) / 180));
            }
            entities[index][2] = 11;
            entities[index][30] = (forceAim) ? speedA[tier] : speedB[tier];
            // With a non-negative draw, [19] is 140 to 199. Launch slows by 25 per tick to 0, then
            // release adds [19] each tick.
            entities[index][19] = 140 + (RandomSource.getInstance().nextInt() % 60);
            if (debuff) {
                // Debuff replaces the tier value with two thirds of costOf(3) and sets the heading
                // to 90.
                entities[index][30] = (UnitCard.costOf(3) * 100) / 150;
                entities[index][7] = 90;
                // waveSpeeds cycles with index % 6, so each of the six lanes has its own starting
                // speed.
                entities[index][4] = waveSpeeds[index % waveSpeeds.length];
            } else if (forceAim) {
                // With non-negative draws, the forced heading is 0 to 14 degrees past the lane's,
                // and the speed is 0 to 149 above the lane's.
                entities[index][7] = spawnAngles[index] + (RandomSource.getInstance().nextRoll() % 15);
                entities[index][4] = waveSpeeds[index % waveSpeeds.length] + (RandomSource.getInstance().nextRoll() % 150);
            } else {
                entities[index][7] = spawnAngles[index];
                entities[index][4] = waveSpeeds[index % waveSpeeds.length];
            }
        }
        if (stub != null && (aim == 5 || aim == 11 ||
                (aim == 26 && stub.isVehicle()))) {
            // Up to 300 random tries look for an aim offset inside the target's routes; if none
            // fits, the last try is kept. stub.range / 2 and stub.height / 2 must be nonzero, or
            // the modulus throws.
            for (int i = 0; i < 300; i++) {
                // Each try picks offsets, in hundreds of units, below half the target's range and
                // height.
                entities[index][9] = (RandomSource.getInstance().nextRoll() % (stub.range / 2)) * 100;
                entities[index][10] = (RandomSource.getInstance().nextRoll() % (stub.height / 2)) * 100;
                if (GameData.containsPoint(entities[index][9], entities[index][10], 0, 0, stub.getRoutes())) break;
            }
        } else {
            // Other kinds, and any spawn without a target, aim at the target's own position.
            entities[index][9] = 0;
            entities[index][10] = 0;
        }
        // Runs for every kind. The start position is copied into [12] to [15], and the counters
        // [16] and [17] start at 0.
        entities[index][20] = (forceAim) ? 1 : 0;
        entities[index][12] = entities[index][0];
        entities[index][13] = entities[index][1];
        entities[index][14] = entities[index][0];
        entities[index][15] = entities[index][1];
        entities[index][16] = 0;
        entities[index][17] = 0;
    }

    /**
     * Uses the lowest free slot; if every slot is busy the spawn is dropped without notice.
     */
    private void spawnInSlot(int aim, int vehicleType, int tier, boolean forceAim, Actor[] actors) {
        // Scans upward from slot 0, so these spawns fill the low end of the pool, while most
        // debuff waves search from the top.
        for (int i = 0; i < spawnAngles.length; i++) {
            if (entities[i][2] == 0) {
                spawnEntity(i, aim, vehicleType, false, tier, forceAim, actors);
                return;
            }
        }
    }

    @Override
    public void checkHit(Actor actor, int minY, int maxY, int minX, int maxX, Actor[] actors) {
        // Update, hit checks and drawing all stop once more than 150 ticks pass since threshold
        // was last set. Slots keep their state and resume when a spawn or a latched beam refreshes
        // threshold.
        if (Clock.getTicks() - threshold > 150) return;
        for (int i = 0; i < entities.length; i++) {
            // Slots in launch, release or flight can hit. Impacts can't, except the beam impacts
            // handled below.
            if (entities[i][2] == 10 || entities[i][2] == 11 || entities[i][2] == 12) {
                int cx = entities[i][0];
                int cy = entities[i][1];
                // Coarse box reject before the per-zone loop. It needs at least four hitZones
                // rows, with row 0 giving the smallest y offset, row 1 the largest y, row 2 the
                // largest x and row 3 the smallest x. Offsets are scaled by 100 to world units.
                if (cy + hitZones[0][1] * 100 > maxY || cx + hitZones[2][0] * 100 > maxX ||
                        cx + hitZones[3][0] * 100 < minX || cy + hitZones[1][1] * 100 < minY) continue;
                for (int j = 0; j < hitZones.length; j++) {
                    int hx = cx + hitZones[j][0] * 100;
                    int hy = cy + hitZones[j][1] * 100;
                    // Only the first zone that lands counts. The slot turns into an impact at its
                    // current position, with [8] restarting the explosion frames.
                    if (GameData.applyHit(hx, hy, actor, entities[i][30], entities[i][26])) {
                        entities[i][2] = 3;
                        entities[i][8] = 0;
                        // [28] and [29] pin where the explosion is drawn. Kinds 14 and 35 keep
                        // drifting in update while their impact shows at this point.
                        entities[i][28] = entities[i][0];
                        entities[i][29] = entities[i][1];
                        if (GameData.criticalHit) {
                            entities[i][27] = 1;
                        } else {
                            entities[i][27] = 0;
                        }
                        // A killed actor ends the whole scan, so later slots are not tested
                        // against it this call.
                        if (actor.health <= 0) return;
                        // The sound comes after the kill check, so a killing hit plays none.
                        if (entities[i][11] == 35)
                            GameData.impactSound.play(100);
                        // One hit per slot per call; the slot's remaining zones are not tried.
                        break;
                    }
                }
            } else if (entities[i][2] == 3 && entities[i][11] == 26) {
                // [21] is the beam damage still owed this tick. It is zeroed after one hit and
                // refilled from [30] in update, so each beam hits at most once per tick.
                if (entities[i][21] <= 0) continue;
                int dx = board.getPosX() - entities[i][0];
                int dy = board.getPosY() - entities[i][1];
                // The gaps are widened to long before squaring, so large offsets don't overflow
                // int.
                int dist = (int) Math.sqrt(((long) dx * dx) + ((long) dy * dy));
                // Angle in degrees from the board toward the beam end.
                double angle = RandomSource.getInstance().angleTo(board.getPosX(), board.getPosY(), entities[i][0], entities[i][1]);
                // Samples the beam every 3000 units from the board outward, starting at the board
                // itself. Example: dist 10000 gives samples at 0, 3000 and 6000.
                for (int j = 0; j < dist / 3000; j++) {
                    int hx = (int) (board.getPosX() + 3000 * j * Math.cos((Math.PI * angle) / 180));
                    int hy = (int) (board.getPosY() + 3000 * j * Math.sin((Math.PI * angle) / 180));
                    if (hy + hitZones[0][1] * 100 > maxY || hx + hitZones[2][0] * 100 > maxX ||
                            hx + hitZones[3][0] * 100 < minX || hy + hitZones[1][1] * 100 < minY) continue;
                    for (int k = 0; k < hitZones.length; k++) {
                        int hx2 = hx + hitZones[k][0] * 100;
                        int hy2 = hy + hitZones[k][1] * 100;
                        if (GameData.applyHit(hx2, hy2, actor, entities[i][21], entities[i][26])) {
                            entities[i][21] = 0;
                            if (actor.health <= 0) return;
                            break;
                        }
                    }
                    // Once this beam's damage is spent, its remaining samples are skipped.
                    if (entities[i][21] == 0) break;
                }
            }
        }
    }

    /**
     * Columns are tiers 0 to 6, with tiers 0 to 2 all zero. spawnEntity reads these arrays, so
     * this must run before any spawn; until then the fields are null.
     */
    public void init() {
        speedA = new int[]{0, 0, 0, 672, 751, 781, 749};
        RandomSource.protect(speedA);
        speedB = new int[]{0, 0, 0, 1675, 1263, 1260, 1112};
        RandomSource.protect(speedB);
        cooldownA = new int[]{0, 0, 0, 1992, 1983, 1858, 1484};
        RandomSource.protect(cooldownA);
        cooldownB = new int[]{0, 0, 0, 3271, 2416, 1967, 1877};
        RandomSource.protect(cooldownB);
        powerA = new int[]{0, 0, 0, 903, 561, 467, 420};
        RandomSource.protect(powerA);
        powerB = new int[]{0, 0, 0, 1828, 1840, 1682, 1425};
        RandomSource.protect(powerB);
        pathA = new int[]{0, 0, 0, 1630, 1697, 1694, 1523};
        RandomSource.protect(pathA);
        pathB = new int[]{0, 0, 0, 1481, 1645, 1608, 1462};
        RandomSource.protect(pathB);
        rangeA = new int[]{0, 0, 0, 1216, 1217, 1139, 909};
        RandomSource.protect(rangeA);
        rangeB = new int[]{0, 0, 0, 2548, 1245, 1130, 949};
        RandomSource.protect(rangeB);
        damageA = new int[]{0, 0, 0, 67, 56, 52, 50};
        RandomSource.protect(damageA);
        damageB = new int[]{0, 0, 0, 40, 43, 44, 46};
        RandomSource.protect(damageB);
        powerC = new int[]{0, 0, 0, 1973, 2069, 2070, 1859};
        RandomSource.protect(powerC);
        // powerD is zero below tier 5, where slotCountB spawns no unforced kind 35.
        powerD = new int[]{0, 0, 0, 0, 0, 3296, 1947};
        RandomSource.protect(powerD);
    }

    /**
     * Draws all live slots. Shadow mode draws only darkened offset copies and skips particles,
     * rotating kinds, beams and the second pass of glows and explosions.
     */
    public void draw(BitmapFontRenderer renderer, Canvas2[] canvases, boolean shadow, boolean attack) {
        if (Clock.getTicks() - threshold > 150) return;
        // Shadows scale with zoom. At zoom 100 they pass 120 as their fourth colour value and 60
        // as the last argument; at zoom 50 they pass half of each.
        float scale = GameData.zoom / 100.0F;
        // Shadow offset factor. At zoom 100 it is sqrt(1) * 1.667, about 1.67, so shadows sit
        // about 33 units left and down. Below zoom 37.5 it stays at sqrt(2.667) * 1.667, about
        // 2.72, the same value reached at exactly 37.5.
        float gray = (float) Math.sqrt((GameData.zoom < 37.5) ? 2.6666666666666665 : 1 / scale) * 1.6666666f;
        renderer.beginBatch();
        if (!shadow && PlatformChecks.isUnlocked()) {
            smokeEmitter.render(canvases, GameData.particleSheet);
            sparkEmitter.render(canvases, GameData.particleSheet);
        }
        for (int i = 0; i < entities.length; i++) {
            if (entities[i][2] == 0) continue;
            // Kinds 14, 35, 26 and 2 are drawn inside the switch and end with continue. Every
            // other kind falls through to the code after it.
            switch (entities[i][11]) {
                case 14:
                    if (!shadow) {
                        // The rotation, in tenths, grows by 40 per tick since spawn tick [23],
                        // starting from [16]. [6] is the pulsing size that update sets.
                        int angle = (10 * (entities[i][16] + 4 * (Clock.getTicks() - entities[i][23])));
                        renderer.drawGlyphScaled(canvases, effectSheet, Clock.toScreenX(entities[i][0]), Clock.toScreenY(entities[i][1]), 3, 255, 255, 255, 255, 1, 1, angle, entities[i][6]);
                    }
                    continue;
                case 35:
                    if (!shadow) {
                        // The glyph faces along the heading, turned by 90 degrees.
                        renderer.drawGlyphScaled(canvases, effectSheet, Clock.toScreenX(entities[i][0]), Clock.toScreenY(entities[i][1]), 7, 255, 255, 255, 255, 1, 1, (10 * (entities[i][7] + 90)), entities[i][6]);
                    }
                    continue;
                case 26:
                    if (!shadow && (entities[i][2] == 10 || entities[i][2] == 3)) {
                        // The beam is drawn from the board position to the beam end, with its
                        // frame advancing by [25] each impact tick.
                        renderer.drawSpriteFrame(canvases, GameData.beamSheet, (int) Clock.toScreenX(board.getPosX()), (int) Clock.toScreenY(board.getPosY()), Clock.toScreenX(entities[i][0]), Clock.toScreenY(entities[i][1]), (entities[i][22] + entities[i][25]) % GameData.beamSheet.getOriginX(), 150, 1, 1);
                        if (entities[i][6] == 1) {
                            renderer.drawSpriteFrame(canvases, GameData.beamSheet, (int) Clock.toScreenX(board.getPosX()), (int) Clock.toScreenY(board.getPosY()), (int) Clock.toScreenX(entities[i][0]), (int) Clock.toScreenY(entities[i][1]), (entities[i][21] + entities[i][25]) % GameData.beamSheet.getOriginX(), 150, 1, 1);
                            renderer.drawSpriteFrame(canvases, GameData.beamSheet, (int) Clock.toScreenX(board.getPosX()), (int) Clock.toScreenY(board.getPosY()), (int) Clock.toScreenX(entities[i][0]), (int) Clock.toScreenY(entities[i][1]), (entities[i][19] + entities[i][25]) % GameData.beamSheet.getOriginX(), 150, 1, 1);
                        }
                    }
                    continue;
                // Kind 2 draws frame 0 in launch, frame [17] / 2 in release, and the last frame
                // rotated to its heading in flight. Its impacts are left to the second pass.
                case 2:
                    if (entities[i][2] == 11) {
                        if (shadow) {
                            renderer.drawGlyphScaled(canvases, enemySheet, (int) (Clock.toScreenX(entities[i][0]) + -20 * gray), (int) (Clock.toScreenY(entities[i][1]) + 20 * gray), 0, 0, 0, 0, (int) (120 * scale), 770, 771, 0, (60 * scale));
                        } else {
                            renderer.drawGlyph(canvases, enemySheet, Clock.toScreenX(entities[i][0]), Clock.toScreenY(entities[i][1]), 0);
                        }
                    } else if (entities[i][2] == 12) {
                        if (shadow) {
                            renderer.drawGlyphScaled(canvases, enemySheet, (int) (Clock.toScreenX(entities[i][0]) + -20 * gray), (int) (Clock.toScreenY(entities[i][1]) + 20 * gray), entities[i][17] / 2, 0, 0, 0, (int) (120 * scale), 770, 771, 0, (60 * scale));
                        } else {
                            renderer.drawGlyph(canvases, enemySheet, Clock.toScreenX(entities[i][0]), Clock.toScreenY(entities[i][1]), entities[i][17] / 2);
                        }
                    } else if (entities[i][2] != 3) {
                        if (shadow) {
                            renderer.drawGlyphScaled(canvases, enemySheet, (int) (Clock.toScreenX(entities[i][0]) + -20 * gray), (int) (Clock.toScreenY(entities[i][1]) + 20 * gray), enemySheet.getOriginX() - 1, 0, 0, 0, (int) (120 * scale), 770, 771, (10 * (entities[i][7] - 270)), (60 * scale));
                        } else {
                            renderer.drawGlyphScaled(canvases, enemySheet, Clock.toScreenX(entities[i][0]), Clock.toScreenY(entities[i][1]), enemySheet.getOriginX() - 1, 255, 255, 255, 255, 770, 771, (10 * (entities[i][7] - 270)), 100);
                        }
                    }
                    continue;
            }
            // Rotation is passed in tenths of a degree, relative to a 270-degree heading, which
            // draws unrotated.
            int rotation = 10 * (entities[i][7] - 270);
            int anim;
            if (entities[i][11] == 11) {
                anim = 2;
                // Kind 11 is drawn upright until [17] reaches 9, two ticks into flight.
                if (entities[i][17] < 9) rotation = 0;
            } else if (entities[i][11] == 20) {
                anim = 4;
            } else {
                anim = 1;
            }
            // Generic impacts are skipped here and drawn as explosions in the second pass.
            if (entities[i][2] != 3) {
                if (shadow) {
                    renderer.drawGlyphScaled(canvases, effectSheet, (int) (Clock.toScreenX(entities[i][0]) + -20 * gray), (int) (Clock.toScreenY(entities[i][1]) + 20 * gray), anim, 0, 0, 0, (int) (120 * scale), 770, 771, rotation, (60 * scale));
                } else {
                    renderer.drawGlyphScaled(canvases, effectSheet, Clock.toScreenX(entities[i][0]), Clock.toScreenY(entities[i][1]), anim, 255, 255, 255, 255, 770, 771, rotation, 100);
                }
            }
        }
        renderer.endBatch();
        if (!shadow) {
            renderer.beginBatch();
            for (int i = 0; i < entities.length; i++) {
                if (entities[i][2] == 0) continue;
                // Beams get a glow at their end in every live state, with frame [8] wrapped by the
                // glow sheet's length. Other kinds draw here only in state 3.
                if (entities[i][11] == 26) {
                    renderer.drawGlyphScaled(canvases, GameData.beamGlowSheet, Clock.toScreenX(entities[i][0]), Clock.toScreenY(entities[i][1]), entities[i][8] % GameData.beamGlowSheet.getOriginX(), 66, 255, 255, 255, 1, 1, 0, 50);
                } else if (entities[i][2] == 3) {
                    if (entities[i][11] == 2) {
                        // [8] stays below explosionSheet's frame count here, because update frees
                        // kind 2 impacts once [8] reaches it.
                        renderer.drawGlyphScaled(canvases, GameData.explosionSheet, Clock.toScreenX(entities[i][28]), Clock.toScreenY(entities[i][29]), entities[i][8], 255, 255, 255, 255, 1, 1, 0, 100);
                    } else if (entities[i][11] == 14) {
                        renderer.drawGlyphScaled(canvases, GameData.splashSheet, Clock.toScreenX(entities[i][28]), Clock.toScreenY(entities[i][29]), entities[i][8] % GameData.splashSheet.getOriginX(), 255, 255, 255, 255, 1, 1, 0, 50);
                    } else if (entities[i][2] == 3) {
                        int red = 255;
                        int green = 255;
                        int blue = 255;
                        int alpha = 100;
                        // Critical hits draw pink at alpha 200; kind 11 impacts draw green.
                        if (entities[i][27] == 1) {
                            red = 255;
                            green = 150;
                            blue = 150;
                            alpha = 200;
                        } else if (entities[i][11] == 11) {
                            red = 100;
                            blue = 100;
                        }
                        renderer.drawGlyphScaled(canvases, GameData.explosionSheet, Clock.toScreenX(entities[i][28]), Clock.toScreenY(entities[i][29]), entities[i][8], red, green, blue, 255, 1, 1, 0, alpha);
                    }
                }
            }
            renderer.endBatch();
        }
    }

    /**
     * Only marks the slots free; their other columns stay until the next spawn rewrites them.
     */
    public void reset() {
        // threshold, tick, sweepAngle and orbitIndex keep their values.
        for (int i = 0; i < entities.length; i++)
            entities[i][2] = 0;
    }

    public void fireNormal(int tier, Actor[] actors) {
        fire(tier, actors, false);
    }

    /**
     * Periodic waves. With debuff, the defense timer picks a single kind; otherwise every kind
     * with enough keys spawns. Most waves fire when the hit count is a multiple of 40.
     */
    public void fire(int tier, Actor[] actors, boolean debuff) {
        if (debuff) {
            // Slot index 3 at a multiple of 40 hit counts spawns debuffed kind 2, one shot in lane
            // 0 and one in lane 1.
            if (board.getSlotIndex() == 3 && board.getFireCount() % 40 == 0) {
                for (int x = 0; x < 2; x++) {
                    // Lanes 0 and 1 of six are searched from the top slot down, so debuff spawns
                    // fill from the end of the pool.
                    for (int j = spawnAngles.length / 6 - 1; j > -1; j--) {
                        // Example: lane 0 tries slot 144 first, then 138, and so on down to 0.
                        int index = x + (j * 6);
                        if (entities[index][2] == 0) {
                            spawnEntity(index, 2, -1, true, tier, false, actors);
                            break;
                        }
                    }
                }
            }
            if (board.getSlotIndex() == 5 && board.getFireCount() % 40 == 0) {
                for (int x = 0; x < 2; x++) {
                    // The lanes here are the two parities: lane 0 searches 148, 146 and down, and
                    // lane 1 searches 149, 147 and down.
                    for (int j = spawnAngles.length / 2 - 1; j > -1; j--) {
                        int index = x + (j * 2);
                        if (entities[index][2] == 0) {
                            spawnEntity(index, 5, -1, true, tier, false, actors);
                            break;
                        }
                    }
                }
            }
            if (board.getSlotIndex() == 7 && board.getFireCount() % 40 == 0) {
                for (int x = 0; x < 2; x++) {
                    for (int j = spawnAngles.length / 2 - 1; j > -1; j--) {
                        int index = x + (j * 2);
                        if (entities[index][2] == 0) {
                            spawnEntity(index, 11, -1, true, tier, false, actors);
                            break;
                        }
                    }
                }
            }
            // Debuffed kind 20 fires at 0 and at 6 mod 24, so twice every 24 hit counts.
            if (board.getSlotIndex() == 8 && (board.getFireCount() % 24 == 0 || board.getFireCount() % 24 == 6)) {
                for (int x = 0; x < 2; x++) {
                    for (int j = spawnAngles.length / 2 - 1; j > -1; j--) {
                        int index = x + (j * 2);
                        if (entities[index][2] == 0) {
                            spawnEntity(index, 20, index, true, tier, false, actors);
                            break;
                        }
                    }
                }
            }
            if (board.getSlotIndex() == 19 && board.getFireCount() % 40 == 0) {
                for (int x = 0; x < 2; x++) {
                    // Unlike the other debuff waves, this one searches upward from slot 0 or 1.
                    for (int j = 0; j < spawnAngles.length / 2; j++) {
                        int index = x + (j * 2);
                        if (entities[index][2] == 0) {
                            spawnEntity(index, 14, 0, true, tier, false, actors);
                            break;
                        }
                    }
                }
            }
        } else {
            int tickThreshold;
            // Resets the phase counters used by fireSpecial.
            tick = 0;
            orbitIndex = 0;
            // Row key count - 1 of formationA lists the lanes. Each lane takes its lowest free
            // slot j * 6 + lane, which keeps that lane's heading from spawnAngles.
            if (board.getWeaponCount(2) > 0 && (board.getFireCount() % 40 == 0)) {
                for (int i = 0; i < formationA[board.getWeaponCount(2) - 1].length; i++) {
                    for (int j = 0; j < spawnAngles.length / 6; j++) {
                        int index = j * 6 + formationA[board.getWeaponCount(2) - 1][i];
                        if (entities[index][2] == 0) {
                            spawnEntity(index, 2, -1, false, tier, false, actors);
                            break;
                        }
                    }
                }
            }
            if (board.getWeaponCount(11) > 0 && (board.getFireCount() % 40 == 0)) {
                for (int i = 0; i < formationB[board.getWeaponCount(11) - 1].length; i++) {
                    for (int j = 0; j < spawnAngles.length / 6; j++) {
                        int index = j * 6 + formationB[board.getWeaponCount(11) - 1][i];
                        if (entities[index][2] == 0) {
                            spawnEntity(index, 11, -1, false, tier, false, actors);
                            break;
                        }
                    }
                }
            }
            // Example: key count 5 spawns two shots at hit count 0 mod 40 and one at 3 mod 40. Key
            // count 6 spawns two at each.
            if (board.getWeaponCount(5) > 0 && ((board.getFireCount() % 40) == 0 ||
                    ((board.getFireCount() % 40) == 3 && board.getWeaponCount(5) > 4))) {
                tickThreshold = (board.getWeaponCount(5) % 2 == 0) ? 2 : 1;
                if ((board.getFireCount() % 40) == 0 && board.getWeaponCount(5) > 4)
                    tickThreshold = 2;
                for (int x = 0; x < tickThreshold; x++) {
                    // x is the parity, so two shots take one even and one odd slot and get the
                    // mirrored headings that spawnEntity assigns by parity.
                    for (int j = 0; j < spawnAngles.length / 2; j++) {
                        int index = x + (j * 2);
                        if (entities[index][2] == 0) {
                            spawnEntity(index, 5, -1, false, tier, false, actors);
                            break;
                        }
                    }
                }
            }
            if (board.getWeaponCount(20) > 2 && (board.getFireCount() % 24 == 0 || board.getFireCount() % 24 == 6)) {
                for (int i = 0; i < 3; i++) {
                    // The mode is passed as vehicleType and picks the matching offsetX, spreadX
                    // and spreadY entries.
                    int mode = (board.getFireCount() % 24 == 6) ? i + 3 : i;
                    boolean shouldspawn;
                    // Modes 0 to 2 fire at 0 mod 24 and modes 3 to 5 at 6 mod 24. Tier 3 uses only
                    // mode 1, tier 4 only modes 0 to 2, tier 5 skips modes 3 and 5, and higher
                    // tiers use all six.
                    if (tier == 3) shouldspawn = mode == 1;
                    else if (tier == 4) shouldspawn = mode <= 2;
                    else shouldspawn = tier != 5 || (mode != 3 && mode != 5);
                    // Goes through spawnInSlot, so kind 20 takes the lowest free slot rather than
                    // a lane.
                    if (shouldspawn) spawnInSlot(20, mode, tier, false, actors);
                }
            }
            if (board.getWeaponCount(14) > 2 && board.getFireCount() % 40 == 0) {
                int max = slotCount[tier];
                for (int i = 0; i < max; i++) {
                    for (int j = 0; j < spawnAngles.length / max; j++) {
                        // Example: tier 4 has 4 lanes, so lane 1 tries slots 1, 5, 9 and so on.
                        int index = j * max + i;
                        if (entities[index][2] == 0) {
                            spawnEntity(index, 14, 0, false, tier, false, actors);
                            break;
                        }
                    }
                }
                // Also set here, so the window reopens even when every slot was busy and
                // spawnEntity never ran.
                threshold = Clock.getTicks();
            }
            if (board.getWeaponCount(35) > 2 && board.getFireCount() % 40 == 0) {
                int max = slotCountB[tier];
                for (int i = 0; i < max; i++) {
                    for (int j = 0; j < spawnAngles.length / max; j++) {
                        // Example: tier 6 has 4 lanes, so lane 3 tries slots 3, 7, 11 and so on.
                        int index = j * max + i;
                        if (entities[index][2] == 0) {
                            spawnEntity(index, 35, 0, false, tier, false, actors);
                            break;
                        }
                    }
                }
                threshold = Clock.getTicks();
            }
            if (board.getWeaponCount(26) > 2 && board.getFireCount() % 30 == 0) {
                // Example: tier 3 tries slots 0 and 1, and tier 6 tries slots 0 to 4. A busy slot,
                // whatever its kind, gets no beam.
                for (int i = 0; i < tier - 1; i++) {
                    if (entities[i][2] == 0) {
                        // Slots 0 to tier - 2 hold beams. Slot 0 gets the debuff flag, so it draws
                        // three beam layers and deals five times the damage.
                        spawnEntity(i, 26, 0, i == 0, tier, false, actors);
                    }
                }
                threshold = Clock.getTicks();
            }
        }
    }

    /**
     * Per-phase spawning driven by tick, which wraps at 180. Tier must stay below 8, since several
     * moduli use 8 - tier.
     */
    @Override
    public void fireSpecial(int type, int tier, Actor[] actors) {
        if (type == 2) {
            // Tier 3 spawns on 3 of every 5 hit counts, tier 4 on 4 of 6, tier 5 on 4 of 5, tier 6
            // on all. Other tiers spawn nothing.
            switch (tier) {
                case 3:
                    if (board.getFireCount() % 5 > 1) {
                        spawnInSlot(2, -1, tier, true, actors);
                    }
                    break;
                case 4:
                    if (board.getFireCount() % 6 > 1) {
                        spawnInSlot(2, -1, tier, true, actors);
                    }
                    break;
                case 5:
                    if (board.getFireCount() % 5 > 0) {
                        spawnInSlot(2, -1, tier, true, actors);
                    }
                    break;
                case 6:
                    spawnInSlot(2, -1, tier, true, actors);
            }
        }
        // Types other than 20 take this branch while key count 20 is under 3. Type 20, or any type
        // once key count 20 reaches 3, runs the kind 20 pattern below instead.
        if (type != 20 && board.getWeaponCount(20) < 3) {
            // For type 5, tier 6 spawns every 2nd tick and tier 3 every 5th. The kind 14 and 35
            // branches test key counts rather than type, so any type other than 11 and 5 can reach
            // them.
            if (type == 11) {
                // Every 4th hit count, (tier - 2) * 2 lanes of stride 8 get one shot each.
                // Example: tier 3 fills lanes 0 and 1, the plus and minus 16.69 tilt pair.
                if ((board.getFireCount() % 4 == 0)) for (int x = 0; x < (tier - 2) * 2; x++)
                    for (int j = 0; j < entities.length / 8; j++) {
                        // (tier - 2) * 2 reaches 8 at tier 6, which matches the eight entries of
                        // tiltTable and heightTable.
                        int index = j * 8 + x;
                        if (entities[index][2] != 0) continue;
                        spawnEntity(index, 11, -1, false, tier, true, actors);
                        break;
                    }
            } else if (type == 5) {
                // With a non-negative draw the heading is 210 to 329.
                if ((tick % (8 - tier) == 0))
                    spawnInSlot(5, 210 + (RandomSource.getInstance().nextInt() % 120), tier, true, actors);
            } else if (board.getWeaponCount(14) > 2) {
                // Example: tier 5 spawns when tick % 4 is 2 or 3, half the ticks.
                if (tick % (9 - tier) >= 7 - tier) {
                    // Takes the lowest free slot, like spawnInSlot, but as a forced spawn.
                    for (int x = 0; x < spawnAngles.length; x++) {
                        if (entities[x][2] != 0) continue;
                        spawnEntity(x, 14, 0, false, tier, true, actors);
                        break;
                    }
                }
            } else if (board.getWeaponCount(35) > 2) {
                if (tick % (9 - tier) >= 7 - tier) {
                    for (int x = 0; x < spawnAngles.length; x++) {
                        if (entities[x][2] != 0) continue;
                        spawnEntity(x, 35, 0, false, tier, true, actors);
                        break;
                    }
                }
            } else if (type == 26 && tick % 10 == 0) {
                for (int x = 0; x < tier - 1; x++)
                    if (entities[x][2] == 0) spawnEntity(x, 26, 0, true, tier, true, actors);
            }
        } else if (board.getFireCount() % (8 - tier) == 0) {
            // Triangle wave of mirrored offsets. Since orbitIndex steps by 2, the offsets run 0,
            // 6, 12, 18, 18, 12, 6, 0 degrees.
            if ((orbitIndex * 3) % 42 < 21) {
                // Example: at tier 6 a pair spawns on every 2nd hit count, and at tier 3 on every
                // 5th. Offset 0 spawns both shots on the same path.
                spawnInSlot(20, (orbitIndex * 3) % 21, tier, true, actors);
                spawnInSlot(20, -((orbitIndex * 3) % 21), tier, true, actors);
            } else {
                spawnInSlot(20, 21 - ((orbitIndex * 3) % 21), tier, true, actors);
                spawnInSlot(20, -(21 - ((orbitIndex * 3) % 21)), tier, true, actors);
            }
            orbitIndex = (orbitIndex + 2) % spawnAngles.length;
        }
        // 180 is a multiple of every period used above for tiers 3 to 6, so wrapping keeps the
        // cadence.
        tick = (tick + 1) % 180;
    }

    /**
     * Advances every slot by one tick according to its state, then records the overdrive state for
     * the next call.
     */
    public void update(float targetX, float targetY, Actor[] actors) {
        if (Clock.getTicks() - threshold > 150) return;
        Actor stub = null;
        // Particle updates use the same platform check as draw.
        if (PlatformChecks.isUnlocked()) {
            smokeEmitter.updateAll();
            sparkEmitter.updateAll();
        }
        for (int i = 0; i < entities.length; i++) {
            // Pulses [6] between about 87 and 99. This runs for every slot whose kind is 14,
            // whatever its state.
            if (entities[i][11] == 14)
                entities[i][6] = (int) (93 + (6 * Math.sin((entities[i][22] + 180 * (Clock.getTicks() - entities[i][23])) * Math.PI / 180)));
            if (entities[i][2] == 11) {
                if (entities[i][11] == 11) {
                    // [19] is negative here, so the speed shrinks. Example: from speed 1044 with
                    // [19] -261 the slot moves 783, 522, 261 and then 0.
                    entities[i][4] += entities[i][19];
                    entities[i][0] = (int) (entities[i][0] + (entities[i][4] * Math.cos((entities[i][7] * Math.PI) / 180)));
                    // Launch and release subtract GameData.scrollSpeed so slots move with the
                    // scroll; flight doesn't subtract it.
                    entities[i][1] = (int) (entities[i][1] + (entities[i][4] * Math.sin((entities[i][7] * Math.PI) / 180)) - GameData.scrollSpeed);
                    // Kind 11 leaves launch once the decelerating speed reaches zero; the speed is
                    // clamped so release accelerates from rest.
                    if (entities[i][4] <= 0) {
                        entities[i][4] = 0;
                        entities[i][2] = 12;
                        // Every kind 11 spawn sets [3] to 2, so these slots accelerate by 240 per
                        // release tick.
                        if (entities[i][3] == 0) entities[i][19] = 300;
                        else entities[i][19] = 240;
                    }
                } else if (entities[i][11] == 14) {
                    if (entities[i][4] <= 0 || entities[i][17] != 0) {
                        // A negative [17] is a pause after stopping. It counts up each tick and
                        // releases on reaching 0. Example: -2 takes two ticks.
                        if (entities[i][17] < 0) if (++entities[i][17] >= 0) {
                            entities[i][2] = 12;
                            GameData.burstSound.play(board.isOverdrive() ? 60 : 50);
                        }
                    } else {
                        // Example: speed 450 reaches 0 on the 15th tick.
                        entities[i][4] -= 30;
                        entities[i][0] = (int) (entities[i][0] + (entities[i][4] * Math.cos((entities[i][7] * Math.PI) / 180)));
                        entities[i][1] = (int) (entities[i][1] + (entities[i][4] * Math.sin((entities[i][7] * Math.PI) / 180)) - GameData.scrollSpeed);
                        // With a non-negative draw the pause is 1 to 3 ticks.
                        if (entities[i][4] <= 0) entities[i][17] = -(RandomSource.getInstance().nextInt() % 3 + 1);
                    }
                } else if (entities[i][11] == 35) {
                    if (entities[i][4] <= 0 || entities[i][17] != 0) {
                        // With a target, turning starts during the pause. Without one, the slot
                        // waits until the counter reaches 0.
                        entities[i][17]++;
                        stub = GameData.findActor(actors, entities[i][5]);
                        if (stub != null) {
                            int angle = (int) RandomSource.getInstance().angleTo(entities[i][0], entities[i][1], stub.posX, stub.posY);
                            entities[i][7] = (int) RandomSource.getInstance().turnToward(entities[i][7], angle, 10.0F);
                            // Kind 35 aims at 10 degrees per tick. It releases once within 10
                            // degrees of its target or after 30 aiming ticks.
                            if (Math.abs(entities[i][7] - angle) < 10 || entities[i][17] >= 30) {
                                entities[i][2] = 12;
                                GameData.swarmSound.play(board.isOverdrive() ? 70 : 60);
                                entities[i][17] = 0;
                            }
                        } else if (entities[i][17] >= 0) {
                            entities[i][2] = 12;
                            GameData.swarmSound.play(board.isOverdrive() ? 70 : 60);
                            entities[i][17] = 0;
                        }
                    } else {
                        entities[i][4] -= 30;
                        entities[i][0] = (int) (entities[i][0] + (entities[i][4] * Math.cos((entities[i][7] * Math.PI) / 180)));
                        entities[i][1] = (int) (entities[i][1] + (entities[i][4] * Math.sin((entities[i][7] * Math.PI) / 180)) - GameData.scrollSpeed);
                        if (entities[i][4] <= 0) entities[i][17] = -(RandomSource.getInstance().nextInt() % 3 + 1);
                    }
                } else {
                    // Generic kinds slow by 25 per tick. Example: speed 400 stops after 16 ticks,
                    // and the drop sound plays.
                    entities[i][4] -= 25;
                    entities[i][0] = (int) (entities[i][0] + (entities[i][4] * Math.cos((entities[i][7] * Math.PI) / 180)));
                    entities[i][1] = (int) (entities[i][1] + (entities[i][4] * Math.sin((entities[i][7] * Math.PI) / 180)) - GameData.scrollSpeed);
                    if (entities[i][4] <= 0) {
                        entities[i][4] = 0;
                        entities[i][2] = 12;
                        GameData.dropSound.play(board.isOverdrive() ? 60 : 50);
                    }
                }
            } else if (entities[i][2] == 12) {
                // Release points every kind except 35 at 270; kind 35 keeps its aimed heading.
                if (entities[i][11] != 35) entities[i][7] = 270;
                entities[i][17]++;
                // Release speeds up by [19] each tick, starting from rest.
                entities[i][4] += entities[i][19];
                entities[i][0] = (int) (entities[i][0] + (entities[i][4] * Math.cos((entities[i][7] * Math.PI) / 180)));
                entities[i][1] = (int) (entities[i][1] + (entities[i][4] * Math.sin((entities[i][7] * Math.PI) / 180)) - GameData.scrollSpeed);
                // Each kind leaves release on its own count: kind 11 at 7, kinds 14 and 35 at 3,
                // and the rest, such as 2, at enemySheet's frame count times 2.
                if (entities[i][11] == 11) {
                    // Kind 11 ignites after exactly 7 release ticks; [17] is not advanced during
                    // its launch.
                    if (entities[i][17] == 7) {
                        entities[i][2] = 10;
                        GameData.igniteSound.play(board.isOverdrive() ? 70 : 50);
                    }
                } else if (entities[i][11] == 14) {
                    stub = GameData.findActor(actors, entities[i][5]);
                    if (stub != null)
                        entities[i][7] = (int) RandomSource.getInstance().angleTo(entities[i][0], entities[i][1], stub.posX, stub.posY);
                    // Kind 14 re-aims at its target on each release tick.
                    if (entities[i][17] == 3) entities[i][2] = 10;
                } else if (entities[i][11] == 35) {
                    if (entities[i][17] == 3) entities[i][2] = 10;
                } else if (entities[i][17] == enemySheet.getOriginX() * 2) entities[i][2] = 10;
            } else if (entities[i][2] == 10) {
                entities[i][17]++;
                if (entities[i][11] == 5) {
                    stub = GameData.findActor(actors, entities[i][5]);
                    // With the free camera on, homing is dropped after 15 flight ticks; the
                    // missile then keeps its last heading.
                    if (Clock.enabled && entities[i][17] > 15) stub = null;
                    if (entities[i][17] > 5 && stub != null && entities[i][3] != 0) {
                        int angle = (int) RandomSource.getInstance().angleTo(entities[i][0], entities[i][1], stub.posX + entities[i][9], stub.posY + entities[i][10]);
                        // Clockwise gap from the target angle to the heading, kept in 0..359 by
                        // adding 360 before the modulus.
                        int limit = (entities[i][7] + 360 - angle) % 360;
                        // The else chain binds to the inner if, so the missile turns only while
                        // the target is within 90 degrees of its heading. Below [3] it snaps onto
                        // the target, below 180 it turns down by [3], above 360 - [3] it snaps,
                        // otherwise it turns up. Example: heading 100, target 90, [3] 6 gives
                        // limit 10, so the heading becomes 94.
                        if (RandomSource.angleDiff(entities[i][7] - angle) <= 90) if (limit < entities[i][3]) {
                            entities[i][7] = angle;
                        } else if (limit < 180) {
                            entities[i][7] = (entities[i][7] + 360 - entities[i][3]) % 360;
                        } else if (limit > 360 - entities[i][3]) {
                            entities[i][7] = angle;
                        } else {
                            entities[i][7] = (entities[i][7] + entities[i][3]) % 360;
                        }
                    }
                    // Emits smoke 1800 units behind the missile along its reverse heading.
                    int ox = -(int) (1800 * Math.cos((entities[i][7] * Math.PI) / 180));
                    int oy = -(int) (1800 * Math.sin((entities[i][7] * Math.PI) / 180));
                    if (PlatformChecks.isUnlocked())
                        smokeEmitter.spawnParticles(6 + (RandomSource.getInstance().nextInt() % 3), 1, entities[i][0] + ox, entities[i][1] + oy, 0, 0, 0, 100, 100, 50, 120, 30, 90, 0, 40, 45, 0, 360, 0, 0, 100, (entities[i][7] + 90) % 360);
                } else if (entities[i][11] == 11) {
                    stub = GameData.findActor(actors, entities[i][5]);
                    // With Clock.enabled, kind 11 never homes in flight, because [17] is already
                    // at least 8 by then and only grows.
                    if (Clock.enabled && entities[i][17] > 0) stub = null;
                    // Homing for kind 11 also requires the slot's y to be greater than the
                    // target's y, and starts only from the second flight tick.
                    if (entities[i][17] > 1 && stub != null && entities[i][3] != 0 && entities[i][1] > stub.posY) {
                        int angle = (int) RandomSource.getInstance().angleTo(entities[i][0], entities[i][1], stub.posX + entities[i][9], stub.posY + entities[i][10]);
                        // It lowers the heading only while it is above 240 and raises it only
                        // while it is below 300, clamping at the target angle. So steering can't
                        // carry the heading more than [3] outside the 240 to 300 band.
                        if (entities[i][7] > angle && entities[i][7] > 240) {
                            entities[i][7] = entities[i][7] - entities[i][3];
                            if (entities[i][7] < angle) entities[i][7] = angle;
                        } else if (entities[i][7] < angle && entities[i][7] < 300) {
                            entities[i][7] = entities[i][7] + entities[i][3];
                            if (entities[i][7] > angle) entities[i][7] = angle;
                        }
                    }
                    int ox = -(int) (1800 * Math.cos((entities[i][7] * Math.PI) / 180));
                    int oy = -(int) (1800 * Math.sin((entities[i][7] * Math.PI) / 180));
                    // Forced slots pass 1 and 35 to the spark emitter where unforced slots pass 3
                    // and 15.
                    boolean flag = (entities[i][20] == 1);
                    if (PlatformChecks.isUnlocked())
                        sparkEmitter.spawnParticles(2, flag ? 1 : 3, entities[i][0] + ox, entities[i][1] + oy, 200, 100, 50, 100, 0, 30, 0, flag ? 35 : 15, 255, 0, 10, 15, 0, 360, 0, 0, 100, 0);
                }
                // After 16 flight ticks, [16] steps down toward 0 while 100 * cos(heading) *
                // cos([16]) is below 70.
                if (entities[i][17] > 16 && 100 * Math.cos((entities[i][7] * Math.PI) / 180) * Math.cos((entities[i][16] * Math.PI) / 180) < 70) {
                    if (entities[i][16] > 0) entities[i][16]--;
                }
                if (entities[i][11] == 26) {
                    stub = GameData.findActor(actors, entities[i][5]);
                    if (stub == null) {
                        entities[i][0] = board.getPosX();
                        // Without a target, the beam end parks at board y - 60000.
                        entities[i][1] = board.getPosY() - 60000;
                        // [23] was 0 for a spawn that found a target, so losing that target frees
                        // the slot on the next tick. Spawns without a target get a 10 to 29 tick
                        // grace.
                        if (--entities[i][23] <= 0) entities[i][2] = 0;
                    } else {
                        entities[i][0] = stub.posX + entities[i][9];
                        entities[i][1] = stub.posY + entities[i][10];
                        // The gaps are widened to long so their squares don't overflow int.
                        int distance = (int) Math.sqrt(((long) (board.getPosX() - entities[i][0]) *
                                (board.getPosX() - entities[i][0])) + ((long) (board.getPosY() - entities[i][1]) * (board.getPosY() - entities[i][1])));
                        // Reads as distance > 60000 || (target above the screen top &&
                        // !freeCamera).
                        if (distance > 60000 || Clock.toScreenY(stub.posY) < 0 && !Clock.enabled) entities[i][2] = 0;
                    }
                } else {
                    // Other kinds fly straight at constant speed.
                    entities[i][0] = (int) (entities[i][0] + (entities[i][4] * Math.cos((entities[i][7] * Math.PI) / 180)));
                    entities[i][1] = (int) (entities[i][1] + (entities[i][4] * Math.sin((entities[i][7] * Math.PI) / 180)));
                }
                // After 30 flight ticks the slot is freed unless its y lies within 10000 of the
                // camera band. x must also stay within -10000 to 50000.
                if (entities[i][17] > 30) {
                    int x = entities[i][0];
                    int y = entities[i][1];
                    // (getPageIndex() + 480) * 100 serves as the view height in world units.
                    if (y + 10000 >= Clock.cameraY && y - 10000 <= Clock.cameraY + (BitmapFontRenderer.getInstance().getPageIndex() + 480) * 100 && x - 10000 <= 40000) {
                        x += 10000;
                        if (x < 0) entities[i][2] = 0;
                    } else entities[i][2] = 0;
                }
            } else if (entities[i][2] == 3) {
                // Kind 14 impacts drift along the heading, slowing by 150 per tick. Example: speed
                // 450 frees the slot on the 4th tick (300, 150, 0, -150).
                if (entities[i][11] == 14) {
                    entities[i][0] = (int) (entities[i][0] + (entities[i][4] * Math.cos((entities[i][7] * Math.PI) / 180)));
                    entities[i][1] = (int) (entities[i][1] + (entities[i][4] * Math.sin((entities[i][7] * Math.PI) / 180)));
                    entities[i][4] -= 150;
                    entities[i][6] -= 7;
                    if (entities[i][6] < 0 || entities[i][4] < 0) entities[i][2] = 0;
                }
                // This test stands apart from the kind 14 one above, so kind 14 impacts also run
                // the else branch. They scroll, advance [8], and end at the explosion sheet's
                // frame count if that comes first.
                if (entities[i][11] == 35) {
                    entities[i][0] = (int) (entities[i][0] + (entities[i][4] * Math.cos((entities[i][7] * Math.PI) / 180)));
                    entities[i][1] = (int) (entities[i][1] + (entities[i][4] * Math.sin((entities[i][7] * Math.PI) / 180)));
                    entities[i][4] -= 300;
                    // Example: speed 550 becomes 250, then -50, which frees the slot on its second
                    // impact tick.
                    if (entities[i][6] < 0 || entities[i][4] < 0) entities[i][2] = 0;
                    int px = entities[i][0];
                    int py = entities[i][1];
                    if (PlatformChecks.isConnected()) {
                        // The particles go to Fighter11Weapon's static emitters, which this class
                        // neither updates nor renders. The ring burst is added only when
                        // PlatformChecks.isConnected().
                        Fighter11Weapon.flashEmitter.setSpeedCurve(225, 25);
                        Fighter11Weapon.flashEmitter.setSizeCurve(75, 5);
                        Fighter11Weapon.flashEmitter.spawnParticles(4 + (RandomSource.getInstance().nextInt() % 3), 1, px, py, 50, 0, 50, 0, 2, 0, 150, 13, 0, 0, 24, 48, 260, 280, 2, 0, 120, RandomSource.getInstance().nextInt() % 360);
                        Fighter11Weapon.ringEmitter.setSpeedCurve(864, 45);
                        Fighter11Weapon.ringEmitter.spawnParticles(8, 1, px, py - 2400, 50, 0, 0, 137, 3, 39, 48, 40, 127, 0, 24, 48, 260, 280, -6, 0, 100, RandomSource.getInstance().nextInt() % 360);
                    } else {
                        Fighter11Weapon.flashEmitter.setSpeedCurve(225, 25);
                        Fighter11Weapon.flashEmitter.setSizeCurve(75, 5);
                        Fighter11Weapon.flashEmitter.spawnParticles(4 + (RandomSource.getInstance().nextInt() % 3), 1, px, py, 50, 0, 50, 0, 2, 0, 150, 13, 0, 0, 24, 48, 260, 280, 2, 0, 120, RandomSource.getInstance().nextInt() % 360);
                    }
                } else {
                    // Impact effects scroll with the world but don't otherwise move.
                    entities[i][1] -= GameData.scrollSpeed;
                    // [8] drives the explosion and glow frames, and [25] the beam frame offset.
                    entities[i][8]++;
                    entities[i][25]++;
                    if (entities[i][11] == 26) {
                        // A beam impact lasts one pass of beamGlowSheet frames.
                        if (entities[i][8] >= GameData.beamGlowSheet.getOriginX()) entities[i][2] = 0;
                        stub = GameData.findActor(actors, entities[i][5]);
                        // Counts down to the next aim point on a vehicle.
                        entities[i][24]--;
                        if (stub == null) {
                            // With the target gone, the glow jumps to its last three frames so the
                            // beam fades out instead of restarting.
                            if (entities[i][8] < GameData.beamGlowSheet.getOriginX() - 3)
                                entities[i][8] = GameData.beamGlowSheet.getOriginX() - 3;
                        } else {
                            // If the glow just ran out but key count 26 is still 3 or more, the
                            // latch restarts. This keeps the beam alive as long as the target
                            // exists.
                            if (entities[i][2] == 0 && board.getWeaponCount(26) >= 3) {
                                entities[i][8] = 0;
                                entities[i][2] = 3;
                            }
                            // Frees the beam on the tick the board turns inactive; wasAlive holds
                            // the previous tick's value.
                            if (wasAlive && !board.isOverdrive())
                                entities[i][2] = 0;
                            // For vehicles, a new hit point is picked every [24] ticks (10 to 24
                            // with a non-negative draw). Up to 300 tries look for a point inside
                            // the routes.
                            if (stub.isVehicle()) if (entities[i][24] <= 0) {
                                entities[i][24] = 10 + (RandomSource.getInstance().nextInt() % 15);
                                for (int attempt = 0; attempt < 300; attempt++) {
                                    entities[i][9] = (RandomSource.getInstance().nextRoll() % (stub.range / 2)) * 100;
                                    entities[i][10] = (RandomSource.getInstance().nextRoll() % (stub.height / 2)) * 100;
                                    if (GameData.containsPoint(entities[i][9], entities[i][10], 0, 0, stub.getRoutes()))
                                        break;
                                }
                            }
                            entities[i][0] = stub.posX + entities[i][9];
                            entities[i][1] = stub.posY + entities[i][10];
                            // The damage here is [21] as checkHit or the last refill left it, with
                            // hit kind 0.
                            if (board.getWeaponCount(26) != 0 || !GameData.getRenderer().isAspect4x3())
                                GameData.applyHit(entities[i][0],
                                        entities[i][1], stub, entities[i][21], 0);
                            // A latched beam keeps refreshing threshold, which holds off the
                            // 150-tick cutoff while it is attached.
                            threshold = Clock.getTicks();
                            int distance = (int) Math.sqrt(((long) (board.getPosX() - entities[i][0]) *
                                    (board.getPosX() - entities[i][0])) + ((long) (board.getPosY() - entities[i][1]) * (board.getPosY() - entities[i][1])));
                            // Same range and screen test as the one used in flight.
                            if (distance > 60000 || Clock.toScreenY(stub.posY) < 0 && !Clock.enabled) entities[i][2] = 0;
                        }
                        // Refills the per-tick damage that checkHit consumes.
                        entities[i][21] = entities[i][30];
                    } else {
                        // Other impacts end after one pass through the explosion frames.
                        if (entities[i][8] >= GameData.explosionSheet.getOriginX()) entities[i][2] = 0;
                    }
                }
            }
        }
        // Must run after the loop so the transition test above compares against the previous tick.
        wasAlive = board.isOverdrive();
    }
}

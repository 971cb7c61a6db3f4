/*
 * Builds, hit-tests and draws a beam path of up to 300 points that starts 1000 units above the
 * board position and advances 2500 units per step. With no recorded target, the path bends
 * according to the board's facing; with targets, it steers toward up to three of them in turn, and
 * may follow a zigzag pattern that a look-ahead simulation finds. fire opens a window of 150 clock
 * units, and update, checkHit and draw do nothing outside it. update rebuilds path each frame,
 * checkHit marks path rows and records actor serials into targets for the next rebuild, and draw
 * renders the result. init must run before checkHit, because widthTable is assigned only there.
 */
package app.effects;

import app.asset.Canvas2;
import app.battle.Actor;
import app.data.PointList;
import app.render.BitmapFontRenderer;
import app.core.Clock;
import app.util.RandomSource;
import game.Battle;
import game.GameData;

/**
 * Each path row holds x, y, a state, a turn marker and an animation frame. The state is 0 for end
 * of path, 10 for a plain step and 3 for a step that reaches a target.
 */
public class Fighter12Weapon extends TargetSelector {
	/** Probe offsets: up, down, left, right and centre. */
	private static final int[][] OFFSETS = {
			{0, -10},
			{0,  10},
			{-10,  0},
			{10,  0},
			{0,   0}
	};
	
    /** {angle step in degrees, steps between direction flips} */
    private static final int[][] TURN_STEPS = {
        {6, 4},
        {9, 4},
        {12, 4},
        {9, 5},
        {9, 6}
    };
    
    /**
     * Passed to every drawBatchTransformed call as a second point buffer next to drawPath.
     */
    private final PointList spareBuffer = new PointList();
	/**
	 * Reused on each draw and resized to the number of live path points.
	 */
	private final PointList drawPath = new PointList();
	
	/**
	 * Filled by init with a table whose rows 0 to 2 are all zero.
	 */
	public int[][] chargeLimits;
	/**
	 * Counts the stored targets and is also the index of the next free slot, so it stays between 0
	 * and 3.
	 */
	private int collected;
    /**
     * Moves by 1 per frame toward the side the board faces and is clamped to -5..5; it holds its
     * value when the board faces neither way.
     */
    private int facing;
    /**
     * Recomputed in checkHit from widthTable, power and the target count before the probes use it.
     */
    private int speed;
	/**
	 * Runs from 0 to 80 and widens the hit reach in checkHit by up to 200 / 120.
	 */
	private int power;
	/**
	 * Copied from the gauge while the weapon is active and 0 otherwise; it scales the strip
	 * thickness and the glyph sizes.
	 */
	private int chargeLevel;
	private int targetCount;
	/**
	 * Kept between -42 and 42; it sets the starting heading of the targeted path and the bend of
	 * the untargeted one.
	 */
	private int turnAccum;
	/**
	 * Indexed by board.getPowerLevel(); column 0 is read normally and column 1 in overdrive.
	 */
	private int[][] widthTable;
	
	/**
	 * Holds actor serials in pickup order, with the filled slots before any -1. The array starts
	 * filled with 0, and reset marks every slot as -1.
	 */
	private int[] targets = new int[3];
	
	/**
	 * reset fills all ten rows with the current board position.
	 */
	private final int[][] recentPositions = new int[10][2];
    /**
     * Three snapshots of the path are kept, each the same 300 x 6 shape, with the newest at index
     * 0.
     */
    private int[][][] history = new int[3][][];
    /**
     * Columns 0 and 1 hold x and y, column 2 the state, column 3 the turn marker (1 at a flip or a
     * pattern search, 2 where a target is reached), and column 4 the animation frame.
     */
    private int[][] path = new int[300][6];

	/**
	 * Each snapshot gets its own array, so copying path into history never makes rows shared
	 * between them.
	 */
	public Fighter12Weapon(Battle battle) {
		super(battle);
        for (int i = 0; i < history.length; i++) { 
        	history[i] = new int[300][6];
        }
	}

	/**
	 * Checks whether the given coordinate is within the bounding range
	 * of the top, bottom, left, and right offsets of the target.
	 */
	private boolean isNearTarget(int x, int y, Actor enemy) {
		// Integer division happens before scaling. For example, height 31 gives 31 / 2 * 100 / 2 =
		// 750.
		final int top = enemy.posY - enemy.height / 2 * 100 / 2;
		final int bottom = enemy.posY + enemy.height / 2 * 100 / 2;
		final int left = enemy.posX - enemy.range / 2 * 100 / 2;
		final int right = enemy.posX + enemy.range / 2 * 100 / 2;

		// Probe offsets are scaled by 100, so a 10 offset reaches 1000 units.
		return ((y + OFFSETS[0][1] * 100) < bottom) && ((x + OFFSETS[2][0] * 100) < right) && ((x + OFFSETS[3][0] * 100) > left) && ((y + OFFSETS[1][1] * 100) > top) && GameData.isClearPath(x, y, enemy.posX, enemy.posY, enemy.getRoutes());
	}
	
	@Override
	public void checkHit(Actor effect, int top, int bottom, int left, int right, Actor[] enemies) {
	    // More than 150 clock units after the last fire call, nothing is hit.
	    if (Clock.now() - threshold > 150) return;
	    if (board.getGauge() == 0) return;

	    for (int i = 0; i < 300; i++) {
	        // A state of 0 ends the path, so nothing past it is tested.
	        if (path[i][2] == 0) return;

	        // The four skips below keep a point only when the square reaching 1000 units around it
	        // overlaps the box from top to bottom and left to right. For example, with bottom
	        // 5000, a point at y 6500 is skipped because 6500 - 1000 > 5000.
	        int x = path[i][0]; 
	        int y = path[i][1];

	        // 머리 좌표 기준 bounding 빠르게 통과
	        if (y + OFFSETS[0][1]*100 > bottom) continue;
	        if (x + OFFSETS[2][0]*100 > right) continue;
	        if (x + OFFSETS[3][0]*100 < left) continue;
	        if (y + OFFSETS[1][1]*100 < top) continue;
	        
	        // Rows 0 to 2 of widthTable are zero, so a power level below 3 gives speed 0. For
	        // example, level 4 without overdrive and power 40 give 204 * 160 / 120 = 272.
	        int atlasType = board.isOverdrive() ? 1 : 0;
	        // power runs from 0 to 80, so the width is multiplied by up to 200 / 120.
	        speed = (atlasType == 1 ? widthTable[board.getPowerLevel()][1] : widthTable[board.getPowerLevel()][0]) 
	                * (power + 120) / 120;

	        // 타겟 수에 따라 속도 보정
	        targetCount = 0;
	        // Counts the filled slots up to the first -1, which relies on targets being packed at
	        // the front.
	        for (int t = 0; t < 3; t++) {
	            if (targets[t] == -1) break;
	            targetCount++;
	        }
	        // Speed is split among the targets with a 15% bonus for each extra one. For example,
	        // speed 200 with 2 targets gives 200 * 115 / 100 / 2 = 115.
	        if (targetCount > 0) speed = speed * (100 + (targetCount - 1) * 15) / 100 / targetCount;

	        boolean pickup = false;

	        // --- 방향별 이펙트 범위 검사 ---
	        for (int k = 0; k < OFFSETS.length; k++) {
	            // The five probes test the point shifted 1000 units up, down, left and right, and
	            // the point itself.
	            int px = x + OFFSETS[k][0] * 100;
	            int py = y + OFFSETS[k][1] * 100;

	            // The first probe that GameData.hitsTarget accepts turns the row into state 3; the
	            // state is cleared again on the next rebuild.
	            if (GameData.hitsTarget(px, py, effect, speed, 100)) {
	                path[i][2] = 3;
	                pickup = true;
	                break; // 한 번 픽업하면 방향별 검사 종료
	            }
	        }

	        if (pickup) {
	            // --- 타겟 배열 갱신 ---
	            if (collected < 3 && effect.health > 0) {
	                boolean exists = false;
	                for (int t = 0; t < 3; t++) {
	                    if (targets[t] == effect.serial) {
	                        exists = true;
	                        break;
	                    }
	                }
	                if (!exists) {
	                    targets[collected] = effect.serial;
	                    collected++;
	                }
	            }
	            // Only the first matching path point counts for each call.
	            return;
	        }
	    }
	}

	/**
	 * Both tables are passed to RandomSource.register as they are assigned. Rows are indexed by
	 * power level, and levels 3 to 6 carry the nonzero pairs.
	 */
	public void init() {
		int[][] sizeTable = {
				{0,0},
				{0,0},
				{0,0},
				{60, 100},
				{65, 115},
				{70, 130},
				{75, 140},
		};
		RandomSource.register(this.chargeLimits = sizeTable);
		
		int[][] widthTable = {
				{0,0},
				{0,0},
				{0,0},
				{161, 452},
				{204, 561},
				{234, 700},
				{280, 839},
		};
		RandomSource.register(this.widthTable = widthTable);
	}

	/** Draws the given path as a line strip. */
	private void drawPathLine(BitmapFontRenderer renderer, Canvas2[] canvas, int[][] path, int alpha) {
	    int size = 0;
	    // This counts linked live points up to the first point that is followed by an end. The
	    // strip then holds size + 1 points.
	    for (int i = 0; i < 299; i++) {
	        if (path[i][2] != 0 && path[i + 1][2] != 0) {
	            size++;
	        } else if (path[i][2] != 0 && path[i + 1][2] == 0) {
	            break;
	        }
	    }
	    // For example, states 10, 10, 3, 0 give size 2 at the pair (3, 0), so the strip holds
	    // three points, at indices 0 to 2.
	    drawPath.resize(size + 1);

	    // This writes points at the same indices i that the count covered, so the two loops must
	    // stop at the same row.
	    for (int i = 0; i < 299; i++) {
	        if (path[i][2] != 0 && path[i + 1][2] != 0) {
	            drawPath.points[i][0] = (int) Clock.toScreenX(path[i][0]);
	            drawPath.points[i][1] = (int) Clock.toScreenY(path[i][1]);
	        } else if (path[i][2] != 0 && path[i + 1][2] == 0) {
	            drawPath.points[i][0] = (int) Clock.toScreenX(path[i][0]);
	            drawPath.points[i][1] = (int) Clock.toScreenY(path[i][1]);
	            break;
	        }
	    }

	    // The strip is 80% as thick as chargeLevel.
	    int thickness = chargeLevel * 80 / 100;
	    // The same strip is drawn three times, with layers 4, 5 and 6. The first pass uses the
	    // blend arguments 770 and 771, and the other two use 1 and 1. The argument 9 -
	    // (Clock.now() % 10) counts down from 9 to 0 as the clock advances.
	    renderer.drawBatchTransformed(canvas, GameData.atlasA.layers[4], thickness, drawPath, spareBuffer, 30, 9 - (Clock.now() % 10), alpha, alpha, alpha, alpha, 770, 771, true);
	    renderer.drawBatchTransformed(canvas, GameData.atlasA.layers[5], thickness, drawPath, spareBuffer, 30, 9 - (Clock.now() % 10), alpha, alpha, alpha, alpha, 1, 1, true);
	    renderer.drawBatchTransformed(canvas, GameData.atlasA.layers[6], thickness, drawPath, spareBuffer, 30, 9 - (Clock.now() % 10), alpha, alpha, alpha, alpha, 1, 1, true);
	}
	
	/**
	 * Nothing is drawn outside the fire window, without charge, or while paused, so the path from
	 * the last update stays hidden in those cases.
	 */
	public void draw(BitmapFontRenderer renderer, Canvas2[] canvas, boolean dualCamera, boolean paused) {
	    if (Clock.now() - threshold > 150) {
	        return;
	    }

	    if (chargeLevel <= 0) {
	        return;
	    }

	    if (paused) {
	        return;
	    }

	    drawPathLine(renderer, canvas, path, 255);

	    // A glyph marks the end of each run of hit points, and also the tip of the path.
	    for (int i = 0; i < 299; i++) {
	        // For example, states 10, 3, 3, 10, 0 put a glyph at row 2, where a run of hits ends,
	        // and at row 3, the tip of the path.
	        if (i + 1 < path.length &&
	            (path[i][2] == 3 && path[i + 1][2] != 3 ||
	             path[i][2] == 10 && path[i + 1][2] == 0)) {
	            // Column 4 supplies the glyph frame, and the scale grows with charge; for example,
	            // chargeLevel 40 gives 40 * 250 / 100 = 100.
	            renderer.drawGlyphScaled(canvas, GameData.trailView, Clock.toScreenX(path[i][0]), Clock.toScreenY(path[i][1]), path[i][4], 255, 255, 255, 255, 1, 1, 0, chargeLevel * 250 / 100);
	        }
	    }

	    // The glow sits 10 screen units above the board position. Its rotation argument is
	    // Clock.now() * 3 % 360 times 10, so it ranges from 0 to 3590, and chargeLevel 40 scales
	    // it to 72.
	    renderer.drawGlyphScaled(canvas, GameData.glowView, Clock.toScreenX(board.getPosX()), Clock.toScreenY(board.getPosY()) - 10, 0, 255, 255, 255, 255, 1, 1, Clock.now() * 3 % 360 * 10, chargeLevel * 180 / 100);
	}
	
	/**
	 * Returns the turn state to neutral and marks all three target slots empty; collected is not
	 * changed here.
	 */
	public void reset() {
		turnAccum = 0;
		for (int j = 0; j < 3; j++) {
			// -1 marks an empty target slot.
			targets[j] = -1;
		}
		for (int i = 0; i < recentPositions.length; i++) {
			recentPositions[i][0] = board.getPosX();
			recentPositions[i][1] = board.getPosY();
		}
	}
	
	/**
	 * Records the time at which the 150-unit window of update, checkHit and draw opens.
	 */
	public void fire(int id, Actor[] enemies) {
		GameData.chaserActive = true;
		
		threshold = Clock.now();
	}
	
	public void update(float rotation, float distanceY, Actor[] enemies) {
		if (Clock.now() - threshold > 150) {
			return;
		}
		
		// Charge is nonzero only on stage 12 with counter 36 at 3 or more.
		if (GameData.fighterType == 12 && (board.getWeaponCount(36) >= 3)) {
			chargeLevel =  board.getGauge();
		} else {
			chargeLevel = 0;
		}
		
		// Without charge, path and history stay as they were left by the last active frame.
		if (chargeLevel <= 0) {
			return;
		}

		{
	        // Snapshots shift back one slot before the path is rebuilt. This leaves history[0]
	        // holding the previous frame's path.
	        for (int i = history.length - 1; i > 0; i--) {
	            for (int j = 0; j < history[i].length; j++) {
	                for (int k = 0; k < history[i][j].length; k++) {
	                    history[i][j][k] = history[i - 1][j][k];
	                }
	            }
	        }

	        // Each value is copied one by one, so later writes to path do not alter the snapshot.
	        for (int j = 0; j < history[0].length; j++) {
	            for (int k = 0; k < history[0][j].length; k++) {
	                history[0][j][k] = path[j][k];
	            }
	        }

	        if (board.getWeaponCount(36) >= 3 || board.getGauge() > 0) {
	            if (board.isFacingRight()) {
	                // Turning grows by 6 per frame up to ±42 and decays by 3 toward 0 when idle.
	                // facing is clamped to ±5.
	                turnAccum += 6;
	                if (turnAccum > 42) {
	                    turnAccum = 42;
	                }
	                facing += 1;
	                if (facing > 5) {
	                    facing = 5;
	                }
	            } else if (board.isFacingLeft()) {
	                turnAccum -= 6;
	                if (turnAccum < -42) {
	                    turnAccum = -42;
	                }
	                facing -= 1;
	                if (facing < -5) {
	                    facing = -5;
	                }
	            } else {
	                // When the board faces neither way, turnAccum returns toward 0 by 3 per frame.
	                // For example, 42 decays to 0 in 14 frames.
	                if (turnAccum > 0) {
	                    turnAccum -= 3;
	                    if (turnAccum < 0) {
	                        turnAccum = 0;
	                    }
	                } else if (turnAccum < 0) {
	                    turnAccum += 3;
	                    if (turnAccum > 0) {
	                        turnAccum = 0;
	                    }
	                }
	            }

	            // Every state is cleared before the rebuild. Column 4 cycles modulo
	            // trailView.getOriginX().
	            for (int i = 0; i < path.length; i++) {
	                path[i][2] = 0;
	                path[i][4] = ((path[i][4] + 1) % GameData.trailView.getOriginX());
	            }

	            // Row 0 is the head and is always given state 10, so the path is never empty when
	            // the rebuild starts.
	            path[0][0] = board.getPosX();
	            // The head starts 1000 units above the board position.
	            path[0][1] = (board.getPosY() - 1000);
	            path[0][2] = 10;

	            Actor enemy;
	            // Slot 0 decides the mode: an empty or vanished first target gives the untargeted
	            // path.
	            if (targets[0] == -1) {
	                enemy = null;
	                // With no first target, collected returns to 0 so pickups refill from slot 0.
	                collected = 0;
	            } else {
	                enemy = GameData.findActor(enemies, targets[0]);
	            }
	            if (enemy == null) {
	                targets[0] = -1;

	                int turning = 0;
	                // Each step is 2500 units long. Its heading is 270 plus turning, and turning
	                // closes on turnAccum by 3 per step. The first blocked point is kept as the
	                // last point.
	                for (int i = 1; i < 300; i++) {
	                    // For example, with turnAccum -9, turning goes -3, -6, -9 and then holds,
	                    // so the heading settles at 261 degrees.
	                    if (Math.abs(turning) < Math.abs(turnAccum)) {
	                        if (turnAccum > 0) {
	                            turning += 3;
	                        } else if (turnAccum < 0) {
	                            turning -= 3;
	                        }
	                    }
	                    // A heading of 270 moves each step about 2500 units toward smaller y, the
	                    // same direction as the head offset.
	                    path[i][0] = (int) (path[i - 1][0] + 2500 * Math.cos((turning + 270) * Math.PI / 180f));
	                    path[i][1] = (int) (path[i - 1][1] + 2500 * Math.sin((turning + 270) * Math.PI / 180f));
	                    path[i][2] = 10;
	                    // The loop does not break otherwise, so a path with no blocked point fills
	                    // all 300 rows.
	                    if (!GameData.isFree(path[i][0], path[i][1], 150, 150)) {
	                        break;
	                    }
	                }
	            } else {
	                // direction 1 makes the heading turn by subtracting, and direction 0 by
	                // adding; it starts on the side the board last faced.
	                int direction;
	                if (facing < 0) {
	                    direction = 1;
	                } else {
	                    direction = 0;
	                }

	                int angle = turnAccum + 270;

	                // rb ranges from 3 to 8 degrees here, and widens to 15 after the first
	                // direction flip below.
	                int rb = 3 + Math.abs(facing);
	                int min = Integer.MAX_VALUE;

	                boolean found = false;
	                int clearStart = 0;
	                int angle1 = 0, turnStop = -1;
	                int switchStart = -1;
	                int turnSwitch = 0;
	                int enemySlot = 1;

	                // Each step sets a heading from one of two modes, either a fixed pattern once
	                // turnStop is chosen or homing otherwise, then places the point and checks
	                // whether the target is reached.
	                for (int i = 1; i < 300; i++) {
	                    path[i][3] = 0;

	                    RandomSource fr = RandomSource.getInstance();
	                    // start is the bearing from the previous point to the current target,
	                    // truncated to whole degrees.
	                    int start = (int) fr.angleBetween(path[i - 1][0], path[i - 1][1], enemy.posX, enemy.posY);

	                    // delta is the heading minus the bearing to the target, kept in 0 to 359.
	                    int delta = (angle + 360 - start) % 360;

	                    // 선택된 회전 패턴을 따른다
	                    if (turnStop != -1) {
	                        if (direction != 0) {
	                            angle = (angle - TURN_STEPS[turnStop][0]) % 360;
	                        } else {
	                            angle = (angle + TURN_STEPS[turnStop][0]) % 360;
	                        }

	                        angle1++;
	                        // For example, pattern {9, 5} turns 9 degrees per step and flips the
	                        // turn side every 5 steps, which gives a zigzag.
	                        if (angle1 % TURN_STEPS[turnStop][1] == 0) {
	                            path[i][3] = 1;
	                            direction ^= 1;
	                        }
	                    } else { 
	                        // When the target is within rb degrees, the heading snaps to the
	                        // bearing or moves half a step toward it.
	                        int target = rb / 2;
	                        int recent = target + 1;

	                        // For example, with rb 5 (target 2, recent 3), heading 300 and bearing
	                        // 296, delta 4 moves the heading to 298. On the next step, delta 2
	                        // snaps it to 296. A delta of rb or more turns by rb in the sense that
	                        // direction sets.
	                        if (direction != 0) {
	                            if (delta < rb) {
	                                if (delta >= recent) {
	                                    angle = (360 + angle - target) % 360;
	                                } else {
	                                    angle = start;
	                                }
	                            } else {
	                                if (delta < 180) {
	                                    angle = (360 + angle - rb) % 360;
	                                } else {
	                                    if (delta <= 360 - rb) {
	                                        angle = (angle - rb) % 360;
	                                    } else if (delta <= 359 - target) {
	                                        angle = (angle + target) % 360;
	                                    } else {
	                                        angle = start;
	                                    }
	                                }
	                            }
	                        } else {
	                            if (delta < rb) {
	                                if (delta >= recent) {
	                                    angle = (360 + angle - target) % 360;
	                                } else {
	                                    angle = start;
	                                }
	                            } else {
	                                if (delta < 180) {
	                                    angle = (360 + angle + rb) % 360;
	                                } else {
	                                    if (delta <= 360 - rb) {
	                                        angle = (angle + rb) % 360;
	                                    } else if (delta <= 359 - target) {
	                                        angle = (angle + target) % 360;
	                                    } else {
	                                        angle = start;
	                                    }
	                                }
	                            }
	                        }

	                        // The pattern search runs only once per target: it requires that none
	                        // has been found and that angle1 is still 0.
	                        if ((Math.abs(angle - start) < rb * 2
	                                || Math.abs(start - angle) < rb * 2)
	                                && !found && (angle1 == 0)) {

	                            // The marker is set before the search runs, whether or not a
	                            // pattern is found.
	                            path[i][3] = 1;
	                            boolean turnActive = false;

	                            int tempAngle;
	                            int tempAngle1;
	                            int tempDirection;
	                            int tempX;
	                            int tempY;
	                            // 회전 패턴마다 경로를 미리 진행해 타겟에 닿는지 확인한다
	                            for (int j = 0; j < TURN_STEPS.length; j++) {
	                                // This look-ahead point is where path[i] will be placed
	                                // further down, because the same angle and previous point are
	                                // used.
	                                int startX = (int)(path[i - 1][0] + 2500 * Math.cos(angle * Math.PI / 180f));
	                                int startY = (int)(path[i - 1][1] + 2500 * Math.sin(angle * Math.PI / 180f));
	                                tempAngle = angle;
	                                tempAngle1 = angle1;
	                                tempDirection = direction;
	                                tempX = startX;
	                                tempY = startY;

	                                // The simulation runs through row 299, so a pattern counts
	                                // only if it reaches the target within the buffer.
	                                for (int k = i + 1; k < 300; k++) {
	                                    if (tempDirection != 0) {
	                                        tempAngle = (tempAngle - TURN_STEPS[j][0]) % 360;
	                                    } else {
	                                        tempAngle = (tempAngle + TURN_STEPS[j][0]) % 360;
	                                    }

	                                    tempAngle1++;
	                                    if (tempAngle1 % TURN_STEPS[j][1] == 0) {
	                                    	tempDirection ^= 1;
	                                    }

	                                    tempX = (int) (tempX + 2500 * Math.cos(tempAngle * Math.PI / 180f));
	                                    tempY = (int) (tempY + 2500 * Math.sin(tempAngle * Math.PI / 180f));

	                                    // The outer loop goes on after a match, so when several
	                                    // patterns reach the target, the last one in TURN_STEPS
	                                    // order is kept.
	                                    if (isNearTarget(tempX, tempY, enemy)) {
	                                        turnActive = true;
	                                        turnStop = j;
	                                        break;
	                                    }
	                                }
	                            }

	                            if (!turnActive) {
	                                // Raising angle1 keeps the search from running again until the
	                                // next target resets it.
	                                angle1++;
	                            } else {
	                                found = true;
	                            }
	                        }
	                    }

	                    path[i][0] = (int) (path[i - 1][0] + 2500 * Math.cos(angle * Math.PI / 180f));
	                    path[i][1] = (int) (path[i - 1][1] + 2500 * Math.sin(angle * Math.PI / 180f));
	                    path[i][2] = 10;

	                    // Differences are widened to long before squaring, so a gap above about
	                    // 46341 units does not overflow int.
	                    int distance = (int) Math.sqrt((long) (path[i][0] - enemy.posX) * (path[i][0] - enemy.posX)
	                            + (long) (path[i][1] - enemy.posY) * (path[i][1] - enemy.posY));
	                    // When the distance grows, the direction flips once and rb widens to 15. A
	                    // second flip is allowed only more than 8 steps later.
	                    if (distance > min) {
	                        // turnSwitch, switchStart and rb carry over to later targets in the
	                        // chain, since reaching a target does not reset them.
	                        if (turnSwitch == 0) {
	                            direction ^= 1;
	                            turnSwitch++;
	                            rb = 15;
	                            switchStart = i;
	                        } else if (turnSwitch == 1 && i - switchStart > 8) {
	                            direction ^= 1;
	                            turnSwitch++;
	                        }
	                    }
	                    // min holds the previous step's distance, not the smallest so far. It
	                    // starts at Integer.MAX_VALUE, so the first step is never treated as
	                    // moving away.
	                    min = distance;
	                    if (isNearTarget(path[i][0], path[i][1], enemy)) {
	                        path[i][2] = 3;
	                        
	                        // The chain stops after the third target or at an empty slot.
	                        if (enemySlot >= 3) {
	                            break;
	                        }

	                        // Slots are read in order 1 and 2; an empty slot gives a null lookup
	                        // and ends the chain at this point.
	                        enemy = GameData.findActor(enemies, targets[enemySlot]);
	                        if (enemy == null) {
	                            break;
	                        } else {
	                            enemySlot++;
	                        }

	                        fr = RandomSource.getInstance();
	                        start = (int) fr.angleBetween(path[i][0], path[i][1], enemy.posX, enemy.posY);

	                        delta = (angle + 360 - start) % 360;
	                        // The new direction is picked from the side on which the next target's
	                        // bearing lies.
	                        if (delta < 180) {
	                            direction = 0;
	                        } else {
	                            direction = 1;
	                        }

	                        // Row i marks the hand-over between targets. Reset the pattern state
	                        // and restart the search for the new target from here.
	                        path[i][3] = 2;

	                        turnStop = -1;

	                        angle1 = 0;
	                        clearStart = i;
	                        found = false;
	                    }

	                    // If the path uses all 300 steps, every point after the last reached
	                    // target is cleared.
	                    if (i == 299) {
	                        // clearStart is the row of the last reached target, so that row is
	                        // cleared too. With no target reached, it is 0 and the whole path,
	                        // head included, is cleared, so checkHit stops at the first row.
	                        for (int r = clearStart; r < 300; r++) {
	                            path[r][2] = 0;
	                        }
	                    }
	                }
	            }

	            if (power < 80) {
	                // power rises by 1 on even clock ticks, up to 80. It is reset to 0 whenever
	                // slot 0 is empty.
	                if (Clock.now() % 2 == 0) {
	                    power += 1;
	                }
	            }

	            // This runs after the rebuild, so a vanished target still steers the path on this
	            // frame and is dropped for the next one.
	            for (int i = 0; i < 3; i++) {
	                int target = targets[i];
	                if (target == -1) {
	                    if (i == 0) {
	                        power = 0;
	                    }
	                    break;
	                }
	                if (GameData.findActor(enemies, target) == null) {
	                    // A vanished target is removed by shifting the later slots left. i--
	                    // rechecks the slot that moved in.
	                    for (int j = i; j < 2; j++) {
	                        targets[j] = targets[j + 1];
	                    }
	                    targets[2] = -1;
	                    // Each removal frees one slot, so collected keeps pointing at the next
	                    // free index.
	                    collected--;
	                    i--;
	                }
	            }
	        }
		}
	}

}

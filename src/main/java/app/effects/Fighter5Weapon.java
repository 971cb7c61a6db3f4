/*
 * Drives a five-orb weapon built on TrajectoryTracker. fire adds a point to every orb and stamps
 * threshold, and update, checkHit and draw then act on the orbs only while Clock.now() is within
 * 150 of that stamp. Orbs 0 to 3 follow board pod points 20 to 23, and orb 4 follows the board
 * position. The power level decides how many orbs can hit, and the gauge scales both their reach
 * and the glow drawn around them. init must run before checkHit, which reads the table that init
 * fills.
 */
package app.effects;

import app.asset.Canvas2;
import app.battle.Actor;
import app.render.BitmapFontRenderer;
import app.core.Clock;
import app.util.RandomSource;
import game.Battle;
import game.GameData;

public class Fighter5Weapon extends TargetSelector {
	/**
	 * Seven rows indexed by power level, with rows 0 to 2 zero; init fills it and registers it
	 * with RandomSource.
	 */
	public int[][] chargeLimits;
	/**
	 * Level given to the previous fire call. It starts at 0, so the first fire skips the re-seat
	 * loop because 0 - 2 is negative.
	 */
	private int lastLevel;
	/**
	 * Reach per power level, with column 0 for normal play and column 1 for overdrive, each scaled
	 * by the gauge as a percentage. Null until init runs.
	 */
	private int[][] spreadTable;
	/**
	 * The constructor builds all five trackers with the same arguments; index 4 is the one
	 * anchored at the board.
	 */
	private final TrajectoryTracker[] orbs = new TrajectoryTracker[5];
	
	/**
	 * Pod positions saved by the previous update, one per path orb. They start at 0, so the first
	 * update passes 0, 0 as the previous point.
	 */
	private final int[] lastX = new int[4];
	private final int[] lastY = new int[4];
	
	public Fighter5Weapon(Battle battle) {
		super(battle);
		for (int i = 0; i < orbs.length; i++) {
			orbs[i] = new TrajectoryTracker(3000, 30);
		}
	}
	
	@Override
	public void checkHit(Actor orc, int top, int bottom, int left, int right, Actor[] enemies) {
		// The effect acts only within 150 clock units of the stamp that fire stores in
		// threshold. After that, hits stop until fire is called again.
		if (Clock.now() - threshold > 150) {
			return;
		}
		
		// The tier must stay within 0..6, the row range of spreadTable.
		int tier = board.getPowerLevel();
		
		int hitDistance;
		
		if (board.isOverdrive()) {
			   // The reach scales with strength as a percentage. For example, tier 3 upgraded at
			   // strength 50 gives 674 * 50 / 100 = 337.
			   hitDistance = ((spreadTable[tier][1] * board.getGauge() / 100));
		} else {
			// Example: tier 6 without overdrive at gauge 100 gives 177. A gauge of 0 gives every
			// orb a reach of 0.
			hitDistance = ((spreadTable[tier][0] * board.getGauge() / 100));
		}

		// Tier t uses t - 2 path orbs, so tier 3 uses 1 and tier 6 uses all 4. Rows 0 to 2 of the
		// tables are zero, and tiers below 3 use no orbs at all. orbs[4] joins from tier 3 up.
		for (int i = 0; i < tier -2; i++) {
			orbs[i].checkBlocks(orc, top, bottom, left, right, hitDistance);
		}
		if (tier >= 3) {
			orbs[4].checkBlocks(orc, top, bottom, left, right, hitDistance);
		}
	}
	
	/**
	 * Every call builds both tables anew and registers the new arrays again.
	 */
	public void init() {
		int[][] sizeTable = {
				{0,0},
				{0,0},
				{0,0},
				{28, 49},
				{34, 66},
				{40, 83},
				{46, 100},	
		};
		// The table is assigned first, then registered with RandomSource.
		RandomSource.register(chargeLimits = sizeTable);
		
		int[][] downLoadTable = {
				{0,0},
				{0,0},
				{0,0},
				{420, 674},
				{292, 428},
				{214, 307},
				{177, 244},
		};
		RandomSource.register(spreadTable = downLoadTable);
	}
	
	/**
	 * Nothing is drawn outside the 150-unit window, with an empty gauge, when GameData.fighterType
	 * isn't 5, or while paused.
	 */
	public void draw(BitmapFontRenderer renderer, Canvas2[] canvas, boolean dualCamera, boolean paused) {
		if (Clock.now() - threshold > 150) {
			return;
		}
		if (board.getGauge() <= 0 || GameData.fighterType != 5) {
			return; 
		}
		if (paused) {
			return;
		}

	    // Every early return comes before beginBatch, so the endBatch at the end closes each batch
	    // opened here.
	    renderer.beginBatch();

		// Orbs 0 to 3 follow path points 20 to 23. Index 4 is drawn separately at the board
		// position.
		for (int i = 0; i < orbs.length -1; i++) {
			orbs[i].draw(canvas, board.getPods().getX(i + 20), board.getPods().getY(i + 20), board.getGauge(), 1, 1, GameData.atlasA, GameData.atlasB);
			
			double angle = board.getPods().getAngle(i + 20) * Math.PI / 180f;
			// The glow is pushed 700 units out along the path angle, which is given in degrees.
			int offsetX = (int)(Math.cos(angle) * 700);
			int offsetY = (int)(Math.sin(angle) * 700);	
			
		    // The glow spins with time, at Clock.now() * 3 % 360 degrees times 10. Its last
		    // argument runs from 66 at gauge 0 to 99 at gauge 100 (100 / 3 + 66).
		    renderer.drawGlyphScaled(canvas, GameData.glowView, Clock.toScreenX(board.getPods().getX(i + 20) + offsetX), Clock.toScreenY(board.getPods().getY(i + 20) + offsetY), 4, 255, 255, 255, 255, 1, 1, Clock.now() * 3 % 360 * 10, board.getGauge() / 3 + 66);
		}
		
	    // Orb 4 is drawn at the board position rather than at a pod point.
	    orbs[4].draw(canvas, board.getPosX(), board.getPosY(), board.getGauge(), 1, 1, GameData.atlasA, GameData.atlasB);
	    
	    int glowAlpha;
	    
	    if (board.getGauge() > 20) {
		    // The alpha is piecewise linear: strength 0 gives 0, 20 gives 66 and 100 gives 100.
		    // For example, strength 60 gives 40 * 34 / 80 + 66 = 83.
		    glowAlpha = ((board.getGauge() - 20) * (100 - 66) / 80) + 66;
	    } else {
	        // Example: gauge 10 gives 10 * 66 / 20 = 33, and gauge 20 gives 66, where the upper
	        // branch takes over.
	        glowAlpha = board.getGauge() * 66 / 20;
	    }

	    // The glow sits 10 screen units above the board's screen y and spins at the same rate as
	    // the pod glows.
	    renderer.drawGlyphScaled(canvas, GameData.glowView, Clock.toScreenX(board.getPosX()), Clock.toScreenY(board.getPosY()) - 10, 3, 255, 255, 255, 255, 1, 1, Clock.now() * 3 % 360 * 10, glowAlpha);
	    renderer.endBatch();
	}
	
	/**
	 * Re-seats all five orbs at their current anchors. Unlike fire, it ignores lastLevel and
	 * leaves threshold unchanged.
	 */
	public void reset() {
		for (int i = 0; i < 4; i++) {
			orbs[i].reset(board.getPods().getX(i + 20), board.getPods().getY(i + 20));
		}
		orbs[4].reset(board.getPosX(), board.getPosY());
	}
	
	public void fire(int level, Actor[] enemies) {
		if (lastLevel != level) {
			int startTier = lastLevel;
			// Orbs are re-seated from the old level's index (lastLevel - 2) up to level - 2. This
			// happens only when lastLevel is at least 2.
			if (startTier - 2 > -1) {
				startTier -= 2;
				// Example: going from lastLevel 3 to level 6 re-seats orbs 1 to 3. A drop in level
				// leaves the loop empty.
				for (int i = startTier; i < level -2; i++) {
					orbs[i].reset(board.getPods().getX(i + 20), board.getPods().getY(i + 20));
				}
			}
		}
		GameData.pathUpdated = true;
		for (int i = 0; i < 4; i++) {
			orbs[i].addPoint(board.getPods().getX(i + 20), board.getPods().getY(i + 20));
		}
		// The fifth orb's point sits 1300 units above the board position.
		orbs[4].addPoint(board.getPosX(), board.getPosY() - 1300);
		
		// Stamping after the points are added opens a new 150-unit window for update, checkHit and
		// draw.
		threshold = Clock.now();
		lastLevel = level;
	}
	
	public void update(float rotation, float distanceY, Actor[] enemies) {
		if (Clock.now() - threshold > 150) {
			return;
		}
		
		for (int i = 0; i < orbs.length -1; i++) {
			// Each path orb receives the board's current and previous positions, its pod's current
			// point, the point saved last update, and the pod angle minus 270.
			orbs[i].update(
					board.getPosX(), board.getPosY(), board.getLastPosX(), board.getLastPosY(),
					board.getPods().getX(i + 20), board.getPods().getY(i + 20), lastX[i], lastY[i], 
					board.getPods().getAngle(i + 20) - 270, board.getGauge());
			// This frame's position is stored so the next update receives it as the previous
			// position.
			lastX[i] = board.getPods().getX(i + 20);
			lastY[i] = board.getPods().getY(i + 20);
		}
		// Orb 4 uses the board position as both board and anchor, the board's previous position in
		// place of a saved point, and angle 0.
		orbs[4].update(
				board.getPosX(), board.getPosY(), board.getLastPosX(), board.getLastPosY(),
				board.getPosX(), board.getPosY(), board.getLastPosX(), board.getLastPosY(), 0, board.getGauge());
	}
		
}

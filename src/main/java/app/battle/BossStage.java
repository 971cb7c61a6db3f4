/*
 * Boss actor whose variant comes from routeVariant: 3456 is the main body, which builds one 3457
 * child in its constructor and later swaps in a 3458 and a 3459 child, while 3457 follows its own
 * one-stage route. Each tick, updateSpecial runs the entry animation while layer is 1234566 and
 * then hands movement to followRoute. drawBody places the children around the body, and getRoutes
 * picks the movement table for each variant.
 */
package app.battle;

import app.asset.Canvas2;
import game.GameData;

public class BossStage extends Actor {
	
	private final int MOVE_DELAY = 8;
	private final int[] nodeKeyList = {-1, 0, 0, 0, -1, 1, 1, -1, -1, -1, 2, 2, 2};
	private final int[] nodeIndexList = {2, 3, 5, 6, 10, 11, 12, 10, 10, 1};
	private final int[][] edgeList = {
			{0, 1, 4},
			{1, 2, 7},
			{0, 2, 4, 7}
	};

	private final int[][][] tileTypeList = {
		{
				{70},
				{2, 3}
		},
		{
				{40},
				{8, 5}
		},
		{
				{0},
				{4, 4, 7, 6}
		}
	};
	// routes used by the 3457 variant
	private final int[][][] tileTypeAltList = {

		{
				{0},
				{0, 1}
		}
	};

	public BossStage(int routeVariant, int x, int y, int dir) {
		this.initialize(routeVariant, MOVE_DELAY, x, y, dir, 90, 300, renderer.getGlyphSpanHeight(GameData.bossSprites[0].layers[0]), renderer.getGlyphSpanWidth(GameData.bossSprites[0].layers[0]), getAttackInterval() * 5000, 38);
		setAnimations(GameData.bossSprites);
		
// variant init 
		variant = routeVariant - 3456;
        // The tables are copied element by element, so the inherited nodeKeys, nodeIndices, edges
        // and routes arrays are separate from this class's lists, and later changes to them leave
        // the lists untouched.
        nodeKeys = new int[nodeKeyList.length];
        for (int i = 0; i < nodeKeys.length; i++) {
            nodeKeys[i] = nodeKeyList[i];
        }
        nodeIndices = new int[nodeIndexList.length];

        for (int i = 0; i < nodeIndices.length; i++) {
            nodeIndices[i] = nodeIndexList[i];
        }
        edges = new int[edgeList.length][];
        for (int i = 0; i < edgeList.length; i++) {
            edges[i] = new int[edgeList[i].length];

            for (int j = 0; j < edgeList[i].length; j++)
                edges[i][j] = edgeList[i][j];
        }
		
		// Only 3456 and 3457 get a route table here: 3456 copies the three-stage tileTypeList and
		// 3457 the one-stage alternative, while the other variants skip this step.
		if (routeVariant == 3456) {
	        routes = new int[tileTypeList.length][][];
	        for (int i = 0; i < tileTypeList.length; i++) {
	            routes[i] = new int[tileTypeList[i].length][];

	            for (int j = 0; j < tileTypeList[i].length; j++) {
	                routes[i][j] = new int[tileTypeList[i][j].length];

	                for (int k = 0; k < tileTypeList[i][j].length; k++) {
	                    routes[i][j][k] = tileTypeList[i][j][k];
	                }
	            }
	        }
		} else if (routeVariant == 3457) {
	        routes = new int[tileTypeAltList.length][][];
	        for (int i = 0; i < tileTypeAltList.length; i++) {
	            routes[i] = new int[tileTypeAltList[i].length][];

	            for (int j = 0; j < tileTypeAltList[i].length; j++) {
	                routes[i][j] = new int[tileTypeAltList[i][j].length];

	                for (int k = 0; k < tileTypeAltList[i][j].length; k++) {
	                    routes[i][j][k] = tileTypeAltList[i][j][k];
	                }
	            }
	        }
		}

//event init
		switch (routeVariant) {
		case 3456:
			levelId = 38;
			setAnimation(1);
			setLayer(1234566);		
			childCount = 1;
			minions = new Actor[childCount];
			// The child is built with 3457, whose case creates no further children, so the
			// recursion stops after one level.
			minions[0] = new BossStage(3457, x, y, 0);
			break;

		case 3457:
			levelId = 39;
			health = getAttackInterval() * 1500;
			setAnimation(0);
			setLayer(1234566);			
			GameData.ambientVolume = 0.30f;
			break;

		case 3458:
			health = 0;
			levelId = 40;
			placeAtStart(GameData.bossSprites[8]);
			setAnimation(8);
			setLayer(1234566);
			break;

		case 3459:
			health = 0;
			levelId = 41;
			placeAtStart(GameData.bossSprites[9]);
			setAnimation(9);
			setLayer(1234566);
			break;
		}
	}

	@Override
	protected void drawBody(Canvas2[] g2d, boolean simpleDraw) {
		// Animation 7 draws the children before the body so the body covers them, while every
		// other animation draws the body first; children are walked from the highest index down.
		if (animIndex == 7) {
			if (minions != null) {
				for (int i = childCount - 1; i > -1; i--) 
					if (minions[i] != null) minions[i].render(g2d, simpleDraw);
			}
			this.drawEffectDefault(g2d,GameData.bossSprites[animIndex], posX, posY, keyIndex, simpleDraw);
		} else {
			this.drawEffectDefault(g2d, GameData.bossSprites[animIndex], posX, posY, keyIndex, simpleDraw);
			if (minions != null) {
				for (int i = childCount - 1; i > -1; i--) 
					if (minions[i] != null) minions[i].render(g2d, simpleDraw);
			}
		}
	}

	@Override
	protected void updateSpecial() {
		switch(typeId) {
		case 3456:
			// Layer 1234566 is the entry state set by the constructor: the animation starts at
			// sprite 1's start point, and at its last frame the body leaves only when the
			// condition below holds, otherwise the check repeats each tick.
			if (layer == 1234566) {
				if (frameTicks == 0) {
					placeAtStart(GameData.bossSprites[1]);
				}
				if (this.isAtLastFrame()) {
					// leave only once the first minion has reached phase 3 or 4
					if (minions == null || (
							minions[0].phase == 3
							|| minions[0].phase == 4)
					) {
						// Leaving moves the body to sprite 4's start, switches to layer 9, flags
						// the boss as defeated and sets to 0 the ambient volume that the 3457
						// child raised to 0.30.
						placeAtStart(GameData.bossSprites[4]);
						setLayer(9);
						GameData.bossDefeated = true;
						GameData.ambientVolume = 0.0f;
					}
				}
			} else {
				this.followRoute();
				if (animIndex == 7 && keyIndex == 0) { // spawn the two minions
					childCount = 2;
					minions = new Actor[childCount];
					// Both children start at the body's current position and are put in phase 3
					// right after construction, replacing the 3457 child held in minions.
					minions[0] = new BossStage(3458, posX, posY, 0);
					minions[0].phase = 3;
					minions[1] = new BossStage(3459, posX, posY, 0);
					minions[1].phase = 3;
				}
			}
			break;
		case 3457:
			if (layer == 1234566) {
				if (frameTicks == 0) placeAtStart(GameData.bossSprites[0]);
				
				if (this.isAtLastFrame()) {
					// At the end of the entry animation, the layer and animation come from the
					// route table: routes[0][1][0] is 0 here, so the layer becomes 0 and the
					// animation becomes nodeIndices[0], which is 2.
					this.setLayer(routes[0][1][0]);
					this.setAnimation(nodeIndices[routes[0][1][0]]);
				}
				
			} else {
				this.followRoute();
			}
			break;
		case 3458:
		case 3459:
			// no updates needed
			break;
		}
	}
    
	@Override
	protected short[][][] loadFrameData() {
		return GameData.bossFrames;
	}

	@Override
	public int[][] getRoutes() {
		// 3456 indexes the route table by moveDelay, 3457 always uses entry 0, and every other
		// variant returns null.
		if (typeId == 3456) {
			return GameData.bossRoutes[moveDelay];
		} else if (typeId == 3457) {
			return GameData.bossRoutes[0];
		} 
		
		return null;
	}
}

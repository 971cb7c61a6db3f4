/*
 * Patrol actor that plays a single entry animation from sprite 0's start point, then switches into
 * its route graph and follows it each tick; the constructor assigns its own arrays to the
 * inherited fields without copying them.
 */
package app.battle;

import app.asset.Canvas2;
import game.GameData;

public class PatrolStage extends Actor {
	
	private final int MOVE_DELAY = 8;
	private final int[] nodeKeyList = {-1, 0, 1, 2, -1, -1, -1, -1};
	private final int[] nodeIndexList = {1, 2, 3};
	private final int[][] edgeList = {
			{0, 1, 4},
			{0, 2, 4, 6},
			{1, 0, 5},
			{1, 2, 6},
			{2, 0, 7, 5},
			{2, 1, 7}
	};
	private final int[][][] tileTypeList = {
			{
					{60},
					{0, 1},
   			},
			{
					{0},
					{2, 1},
		    }
	};


	public PatrolStage(int routeVariant, int x, int y, int dir) {
		
		this.initialize(routeVariant, MOVE_DELAY, x, y, dir, 90, 300, renderer.getGlyphSpanHeight(GameData.patrolSprites[0].layers[0]), renderer.getGlyphSpanWidth(GameData.patrolSprites[0].layers[0]), getAttackInterval() * 11000, 54);
		setAnimations(GameData.patrolSprites);
		
		setAnimation(0);
		setLayer(1234566);
		
	    nodeKeys = nodeKeyList;
	    nodeIndices = nodeIndexList;
	    edges = edgeList;
	    routes = tileTypeList;
	}
	 
	@Override
	protected void drawBody(Canvas2[] g2d, boolean simpleDraw) {
		// Phase 3 draws through drawEffect with two values driven by age, age*3 and 100 minus
		// 0.2*age; at age 50 these are 150 and 90.
		if (phase == 3) {
			this.drawEffect(g2d, GameData.patrolSprites[animIndex], posX, posY, keyIndex, this.age * 3, 100 - (float)this.age * 0.2f, simpleDraw);
		} else {
			this.drawEffectDefault(g2d, GameData.patrolSprites[animIndex], posX, posY, keyIndex, simpleDraw);
		}
	}



    @Override
    protected void updateSpecial() {
        if (layer == 1234566) {
            if (frameTicks == 0) placeAtStart(GameData.patrolSprites[0]);
            if (this.isAtLastFrame()) {
				// routes[0][1][0] is 0, so the route begins at layer 0 with animation
				// nodeIndices[0], which is 1.
				this.setAnimation(nodeIndices[routes[0][1][0]]);
				this.setLayer(routes[0][1][0]);
            }
        } else { //follow the path
        	followRoute();
        }
    }


	@Override
	protected short[][][] loadFrameData() {
		return GameData.patrolFrames;
	}

	@Override
	public int[][] getRoutes() {
		return GameData.patrolRoutes[moveDelay];
	}
}

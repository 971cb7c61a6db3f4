/*
 * Chase actor that plays an entry animation, then a second animation under layer 1234565, and then
 * follows its route graph each tick; the constructor assigns its own node, edge and route arrays
 * to the inherited fields without copying them.
 */
package app.battle;

import app.asset.Canvas2;
import game.GameData;

public class ChaseStage extends Actor {
	
	private final int MOVE_DELAY = 8;
	private final int[] nodeKeyList = {-1, 0, 1, 2, -1, -1, -1, -1, -1};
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
					{50},
					{0, 1},
   		    },
			{
					{0},
					{2, 1}, 
		    }
	};


	public ChaseStage(int routeVariant, int x, int y, int dir) {
		this.initialize(routeVariant, MOVE_DELAY, x, y, dir, 90, 300, renderer.getGlyphSpanHeight(GameData.chaseSprites[0].layers[0]), renderer.getGlyphSpanWidth(GameData.chaseSprites[0].layers[0]), getAttackInterval() * 6000, 51);
		setAnimations(GameData.chaseSprites);
		
		setAnimation(0);
		setLayer(1234566);
		
	    this.nodeKeys = nodeKeyList;
	    this.nodeIndices = nodeIndexList;
	    this.edges = edgeList;
	    this.routes = tileTypeList;

	}
	 
	@Override
	protected void drawBody(Canvas2[] g2d, boolean simpleDraw) {
		// In phase 3 the body is drawn through drawEffect with two values driven by age, for
		// example 300 and 80 at age 100; other phases use the default draw.
		if (phase == 3) {
			this.drawEffect(g2d, GameData.chaseSprites[animIndex], posX, posY, keyIndex, this.age * 3, 100 - (float)this.age * 0.2f, simpleDraw);
		} else {
			this.drawEffectDefault(g2d, GameData.chaseSprites[animIndex], posX, posY, keyIndex, simpleDraw);
		}
	}
	
    @Override
    protected void updateSpecial() {
        if (layer == 1234566) {
            if (frameTicks == 0) placeAtStart(GameData.chaseSprites[0]);
            // The entry animation ends by switching to animation 8 under the intermediate layer
            // 1234565, before the route starts.
            if (this.isAtLastFrame()) {
            	setAnimation(8);
            	setLayer(1234565);
            }
        } else if (layer == 1234565) {
            if (this.isAtLastFrame()) {
            	// routes[0][1][0] is 0, so the route begins at layer 0 with animation
            	// nodeIndices[0], which is 1.
            	setAnimation(nodeIndices[routes[0][1][0]]);
                setLayer(routes[0][1][0]);
            }
        } else { //follow the path
        	this.followRoute();
        }
    }

    
	@Override
	protected short[][][] loadFrameData() {
		return GameData.chaseFrames;
	}

	@Override
	public int[][] getRoutes() {
		return GameData.chaseRoutes[moveDelay];
	}
	
}

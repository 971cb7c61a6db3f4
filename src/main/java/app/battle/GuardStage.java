/*
 * Guard actor with a main variant 3712, which plays an entry animation and then follows its route,
 * and a 3713 child that the main body spawns once and draws over itself. The 3713 child starts
 * with a fixed health of 50000, is marked placed and has no update branch, so it only renders.
 */
package app.battle;

import app.asset.Canvas2;
import game.GameData;

public class GuardStage extends Actor {
	
	private final int MOVE_DELAY = 8;
	private final int[] nodeKeyList = {-1, 0, 1, 1, -1, -1};
	private final int[] nodeIndexList = {1, 2, 3};
	private final int[][] edgeList = {
			{0, 1, 4}
	};
	private final int[][][] tileTypeList = {
			{
					{80},
					{0},
   		    },
			{
					{0},
					{1, 2}, 
		    }
	};


	public GuardStage(int routeVariant, int x, int y, int dir) {
		this.initialize(routeVariant, MOVE_DELAY, x, y, dir, 90, 300, renderer.getGlyphSpanHeight(GameData.guardSprites[0].layers[0]), renderer.getGlyphSpanWidth(GameData.guardSprites[0].layers[0]), getAttackInterval() * 9000, 52);
		setAnimations(GameData.guardSprites);
		
	    this.nodeKeys = nodeKeyList;
	    this.nodeIndices = nodeIndexList;		
	    this.edges = edgeList;
	    this.routes = tileTypeList;

		switch(routeVariant) {
		case 3712:
			setAnimation(0);
			setLayer(1234566);
			break;
		
		case 3713:
			health = 50000;
			levelId = 53;
			placed = true;
			setAnimation(5);
			setLayer(1234566);
			break;
		}
	}
    
	@Override
	protected void drawBody(Canvas2[] g2d, boolean simpleDraw) {
		if (animIndex == 4) {
			// Past key 46 of animation 4, the body is drawn 2800 units further in y, while the
			// child is drawn afterwards at its own position.
			if (keyIndex > 46) {
				this.drawEffectDefault(g2d, GameData.guardSprites[animIndex], posX, posY + 2800, keyIndex, simpleDraw);
			} else {
				this.drawEffectDefault(g2d, GameData.guardSprites[animIndex], posX, posY, keyIndex, simpleDraw);				
			}
			if (minions != null) {
				if (minions[0] != null) minions[0].render(g2d, simpleDraw);
			}
		} else {
			if (phase == 3) {
				this.drawEffect(g2d, GameData.guardSprites[animIndex], posX, posY, keyIndex, this.age * 3, 100 - (float)this.age * 0.2f, simpleDraw);
			} else {
				this.drawEffectDefault(g2d, GameData.guardSprites[animIndex], posX, posY, keyIndex, simpleDraw);
			}
		}
	}
	
	@Override
	protected void updateSpecial() {
		switch(typeId) {
		case 3712:
		
			if (layer == 1234566) {
				if (frameTicks == 0) placeAtStart(GameData.guardSprites[0]);
				if (this.isAtLastFrame()) {
					// routes[0][1][0] is 0, so the route starts at layer 0 with animation
					// nodeIndices[0], which is 1.
					this.setAnimation(nodeIndices[routes[0][1][0]]);
					this.setLayer(routes[0][1][0]);
				} 
			} else {
				this.followRoute();
				if (animIndex == 4 && keyIndex == 0 && minions == null) { // spawn the minion relative to sprite 4
					childCount = 1;
					minions = new Actor[childCount];
					// The child is offset by the difference between the start points of sprite 5
					// and sprite 4, so it appears where sprite 5 begins relative to the body's
					// current position in sprite 4.
					int dX = GuardStage.this.startX(GameData.guardSprites[5]) - GuardStage.this.startX(GameData.guardSprites[4]);
					int dY = GuardStage.this.startY(GameData.guardSprites[5]) - GuardStage.this.startY(GameData.guardSprites[4]);
					minions[0] = new GuardStage(3713, posX + dX, posY + dY, 0);
					// The position is passed divided by 100 with integer division, so for example
					// posX 12345 becomes 123.
					GameData.spawnActor(posX / 100, posY / 100, 0xa85, -1);
				}
			}
			break;
		
		}
	}
    
	@Override
	protected short[][][] loadFrameData() {
		return GameData.guardFrames;
	}

	@Override
	public int[][] getRoutes() {
	return GameData.guardRoutes[moveDelay];
}
}

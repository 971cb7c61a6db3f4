/*
 * Raid actor with three variants: 3520 is the main body, which follows a three-stage route and, on
 * reaching animation 6, creates a 3521 and a 3522 child placed by sprite start offsets. The
 * constructor copies the node, edge and route tables into the inherited fields for every variant,
 * then a switch picks each variant's starting animation. 3521 starts in phase 3 with no health and
 * has no update, while 3522 moves to phase 4 once its animation ends.
 */
package app.battle;

import app.asset.Canvas2;
import game.GameData;

public class RaidStage extends Actor {
	
	private final int MOVE_DELAY = 8;
	private final int[] nodeKeyList = {0, 1, 1, 1, -1, -1, -1, -1};
	private final int[] nodeIndexList = {0, 1, 2, 3, 1, 2};
	private final int[][] edgeList = {
			{0, 1, 6}
	};
	private final int[][][] tileTypeList = {
		{
				{70}, 
				{0},
		},
		{
				{40},
				{1, 2},
		},
		{
				{0},
				{4, 5, 3},
		}
	};


	public RaidStage(int routeVariant, int x, int y, int dir) {
		this.initialize(routeVariant, MOVE_DELAY, x, y, dir, 90, 300, renderer.getGlyphSpanHeight(GameData.raidSprites[0].layers[0]), renderer.getGlyphSpanWidth(GameData.raidSprites[0].layers[0]), getAttackInterval() * 8500, 42);
		setAnimations(GameData.raidSprites);
		
// variant init 
		variant = routeVariant - 3520;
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
		
        // The route table is copied for every variant, including the children for which getRoutes
        // returns null.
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

//event init
		switch (routeVariant) {
		case 3520:
			setAnimation(4);
			setLayer(1234566);		
			break;

		case 3521:
			health = 0;
			levelId = 43;
			phase = 3;
			placed = true;
			setAnimation(5);
			setLayer(1234566);
			break;
			
		case 3522:
			placed = true;
			setAnimation(7);
			setLayer(1234566);		
			break;
		}
	}

	@Override
	protected void drawBody(Canvas2[] g2d, boolean simpleDraw) {
		if (animIndex == 6) {
			// Before key 75, both children are drawn over the body; from key 75 on, child 0 goes
			// behind the body and child 1 stays in front.
			if (keyIndex < 75) {
				this.drawEffectDefault(g2d, GameData.raidSprites[animIndex], posX, posY, keyIndex, simpleDraw);
				if (minions != null) {
					if (minions[0] != null) minions[0].render(g2d, simpleDraw);
				}
				if (minions != null) { 
					if (minions[1] != null) minions[1].render(g2d, simpleDraw);
				}
			} else {
				if (minions != null) {
					if (minions[0] != null) minions[0].render(g2d, simpleDraw);
				}
				this.drawEffectDefault(g2d,GameData.raidSprites[animIndex], posX, posY, keyIndex, simpleDraw);
				if (minions != null) { 
					if (minions[1] != null) minions[1].render(g2d, simpleDraw);
				}
			}
		} else {
				if (phase == 3) {
					// The last value drops from 100 by 0.1 per age step, for example to 80 at age
					// 200, half the rate the chase, guard and patrol stages use.
					this.drawEffect(g2d, GameData.raidSprites[animIndex], posX, posY, keyIndex, 0, 100 - (float)this.age * 0.1f, simpleDraw);
				} else {
					this.drawEffectDefault(g2d, GameData.raidSprites[animIndex], posX, posY, keyIndex, simpleDraw);
				}
		}
	}

	@Override
	protected void updateSpecial() {
		switch(typeId) {
		case 3520:
			if (layer == 1234566) {
				if (frameTicks == 0) {
					placeAtStart(GameData.raidSprites[4]);
				}
				if (this.isAtLastFrame()) {
					// routes[0][1][0] is 0, so the route begins at layer 0 with animation
					// nodeIndices[0], which is 0.
					this.setLayer(routes[0][1][0]);
					this.setAnimation(nodeIndices[routes[0][1][0]]);
				}
			} else {
				this.followRoute();
				if (animIndex == 6 && keyIndex == 0) { // spawn the two minions relative to sprite 6
					childCount = 2;
					minions = new Actor[childCount];
					// Each child's offset is its sprite's start point minus sprite 6's, added to
					// the current position, so child 0 sits where sprite 5 begins and child 1
					// where sprite 7 begins.
					int dX = RaidStage.this.startX(GameData.raidSprites[5]) - RaidStage.this.startX(GameData.raidSprites[6]);
					int dY = RaidStage.this.startY(GameData.raidSprites[5]) - RaidStage.this.startY(GameData.raidSprites[6]);
					minions[0] = new RaidStage(3521, posX + dX, posY + dY, 0);
					dX = RaidStage.this.startX(GameData.raidSprites[7]) - RaidStage.this.startX(GameData.raidSprites[6]);
					dY = RaidStage.this.startY(GameData.raidSprites[7]) - RaidStage.this.startY(GameData.raidSprites[6]);
					minions[1] = new RaidStage(3522, posX + dX, posY + dY, 0);
				}
			}
			break;

		case 3521:
			// no updates needed
			break;
			
		case 3522:
			// Phase 4 is set once this child's animation reaches its last frame.
			if (this.isAtLastFrame()) this.phase = 4;
			break;
		
		}
	}
    
	@Override
	protected short[][][] loadFrameData() {
		return GameData.raidFrames;
	}
	
	@Override
	public int[][] getRoutes() {
		// Only the main body has a movement table; both children return null.
		if (typeId == 3520) {
			return GameData.raidRoutes[moveDelay];
		}
		
		return null;
	}
}

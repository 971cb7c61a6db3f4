/*
 * Tower actor whose main 3584 body follows a four-stage route and, at the start of animations 2
 * and 7, lowers its health, awards difficulty-scaled gold and replaces its single child with a
 * 3585 or a 3586 variant. The 3585 child reaches phase 3 at key 30; the 3586 child plays animation
 * 8, then animation 10 from sprite 10's start moved 900 in y, and ends in phase 4. drawBody draws
 * the child behind the body, and draws nothing at all in simple mode.
 */
package app.battle;

import app.asset.Canvas2;
import app.core.Clock;
import game.GameData;

public class TowerStage extends Actor {
	
	private final int MOVE_DELAY = 8;
	private final int[] nodeKeyList = {-1, 0, -1, -1, 1, -1, 2, -1, -1, -1, -1, -1, -1, -1, 3, 3, 3, 3};
	private final int[] nodeIndexList = {1, 4, 6, 14, 15, 16, 17, 6};
	private final int[][] edgeList = {
			{0, 1, 2},
			{1, 2, 5},
			{2, 3, 7, 9, 11, 12}
	};
	private final int[][][] tileTypeList = {
			{
					{85},
					{0},
   		    },
			{
					{70},
					{1},
		    },
			{
					{50},
					{2, 7},
			},
			{
					{0},
					{3, 4, 5, 6},
		    }
	};


	public TowerStage(int routeVariant, int x, int y, int dir) {
		this.initialize(routeVariant, MOVE_DELAY, x, y, dir, 90, 300, renderer.getGlyphSpanHeight(GameData.towerSprites[0].layers[0]), renderer.getGlyphSpanWidth(GameData.towerSprites[0].layers[0]), getAttackInterval() * 10000, 45);
		setAnimations(GameData.towerSprites);
		
// variant init 
		variant = routeVariant - 3584;
	    this.nodeKeys = nodeKeyList;
	    this.nodeIndices = nodeIndexList;
	    this.edges = edgeList;
	    this.routes = tileTypeList;

//event init
		switch (routeVariant) {
		case 3584:
			levelId = 45;
			setAnimation(0);
			setLayer(1234566);		
			break;

		case 3585:
			levelId = 46;
			health = 0;
			placed = true;
			setAnimation(3);
			setLayer(1234566);
			break;
			
		case 3586:
			levelId = 47;
			health = 0;
			phase = 3;
			placed = true;
			setAnimation(8);
			setLayer(1234566);
			break;
		}
	}
	
	private void addGold(int goldValue) {
		//gold difficulty correction
		switch(GameData.difficulty) {
		// Multiplying before dividing keeps integer precision: on difficulty 1, 200 gold becomes
		// 32000/108 = 296; on difficulty 2 it doubles to 400; other difficulties leave it
		// unchanged.
		case 1: goldValue = goldValue * 160 / 108; break;
		case 2: goldValue = goldValue * 250 / 125; break;
		}
		GameData.getPlayerState().gold += goldValue;
		GameData.getPlayerState().goldEarned += goldValue;
		this.dropCoins();
	}
	 
	@Override
	protected void drawBody(Canvas2[] g2d, boolean simpleDraw) {
		if (!simpleDraw) {
			if (minions != null) {
				for (int i = childCount - 1; i > -1; i--) 
					if (minions[i] != null) minions[i].render(g2d, simpleDraw);
			}
			if (animIndex == 8) {
				// From age triggerFrame on, animation 8 is skipped, so the body stays unseen until
				// it switches to animation 10.
				if (age < triggerFrame) this.drawEffectDefault(g2d,GameData.towerSprites[animIndex], posX, posY, keyIndex, simpleDraw);
			} else {
				this.drawEffectDefault(g2d, GameData.towerSprites[animIndex], posX, posY, keyIndex, simpleDraw);
			}
			if (animIndex == 12) this.drawEffectDefault(g2d, GameData.towerSprites[13], posX, posY, keyIndex, simpleDraw);
			// Animation 5 adds the glyph from view state 44 only while keyIndex is below that
			// state's origin x, the same bound updateSpecial uses to fire its sound.
			if (animIndex == 5 && keyIndex < GameData.viewStates[44].getOriginX()) {
				renderer.drawGlyphScaled(g2d, GameData.viewStates[44], Clock.toScreenX(posX), Clock.toScreenY(posY), keyIndex, 0xff, 0xff, 0xff, 0xff, 1, 1, keyIndex * 3, 100 - (float)keyIndex * 0.1f);
			}
		}
	}
	
	@Override
	protected void updateSpecial() {
		switch(typeId) {
		case 3584:
			if (layer == 1234566) {
				if (frameTicks == 0) {
					placeAtStart(GameData.towerSprites[0]);
				}
				if (this.isAtLastFrame()) {
					this.setLayer(routes[0][1][0]);
					this.setAnimation(nodeIndices[routes[0][1][0]]);

				}
			} else {
				this.followRoute();
				if (animIndex == 7 && keyIndex == 140) placeAtTile(GameData.towerSprites[animIndex], keyIndex);	
				if (animIndex == 5 && keyIndex < GameData.viewStates[44].getOriginX()) this.checkSoundTrigger(44, keyIndex);
				// Key 0 of animations 2 and 7 marks a stage change: health is set from maxHealth,
				// for example 1000 becomes 850 and later 500, and the new child replaces any
				// earlier one.
				if (keyIndex == 0) {
					switch(animIndex) {
					case 2:
						health = maxHealth * 85 / 100;
						addGold(200);
						childCount = 1;
						minions = new Actor[childCount];
						minions[0] = new TowerStage(3585, posX, posY + 100, 0);
						// The child is placed 100 further in y before the body itself moves 100 in
						// x.
						posX += 100;
						break;
					case 7:
						health = maxHealth * 50 / 100;
						addGold(350);
						childCount = 1;
						minions = new Actor[childCount];
						minions[0] = new TowerStage(3586, posX, posY, 0);
						posY -= 2000;
						break;
					}
				} 
			}
			break;

		case 3585:
			 if (keyIndex == 30) phase = 3;
			break;
			
		case 3586:
			if (animIndex == 8 && this.isAtLastFrame()) {
				placeAtStart(GameData.towerSprites[10]);
				posY += 900;
				this.setAnimation(10);
				this.setLayer(10);
			} else
				if (animIndex == 10 && this.isAtLastFrame()) phase = 4;
			break;
		}
	}
    
	@Override
	protected short[][][] loadFrameData() {
		return GameData.towerFrames;
	}
	
	@Override
	public int[][] getRoutes() {
		if (typeId == 3584) {
			// Animation 5 and animations 7 to 13 return null, as do both child variants.
			if (animIndex == 5) return null;
			if (animIndex >= 7 && animIndex <= 13) return null;
			return GameData.towerRoutes[moveDelay];
		}
		
		return null;
	}
}

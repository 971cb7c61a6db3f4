/*
 * Actor that is never drawn or animated and only fixes a levelId by typeId; it starts in phase 3
 * and placed, draws nothing, never updates and has no frames or routes.
 */
package app.battle;

import app.asset.Canvas2;
import game.GameData;

public class SpawnTrigger extends Actor {
	
	public SpawnTrigger(int typeId, int x, int y, int dir) {
		this.initialize(typeId, 9, x, y, dir, 90, 0, 23, 26, 0, 12);
		phase = 3;
		placed = true;
		
		// Unlisted typeIds keep the levelId left by initialize.
		switch(typeId) {

		case 2688:
			levelId = 33;
			break;

		case 2689:
			levelId = 49;
			break;

		case 2690:
			levelId = 50;
			break;

		case 2691:
			levelId = 48;
			break;
		
		case 2692:
			levelId = 12;
			break;	
			
		case 2693:
			levelId = 53;
			break;
		}
		
	}

	@Override
	protected void drawBody(Canvas2[] g2d, boolean simpleDraw) {}

	@Override
	protected void updateSpecial() {}

	@Override
	protected short[][][] loadFrameData() {
		return null;
	}

	@Override
	public int[][] getRoutes() {
		return null;
	}
	
}

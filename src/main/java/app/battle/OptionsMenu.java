/*
 * Defines an enemy actor whose type id, from 192 to 261, selects its level, health, animation and
 * route, and whose per-tick update calls fireAt on fixed tick schedules. The constructor may
 * randomize the id, then derives variant = typeId - 192, which indexes both GameData.enemyViews
 * and GameData.enemyRoutes. updateSpecial scrolls the actor, places it on tick 0, and fires or
 * steers by frameTicks. It stops acting once the last frame moves the actor off its starting
 * layer. For the steering types, drawBody writes heading into the current key frame of the shared
 * view before drawing it.
 */
package app.battle;

import app.asset.Canvas2;
import app.data.ViewState;
import app.util.RandomSource;
import game.GameData;

public class OptionsMenu extends Actor {
	/**
	 * Indexed by typeId - 229 for ids 229 to 235, this gives the tick of the first fireAt call,
	 * and secondPhaseCodes gives the tick of the second; for 232 the calls come at ticks 78 and
	 * 106.
	 */
	private static final int[] firstPhaseCodes = {80,80,80,78,80,84,80};
	private static final int[] secondPhaseCodes = {120,107,103,106,104,104,110};
	
	/**
	 * Both tables are indexed by (typeId - 204) / 2: entries 0 to 5 serve ids 204 to 215, and
	 * entries 6 to 11 serve ids 216 to 227. rangeLimitsB is the tick where aiming starts counting
	 * toward the first shot, and rangeLimitsA + 7 is where the second stage starts.
	 */
	private static final int[] rangeLimitsB = {31, 34, 30, 40, 33, 33, 54, 65, 71, 55, 49, 60};
	private static final int[] rangeLimitsA = {160, 164, 137, 151, 155, 157, 145, 139, 145, 162, 146, 146};
	
	public OptionsMenu(int typeIndex, int paramA, int paramB, int paramC) {
		initialize(typeIndex, 9, paramA, paramB, paramC, 0, 0, 25, 25, 1500L, 12);
		// pick one of six paired variants at random; the odd id of a pair is used above 20000
		switch (typeId) {
		case 204: {
			final int t = RandomSource.getInstance().nextInt();
			// With t = 14 the id becomes 14 % 6 * 2 + 204 = 208, or 209 when paramA is above
			// 20000.
			typeId = t % 6 * 2 + 204;
			if (paramA > 20000) {
				typeId++;
			}
		}
		break;
		case 216: {
			final int t = RandomSource.getInstance().nextInt();
			typeId = t % 6 * 2 + 216;
			if (paramA > 20000) {
				typeId++;
			}
		}
		break;
		}
		// Maps each id pair or group to a level id and starting health; ids 246 to 261 all reuse
		// level 17 with different health.
		switch (typeId) {
		case 192:
		case 193: {
			levelId = 12;
			maxHealth = maxHealth = 300;
		}
		break;
		case 194:
		case 195: {
			levelId = 13;
			maxHealth = maxHealth = 300;
		}
		break;
		case 196:
		case 197: {
			levelId = 14;
			maxHealth = maxHealth = 300;
		}
		break;
		case 198:
		case 199: {
			levelId = 15;
			maxHealth = maxHealth = 300;
		}
		break;
		case 200:
		case 201: {
			levelId = 16;
			maxHealth = maxHealth = 400;
		}
		break;
		case 202:
		case 203: {
			levelId = 17;
			maxHealth = maxHealth = 1000;
		}
		break;
		case 204:
		case 205:
		case 206:
		case 207:
		case 208:
		case 209:
		case 210:
		case 211:
		case 212:
		case 213:
		case 214:
		case 215: {
			levelId = 18;
			maxHealth = maxHealth = 1000;
		}
		break;
		case 216:
		case 217:
		case 218:
		case 219:
		case 220:
		case 221:
		case 222:
		case 223:
		case 224:
		case 225:
		case 226:
		case 227: {
			levelId = 19;
			maxHealth = maxHealth = 1000;
		}
		break;
		case 228: {
			levelId = 20;
			maxHealth = maxHealth = 1500;
		}
		break;
		case 229:
		case 230:
		case 231:
		case 232:
		case 233:
		case 234:
		case 235: {
			levelId = 21;
			maxHealth = maxHealth = 1200;
		}
		break;
		case 236:
		case 237:
		case 238:
		case 239:
		case 240:
		case 241:
		case 242:
		case 243:
		case 244:
		case 245: {
			levelId = 22;
			maxHealth = maxHealth = 1500;
		}
		break;
		case 246:
		case 247:
		case 248:
		case 249:
		case 250:
		case 251:
		case 252:
		case 253: {
			levelId = 17;
			maxHealth = maxHealth = 1200;
		}
		break;
		case 254:
		case 255:
		case 256:
		case 257: {
			levelId = 17;
			maxHealth = maxHealth = 1000;
		}
		break;
		case 258:
		case 259:
		case 260:
		case 261: {
			levelId = 17;
			maxHealth = maxHealth = 1400;
		}
		break;
		}
		health = maxHealth;
		// This one index selects the view, animation and route, so 209 uses entry 17 of each
		// table.
		variant = typeId - 192;
		// Size comes from the glyph span of the variant's first layer.
		range = renderer.getGlyphSpanWidth(GameData.enemyViews[variant].layers[0]);
		height = renderer.getGlyphSpanHeight(GameData.enemyViews[variant].layers[0]);
		setAnimations(GameData.enemyViews);
		setAnimation(typeId - 192);
		// updateSpecial only acts while the layer still has this value.
		setLayer(1234566);
	}
	
	@Override
	protected void drawBody(final Canvas2[] canvas, final boolean mirrored) {
		switch (typeId) {
		case 228:
			// accel stays 0 until updateSpecial sets it at tick 66, so column 3 is left untouched
			// before then; afterwards a heading of 90 writes 0.
			if (accel != 0) {
				GameData.enemyViews[animIndex].tiles[keyIndex][3] = (short) ((heading - 90) * 10);
			}
			drawEffectDefault(canvas, GameData.enemyViews[animIndex], posX, posY, keyIndex, mirrored);
			break;
		case 204:
		case 205:
		case 206:
		case 207:
		case 208:
		case 209:
		case 210:
		case 211:
		case 212:
		case 213:
		case 214:
		case 215: {
			final ViewState t = GameData.enemyViews[animIndex];
			// Writes heading times ten into column 3 of the current key frame of the shared
			// GameData view, so every draw of that frame uses the latest value.
			t.tiles[keyIndex][3] = (short) (heading * 10);
			drawEffectDefault(canvas, t, posX, posY, keyIndex, mirrored);
		}
		break;
		case 216:
		case 217:
		case 218:
		case 219:
		case 220:
		case 221:
		case 222:
		case 223:
		case 224:
		case 225:
		case 226:
		case 227: {
			// For 216 to 227 the index is 6 to 11; for example, 220 uses rangeLimitsB[8] = 71, so
			// the heading is only written from key frame 72 on.
			if (keyIndex > rangeLimitsB[(typeId - 204) / 2]) {
				GameData.enemyViews[animIndex].tiles[keyIndex][3] = (short) (heading * 10);
			}
			drawEffectDefault(canvas, GameData.enemyViews[animIndex], posX, posY, keyIndex, mirrored);
		}
		break;
		default:
			drawEffectDefault(canvas, GameData.enemyViews[animIndex], posX, posY, keyIndex, mirrored);
		}
	}
	
	@Override
	protected void updateSpecial() {
		// Runs every tick for every type; on tick 0 the placement call below comes after it.
		posY -= GameData.scrollSpeed;
		// Ids in this first group are placed with placeOnLane; all other ids fall to default and
		// use placeAtStart.
		switch (typeId) {
		case 231:
		case 230:
		case 229:
		case 232:
		case 233:
		case 234:
		case 235:
		case 204:
		case 205:
		case 206:
		case 207:
		case 208:
		case 209:
		case 210:
		case 211:
		case 212:
		case 213:
		case 214:
		case 215:
		case 194:
		case 195:
		case 196:
		case 197:
		case 200:
		case 201:
		case 260:
		case 261:
		case 246:
		case 247:
		case 228:
			if (layer == 1234566) {
				if (frameTicks == 0) {
					placeOnLane(GameData.enemyViews[typeId - 192]);
				}
				switch (typeId) {
				case 228:
					if (frameTicks == 0) {
						// Adds a random vertical offset that is a multiple of 100 and under 6500
						// in size; the break skips the other tick checks on tick 0.
						posY += random.nextInt() % 65 * 100;
						break;
					} else if (frameTicks == 25 && GameData.isHardMode()) {
						fireAt(posX, posY, (int) randomDistance(), 200, 1, 9);
						break;
					} else if (frameTicks == 66) {
						heading = 90;
						// Uses integer math: with a screen width of 480 this gives 960 / 2 * 20000
						// / 900 = 10666.
						accel = (renderer.getScreenWidth() + 480) / 2 * 20000 / 900;
					} else if (frameTicks > 66 && frameTicks < 74) {
						// On ticks 67 to 73 the heading moves 2 per tick toward the value from
						// randomDistance(), and z is the difference wrapped once into about 0 to
						// 360. For example, heading 90 with a target of 100 gives z = -10 + 360 =
						// 350, so heading rises to 92.
						double i = randomDistance();
						double z = heading - i;
						if (z > 360) {
							z -= 360;
						} else if (z < 0) {
							z += 360;
						}
						if (z < 3) {
							// close enough: keep the heading
						} else if (z < 180) {
							heading -= 2;
						} else {
							heading += 2;
						}
					}
					break;
				case 194:
				case 195:
					if (frameTicks == 50) {
						fireAt(posX, posY, (int) randomDistance(), 200, 1, 9);
					}
					break;
				case 196:
				case 197:
					if (frameTicks == 40 || (GameData.isHardMode() && frameTicks == 68)) {
						fireAt(posX, posY, (int) randomDistance(), 200, 1, 9);
					}
					break;
				case 229:
				case 230:
				case 231:
				case 232:
				case 233:
				case 234:
				case 235:
					// extraFlags counts the calls made, so each scheduled tick fires once and in
					// order; the second check can only pass after the first shot.
					if (extraFlags == 0
							&& frameTicks == firstPhaseCodes[typeId - 229]) {
						fireAt(posX, posY, (int) randomDistance(), GameData.isHardMode() ? 250 : 200, 1, 9);
						extraFlags++;
					} else if (extraFlags == 1
							&& frameTicks == secondPhaseCodes[typeId - 229]) {
						fireAt(posX, posY, (int) randomDistance(), GameData.isHardMode() ? 250 : 200, 1, 9);
						extraFlags++;
					}
					break;
				case 246:
				case 247:
					if (frameTicks == 37) {
						fireAt(posX, posY, (int) randomDistance(), 200, 1, 9);
					}
					break;
				case 260:
				case 261:
					if (frameTicks == 17 || frameTicks == 77) {
						fireAt(posX, posY, (int) randomDistance(), 200, 1, 9);
					}
					break;
				case 200:
				case 201:
					if (frameTicks == 30 || (GameData.isHardMode() && frameTicks == 72)) {
						fireAt(posX, posY, (int) randomDistance(), 200, 1, 9);
					}
					break;
				case 204:
				case 205:
				case 206:
				case 207:
				case 208:
				case 209:
				case 210:
				case 211:
				case 212:
				case 213:
				case 214:
				case 215:
					// Both stages share one counter. From rangeLimitsB, 21 consecutive ticks where
					// turnToward returns true give the first shot; from rangeLimitsA + 7, more
					// than 3 give further shots until extraFlags reaches 2. For example, 206 uses
					// index 1, so stage one starts at tick 34 and stage two at tick 171.
					if (frameTicks >= rangeLimitsA[(typeId - 204) / 2] + 7) {
						if (turnToward()) {
							stateFlag++;
						} else {
							stateFlag = 0;
						}
						// stateFlag is not reset in this stage, so once it passes 3 the shots come
						// on consecutive ticks while extraFlags is 0 or 1.
						if (stateFlag > 3 && extraFlags <= 1) {
							fireAt(posX, posY, (int) randomDistance(), GameData.isHardMode() ? 250 : 200, 1, 9);
							extraFlags++;
						}
					} else if (frameTicks >= rangeLimitsB[(typeId - 204) / 2]) {
						if (turnToward()) {
							stateFlag++;
						} else {
							stateFlag = 0;
						}
						if (stateFlag > 20 && extraFlags == 0) {
							fireAt(posX, posY, (int) randomDistance(), GameData.isHardMode() ? 250 : 200, 1, 9);
							extraFlags++;
							stateFlag = 0;
						}
					} else {
						// Before rangeLimitsB these ids turn but never fire.
						turnToward();
					}
					break;
				}
			}
			break;
		default:
			if (layer == 1234566) {
				if (frameTicks == 0) {
					placeAtStart(GameData.enemyViews[typeId - 192]);
				}
				switch (typeId) {
				case 192:
				case 193:
					if (frameTicks == 33
							|| (GameData.isHardMode() && (frameTicks == 52 || frameTicks == 109))) {
						fireAt(posX, posY, (int) randomDistance(), 200, 1, 9);
					}
					break;
				case 198:
				case 199:
					if (frameTicks == 44 || frameTicks == 94
							|| (GameData.isHardMode() && frameTicks == 71)) {
						fireAt(posX, posY, (int) randomDistance(), 200, 1, 9);
					}
					break;
				case 202:
				case 203:
					if (frameTicks == 73) {
						fireAt(posX, posY, (int) randomDistance(), 200, 1, 9);
					}
					break;
				case 216:
				case 217:
				case 218:
				case 219:
				case 220:
				case 221:
				case 222:
				case 223:
				case 224:
				case 225:
				case 226:
				case 227:
					// Uses the same two stages as the lane group with table entries 6 to 11, but
					// nothing turns before rangeLimitsB; for example, 220 starts at tick 71 and
					// its second stage at tick 152.
					if (frameTicks >= rangeLimitsA[(typeId - 204) / 2] + 7) {
						if (turnToward()) {
							stateFlag++;
						} else {
							stateFlag = 0;
						}
						if (stateFlag > 3 && extraFlags <= 1) {
							fireAt(posX, posY, (int) randomDistance(), GameData.isHardMode() ? 250 : 200, 1, 9);
							extraFlags++;
						}
					} else if (frameTicks >= rangeLimitsB[(typeId - 204) / 2]) {
						if (turnToward()) {
							stateFlag++;
						} else {
							stateFlag = 0;
						}
						if (stateFlag > 20 && extraFlags == 0) {
							fireAt(posX, posY, (int) randomDistance(), GameData.isHardMode() ? 250 : 200, 1, 9);
							extraFlags++;
							stateFlag = 0;
						}
					}
					break;
				case 236:
				case 237:
				case 238:
				case 239:
				case 240:
				case 241:
				case 242:
				case 243:
				case 244:
				case 245:
					if (frameTicks == 77
							|| (GameData.isHardMode() && (frameTicks == 34 || frameTicks == 170))) {
						fireAt(posX, posY, (int) randomDistance(), 200, 1, 9);
					}
					break;
				case 248:
				case 249:
					if (frameTicks == 50 || (GameData.isHardMode() && frameTicks == 88)) {
						fireAt(posX, posY, (int) randomDistance(), 200, 1, 9);
					}
					break;
				case 250:
				case 251:
					if (frameTicks == 42 || (GameData.isHardMode() && frameTicks == 83)) {
						fireAt(posX, posY, (int) randomDistance(), 200, 1, 9);
					}
					break;
				case 252:
				case 253:
					if (frameTicks == 51 || frameTicks == 87 || frameTicks == 97) {
						fireAt(posX, posY, (int) randomDistance(), 200, 1, 9);
					}
					break;
				case 254:
				case 255:
					if (frameTicks == 55 || frameTicks == 70) {
						fireAt(posX, posY, (int) randomDistance(), 200, 1, 9);
					}
					break;
				case 256:
				case 257:
					if (frameTicks == 53 || frameTicks == 67) {
						fireAt(posX, posY, (int) randomDistance(), 200, 1, 9);
					}
					break;
				case 258:
				case 259:
					if (frameTicks == 43 || frameTicks == 73) {
						fireAt(posX, posY, (int) randomDistance(), 200, 1, 9);
					}
					break;
				}
			}
			break;
		}
		// Leaving the starting layer switches off all of the placement and firing above on later
		// ticks.
		if (isAtLastFrame()) {
			setLayer(1234564);
		}
	}
	
	@Override
	protected short[][][] loadFrameData() {
		// Animations come from GameData.enemyViews through the constructor, so this returns no
		// frame data of its own.
		return null;
	}
	
	@Override
	public int[][] getRoutes() {
		// Uses the same variant index as the view, so a randomized id also gets its matching
		// route.
		return GameData.enemyRoutes[variant];
	}
}

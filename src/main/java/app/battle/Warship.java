/*
 * A warship actor for type ids 320 to 360, in bands that share drawing, firing and health rules:
 * hulls 320 to 322, turrets 323 to 349 and 351 to 359, and the types 350 and 360, whose update
 * does nothing. For the other types, the update is a state machine on the layer value. Entry layer
 * 1234566 waits until the unit is far enough down the screen. Layer 1234560 turns toward the
 * target and counts steady ticks. Layer 1234559 fires a volley on its first tick, picks a random
 * pause and goes back to aiming. Turret drawing and firing place the gun point from the angle in
 * the current key frame, and phase 5 draws a wreck or an explosion. Carrier creates types 320 to
 * 322 and 350 as its children.
 */
package app.battle;

import app.asset.Canvas2;
import app.data.ViewState;
import app.core.Clock;
import game.GameData;

public class Warship extends Actor {
    @Override
    protected void drawBody(Canvas2[] canvasBuffer, boolean shadow) {
        // Each band draws differently; 350 and any id not listed fall to default and draw nothing.
        switch (this.typeId) {
            case 320:
            case 321:
            case 322:
            case 360:
                // In phase 5 these types draw layer 1 of their state, rotated by the heading in
                // tenths of a degree, on both the shadow and the normal pass, and skip the normal
                // body.
                if (this.phase == 5) {
                    short[][] glyphArray = GameData.unitStates[this.variant].layers[1];
                    int screenX = (int) Clock.toScreenX(this.posX);
                    int screenY = (int) Clock.toScreenY(this.posY);
                    renderer.renderGlyphs(canvasBuffer, glyphArray, screenX, screenY, 255, 255, 255, 255, 770, 771, (int) (heading * 10.0), 100.0f, 100.0f, false);
                    return;
                }
                // While alive, these types draw nothing on the shadow pass; the normal pass draws
                // the state twice, first with the flag set and then with it cleared.
                if (!shadow) {
                    drawEffect(canvasBuffer, GameData.unitStates[this.variant], this.posX, this.posY, 0, (int) (heading * 10.0), 100.0f, true);
                    drawEffect(canvasBuffer, GameData.unitStates[this.variant], this.posX, this.posY, 0, (int) (heading * 10.0), 100.0f, false);
                }
                break;
            case 323:
            case 324:
            case 325:
            case 326:
            case 327:
            case 328:
            case 329:
            case 330:
            case 331:
            case 332:
            case 333:
            case 334:
            case 335:
            case 336:
            case 337:
            case 338: {
                ViewState unitState = GameData.unitStates[this.variant];
                short[][] frameData = unitState.tiles;
                // Without key frame tiles, this band draws nothing at all.
                if (frameData != null) {
                    int frame = this.keyIndex;
                    // key frame angle is stored in tenths of a degree
                    int angle = frameData[frame][3] / 10;
                    if (this.phase == 5) {
                        // The explosion frame cycles through layers 1 to originX - 1 and never
                        // uses layer 0, and exitTime shifts the starting frame: originX 9 and tick
                        // 20 give 20 % 8 + 1, which is layer 5.
                        int tick = (this.exitTime + Clock.now()) / 4;
                        // The rotation is angle * 10, so it loses the tenths of a degree that were
                        // dropped when angle was computed.
                        renderer.renderGlyphs(canvasBuffer, GameData.explosionSprites.layers[(tick % (GameData.explosionSprites.getOriginX() - 1)) + 1], Clock.toScreenX(this.posX), Clock.toScreenY(this.posY), 255, 255, 255, 255, 770, 771, angle * 10, 100.0f, 100.0f, false);
                        return;
                    }
                    drawEffectDefault(canvasBuffer, unitState, this.posX, this.posY, frame, shadow);
                    if (!shadow) {
                        ViewState effectState = GameData.effectStates[0];
                        // The effect sits 300 units from the centre: posX - sin * -300 is posX +
                        // 300 sin, and posY + cos * -300 is posY - 300 cos, so angle 0 puts it at
                        // (posX, posY - 300). The firing code for types 323 to 349 shoots from
                        // this same point.
                        double radians = angle * 3.141592653589793d / 180.0d;
                        int posX = (int) (this.posX - Math.sin(radians) * -3.0d * 100.0d);
                        int posY = (int) (this.posY + Math.cos(radians) * -3.0d * 100.0d);
                        drawEffect(canvasBuffer, effectState, posX, posY, 0, (int) (heading * 10.0), 100.0f, true);
                        drawEffect(canvasBuffer, GameData.effectStates[0], (int) (this.posX - Math.sin(radians) * -3.0d * 100.0d), (int) (this.posY + Math.cos(radians) * -3.0d * 100.0d), 0, (int) (heading * 10.0), 100.0f, false);
                        return;
                    }
                    return;
                }
                return;
            }
            case 339:
            case 340:
            case 341:
            case 342:
            case 343:
            case 344:
            case 345:
            case 346:
            case 347:
            case 348:
            case 349: {
                ViewState unitState = GameData.unitStates[this.variant];
                short[][] frameData = unitState.tiles;
                int frame = this.keyIndex;
                // This band draws like the band above but with effect 1, and it reads tiles
                // directly, so these types need key frame data.
                int angle = frameData[frame][3] / 10;
                if (this.phase == 5) {
                    int tick = (this.exitTime + Clock.now()) / 4;
                    renderer.renderGlyphs(canvasBuffer, GameData.explosionSprites.layers[(tick % (GameData.explosionSprites.getOriginX() - 1)) + 1], Clock.toScreenX(this.posX), Clock.toScreenY(this.posY), 255, 255, 255, 255, 770, 771, angle * 10, 100.0f, 100.0f, false);
                    return;
                }
                drawEffectDefault(canvasBuffer, unitState, this.posX, this.posY, frame, shadow);
                if (!shadow) {
                    ViewState effectState = GameData.effectStates[1];
                    double radians = angle * 3.141592653589793d / 180.0d;
                    int posX = (int) (this.posX - Math.sin(radians) * -3.0d * 100.0d);
                    int posY = (int) (this.posY + Math.cos(radians) * -3.0d * 100.0d);
                    drawEffect(canvasBuffer, effectState, posX, posY, 0, (int) (heading * 10.0), 100.0f, true);
                    drawEffect(canvasBuffer, GameData.effectStates[1], (int) (this.posX - Math.sin(radians) * -3.0d * 100.0d), (int) (this.posY + Math.cos(radians) * -3.0d * 100.0d), 0, (int) (heading * 10.0), 100.0f, false);
                    return;
                }
                return;
            }
            case 351:
            case 352:
            case 353:
            case 354:
            case 355:
            case 356:
            case 357:
            case 358:
            case 359:
                // Types 351 to 359 have no shadow and no phase 5 branch; the body and effect 2 are
                // drawn only on the normal pass.
                if (!shadow) {
                    ViewState unitState = GameData.unitStates[this.variant];
                    short[][] frameData = unitState.tiles;
                    int frame = this.keyIndex;
                    int angle = frameData[frame][3] / 10;
                    drawEffectDefault(canvasBuffer, unitState, this.posX, this.posY, frame, shadow);
                    ViewState effectState = GameData.effectStates[2];
                    double radians = angle * 3.141592653589793d / 180.0d;
                    // The offset is 400 units, on the side opposite to the bands above: angle 0
                    // gives (posX, posY + 400), and updateSpecial uses the same point as the gun
                    // point for these types.
                    int posX = (int) (this.posX - Math.sin(radians) * 4.0d * 100.0d);
                    int posY = (int) (this.posY + Math.cos(radians) * 4.0d * 100.0d);
                    drawEffect(canvasBuffer, effectState, posX, posY, 0, (int) (heading * 10.0), 100.0f, true);
                    drawEffect(canvasBuffer, GameData.effectStates[2], (int) (this.posX - Math.sin(radians) * 4.0d * 100.0d), (int) (this.posY + Math.cos(radians) * 4.0d * 100.0d), 0, (int) (heading * 10.0), 100.0f, false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void updateSpecial() {
        switch (this.typeId) {
            // Types 350 and 360 have no firing state machine: their update does nothing.
            case 350:
            case 360:
                return;
            default:
                switch (this.layer) {
                    // Firing layer: the volley goes out only on the first tick, and then the actor
                    // waits unitSize ticks before it aims again.
                    case 1234559:
                        if (this.frameTicks == 0) {
                            // Shots travel along heading + 90, truncated to whole degrees; with
                            // the starting heading of 0, this is 90.
                            int targetHeading = (int) (heading + 90.0);
                            boolean fired = false;
                            // The cases fall through. The fired flag stops a later case from
                            // adding shots, and every path ends in the default case, which sets
                            // the pause.
                            switch (this.typeId) {
                                case 320:
                                    // Type 320 fires two shots, each 5000 ahead along (cos, sin)
                                    // of the target heading and 700 to either side along (-sin,
                                    // cos). At heading 90 they start at (posX - 700, posY + 5000)
                                    // and (posX + 700, posY + 5000), with last argument 6.
                                    fireAt((int) ((this.posX - (Math.sin((targetHeading * 3.141592653589793d) / 180.0d) * 700.0d)) + (Math.cos((targetHeading * 3.141592653589793d) / 180.0d) * 5000.0d)), (int) (this.posY + (Math.cos((targetHeading * 3.141592653589793d) / 180.0d) * 700.0d) + (Math.sin((targetHeading * 3.141592653589793d) / 180.0d) * 5000.0d)), targetHeading, 300, 0, 6);
                                    fireAt((int) (this.posX + (Math.sin((targetHeading * 3.141592653589793d) / 180.0d) * 700.0d) + (Math.cos((targetHeading * 3.141592653589793d) / 180.0d) * 5000.0d)), (int) (this.posY - (Math.cos((targetHeading * 3.141592653589793d) / 180.0d) * 700.0d) + (Math.sin((targetHeading * 3.141592653589793d) / 180.0d) * 5000.0d)), targetHeading, 300, 0, 6);
                                    fired = true;
                                case 321:
                                    if (!fired) {
                                        // Type 321 fires three shots: one 1000 to each side and
                                        // one in the centre, all 5000 ahead, with last argument 4.
                                        fireAt((int) ((this.posX - (Math.sin((targetHeading * 3.141592653589793d) / 180.0d) * 1000.0d)) + (Math.cos((targetHeading * 3.141592653589793d) / 180.0d) * 5000.0d)), (int) (this.posY + (Math.cos((targetHeading * 3.141592653589793d) / 180.0d) * 1000.0d) + (Math.sin((targetHeading * 3.141592653589793d) / 180.0d) * 5000.0d)), targetHeading, 300, 0, 4);
                                        fireAt((int) (this.posX + (Math.sin((targetHeading * 3.141592653589793d) / 180.0d) * 1000.0d) + (Math.cos((targetHeading * 3.141592653589793d) / 180.0d) * 5000.0d)), (int) (this.posY - (Math.cos((targetHeading * 3.141592653589793d) / 180.0d) * 1000.0d) + (Math.sin((targetHeading * 3.141592653589793d) / 180.0d) * 5000.0d)), targetHeading, 300, 0, 4);
                                        fireAt((int) (this.posX + (Math.cos((targetHeading * 3.141592653589793d) / 180.0d) * 5000.0d)), (int) (this.posY + (Math.sin((targetHeading * 3.141592653589793d) / 180.0d) * 5000.0d)), targetHeading, 300, 0, 4);
                                        fired = true;
                                    }
                                case 322:
                                    if (!fired) {
                                        // Type 322 fires three shots like 321, but 800 to each
                                        // side and only 3500 ahead.
                                        fireAt((int) ((this.posX - (Math.sin((targetHeading * 3.141592653589793d) / 180.0d) * 800.0d)) + (Math.cos((targetHeading * 3.141592653589793d) / 180.0d) * 3500.0d)), (int) (this.posY + (Math.cos((targetHeading * 3.141592653589793d) / 180.0d) * 800.0d) + (Math.sin((targetHeading * 3.141592653589793d) / 180.0d) * 3500.0d)), targetHeading, 300, 0, 4);
                                        fireAt((int) (this.posX + (Math.sin((targetHeading * 3.141592653589793d) / 180.0d) * 800.0d) + (Math.cos((targetHeading * 3.141592653589793d) / 180.0d) * 3500.0d)), (int) (this.posY - (Math.cos((targetHeading * 3.141592653589793d) / 180.0d) * 800.0d) + (Math.sin((targetHeading * 3.141592653589793d) / 180.0d) * 3500.0d)), targetHeading, 300, 0, 4);
                                        fireAt((int) (this.posX + (Math.cos((targetHeading * 3.141592653589793d) / 180.0d) * 3500.0d)), (int) (this.posY + (Math.sin((targetHeading * 3.141592653589793d) / 180.0d) * 3500.0d)), targetHeading, 300, 0, 4);
                                        fired = true;
                                    }
                                default:
                                    if (!fired) {
                                        // Types 351 to 359 fire a pair from the point where
                                        // drawBody puts effect 2, 500 to each side and 3500 ahead,
                                        // with last argument 9.
                                        if (this.typeId >= 351 && this.typeId <= 359) {
                                            // The key frame angle is divided by 10 before it is
                                            // turned into radians, which drops tenths of a degree,
                                            // as in drawBody.
                                            int angle = GameData.unitStates[this.variant].tiles[this.keyIndex][3] / 10;
                                            double gunRadians = angle * 3.141592653589793d / 180.0d;
                                            int gunX = (int) (this.posX - Math.sin(gunRadians) * 4.0d * 100.0d);
                                            int gunY = (int) (this.posY + Math.cos(gunRadians) * 4.0d * 100.0d);
                                            double radians = targetHeading * 3.141592653589793d / 180.0d;
                                            fireAt((int) (gunX - Math.sin(radians) * 500.0d + Math.cos(radians) * 3500.0d), (int) (Math.cos(radians) * 500.0d + gunY + Math.sin(radians) * 3500.0d), targetHeading, 300, 0, 9);
                                            fireAt((int) (gunX + Math.sin(radians) * 500.0d + Math.cos(radians) * 3500.0d), (int) (gunY - Math.cos(radians) * 500.0d + Math.sin(radians) * 3500.0d), targetHeading, 300, 0, 9);
                                        } else if (this.typeId >= 323) {
                                            double gunRadians = GameData.unitStates[this.variant].tiles[this.keyIndex][3] / 10 * 3.141592653589793d / 180.0d;
                                            double gunOffsetX = -(Math.sin(gunRadians) * -3.0d) * 100.0d;
                                            double radians = targetHeading * 3.141592653589793d / 180.0d;
                                            int dx = (int) (gunOffsetX + Math.cos(radians) * 2900.0d);
                                            int dy = (int) (Math.cos(gunRadians) * -3.0d * 100.0d + Math.sin(radians) * 2900.0d);
                                            fireAt(this.posX + dx, this.posY + dy, targetHeading, 300, 0, 0);
                                        }
                                    }
                                    // The pause before the next aim is the random draw modulo 40,
                                    // plus 50, which is 50 to 89 ticks for a non-negative draw;
                                    // unitSize holds this tick count.
                                    this.unitSize = (Actor.random.next() % 40) + 50;
                                    return;
                            }
                        }
                        // When the tick count reaches the pause, control goes back to the aiming
                        // layer.
                        if (this.frameTicks == this.unitSize) {
                            setLayer(1234560);
                            return;
                        }
                        return;
                    case 1234560:
                        // a turret whose key frame angle just changed does not aim this tick
                        boolean angleChanged = this.keyIndex > 0 && this.typeId >= 323 && this.typeId < 351
                                && GameData.unitStates[this.variant].tiles[this.keyIndex][3] - GameData.unitStates[this.variant].tiles[this.keyIndex - 1][3] != 0;
                        if (angleChanged) {
                            this.stateFlag = 0;
                        } else if (turnToward()) {
                            this.stateFlag++;
                        } else {
                            this.stateFlag = 0;
                        }
                        // The first tick in this layer always clears the count, so at least three
                        // more steady ticks must pass before a volley.
                        if (this.frameTicks == 0) {
                            this.stateFlag = 0;
                            return;
                        }
                        // The unit fires only after more than 2 steady ticks and only while its
                        // screen y is below four fifths of pageIndex + 480; with pageIndex 0, the
                        // limit is 384.
                        if (this.stateFlag <= 2 || this.frameTicks <= 0 || Clock.toScreenY(this.posY) >= ((Actor.renderer.getPageIndex() + 480) * 4) / 5) {
                            return;
                        }
                        setLayer(1234559);
                        return;
                    case 1234566:
                        // Entry layer: the unit starts aiming once its screen y passes a tenth of
                        // pageIndex + 480, for example 48 when pageIndex is 0.
                        if (Clock.toScreenY(this.posY) > (Actor.renderer.getPageIndex() + 480) / 10) {
                            setLayer(1234560);
                            return;
                        }
                        return;
                    default:
                        return;
                }
        }
    }

    @Override
    public int[][] getRoutes() {
        // Hulls 320 to 322 use route entries 0 to 2, 350 uses 4, 351 to 359 use 5, 360 uses 6, and
        // every other id shares entry 3.
        switch (this.typeId) {
            case 320:
            case 321:
            case 322:
                return GameData.routeTable[this.variant];
            default:
                switch (this.typeId) {
                    case 350:
                        return GameData.routeTable[4];
                    case 351:
                    case 352:
                    case 353:
                    case 354:
                    case 355:
                    case 356:
                    case 357:
                    case 358:
                    case 359:
                        return GameData.routeTable[5];
                    case 360:
                        return GameData.routeTable[6];
                    default:
                        return GameData.routeTable[3];
                }
        }
    }

    @Override
    protected short[][][] loadFrameData() {
        return null;
    }

    public Warship(int typeId, int x, int y, int level) {
        // The 16 by 16 size given to initialize is always replaced below: by glyph spans for every
        // type except 350, and by 40 by 40 for 350.
        initialize(typeId, 7, x, y, level, 0, 0, 16, 16, 8000L, 12);
        // The variant is typeId - 320 and indexes unitStates, so hulls 320 to 322 are variants 0
        // to 2, which also index the two tables below.
        this.variant = typeId - 320;
        if (typeId != 350) {
            this.range = renderer.getGlyphSpanHeight(GameData.unitStates[this.variant].layers[0]);
            this.height = renderer.getGlyphSpanWidth(GameData.unitStates[this.variant].layers[0]);
        }
        // These tables are used only for 320 to 322, and those types set health alone, not
        // maxHealth.
        int[] healthByVariant = {4500, 10000, 7000};
        int[] heightByVariant = {80, 106, 54};
        switch (typeId) {
            case 320:
            case 321:
            case 322:
                this.health = healthByVariant[this.variant];
                this.levelId = this.variant + 23;
                this.range = renderer.getGlyphSpanHeight(GameData.unitStates[this.variant].layers[0]);
                // For hull types, the height comes from this table, 80, 106 or 54, instead of the
                // glyph width read above.
                this.height = heightByVariant[this.variant];
                break;
            case 323:
            case 324:
            case 325:
            case 326:
            case 327:
            case 328:
            case 329:
            case 330:
            case 331:
            case 332:
            case 333:
            case 334:
            case 335:
            case 336:
            case 337:
            case 338:
                this.maxHealth = 3000;
                this.health = 3000;
                this.levelId = 26;
                // Turret types also get key frame animation from unitStates, which drawBody and
                // the firing code read through keyIndex.
                setAnimations(GameData.unitStates);
                setAnimation(this.variant);
                break;
            case 339:
            case 340:
            case 341:
            case 342:
            case 343:
            case 344:
            case 345:
            case 346:
            case 347:
            case 348:
            case 349:
                this.maxHealth = 4000;
                this.health = 4000;
                this.levelId = 26;
                setAnimations(GameData.unitStates);
                setAnimation(this.variant);
                break;
            case 350:
                this.maxHealth = 100;
                this.health = 100;
                this.levelId = 12;
                // Type 350 skips the glyph lookup and uses a fixed 40 by 40 size.
                this.range = 40;
                this.height = 40;
                break;
            case 351:
            case 352:
            case 353:
            case 354:
            case 355:
            case 356:
            case 357:
            case 358:
            case 359:
                this.maxHealth = 6000;
                this.health = 6000;
                this.levelId = 27;
                setAnimations(GameData.unitStates);
                setAnimation(this.variant);
                this.exitTime = Actor.random.next();
                break;
            case 360:
                this.maxHealth = 4000;
                this.health = 4000;
                this.levelId = 0;
                break;
        }
        heading = 0.0d;
        placed = true;
        // Every type starts in entry layer 1234566; updateSpecial moves a unit out of it only once
        // the unit is far enough down the screen.
        setLayer(1234566);
    }
}

/*
 * A scrolling freighter actor whose type id, from 128 to 176, picks its model, level id and base
 * health. The constructor sets up the animation from the shared models table, picks an entry of
 * frameSets at random and parks the actor in waiting layer 1234566. Each update moves it with the
 * scroll. While it is waiting, it is placed once, on a zero frame tick, by lane or start rules
 * keyed by type, and then it moves to its own layer. From there it steps through key frames until
 * the last one moves it to layer 1234564.
 */
package app.battle;

import app.asset.Canvas2;
import app.data.ViewState;
import game.GameData;

public class Freighter extends Actor {
    /**
     * Static tables filled outside this class; hitMaps is indexed by variant and frameSets by the
     * random variant2.
     */
    public static int[][][] hitMaps;
    /**
     * One model per type id from 128 to 176, indexed by typeId - 128, which is why the table holds
     * 49 entries.
     */
    public static ViewState[] models = new ViewState[49];
    public static short[][][][] frameSets;
    /**
     * Index into frameSets, taken as the remainder of a random draw divided by 3.
     */
    private int variant2;

    @Override
    public int[][] getRoutes() {
        return hitMaps[this.variant];
    }

    @Override
    protected short[][][] loadFrameData() {
        return frameSets[this.variant2];
    }

    @Override
    protected void drawBody(Canvas2[] canvasBuffer, boolean shadow) {
        drawEffectDefault(canvasBuffer, models[this.animIndex], this.posX, this.posY, this.keyIndex, shadow);
    }

    @Override
    protected void updateSpecial() {
        // The actor moves with the scroll on every tick, whatever its layer.
        this.posY -= GameData.scrollSpeed;
        if (this.layer == 1234566) {
            if (this.frameTicks == 0) {
                switch (this.typeId) {
                    case 140:
                    case 141:
                        placeOnLaneAfter(models[this.typeId - 128]);
                        // Types 140 and 141 end up 4500 units further along y than
                        // placeOnLaneAfter puts them.
                        this.posY += 4500;
                        break;
                    case 142:
                    case 143:
                    case 144:
                    case 145:
                        placeAtStart(models[this.typeId - 128]);
                        break;
                    case 159:
                        placeAtStart(models[this.typeId - 128]);
                        break;
                    default:
                        placeOnLane(models[this.typeId - 128]);
                        break;
                }
                // Leaving layer 1234566 makes this placement run only once; the new layer is the
                // model index, so type 140 gets layer 12.
                setLayer(this.typeId - 128);
                return;
            }
            return;
        }
        findKeyframe();
        // Once the key frame walk reaches its last frame, the actor switches to layer 1234564.
        if (isAtLastFrame()) {
            setLayer(1234564);
        }
    }

    public Freighter(int typeId, int x, int y, int level) {
        int i = typeId - 128;
        this.variant = i;
        // The variant, typeId - 128, chooses both the model and the glyph spans passed as the
        // actor's size.
        initialize(typeId, 9, x, y, level, 0, 0, renderer.getGlyphSpanHeight(models[i].layers[0]), renderer.getGlyphSpanWidth(models[this.variant].layers[0]), 15000, 0);
        setAnimations(models);
        setAnimation(this.variant);
        setLayer(1234566);
        this.variant2 = Actor.random.next() % 3;
        // Sets level id and base health per type; a type id outside 128 to 176 leaves both
        // unchanged here.
        switch (typeId) {
            case 128:
                this.levelId = 0;
                this.maxHealth = 10000;
                break;
            case 129:
                this.levelId = 1;
                this.maxHealth = 12000;
                break;
            case 130:
                this.levelId = 2;
                this.maxHealth = 14000;
                break;
            case 131:
                this.levelId = 3;
                this.maxHealth = 16000;
                break;
            case 132:
                this.levelId = 4;
                this.maxHealth = 12000;
                break;
            case 133:
                this.levelId = 5;
                this.maxHealth = 14000;
                break;
            case 134:
            case 135:
            case 136:
            case 137:
            case 138:
                this.levelId = 6;
                this.maxHealth = 5000;
                break;
            case 139:
                this.levelId = 7;
                this.maxHealth = 13000;
                break;
            case 140:
            case 141:
                this.levelId = 8;
                this.maxHealth = 8000;
                break;
            case 142:
            case 143:
            case 144:
            case 145:
                this.levelId = 9;
                this.maxHealth = 7000;
                break;
            case 146:
            case 147:
            case 148:
            case 149:
            case 150:
            case 151:
                this.levelId = 10;
                this.maxHealth = 16000;
                break;
            case 152:
            case 153:
                this.levelId = 11;
                this.maxHealth = 20000;
                break;
            case 154:
                this.levelId = 3;
                this.maxHealth = 20000;
                break;
            case 155:
            case 156:
            case 157:
            case 158:
                this.levelId = 6;
                this.maxHealth = 7150;
                break;
            case 159:
            case 160:
            case 161:
                this.levelId = 11;
                this.maxHealth = 34500;
                break;
            case 162:
            case 163:
            case 164:
            case 165:
                this.levelId = 11;
                this.maxHealth = 18200;
                break;
            case 166:
            case 167:
            case 168:
            case 169:
                this.levelId = 6;
                this.maxHealth = 9200;
                break;
            case 170:
            case 171:
                this.levelId = 3;
                this.maxHealth = 10000;
                break;
            case 172:
            case 173:
            case 174:
                this.levelId = 3;
                this.maxHealth = 15000;
                break;
            case 175:
                this.levelId = 3;
                this.maxHealth = 50000;
                break;
            case 176:
                this.levelId = 3;
                this.maxHealth = 30000;
                break;
        }
        // From difficulty 10 up, health grows by half of the speedTable entry, as a percentage:
        // base 10000 with entry 40 gives 10000 * (100 + 20) / 100 = 12000. The multiplication
        // comes before the division, so integer division does not drop the fraction of the
        // percentage.
        if (getDifficulty() >= 10) {
            this.maxHealth = (this.maxHealth * (100 + (Actor.speedTable[GameData.speedLevel][getDifficulty()] / 2))) / 100;
        }
        this.health = this.maxHealth;
    }
}

/*
 * Builds a carrier actor that carries a fixed set of Warship children, placed at offsets read from
 * tagged glyphs of its sprite and, for type 386, also from a fixed table. The constructor fills
 * the parallel minions and childOffsets arrays. drawBody paints the hull and then the children,
 * grouped by style. updateSpecial checks the children each tick: once no live child is outside
 * phase 5, the carrier stops and, unless it is type 386, its health drops to zero.
 */
package app.battle;

import app.asset.Canvas2;
import game.GameData;

public class Carrier extends Actor {
    /**
     * Eighteen extra child positions used only by type 386, in sprite units; the constructor
     * multiplies each by 100 and puts a type 350 Warship there.
     */
    private static final int[][] childOffsets2 = {{-110, 9}, {103, 13}, {-12, -64}, {-6, 31}, {-5, 175}, {2, 289},
            {-63, -205}, {62, -199}, {72, -336}, {42, -333}, {-48, -342}, {-72, -346}, {14, -275}, {103, -134},
            {59, 84}, {-95, 135}, {15, 178}, {12, -62}};
    // child count, child type id, speed
    private static final int[][] spawnTable = {{3, 322, 2000}, {4, 320, 2000}, {26, 321, 1500}};

    @Override
    public int[][] getRoutes() {
        return null;
    }

    @Override
    protected short[][][] loadFrameData() {
        return null;
    }

    @Override
    protected void drawBody(Canvas2[] canvasBuffer, boolean shadow) {
        drawEffectDefault(canvasBuffer, GameData.carrierStates[this.variant], this.posX, this.posY, 0, shadow);
        if (this.minions != null && !shadow) {
            // Children are painted in passes by style in this order, so later styles land on top
            // of earlier ones; a child whose style is not in this list is not painted here.
            int[] styleOrder = {0, 1, 2, 3, 4, 5, 7, 8, 9};
            for (int style : styleOrder) {
                for (int i = this.childCount - 1; i > -1; i--) {
                    if (!(this.minions[i] == null || this.minions[i].style != style)) {
                        this.minions[i].render(canvasBuffer, shadow);
                    }
                }
            }
        }
    }

    @Override
    protected void updateSpecial() {
        if (this.minions != null) {
            // Returns as soon as one non-null child has not reached phase 5; null slots are
            // skipped, so a carrier whose slots are all null also stops.
            for (int i = 0; i < this.childCount; i++) {
                if (this.minions[i] == null) {
                    continue;
                } else if (this.minions[i].phase != 5) {
                    return;
                }
            }
            this.speed = 0;
            if (this.typeId != 386) {
                this.health = 0;
            }
        }
    }

    public Carrier(int typeId, int x, int y, int level) {
        initialize(typeId, 8, x, y, level, 0, 0, this.range, this.height, 0, 0);
        // Types 384, 385 and 386 map to variants 0, 1 and 2, which index both carrierStates and
        // spawnTable; for example, 386 gives 26 children of type 321 and speed 1500.
        this.variant = typeId - 384;
        this.range = renderer.getGlyphSpanHeight(GameData.carrierStates[this.variant].layers[0]);
        this.height = renderer.getGlyphSpanWidth(GameData.carrierStates[this.variant].layers[0]);
        this.childCount = spawnTable[this.variant][0];
        this.minions = new Actor[this.childCount];
        this.childOffsets = new int[this.childCount][2];
        // Type 386 fills its 26 slots in two runs: indices 0 to 7 from tagged glyphs, then indices
        // 8 to 25 from childOffsets2.
        if (typeId == 386) {
            for (int i = 0; i < 8; i++) {
                this.tags = renderer.findGlyph(GameData.carrierStates[this.variant].layers[0], -(i + 1));
                int[] offset = this.childOffsets[i];
                // Each child sits at the centre of the glyph tagged -(i + 1), scaled by 100: a
                // glyph starting at 10 with span 20 gives (10 + 20 / 2) * 100 = 2000.
                offset[0] = (this.tags[6] + (this.tags[3] / 2)) * 100;
                offset[1] = (this.tags[7] + (this.tags[4] / 2)) * 100;
                this.minions[i] = new Warship(spawnTable[this.variant][1], x + this.childOffsets[i][0], this.posY + this.childOffsets[i][1], 0);
            }
            for (int i = 0; i < 18; i++) {
                int[] offset = this.childOffsets[i + 8];
                offset[0] = childOffsets2[i][0] * 100;
                offset[1] = childOffsets2[i][1] * 100;
                this.minions[i + 8] = new Warship(350, x + this.childOffsets[i + 8][0], this.posY + this.childOffsets[i + 8][1], 0);
            }
        } else {
            for (int i = 0; i < this.childCount; i++) {
                this.tags = renderer.findGlyph(GameData.carrierStates[this.variant].layers[0], -(i + 1));
                int[] offset = this.childOffsets[i];
                offset[0] = (this.tags[6] + (this.tags[3] / 2)) * 100;
                offset[1] = (this.tags[7] + (this.tags[4] / 2)) * 100;
                this.minions[i] = new Warship(spawnTable[this.variant][1], x + this.childOffsets[i][0], this.posY + this.childOffsets[i][1], 0);
            }
            // Only carriers other than 386 get a level id here, 28 or 29.
            this.levelId = this.variant + 28;
        }
        this.accel = 0;
        this.heading = 90.0d;
        this.health = 1000;
        this.speed = spawnTable[this.variant][2];
        this.placed = true;
        setLayer(1234566);
    }
}

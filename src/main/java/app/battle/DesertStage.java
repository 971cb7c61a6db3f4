/*
 * Desert-stage actor that feeds the desert sprites, frames and route tables into the shared Actor
 * movement logic. The four fixed tables are assigned by reference to the inherited route fields,
 * and the actor starts in intro layer 1234566. When the intro animation ends, updateSpecial moves
 * it to the layer named by routes[0][1][0]. From then on, followRoute drives each update, and one
 * specific frame receives a vertical shift. drawBody switches to a fading effect in phase 3.
 */
package app.battle;

import app.asset.Canvas2;

public class DesertStage extends Actor {
   private final int[] nextIndices = new int[] {-1, 0, 1, 2, -1, -1, -1, -1, -1};
   private final int[] stepCounts = new int[] {1, 2, 3};
   private final int[][] neighbors = new int[][] {{0, 1, 4}, {1, 2, 6}};
   private final int[][][] routes4 = new int[][][] {{{70}, {0}}, {{40}, {1}}, {{0}, {2}}};

   public DesertStage(int typeId, int xOff, int yOff, int routeIdx) {
      int offsetX = Actor.renderer.getGlyphSpanHeight(game.GameData.desertSprites[0].layers[0]);
      int offsetY = Actor.renderer.getGlyphSpanWidth(game.GameData.desertSprites[0].layers[0]);
      // Desert uses an attack interval factor of 18000.
      int interval = this.getAttackInterval() * 18000;
      this.initialize(typeId, 8, xOff, yOff, routeIdx, (int)90.0D, 300, offsetX, offsetY, (long)interval, 52);
      this.setAnimations(game.GameData.desertSprites);
      this.setAnimation(0);
      this.setLayer(1234566);
      // The tables are shared by reference, not copied.
      this.nodeKeys = this.nextIndices;
      this.nodeIndices = this.stepCounts;
      this.edges = this.neighbors;
      this.routes = this.routes4;
   }

   @Override
   protected void drawBody(Canvas2[] graphicsSet, boolean isPlaced) {
      if(this.phase == 3) {
         // At age 100 the effect gets 300 and 100 - 20 = 80.
         this.drawEffect(graphicsSet, game.GameData.desertSprites[this.animIndex], this.posX, this.posY, this.keyIndex, this.age * 3, 100.0F - this.age * 0.2F, isPlaced);
      } else {
         this.drawEffectDefault(graphicsSet, game.GameData.desertSprites[this.animIndex], this.posX, this.posY, this.keyIndex, isPlaced);
      }

   }

   @Override
   public int[][] getRoutes() {
      // moveDelay must index a row of desertRoutes.
      return game.GameData.desertRoutes[this.moveDelay];
   }

   @Override
   protected short[][][] loadFrameData() {
      return game.GameData.desertFrames;
   }

   @Override
   protected void updateSpecial() {
      if(this.layer == 1234566) {
         if(this.frameTicks == 0) {
            this.placeAtStart(game.GameData.desertSprites[0]);
         }

         if(this.isAtLastFrame()) {
            // routes[0][1][0] is 0, so the animation set here is nodeIndices[0] = 1 and the layer
            // is 0.
            this.setAnimation(this.nodeIndices[this.routes[0][1][0]]);
            this.setLayer(this.routes[0][1][0]);
         }
      } else {
         this.followRoute();
         // Runs after followRoute so the shift applies to the position just updated; on animation
         // 6, frame 1, posY gains 6700 each update that frame lasts.
         if(this.animIndex == 6 && this.keyIndex == 1) {
            this.posY += 6700;
         }
      }

   }
}

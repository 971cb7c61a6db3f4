/*
 * Ice-stage actor that feeds the ice sprites, frames and route tables into the shared Actor
 * movement logic. The four fixed tables are assigned by reference, and the actor starts in intro
 * layer 1234566. updateSpecial holds it there until the intro animation ends, then switches to the
 * layer named by routes[0][1][0]. After the switch, followRoute moves it on each update. drawBody
 * fades the sprite in phase 3.
 */
package app.battle;

import app.asset.Canvas2;

public class IceStage extends Actor {
   private final int[] nextIndices = new int[] {-1, 0, 1, 2, -1, -1, -1, -1};
   private final int[] stepCounts = new int[] {1, 2, 3};
   private final int[][] neighbors = new int[][] {{0, 1, 4}, {1, 0, 5}, {0, 2, 4, 6}, {1, 2, 6}};
   private final int[][][] routes5 = new int[][][] {{{40}, {0, 1}}, {{0}, {2}}};

   public IceStage(int typeId, int xOff, int yOff, int routeIdx) {
      int offsetX = Actor.renderer.getGlyphSpanHeight(game.GameData.iceSprites[0].layers[0]);
      int offsetY = Actor.renderer.getGlyphSpanWidth(game.GameData.iceSprites[0].layers[0]);
      // The ice attack interval factor is 20000, the largest among these stages.
      int interval = this.getAttackInterval() * 20000;
      this.initialize(typeId, 8, xOff, yOff, routeIdx, (int)90.0D, 300, offsetX, offsetY, (long)interval, 54);
      this.setAnimations(game.GameData.iceSprites);
      this.setAnimation(0);
      this.setLayer(1234566);
      // These assignments share the arrays; they are not copies.
      this.nodeKeys = this.nextIndices;
      this.nodeIndices = this.stepCounts;
      this.edges = this.neighbors;
      this.routes = this.routes5;
   }

   @Override
   protected void drawBody(Canvas2[] graphicsSet, boolean isPlaced) {
      if(this.phase == 3) {
         // At age 100 the effect receives 300 and 80.
         this.drawEffect(graphicsSet, game.GameData.iceSprites[this.animIndex], this.posX, this.posY, this.keyIndex, this.age * 3, 100.0F - this.age * 0.2F, isPlaced);
      } else {
         this.drawEffectDefault(graphicsSet, game.GameData.iceSprites[this.animIndex], this.posX, this.posY, this.keyIndex, isPlaced);
      }

   }

   @Override
   public int[][] getRoutes() {
      // moveDelay must index a row of iceRoutes.
      return game.GameData.iceRoutes[this.moveDelay];
   }

   @Override
   protected short[][][] loadFrameData() {
      return game.GameData.iceFrames;
   }

   @Override
   protected void updateSpecial() {
      if(this.layer == 1234566) {
         if(this.frameTicks == 0) {
            this.placeAtStart(game.GameData.iceSprites[0]);
         }

         if(this.isAtLastFrame()) {
            // routes[0][1][0] is 0, so animation 1 and layer 0 follow the intro.
            this.setAnimation(this.nodeIndices[this.routes[0][1][0]]);
            this.setLayer(this.routes[0][1][0]);
         }
      } else {
         this.followRoute();
      }

   }
}

/*
 * Forest-stage actor that plugs the forest sprites, frames and route tables into the shared Actor
 * movement logic. The constructor assigns the four fixed tables to the inherited route fields by
 * reference, and the actor begins in intro layer 1234566. updateSpecial waits for the intro
 * animation to finish, then moves to the layer named by routes[0][1][0]. After that, followRoute
 * drives each update. drawBody fades the sprite in phase 3.
 */
package app.battle;

import app.asset.Canvas2;

public class ForestStage extends Actor {
   private final int[] nextIndices = new int[] {-1, 0, 1, 2, -1, -1, -1, -1};
   private final int[] stepCounts = new int[] {1, 2, 3};
   private final int[][] neighbors = new int[][] {{0, 1, 4}, {0, 2, 4, 6}, {1, 0, 5}, {1, 2, 6}, {2, 0, 7, 5}, {2, 1, 7}};
   private final int[][][] routes3 = new int[][][] {{{60}, {0, 1}}, {{0}, {2, 1}}};

   public ForestStage(int typeId, int xOff, int yOff, int routeIdx) {
      int offsetX = Actor.renderer.getGlyphSpanHeight(game.GameData.forestSprites[0].layers[0]);
      int offsetY = Actor.renderer.getGlyphSpanWidth(game.GameData.forestSprites[0].layers[0]);
      // The forest attack interval factor is 15000.
      int interval = this.getAttackInterval() * 15000;
      this.initialize(typeId, 8, xOff, yOff, routeIdx, (int)90.0D, 300, offsetX, offsetY, (long)interval, 51);
      this.setAnimations(game.GameData.forestSprites);
      this.setAnimation(0);
      this.setLayer(1234566);
      // The tables are shared by reference with the inherited fields.
      this.nodeKeys = this.nextIndices;
      this.nodeIndices = this.stepCounts;
      this.edges = this.neighbors;
      this.routes = this.routes3;
   }

   @Override
   protected void drawBody(Canvas2[] graphicsSet, boolean isPlaced) {
      if(this.phase == 3) {
         // At age 100 the effect arguments are 300 and 80.
         this.drawEffect(graphicsSet, game.GameData.forestSprites[this.animIndex], this.posX, this.posY, this.keyIndex, this.age * 3, 100.0F - this.age * 0.2F, isPlaced);
      } else {
         this.drawEffectDefault(graphicsSet, game.GameData.forestSprites[this.animIndex], this.posX, this.posY, this.keyIndex, isPlaced);
      }

   }

   @Override
   public int[][] getRoutes() {
      // moveDelay must be a valid row of forestRoutes.
      return game.GameData.forestRoutes[this.moveDelay];
   }

   @Override
   protected short[][][] loadFrameData() {
      return game.GameData.forestFrames;
   }

   @Override
   protected void updateSpecial() {
      if(this.layer == 1234566) {
         if(this.frameTicks == 0) {
            // The actor is placed from sprite 0 only on the first intro frame.
            this.placeAtStart(game.GameData.forestSprites[0]);
         }

         if(this.isAtLastFrame()) {
            // routes[0][1][0] is 0, giving animation nodeIndices[0] = 1 and layer 0.
            this.setAnimation(this.nodeIndices[this.routes[0][1][0]]);
            this.setLayer(this.routes[0][1][0]);
         }
      } else {
         this.followRoute();
      }

   }
}

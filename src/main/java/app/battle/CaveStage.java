/*
 * Cave-stage actor that plugs the cave sprites, frames and route tables into the shared Actor
 * movement logic. The constructor assigns the four fixed tables to the inherited nodeKeys,
 * nodeIndices, edges and routes fields by reference, then starts in the intro layer 1234566.
 * updateSpecial keeps the actor in that layer until its opening animation ends. It then switches
 * to the layer given by routes[0][1][0], after which followRoute drives every update. drawBody
 * adds a fade effect in phase 3.
 */
package app.battle;

import app.asset.Canvas2;

public class CaveStage extends Actor {
   private final int[] nextIndices = new int[] {-1, 0, 0, 1, 2, -1, -1, -1, -1};
   private final int[] stepCounts = new int[] {1, 2, 3, 4};
   private final int[][] neighbors = new int[][] {{0, 1, 5}, {0, 2, 5, 7}, {1, 0, 6}, {1, 2, 7}, {2, 0, 8, 6}, {2, 1, 8}};
   private final int[][][] routes2 = new int[][][] {{{50}, {0, 1, 2}}, {{0}, {3, 2}}};

   public CaveStage(int typeId, int xOff, int yOff, int routeIdx) {
      int offsetX = Actor.renderer.getGlyphSpanHeight(game.GameData.caveSprites[0].layers[0]);
      int offsetY = Actor.renderer.getGlyphSpanWidth(game.GameData.caveSprites[0].layers[0]);
      // The attack interval factor (4000 here) differs per stage class and becomes initialize's
      // long interval argument.
      int interval = this.getAttackInterval() * 4000;
      this.initialize(typeId, 8, xOff, yOff, routeIdx, (int)90.0D, 300, offsetX, offsetY, (long)interval, 34);
      this.setAnimations(game.GameData.caveSprites);
      this.setAnimation(0);
      this.setLayer(1234566);
      // The tables are not copied, so anything writing through the inherited fields changes this
      // instance's arrays.
      this.nodeKeys = this.nextIndices;
      this.nodeIndices = this.stepCounts;
      this.edges = this.neighbors;
      this.routes = this.routes2;
   }

   @Override
   protected void drawBody(Canvas2[] graphicsSet, boolean isPlaced) {
      if(this.phase == 3) {
         // In phase 3 the effect values follow age: at age 100 the sixth argument is 300 and the
         // seventh is 100 - 20 = 80.
         this.drawEffect(graphicsSet, game.GameData.caveSprites[this.animIndex], this.posX, this.posY, this.keyIndex, this.age * 3, 100.0F - this.age * 0.2F, isPlaced);
      } else {
         this.drawEffectDefault(graphicsSet, game.GameData.caveSprites[this.animIndex], this.posX, this.posY, this.keyIndex, isPlaced);
      }

   }

   @Override
   public int[][] getRoutes() {
      // moveDelay selects the row of caveRoutes and must be a valid index into it.
      return game.GameData.caveRoutes[this.moveDelay];
   }

   @Override
   protected short[][][] loadFrameData() {
      return game.GameData.caveFrames;
   }

   @Override
   protected void updateSpecial() {
      if(this.layer == 1234566) {
         if(this.frameTicks == 0) {
            // On the first intro frame the actor is positioned from sprite 0.
            this.placeAtStart(game.GameData.caveSprites[0]);
         }

         if(this.isAtLastFrame()) {
            // routes[0][1][0] is 0, so the actor enters layer 0 with animation nodeIndices[0] = 1.
            this.setLayer(this.routes[0][1][0]);
            this.setAnimation(this.nodeIndices[this.routes[0][1][0]]);
         }
      } else {
         this.followRoute();
      }

   }
}

/*
 * Volcano-stage actor that plugs the volcano sprites, frames and route tables into the shared
 * Actor movement logic. Its tables are the largest of these stages: 11 node keys, 5 node indices
 * and 9 edge rows, where rows 6 to 8 add a fourth branch index 3. The constructor deep-copies
 * every table, so each instance owns its arrays. The actor starts in intro layer 1234566, moves to
 * the layer named by routes[0][1][0] after the intro animation, and then follows its route.
 * drawBody fades the sprite in phase 3.
 */
package app.battle;

import app.asset.Canvas2;

public class VolcanoStage extends Actor {
   private final int[] nextIndices = new int[] {-1, 0, 1, 2, 3, 3, -1, -1, -1, -1, -1};
   private final int[] stepCounts = new int[] {1, 2, 3, 4, 5};
   private final int[][] neighbors = new int[][] {{0, 1, 6}, {0, 2, 6, 8}, {1, 0, 7}, {1, 2, 8}, {2, 0, 9, 7}, {2, 1, 9}, {0, 3, 6, 8, 10}, {1, 3, 8, 10}, {2, 3, 10}};
   private final int[][][] routes6 = new int[][][] {{{40}, {0, 1, 2}}, {{0}, {3, 4}}};

   public VolcanoStage(int typeId, int xOff, int yOff, int routeIdx) {
      int offsetX = Actor.renderer.getGlyphSpanHeight(game.GameData.volcanoSprites[0].layers[0]);
      int offsetY = Actor.renderer.getGlyphSpanWidth(game.GameData.volcanoSprites[0].layers[0]);
      // The volcano attack interval factor is 4500.
      int interval = this.getAttackInterval() * 4500;
      this.initialize(typeId, 8, xOff, yOff, routeIdx, (int)90.0D, 300, offsetX, offsetY, (long)interval, 36);
      this.setAnimations(game.GameData.volcanoSprites);
      this.setAnimation(0);
      this.setLayer(1234566);
      // The copied nodeKeys has 11 entries; entries 4 and 5 both hold 3.
      this.nodeKeys = new int[this.nextIndices.length];

      for(int i = 0; i < this.nodeKeys.length; ++i) {
         this.nodeKeys[i] = this.nextIndices[i];
      }

      this.nodeIndices = new int[this.stepCounts.length];

      for(int i = 0; i < this.nodeIndices.length; ++i) {
         this.nodeIndices[i] = this.stepCounts[i];
      }

      // Each edge row keeps its own length, from 3 up to 5 for row 6.
      this.edges = new int[this.neighbors.length][];

      for(int i = 0; i < this.neighbors.length; ++i) {
         this.edges[i] = new int[this.neighbors[i].length];

         for(int j = 0; j < this.neighbors[i].length; ++j) {
            this.edges[i][j] = this.neighbors[i][j];
         }
      }

      // The ragged shape is preserved; for example routes[0][1] stays {0, 1, 2} and routes[1][1]
      // stays {3, 4}.
      this.routes = new int[this.routes6.length][][];

      for(int i = 0; i < this.routes6.length; ++i) {
         this.routes[i] = new int[this.routes6[i].length][];

         for(int j = 0; j < this.routes6[i].length; ++j) {
            this.routes[i][j] = new int[this.routes6[i][j].length];

            for(int k = 0; k < this.routes6[i][j].length; ++k) {
               this.routes[i][j][k] = this.routes6[i][j][k];
            }
         }
      }

   }

   @Override
   protected void drawBody(Canvas2[] graphicsSet, boolean isPlaced) {
      if(this.phase == 3) {
         // At age 100 the fade arguments are 300 and 80.
         this.drawEffect(graphicsSet, game.GameData.volcanoSprites[this.animIndex], this.posX, this.posY, this.keyIndex, this.age * 3, 100.0F - this.age * 0.2F, isPlaced);
      } else {
         this.drawEffectDefault(graphicsSet, game.GameData.volcanoSprites[this.animIndex], this.posX, this.posY, this.keyIndex, isPlaced);
      }

   }

   @Override
   public int[][] getRoutes() {
      // moveDelay must index a row of volcanoRoutes.
      return game.GameData.volcanoRoutes[this.moveDelay];
   }

   @Override
   protected short[][][] loadFrameData() {
      return game.GameData.volcanoFrames;
   }

   @Override
   protected void updateSpecial() {
      if(this.layer == 1234566) {
         if(this.frameTicks == 0) {
            this.placeAtStart(game.GameData.volcanoSprites[0]);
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

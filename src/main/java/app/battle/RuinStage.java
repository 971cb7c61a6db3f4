/*
 * Ruin-stage actor that feeds the ruin sprites, frames and route tables into the shared Actor
 * movement logic. Unlike the stages that share their tables, the constructor deep-copies each
 * table into fresh arrays, so later writes through the inherited fields stay local to this
 * instance. The actor starts in intro layer 1234566, moves to the layer named by routes[0][1][0]
 * when the intro ends, and then follows its route. drawBody has no phase-3 fade; it always uses
 * the default draw.
 */
package app.battle;

import app.asset.Canvas2;

public class RuinStage extends Actor {
   private final int[] nextIndices = new int[] {-1, 0, 0, 1, 2, -1, -1, -1, -1};
   private final int[] stepCounts = new int[] {1, 2, 3, 4, 1};
   private final int[][] neighbors = new int[][] {{0, 1, 5}, {0, 2, 5, 7}, {1, 0, 6}, {1, 2, 7}, {2, 0, 8, 6}, {2, 1, 8}};
   private final int[][][] routes7 = new int[][][] {{{50}, {0, 1, 4}}, {{0}, {2, 3}}};

   public RuinStage(int typeId, int xOff, int yOff, int routeIdx) {
      int offsetX = Actor.renderer.getGlyphSpanHeight(game.GameData.ruinSprites[0].layers[0]);
      int offsetY = Actor.renderer.getGlyphSpanWidth(game.GameData.ruinSprites[0].layers[0]);
      // The ruin attack interval factor is 5000.
      int interval = this.getAttackInterval() * 5000;
      this.initialize(typeId, 8, xOff, yOff, routeIdx, (int)90.0D, 300, offsetX, offsetY, (long)interval, 37);
      this.setAnimations(game.GameData.ruinSprites);
      this.setAnimation(0);
      this.setLayer(1234566);
      // Copying element by element gives each instance its own nodeKeys array of the same length
      // (9) as nextIndices.
      this.nodeKeys = new int[this.nextIndices.length];

      for(int i = 0; i < this.nodeKeys.length; ++i) {
         this.nodeKeys[i] = this.nextIndices[i];
      }

      this.nodeIndices = new int[this.stepCounts.length];

      for(int i = 0; i < this.nodeIndices.length; ++i) {
         this.nodeIndices[i] = this.stepCounts[i];
      }

      // Each edge row is copied separately, so rows keep their own lengths (3 or 4).
      this.edges = new int[this.neighbors.length][];

      for(int i = 0; i < this.neighbors.length; ++i) {
         this.edges[i] = new int[this.neighbors[i].length];

         for(int j = 0; j < this.neighbors[i].length; ++j) {
            this.edges[i][j] = this.neighbors[i][j];
         }
      }

      // The three-level copy preserves ragged shapes; for example routes[0][1] stays {0, 1, 4}.
      this.routes = new int[this.routes7.length][][];

      for(int i = 0; i < this.routes7.length; ++i) {
         this.routes[i] = new int[this.routes7[i].length][];

         for(int j = 0; j < this.routes7[i].length; ++j) {
            this.routes[i][j] = new int[this.routes7[i][j].length];

            for(int k = 0; k < this.routes7[i][j].length; ++k) {
               this.routes[i][j][k] = this.routes7[i][j][k];
            }
         }
      }

   }

   @Override
   protected void drawBody(Canvas2[] graphicsSet, boolean isPlaced) {
      this.drawEffectDefault(graphicsSet, game.GameData.ruinSprites[this.animIndex], this.posX, this.posY, this.keyIndex, isPlaced);
   }

   @Override
   public int[][] getRoutes() {
      // moveDelay must be a valid row of ruinRoutes.
      return game.GameData.ruinRoutes[this.moveDelay];
   }

   @Override
   protected short[][][] loadFrameData() {
      return game.GameData.ruinFrames;
   }

   @Override
   protected void updateSpecial() {
      if(this.layer == 1234566) {
         if(this.frameTicks == 0) {
            this.placeAtStart(game.GameData.ruinSprites[0]);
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

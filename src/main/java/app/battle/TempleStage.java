/*
 * Temple-stage actor driven by a small layer machine rather than followRoute. It starts in layer 9
 * with animation 9, is placed at posX 20000 on frame 0, and switches to layer 0 once its screen y
 * reaches 179. When an animation ends, routeTable picks the next animation and layer.
 * updateSpecial also writes GameData.stageTimer at set frames. drawBody composes several sprite
 * layers, chosen by the current layer.
 */
package app.battle;

import app.asset.Canvas2;
import app.core.Clock;

public class TempleStage
  extends Actor
{
  /**
   * Indexed by the current layer when its animation ends; the single entry gives the next
   * animation and layer. Layer 0 leads to 1, layer 1 repeats 1, and layer 8 leads to 0.
   */
  private static final int[][] routeTable = new int[][] { { 1 }, { 1 }, new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], { 0 }, new int[0], new int[0], new int[0], new int[0], new int[0], new int[0] };
  
  public TempleStage(int typeId, int xOff, int yOff, int routeIdx)
  {
    // The temple attack interval factor is 6000.
    this.initialize(typeId, 7, xOff, yOff, routeIdx, 90, 300, renderer.getGlyphSpanHeight(game.GameData.templeSprites[0].layers[0]), renderer.getGlyphSpanWidth(game.GameData.templeSprites[0].layers[0]), getAttackInterval() * 6000, 35);
    setAnimations(game.GameData.templeSprites);
    setAnimation(9);
    setLayer(9);
  }
  
  @Override
  protected void drawBody(Canvas2[] graphicsSet, boolean isPlaced)
  {
    // Layer 1 stacks the current animation with sprites 4 and 7. Layers 0 and 9 draw sprite 0 plus
    // either sprites 2 and 5 or sprites 3 and 6. Any other layer draws nothing.
    switch (this.layer)
    {
    default: 
      return;
    case 1: 
      drawEffectDefault(graphicsSet, game.GameData.templeSprites[this.animIndex], this.posX, this.posY, this.keyIndex, isPlaced);
      drawEffectDefault(graphicsSet, game.GameData.templeSprites[4], this.posX, this.posY, this.keyIndex, isPlaced);
      drawEffectDefault(graphicsSet, game.GameData.templeSprites[7], this.posX, this.posY, this.keyIndex, isPlaced);
      return;
    case 0: 
    case 9: 
      drawEffectDefault(graphicsSet, game.GameData.templeSprites[0], this.posX, this.posY, this.keyIndex, isPlaced);
      if (this.keyIndex < game.GameData.templeSprites[2].getOriginX())
      {
        drawEffectDefault(graphicsSet, game.GameData.templeSprites[2], this.posX, this.posY, this.keyIndex, isPlaced);
        drawEffectDefault(graphicsSet, game.GameData.templeSprites[5], this.posX, this.posY, this.keyIndex, isPlaced);
      }
      else
      {
        // Frames beyond sprite 2's count continue in sprites 3 and 6. If that count is 20,
        // keyIndex 25 draws frame 5.
        drawEffectDefault(graphicsSet, game.GameData.templeSprites[3], this.posX, this.posY, this.keyIndex - game.GameData.templeSprites[2].getOriginX(), isPlaced);
        drawEffectDefault(graphicsSet, game.GameData.templeSprites[6], this.posX, this.posY, this.keyIndex - game.GameData.templeSprites[2].getOriginX(), isPlaced);
      }
      break;
    }
  }
  
  @Override
  public int[][] getRoutes()
  {
    // While the actor is in the entry layer 9 it has no route.
    if (this.layer == 9) {
      return null;
    }
    return game.GameData.templeRoutes[0];
  }
  
  @Override
  protected short[][][] loadFrameData()
  {
    return game.GameData.templeFrames;
  }
  
  @Override
  protected void updateSpecial()
  {
    switch (this.layer)
    {
    default: 
      break;
    case 0: 
      findKeyframe();
      break;
    case 1: 
      // Frame 124 of layer 1 sets the stage timer to 50.
      if (this.keyIndex == 124) {
        game.GameData.stageTimer = 50;
      }
      findKeyframe();
      break;
    case 9: 
      if (this.keyIndex == 0)
      {
        this.placed = true;
        this.posX = 20000;
      }
      if (Clock.screenY(this.posY) >= 179.0F)
      {
        setAnimation(0);
        setLayer(0);
      }
      break;
    }
    if (isAtLastFrame())
    {
      // The old layer is saved so that a loop from layer 1 back into layer 1 can be detected; that
      // loop resets the stage timer to 0.
      int i = this.layer;
      setAnimation(routeTable[i][0]);
      setLayer(routeTable[this.layer][0]);
      if ((i == 1) && (this.layer == 1)) {
        game.GameData.stageTimer = 0;
      }
    }
    // This check runs after any transition, so entering layer 0 at frame 0 also sets the timer to
    // 50.
    if ((this.keyIndex == 0) && (this.layer == 0)) {
      game.GameData.stageTimer = 50;
    }
  }
}

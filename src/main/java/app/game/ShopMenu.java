/*
 * Builds and runs the shop screen. layoutItems places pack rows and two blocks of four item tiles
 * with context.drawSprite under ids (pack+10, slot+20, slot+60), and render and the touch handlers
 * pass those same ids to getCenterX, getCenterY and isHoveredArea. update reruns that layout when
 * animTick is 0 and steps the scroll state held in context.playerPos, and render draws the lists
 * shifted by that scroll. onTouchMove turns taps into gem exchanges, store purchases or the
 * opening of the pack confirmation panel. The confirming flag is the shared state: while it is
 * set, scroll tracking and list taps are skipped and touches reach only the panel.
 */
package app.game;

import app.ads.AdManager;
import app.core.Clock;
import app.store.PaymentFacade;
import game.GameData;
import game.ShopPacks;
import game.StringTable;

/** Shop screen (id 31): a scrolling list of purchasable items and owned packs.
 *  Tapping a pack opens a confirmation panel laid out by {@link #imageGrid}. */
public class ShopMenu extends Screen {
   /**
    * Tap threshold: a touch counts as a tap only if the scroll offset moved less than this many
    * pixels from its base offset (see onTouchMove).
    */
   public final int rowHeight;
   /**
    * Per-pack offset computed by layoutItems as 220 minus the row's y, clamped to at most 0;
    * entries for unavailable packs keep their earlier value.
    */
   private int[] itemOffsets;
   /**
    * Negated y where the first item block starts, just after the pack rows; refreshed by each
    * layoutItems call.
    */
   private int upperBound;
   /**
    * Negated y where the second block (slots 1 to 4) starts; refreshed by each layoutItems call.
    */
   private int lowerBound;
   /**
    * Glyph set for the confirmation panel, whose parts are looked up by negative ids: -3 is the
    * panel area, -4 and -5 are buttons, and -7, -8, -9 and -11 are anchors.
    */
   short[][] imageGrid;
   /**
    * True while the pack confirmation panel is open; tapping a pack row sets it, and onConfirm or
    * a touch outside the panel clears it.
    */
   public boolean confirming;

   /**
    * itemOffsets has one entry per pack in ShopPacks.PACKS, so layoutItems can index it directly
    * by pack.
    */
   public ShopMenu(GameScreen gameScreen) {
      super(gameScreen);
      this.rowHeight = 25;
      this.itemOffsets = new int[ShopPacks.PACKS.length];
   }

   /**
    * Price text for a product id: the store price first; if the store returns null, a matching
    * pack's own price text prefixed with "$", then a fixed table of gem, coin and cosmos product
    * ids, and "?" for anything else. Callers map the universal pack id to the cosmos id before
    * calling.
    */
   public static String priceOf(String productId) {
      String price = PaymentFacade.getInstance().getPrice(productId);
      if(price != null) {
         return price;
      } else {
         for(int pack = 0; pack < ShopPacks.PACKS.length; ++pack) {
            if(productId.equals(ShopPacks.getPackId(pack))) {
               return "$" + ShopPacks.getPriceText(pack);
            }
         }

         if(productId.equals("lf2.new.smallgemspack")) {
            return "$0.99";
         } else if(productId.equals("lf2.new.mediumgemspack")) {
            return "$4.99";
         } else if(productId.equals("lf2.new.largegemspack")) {
            return "$9.99";
         } else if(productId.equals("lf2.new.xlargegemspack")) {
            return "$19.99";
         } else if(productId.equals("lf2.new.smallcoinspack")) {
            return "$0.99";
         } else if(productId.equals("lf2.new.mediumcoinspack")) {
            return "$4.99";
         } else if(productId.equals("lf2.new.largecoinspack")) {
            return "$9.99";
         } else if(productId.equals("lf2.new.xlargecoinspack")) {
            return "$19.99";
         } else if(productId.equals("lf2.new.cosmospack")) {
            return "$29.99";
         } else {
            return "?";
         }
      }
   }

   /**
    * Only stage 101 counts as unlocked; any other stage value returns false.
    */
   public static boolean isUnlocked() {
      return GameData.stage == 101;
   }

   /**
    * Places pack rows and item tiles top to bottom and returns the content height. Each available
    * pack advances y by 110 before drawing, so rows sit at 110, 220 and so on. Then y gains 10, or
    * loses 15 if no pack is available. Slots 5 to 8 and then 1 to 4 form two-column blocks, with
    * odd slots at x 16 and even slots at x 168, and y advances 170 after each even slot. With no
    * packs, y goes -15, 325, 335, 675, so upperBound is 15, lowerBound is -335 and 675 is
    * returned.
    */
   public int layoutItems() {
      int ownedCount = 0;
      int y = 0;

      for(int pack = 0; pack < ShopPacks.PACKS.length; ++pack) {
         if(context.keyState.isAvailable(pack)) {
            y += 10 + 100;
            context.drawSprite(pack + 10, 10, y, 300, 100);
            // Offset of the pack row, clamped to at most 0
            this.itemOffsets[pack] = 220 - y;
            // The first row at y 110 gives 110, which is clamped to 0; the third row at 330 gives
            // -110.
            if(this.itemOffsets[pack] > 0) {
               this.itemOffsets[pack] = 0;
            }

            ++ownedCount;
         }
      }

      // The 10 pixel gap follows the pack rows; with no packs, the -15 pulls the item blocks up.
      if(ownedCount > 0) {
         y += 10;
      } else {
         y += -15;
      }

      this.upperBound = -y;

      int slot;
      for(slot = 5; slot <= 8; ++slot) {
         if(slot % 2 == 1) {
            // Tile id slot+20 is where render centres the lock or cursor glyph; button id slot+60
            // sits 112 below the tile top, carries the price and is the tap target.
            context.drawSprite(slot + 20, 16, y + 110, 136, 152);
            context.drawSprite(slot + 60, 34, 220 + y + 2, 100, 34);
         } else {
            context.drawSprite(slot + 20, 168, y + 110, 136, 152);
            context.drawSprite(slot + 60, 186, 220 + y + 2, 100, 34);
         }

         if(slot % 2 == 0) {
            y += 170;
         }
      }

      y += 10;
      this.lowerBound = -y;

      // The second block repeats the same two-column layout for slots 1 to 4, below the gap
      // recorded as lowerBound.
      for(slot = 1; slot <= 4; ++slot) {
         if(slot % 2 == 1) {
            context.drawSprite(slot + 20, 16, y + 110, 136, 152);
            context.drawSprite(slot + 60, 34, 220 + y + 2, 100, 34);
         } else {
            context.drawSprite(slot + 20, 168, y + 110, 136, 152);
            context.drawSprite(slot + 60, 186, 220 + y + 2, 100, 34);
         }

         if(slot % 2 == 0) {
            y += 170;
         }
      }

      return y;
   }

   @Override
   public int getScreenId() {
      // The same number 31 is used in render as the getSavedValue index and as the bodyFrames
      // index for the back button.
      return 31;
   }

   @Override
   public void onKeyDown(int keyCode) {
   }

   @Override
   public void onKeyUp(int keyCode) {
   }

   @Override
   public void onConfirm() {
      // Closes the panel when it is open; otherwise acts as back, playing sound 18 and switching
      // to the screen held in context.lives.
      if(this.confirming) {
         this.confirming = false;
      } else {
         super.profile.playSound(18);
         this.changeScreen(context.lives);
      }

   }

   @Override
   public void onButton(int button) {
   }

   @Override
   public void render() {
      // Horizontal slide for the back button, taken from saved value 31: 100 gives 0, 50 gives
      // -160 and 0 gives -320.
      int slideX = context.getSavedValue(31) * 320 / 100 - 320;
      int scrollY;
      // With Clock.enabled the list is drawn over fixed glyph sets and scrollY stays 0; otherwise
      // scrollY is context.offsetY divided by scale, and the battle state picks the result or shop
      // backdrop.
      if(Clock.enabled) {
         super.renderer.drawGlyphsDefault(context.canvases, context.hpBarFrames, 160.0F, 240.0F);
         super.renderer.drawGlyphsDefault(context.canvases, context.bodyFrames[25], 160.0F, 240.0F);
         scrollY = 0;
      } else {
         scrollY = (int)(context.offsetY / context.scale);
         context.battleState2.prepare(context.canvases);
         switch(context.battleState2.getState()) {
         case 6:
            context.drawResult();
            break;
         case 7:
            context.drawShop();
         }

         super.renderer.drawGlyphsDefault(context.canvases, context.backgroundImage, 160.0F, (float)(240 + context.getMenuOffset()));
      }

      // Clips list content to a band starting at y 90; onTouchMove ignores pack taps above y 90 to
      // match it.
      super.renderer.setClipRect(-40, 90, 360, 400);

      for(int slot = 0; slot < context.inputHandler2.itemCount(); ++slot) {
         // Ids 3001 and 9001 are never drawn; every other slot draws its tile glyph at the slot+20
         // centre, shifted by the scroll offset.
         if(context.inputHandler2.idAt(slot) != 3001 && context.inputHandler2.idAt(slot) != 9001) {
            if(context.inputHandler2.kindAt(slot) == 1) {
               super.renderer.drawGlyph(context.canvases, ItemMenuScreen.lockFrame, context.getCenterX(slot + 20), context.getCenterY(slot + 20) + scrollY + context.playerPos.getOffset(), context.inputHandler2.groupAt(slot));
               // The reward tag is shown only for a non-zero amount.
               if(context.inputHandler2.rewardAmountAt(slot) != 0) {
                  context.drawNameTagRight(context.getCenterX(slot + 20) - 5, context.getCenterY(slot + 20) - 39 + scrollY + context.playerPos.getOffset(), context.inputHandler2.rewardAmountAt(slot), false);
               }
            } else if(context.inputHandler2.kindAt(slot) == 0) {
               // Kind 0 slots appear only when Clock.enabled is set.
               if(!Clock.enabled) {
                  continue;
               }

               super.renderer.drawGlyph(context.canvases, ItemMenuScreen.cursorFrame, context.getCenterX(slot + 20), context.getCenterY(slot + 20) + context.playerPos.getOffset(), context.inputHandler2.groupAt(slot));
               context.drawNameTagLeft(context.getCenterX(slot + 20) - 5, context.getCenterY(slot + 20) - 39 + context.playerPos.getOffset(), context.inputHandler2.rewardAmountAt(slot), false);
            }

            // Tier 2 slots show a price button: the price is drawn as rich text with 100 minus
            // itemCounts[slot+51], falling back to plain aligned text when drawRichText returns
            // false.
            if(context.inputHandler2.tierAt(slot) == 2) {
               this.drawImage(ItemMenuScreen.selectFrame, context.getCenterX(slot + 60), context.getCenterY(slot + 60) + scrollY + context.playerPos.getOffset(), slot + 60);
               String itemPrice = priceOf(context.getProductId(context.inputHandler2.idAt(slot)));
               if(!super.renderer.drawRichText(context.canvases, context.backgroundImage2, context.getCenterX(slot + 60), context.getCenterY(slot + 60) + scrollY + context.playerPos.getOffset(), itemPrice, false, 100 - context.itemCounts[slot + 51])) {
                  super.renderer.drawStringAligned(context.getCenterX(slot + 60), context.getCenterY(slot + 60) + scrollY + context.playerPos.getOffset(), itemPrice, 3);
               }
            }
         }
      }

      String price;
      if(Clock.enabled) {
         // Pack rows are drawn only with Clock.enabled, using the pack+10 ids from layoutItems.
         for(int pack = 0; pack < ShopPacks.PACKS.length; ++pack) {
            if(context.keyState.isAvailable(pack)) {
               // inset scales the time text offset: 100 puts the text at +103, +35 from the
               // centre, the same offset the panel uses, while 0 keeps it at the centre.
               int inset = 100 - context.itemCounts[Math.abs(pack + 10)];
               this.drawImageScaled(context.getSecondaryScreen(), context.getCenterX(pack + 10), context.getCenterY(pack + 10) + context.playerPos.getOffset(), ShopPacks.getSortOrder(pack), pack + 10, 100);
               this.drawText(context.textCanvases, context.font, context.getCenterX(pack + 10) + inset * 103 / 100, context.getCenterY(pack + 10) + context.playerPos.getOffset() + inset * 35 / 100, context.keyState.getTimeText(pack), 18.0F, pack + 10);
               super.frameA = super.renderer.findGlyph(this.imageGrid, -11);
               price = ShopPacks.getPackId(pack);
               // The universal pack is priced under the cosmos product id, the same mapping the
               // panel and the purchase tap use.
               if(price.equals("lf2.universalpack")) {
                  price = "lf2.new.cosmospack";
               }

               price = priceOf(price);
               // The price goes 45 left of and 39 below the row centre, with a 22 point plain-text
               // fallback.
               int priceX = context.getCenterX(pack + 10) - 45;
               int priceY = context.getCenterY(pack + 10) + context.playerPos.getOffset() + 39;
               if(!super.renderer.drawRichText(context.canvases, context.backgroundImage2, priceX, priceY, price, false, 100)) {
                  super.renderer.drawTextAt(priceX, priceY, price, 22.0F);
               }
            }
         }
      }

      // The back button and its label are drawn after clipping is reset; slideX moves both, and
      // tileFlags[40] selects frame 1 instead of 0.
      super.renderer.resetClipping();
      super.frameA = super.renderer.findGlyph(context.bodyFrames[31], -40);
      super.renderer.drawGlyph(context.canvases, context.backToLoginButton, super.renderer.getGlyphRight(super.frameA) + slideX, super.renderer.getGlyphBottom(super.frameA) + scrollY, context.tileFlags[40]?1:0);
      super.frameA = super.renderer.findGlyph(context.bodyFrames[31], -45);
      super.renderer.drawText(context.textCanvases, context.font, super.renderer.getGlyphRight(super.frameA) + slideX, super.renderer.getGlyphBottom(super.frameA) + scrollY, StringTable.getString(117), 22.0F);
      context.drawHudPanels();
      // The panel needs both Clock.enabled and confirming, so scrollY is 0 here; below it is
      // reused as a line cursor under glyph -8, advancing 25 per row.
      if(Clock.enabled && this.confirming) {
         super.renderer.drawGlyphsDefault(context.canvases, this.imageGrid, 160.0F, 240.0F);
         int selected = context.keyState.getCurrent();
         super.frameA = super.renderer.findGlyph(this.imageGrid, -7);
         super.renderer.drawGlyph(context.canvases, context.getSecondaryScreen(), super.renderer.getGlyphRight(super.frameA), super.renderer.getGlyphBottom(super.frameA), ShopPacks.getSortOrder(selected));
         this.drawText(context.textCanvases, context.font, super.renderer.getGlyphRight(super.frameA) + 103, super.renderer.getGlyphBottom(super.frameA) + 35, context.keyState.getTimeText(selected), 18.0F, selected + 10);
         // Glyph -4 holds the coin button, which closes the panel through onConfirm; glyph -5
         // holds the gem button, which starts the purchase.
         super.frameA = super.renderer.findGlyph(this.imageGrid, -4);
         this.drawImage(context.coinIcon, super.renderer.getGlyphRight(super.frameA), super.renderer.getGlyphBottom(super.frameA), 4);
         this.drawText(context.textCanvases, context.font, super.renderer.getGlyphRight(super.frameA), super.renderer.getGlyphBottom(super.frameA), StringTable.getString(300), 18.0F, 4);
         super.frameA = super.renderer.findGlyph(this.imageGrid, -5);
         this.drawImage(context.gemIcon, super.renderer.getGlyphRight(super.frameA), super.renderer.getGlyphBottom(super.frameA), 5);
         this.drawText(context.textCanvases, context.font, super.renderer.getGlyphRight(super.frameA), super.renderer.getGlyphBottom(super.frameA), StringTable.getString(297), 18.0F, 5);
         super.frameA = super.renderer.findGlyph(this.imageGrid, -11);
         price = ShopPacks.getPackId(selected);
         if(price.equals("lf2.universalpack")) {
            price = "lf2.new.cosmospack";
         }

         price = priceOf(price);
         if(!super.renderer.drawRichText(context.canvases, context.backgroundImage2, super.renderer.getGlyphRight(super.frameA), super.renderer.getGlyphBottom(super.frameA), price, false, 100)) {
            super.renderer.drawTextAt(super.renderer.getGlyphRight(super.frameA), super.renderer.getGlyphBottom(super.frameA), price, 22.0F);
         }

         super.frameA = super.renderer.findGlyph(this.imageGrid, -8);
         super.renderer.drawTextAt(super.renderer.getGlyphRight(super.frameA), super.renderer.getGlyphBottom(super.frameA), StringTable.getString(298), 20.0F);
         // Pack 0 shows the single string 291 as its description; other packs list their item
         // names.
         if(selected == 0) {
            scrollY += 25;
            super.renderer.drawTextAlpha(super.renderer.getGlyphLeft(this.imageGrid, -9), super.renderer.getGlyphBottom(super.frameA) + scrollY, StringTable.getString(291), 20.0F, 255, 18);
         } else {
            int itemsY = scrollY + 25;

            // Shrink the font until the item list wraps onto fewer than four extra lines
            for(int fontSize = 18; fontSize > 3; fontSize -= 2) {
               // Font sizes tried are 18, 16 and so on down to 4. Width measuring starts only once
               // canUseFont fails on the current line. From then on, a name that would push the
               // line past 132 pixels is appended with a line break, and the line restarts empty.
               int wrapping = 0;
               int lineBreaks = 0;
               StringBuffer text = new StringBuffer();
               String line = "";

               for(int item = 0; item < ShopPacks.getItemIds(selected).length; ++item) {
                  String itemName = StringTable.getString(61 + ShopPacks.getItemIds(selected)[item]);
                  if(wrapping == 0 && !super.renderer.canUseFont(context.font, line)) {
                     wrapping = 1;
                  }

                  if(wrapping != 0 && AdManager.getInstance().measureWidth(true, line + itemName, fontSize) > 132) {
                     text.append(itemName + ", \n");
                     ++lineBreaks;
                     line = "";
                  } else if(item == ShopPacks.getItemIds(selected).length - 1) {
                     text.append(itemName + " ");
                     line = line + itemName + " ";
                  } else {
                     text.append(itemName + ", ");
                     line = line + itemName + ", ";
                  }
               }

               // The first size with fewer than four breaks is drawn and the search stops; if even
               // size 4 gives four or more, no list is drawn, though the cursor still advances 80.
               if(lineBreaks < 4) {
                  super.renderer.drawWrappedTextLimited(context.textCanvases, context.font, super.renderer.getGlyphLeft(this.imageGrid, -9), super.renderer.getGlyphBottom(super.frameA) + itemsY - 10, text.toString(), fontSize, 20, 132);
                  break;
               }
            }

            scrollY += 80;
         }

         // Quota and points rows are added only when positive, each 25 below the previous row,
         // using counterImage frames 0 and 1.
         if(ShopPacks.getQuota(selected) > 0) {
            scrollY += 25;
            super.renderer.drawGlyph(context.canvases, context.counterImage, super.renderer.getGlyphLeft(this.imageGrid, -9) + 10, super.renderer.getGlyphBottom(super.frameA) + scrollY, 0);
            super.renderer.drawFixedNumber(context.canvases, context.backgroundImage2, ShopPacks.getQuota(selected), super.renderer.getGlyphLeft(this.imageGrid, -9) + 24, super.renderer.getGlyphBottom(super.frameA) + scrollY, 18);
         }

         if(ShopPacks.getPoints(selected) > 0) {
            scrollY += 25;
            super.renderer.drawGlyph(context.canvases, context.counterImage, super.renderer.getGlyphLeft(this.imageGrid, -9) + 10, super.renderer.getGlyphBottom(super.frameA) + scrollY, 1);
            super.renderer.drawFixedNumber(context.canvases, context.backgroundImage2, ShopPacks.getPoints(selected), super.renderer.getGlyphLeft(this.imageGrid, -9) + 24, super.renderer.getGlyphBottom(super.frameA) + scrollY, 18);
         }
      }

   }

   @Override
   public void onTouchDown(int pointerId, int startX, int startY, int x, int y, int deltaX, int deltaY) {
      // Scroll tracking runs only with Clock.enabled and no open panel.
      if(!this.confirming && Clock.enabled) {
         context.playerPos.track(deltaY, y, context.getMode());
      }

   }

   @Override
   public void onTouchUp(int pointerId, int startX, int startY, int x, int y) {
      // Starts a new scroll gesture at y unless the panel is open.
      if(!this.confirming) {
         context.playerPos.start(y);
      }
   }

   @Override
   public void onTouchMove(int pointerId, int startX, int startY, int x, int y) {
      // With the panel open, a touch outside glyph -3 closes it, one on -4 calls onConfirm (which
      // also closes it), and one on -5 buys the selected pack.
      if(this.confirming) {
         if(!context.hitTest(this.imageGrid, -3, x, y)) {
            this.confirming = false;
         } else if(context.hitTest(this.imageGrid, -4, x, y)) {
            this.onConfirm();
         } else if(context.hitTest(this.imageGrid, -5, x, y)) {
            String packId = ShopPacks.getPackId(context.keyState.getCurrent());
            String productId = packId;
            if(packId.equals("lf2.universalpack")) {
               productId = "lf2.new.cosmospack";
            }

            context.startPurchase(productId);
         }
      } else {
         // Taps count only with no drag and when the scroll moved less than rowHeight from its
         // base; for example, 30 pixels of scroll cancels the tap. Subtracting the scroll offset
         // from y converts the touch into layout coordinates.
         if(!context.hasDragged && Math.abs(context.playerPos.getBaseOffset() - context.playerPos.getOffset()) < this.rowHeight) {
            for(int slot = 0; slot < context.inputHandler2.itemCount(); ++slot) {
               // Uses the same filters as render: id 3001 is skipped and kind 0 slots need
               // Clock.enabled. Tier 1 exchanges gems only if getGems covers costAt; tier 2 starts
               // a store purchase.
               if(context.inputHandler2.idAt(slot) != 3001 && (Clock.enabled || context.inputHandler2.kindAt(slot) == 1) && this.isHoveredArea(x, y - context.playerPos.getOffset(), slot + 60)) {
                  if(context.inputHandler2.tierAt(slot) == 1 && context.inputHandler2.getGems() >= context.inputHandler2.costAt(slot)) {
                     context.inputHandler2.tryExchange(context.inputHandler2.idAt(slot));
                  } else if(context.inputHandler2.tierAt(slot) == 2) {
                     String productId = context.getProductId(context.inputHandler2.idAt(slot));
                     context.startPurchase(productId);
                  }
               }
            }

            for(int pack = 0; pack < ShopPacks.PACKS.length; ++pack) {
               // A hit pack opens the panel, and touches above y 90 fall outside the clip band and
               // are ignored. If several rows match, the last one sets the current pack.
               if(context.keyState.isAvailable(pack) && y > 90 && this.isHoveredArea(x, y - context.playerPos.getOffset(), pack + 10)) {
                  this.confirming = true;
                  context.keyState.setCurrent(pack);
               }
            }
         }

         // The fling is computed after the tap checks; the back tile is tested in bodyFrames at
         // context.state and routes through onConfirm.
         context.playerPos.computeFling();
         if(this.isTileHit(context.bodyFrames[context.state], -40, x, y)) {
            this.onConfirm();
         }
      }

   }

   @Override
   public void update() {
      if(context.animTick == 0) {
         int contentHeight = this.layoutItems();
         context.playerPos.stop();
         // Scroll range is content height minus 340, e.g. 675 gives 335; layout runs only while
         // animTick is 0.
         context.playerPos.setRange(contentHeight - 340);
      }

      // The scroll state advances every frame, whether or not layout ran.
      context.playerPos.step();
   }

   public int getLowerBound() {
      // Both bound getters rerun layoutItems, which draws the sprites again, before returning;
      // with no packs they return -335 and 15.
      this.layoutItems();
      return this.lowerBound;
   }

   public int getUpperBound() {
      this.layoutItems();
      return this.upperBound;
   }

   public int getItemOffset(int pack) {
      // Returns the value from the latest layout; a pack outside the PACKS range throws
      // ArrayIndexOutOfBoundsException.
      return this.itemOffsets[pack];
   }
}

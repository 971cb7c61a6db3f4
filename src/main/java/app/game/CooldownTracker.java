/*
 * Keeps an expiry time and a flag for every shop pack and builds the list of packs that can be
 * stepped through one at a time. refresh rebuilds activeIndices from the packs that are enabled
 * and not yet expired, and puts the cursor on the first of them. cycle moves the cursor forward
 * with wraparound and calls refresh when the pack it lands on is no longer available. All arrays
 * are sized from ShopPacks.PACKS when the tracker is built, so any index passed in must be below
 * that length.
 */
package app.game;

import app.asset.PlatformUtility;
import game.ShopPacks;
import java.util.ArrayList;

public class CooldownTracker {

	/**
	 * A nonzero entry makes isAvailable false, but refresh does not look at it, so a flagged pack
	 * can still be listed.
	 */
	public int[] flags;
	/**
	 * Absolute times in the seconds of PlatformUtility.currentTimeSeconds(). A pack is live while
	 * its expiry minus now is positive, so a pack whose expiry was never set (still 0) is never
	 * live.
	 */
	public long[] expiry;
	/**
	 * Stays null until the first refresh; cycle checks for that.
	 */
	public int[] activeIndices;
	private int cursor;
	private int current;
	
	public CooldownTracker () {
		this.flags = new int[ShopPacks.PACKS.length];
		this.expiry = new long[ShopPacks.PACKS.length];
	}
	
	public int getCurrent() {
		return this.current;
	}
	
	public String getTimeText (int i) {
		// Passes the remaining seconds, cast to int, which is negative once the pack has expired.
		return ShopPacks.formatDuration((int)(this.expiry[i] - PlatformUtility.currentTimeSeconds()), true);
	}
	
	public void refresh() {
		ArrayList<Integer> results = new ArrayList<Integer>();
		
		for (int i = 0; i < ShopPacks.PACKS.length; i++) {
			// Only enabled, unexpired packs are considered. Packs 5 and 6 are disabled instead of
			// listed, and pack 7 is listed only while ShopMenu.isUnlocked() is false.
			if (ShopPacks.isEnabled(i) && this.expiry[i] - (PlatformUtility.currentTimeSeconds()) > 0) {
				switch (i) {
				case 5: {
					ShopPacks.setEnabled(i, false);
					break;
				}
				case 6: {
					ShopPacks.setEnabled(i, false);
					break;
				}
				case 7: {
					if (!ShopMenu.isUnlocked()) results.add(i);
					else {
						ShopPacks.setEnabled(i, false);
					}
					break;
				}
				default:
					results.add(i);
				}
			}
		}
		
		this.activeIndices = new int[results.size()];
		for (int i = 0; i < results.size(); i++) {
			this.activeIndices[i] = results.get(i);
		}
		
		this.cursor = 0;
		// With an empty list, current falls back to 0.
		this.current = this.activeIndices.length > 0 ? this.activeIndices[0] : 0;
	}
	
	public boolean isAvailable (int i) {
		return ShopPacks.isEnabled(i) && this.expiry[i] - (PlatformUtility.currentTimeSeconds()) > 0 && this.flags[i] == 0;
	}

	public void setCurrent (int d) {
		this.current = d;
	}
	
	public void cycle () {
		if (this.activeIndices != null && this.activeIndices.length > 0) {
			this.cursor = (this.cursor + 1) % this.activeIndices.length;
			this.current = this.activeIndices[this.cursor];
			// refresh puts the cursor back to 0, so after a pack drops out the walk starts again
			// at the front of the rebuilt list.
			if (!this.isAvailable(this.current)) {
				this.refresh();
			}
		}
	}
	
}

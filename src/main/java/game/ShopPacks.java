/*
 * Holds a fixed table of packs and parses its text columns once, at class load, into parallel
 * per-row arrays: durations in seconds, quotas, points, bonuses, item ids and enabled flags. Every
 * getter takes a row index into PACKS and reads either one of these arrays or a raw column, so
 * index i means the same pack everywhere. load sets the enabled flags by rule, and setEnabled can
 * change them afterwards. formatDuration is a standalone helper that renders a count of seconds as
 * short text.
 */
package game;

import app.asset.PlatformUtility;
import java.util.ArrayList;

public abstract class ShopPacks {
	// Columns: Chinese name, English name, product id, duration, quota, points, item list, price, bonus.
	public static final String[][] PACKS = new String[][]{
		{"新宇宙包", "Cosmos Pack", "lf2.newuniversalpack", "7d", 	"300000", "999", "THUNDERBOLT,FIRESTORM,FIRE_TORNADO,AURORA,VOID,DESERT,TEMPEST,CRIMSON,BLIZZARD,PULSE_THUNDER", "69.99", "66"},
		{"光之禮包", "Light Pack", "lf2.lightpack", 		"7d", 	"", 	"199", "VOID, CRIMSON", "39.99", "36"},
		{"雷之禮包", "Thunder Pack", "lf2.thunderpack", 		"7d", 	"", 	"199", "PULSE_THUNDER,AURORA", "39.99", "36"},
		{"冰之禮包", "Ice Pack", "lf2.icepack", 			"7d", 	"", 	"99", "TEMPEST,BLIZZARD", "24.99", "25"},
		{"炎之禮包", "Fire Pack", "lf2.firepack", 		"7d", 	"", 	"99", "FIRE_TORNADO,FIRESTORM, DESERT", "14.99", "25"},
		{"新手禮包", "Novice Pack", "lf2.novicepack1", 	"3d", 	"15000", "99", "DESERT", "1.99", "58"},
		{"新手禮包", "Novice Pack", "lf2.novicepack2", 	"3d", 	"", "50", "THUNDERBOLT,FIRE_TORNADO", "0.99", "51"},
		{"舊宇宙包", "Cosmos Pack", "lf2.universalpack",	"30d",	"20000", "400",	"THUNDERBOLT,FIRESTORM,FIRE_TORNADO,AURORA,VOID,DESERT,TEMPEST", "29.99", "54"},
	};
	
	/**
	 * Filled by load from the duration column; "7d" becomes 7 * 86400 = 604800. A value with no
	 * recognised suffix stays 0.
	 */
	private static int expirySeconds[] = new int[PACKS.length];
	private static int quotas[] = new int[PACKS.length];
	private static int points[] = new int[PACKS.length];
	
	private static int bonuses[] = new int[PACKS.length];
	
	private static boolean enabled[] = new boolean[PACKS.length];
	
	private static int itemIds[][] = new int[PACKS.length][];
	
	/**
	 * Holds one value per row, so its length must stay equal to PACKS.length; getSortOrder does no
	 * bounds check.
	 */
	private static int sortOrder[] = {
		1,0,4,2,3,6,5,7
	};

	static {
		// Static initialisers run in source order, so this call happens only after all the arrays
		// above are allocated; declaring them below the block would leave them null here.
		load();
	}
	
	public static String expiredTimeKey(int i){
		return getPackId(i)+"ExpiredTime";
	}
	public static String purchaseTimesKey(int i){
		return getPackId(i)+"PurchaseTimes";
	}
	/**
	 * An empty quota cell parses to 0, so rows 1 to 4 and 6 report a quota of 0.
	 */
	public static int getQuota(int i){
		return quotas[i];
	}
	public static int[] getItemIds(int i){
		return itemIds[i];
	}
	public static int getPoints(int i){
		return points[i];
	}
	public static String getPackId(int i){
		return PACKS[i][2];
	}
	
	public static String getPackName(int i){
		return PACKS[i][1];
	}
	public static String getPriceText(int i){
		return PACKS[i][7];
	}
	/**
	 * Falls back to 0 when the price text is not a number.
	 */
	public static float getPrice(int i){
		try{
			return Float.parseFloat(PACKS[i][7]);
		}catch(Exception ex){
			return 0f;
		}
	}
	
	/**
	 * Shows only the two largest units. For 90061, which is over 86400, days = 1, the remainder
	 * 3661 gives hours = 1, and the result is "1d 1h"; the leftover minute is dropped. The bounds
	 * are strict, so exactly 86400 prints "24h" and exactly 3600 prints "60m". Negative input
	 * returns an empty string.
	 */
	public static String formatDuration(int secs, boolean format_second){
		String ret = "";
		if(secs > (24*60*60)){
			int days = secs / (24*60*60);
			int hours_adj = secs % (24*60*60);
			int hours = hours_adj / (60*60);
			if(days > 0){
				ret = days + "d";
			}
			if(hours > 0){
				ret = ret + " " + hours + "h";
			}
		}
		else if(secs > (60*60)){
			int hours = secs / (60 * 60);
			int minute_adj = secs % (60 * 60);
			int minutes = minute_adj / 60;
			
			if(hours > 0){
				ret = hours + "h";
			}
			if(minutes > 0){
				ret = ret + " " + minutes + "m";
			}
		}
		else if(secs > 60){
			int minutes = secs/60;
			int second_adj = secs%60;
			int seconds = second_adj;
			if(minutes > 0){
				ret = minutes + "m";
			}
			// format_second has an effect only in this branch; at 60 seconds or below, the seconds
			// are always shown.
			if(format_second && seconds > 0){
				ret = ret + " " + seconds + "s";
			}
		} 
		else if(secs >= 0){
			ret = secs+"s";
		}
		
		return ret;
	}
	public static int getSortOrder(int i){
		return sortOrder[i];
	}
	public static void load(){
		for(int i = 0; i < PACKS.length; i++){
			if (PACKS[i][3].equals("-1")){
				expirySeconds[i] = -1;
			}else if(PACKS[i][3].endsWith("d")){
				expirySeconds[i] = parseIntSafe(PACKS[i][3].substring(0,PACKS[i][3].length()-1)) *((24*60*60));
			}else if(PACKS[i][3].endsWith("h")){
				expirySeconds[i] = parseIntSafe(PACKS[i][3].substring(0,PACKS[i][3].length()-1)) *(60*60);
			}else if(PACKS[i][3].endsWith("m")){
				expirySeconds[i] = parseIntSafe(PACKS[i][3].substring(0,PACKS[i][3].length()-1)) *60;
			}
			quotas[i] = parseIntSafe(PACKS[i][4]);
			points[i] = parseIntSafe(PACKS[i][5]);
			itemIds[i] = parseItemIds(PACKS[i][6]);
			bonuses[i] = parseIntSafe(PACKS[i][8]);
			// Rows 0 to 4 are disabled by position, whatever their id.
			if( i == 0 || i == 1 || i == 2 || i == 3 || i == 4){
				enabled[i] = false;
			}
			else if(PACKS[i][2].startsWith("lf2.")){
				if(PACKS[i][2].startsWith("lf2.new.") ||
						PACKS[i][2].equals("lf2.universalpack")){
					enabled[i] = true;
				}
				else{
					enabled[i] = false;
				}
			}
			else{
				enabled[i] = true;
			}
		}
	}
	
	public static boolean isEnabled(int i){
		return enabled[i];
	}
	
	private static int[] parseItemIds(String s){
		String ss[] = PlatformUtility.splitKeep(s, ",");
		
		// Trimming lets entries written with a space after the comma, such as "VOID, CRIMSON",
		// still match.
		for(int i = 0; i < ss.length; i++){ ss[i] = ss[i].trim();}
		
		ArrayList<Integer> id_list = new ArrayList<Integer>();
		final int ROBOT = 10;
		for(int i = 0; i < ss.length; i++){
			if(ss[i].equals("THUNDERBOLT")) id_list.add(1);
			else if(ss[i].equals("FIRESTORM")) id_list.add(2);
			else if(ss[i].equals("FIRE_TORNADO")) id_list.add(3);
			else if(ss[i].equals("AURORA")) id_list.add(4);
			else if(ss[i].equals("VOID")) id_list.add(5);
			else if(ss[i].equals("DESERT")) id_list.add(6);
			else if(ss[i].equals("TEMPEST")) id_list.add(7);
			else if(ss[i].equals("CRIMSON")) id_list.add(8);
			else if(ss[i].equals("INFINITY")) id_list.add(9);
			else if(ss[i].equals("ROBOT")) id_list.add(ROBOT);
			else if(ss[i].equals("ROBOT")) id_list.add(ROBOT);
			else if(ss[i].equals("BLIZZARD")) id_list.add(11);
			else if(ss[i].equals("PULSE_THUNDER")) id_list.add(12);
			else{
				// An unlisted name throws instead of being skipped. Because load runs from the
				// static block, one bad PACKS entry makes class initialisation fail.
				throw new RuntimeException("不應該有"+ss[i]);
			}
		}
		int[] ids = new int[id_list.size()];
		for(int i = 0; i < ids.length; i++){
			ids[i] = id_list.get(i);
		}
		return ids;
	}
	/**
	 * Returns 0 for an empty or non-numeric string; this is how blank quota cells become 0.
	 */
	private static int parseIntSafe(String s){
		try{
			return Integer.parseInt(s);
		}
		catch(Exception ex){
			return 0;
		}
	}
	/**
	 * Overrides the flag that load computed. The override lasts until load runs again, which
	 * recomputes every flag.
	 */
	public static void setEnabled(int pack_id, boolean value) {
		enabled[pack_id] = value;
	}
	
}

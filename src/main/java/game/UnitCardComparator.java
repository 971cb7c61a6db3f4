/*
 * Orders UnitCard objects for list sorting, largest first for most keys, with the primary key
 * chosen on each comparison by the static UnitCard.sortMode. Ties fall back to price descending,
 * then id descending.
 */
package game;

import java.util.Comparator;

public class UnitCardComparator implements Comparator {
	private int compareByPrice(UnitCard p1, UnitCard p2) {
		// Returning 1 when p1 is cheaper places it after p2, so prices sort from high to low.
		if (p1.getPrice()<p2.getPrice()) return 1;
		else if (p1.getPrice()>p2.getPrice()) return -1;
		else return compareById(p1,p2);
	}

	private int compareById(UnitCard p1, UnitCard p2) {
		if (p1.getId() < p2.getId()) return 1;
		else if (p1.getId() > p2.getId()) return -1;
		else return 0;
	}

	public int compareSorted(UnitCard p1, UnitCard p2) {
		int result = 0;
		if (UnitCard.sortMode==0){
			if (p1.getRank()<p2.getRank()) result = 1;
			else if (p1.getRank()>p2.getRank()) result = -1;
			else result = compareByPrice(p1, p2);
		}
		else if (UnitCard.sortMode==2){
			// Category is the one key sorted ascending; cards with id 0 and 999 report 98 and 99
			// and so land last.
			if (p1.getCategory()>p2.getCategory()) result = 1;
			else if (p1.getCategory()<p2.getCategory()) result = -1;
			else result = compareByPrice(p1, p2);
		}
		else if (UnitCard.sortMode==1){
			result = compareByPrice(p1, p2);
		}
		else {
			// Any sortMode other than 0, 1 or 2 sorts by subIndex descending.
			if (p1.getSubIndex() <p2.getSubIndex() ) result = 1;
			else if (p1.getSubIndex() >p2.getSubIndex() ) result = -1;
			else result = compareByPrice(p1, p2);
		}
		return result;
	}
	
	/**
	 * 比较两张 UnitCard，按 UnitCard.sortMode 选择排序方式。
	 * @param obj0 第一张 UnitCard。
	 * @param obj1 第二张 UnitCard。
 	 * @return 比较结果
	 */
	@Override
	public int compare(Object obj0, Object obj1) {
		return compareSorted((UnitCard)obj0, (UnitCard)obj1);
	}
}

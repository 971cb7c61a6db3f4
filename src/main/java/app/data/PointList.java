/*
 * Reusable point buffer whose array is reallocated at twice the requested count only when it is
 * too short, so the array can be longer than size().
 */
package app.data;

public class PointList {
	private int count;
	public int[][] points;

	public int size() {
		return count;
	}

	public void resize(int newCount) {
		if (points == null || points.length < newCount) {
			points = new int[newCount * 2][2];
		}
		count = newCount;
	}
}

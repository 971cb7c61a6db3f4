/*
 * Growable int list whose unused slots start as Integer.MIN_VALUE; get reads the backing array
 * directly without checking the index against size.
 */
package app.data;

public class IntList {
	private int[] data;
	private int size = 0;

	public IntList() {
		data = new int[100];
		for (int i = 0; i < data.length; i += 1) {
			data[i] = Integer.MIN_VALUE;
		}
	}

	public IntList(int initialSize) {
		data = new int[initialSize];
		for (int i = 0; i < data.length; i += 1) {
			data[i] = Integer.MIN_VALUE;
		}
	}

	/**
	 * Capacity doubles when the list is full; slots created by growth start at 0, not MIN_VALUE.
	 */
	public void add(int i) {
		if (size == data.length) {
			int[] tmp = new int[data.length * 2];
			for (int j = 0; j < data.length; j += 1) {
				tmp[j] = data[j];
			}
			data = tmp;
		}

		data[size] = i;
		size += 1;
	}

	public void clear() {
		size = 0;

		for (int i = 0; i < data.length; i += 1) {
			data[i] = Integer.MIN_VALUE;
		}
	}

	public int get(int index) {
		return data[index];
	}

	public int size() {
		return size;
	}
}

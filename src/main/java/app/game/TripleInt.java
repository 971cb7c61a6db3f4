/*
 * A plain holder for three ints, with no behaviour.
 */
package app.game;

class TripleInt {
	public int first;
	public int second;
	public int third;
}

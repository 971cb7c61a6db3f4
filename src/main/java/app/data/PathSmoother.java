/*
 * Each interior input point becomes the control point of a quadratic curve that runs between the
 * midpoints of its two adjoining segments, so consecutive curves meet at those midpoints. The two
 * endpoints are joined to the first and last midpoints by straight points. Both methods write into
 * a caller-owned output PointList, which they resize first. smoothSubdivided reads points[1] while
 * handling the first point, so it expects at least two inputs.
 */
package app.data;

/*Special class to create a smooth path for drawing based on a list of points.  The points are converted into a series of bezier curves.
 * */
public final class PathSmoother {
	private static PathSmoother instance;

	private PathSmoother() {
	}

	public static void smooth(PointList points, PointList output) {
		PathSmoother.smoothSubdivided(points, output, 3);
	}

	/**
	 * Output order is: the first point, the point halfway to the first midpoint, and that
	 * midpoint. Then each interior point adds numSubdivisions curve samples and its outgoing
	 * midpoint. Last come the point between br and the final input, and the final input itself.
	 * With 3 subdivisions and 4 inputs this gives 3 + 2×4 + 2 = 13 points, which matches the
	 * resize.
	 */
	public static void smoothSubdivided(PointList points, PointList output, int numSubdivisions) {
		int[] br = new int[2];
		output.resize((2 + numSubdivisions / 2 * 2) + (points.size() - 1) + (points.size() - 2) * numSubdivisions);
		int pY = 0;
		for (int pX = 0; pX < points.size(); pX += 1) {
			if (pX == 0) {
				int pos = (points.points[pX][0] + points.points[pX + 1][0]) / 2;
				int pos1 = (points.points[pX][1] + points.points[pX + 1][1]) / 2;
				output.points[pY][0] = points.points[pX][0];
				output.points[pY][1] = points.points[pX][1];
				output.points[pY + 1][0] = (points.points[pX][0] + pos) / 2;
				output.points[pY + 1][1] = (points.points[pX][1] + pos1) / 2;
				output.points[pY + 2][0] = pos;
				output.points[pY + 2][1] = pos1;
				br[0] = pos;
				br[1] = pos1;
				pY += 3;
			} else if (pX == points.size() - 1) {
				// br holds the outgoing midpoint set by the last interior point, or by the first point
				// when there is none.
				output.points[pY][0] = (points.points[pX][0] + br[0]) / 2;
				output.points[pY][1] = (points.points[pX][1] + br[1]) / 2;
				output.points[pY + 1][0] = points.points[pX][0];
				output.points[pY + 1][1] = points.points[pX][1];
				pY += 2;
			} else {
				int[] pY1 = new int[2];
				int[] pos2 = new int[2];
				pY1[0] = (points.points[pX - 1][0] + points.points[pX][0]) / 2;
				pY1[1] = (points.points[pX - 1][1] + points.points[pX][1]) / 2;
				pos2[0] = points.points[pX][0];
				pos2[1] = points.points[pX][1];
				br[0] = (points.points[pX][0] + points.points[pX + 1][0]) / 2;
				br[1] = (points.points[pX][1] + points.points[pX + 1][1]) / 2;
				for (int p = 0; p < numSubdivisions; p += 1) {
					// u steps evenly strictly between 0 and 1, for example 0.25, 0.5 and 0.75 when
					// there are 3 subdivisions. The nested blends equal (1-u)²A + 2u(1-u)P + u²B.
					// With A=(0,0), P=(4,0), B=(4,4) and u=0.5 the sample is (3,1), truncated to
					// int.
					float u = (float) (p + 1) / (float) (numSubdivisions + 1);
					output.points[pY][0] = (int) (((1f - u) * (pY1[0] * (1f - u) + pos2[0] * u) + u * (pos2[0] * (1f - u) + br[0] * u)));
					output.points[pY][1] = (int) (((1f - u) * (pY1[1] * (1f - u) + pos2[1] * u) + u * (pos2[1] * (1f - u) + br[1] * u)));
					pY += 1;
				}
				output.points[pY][0] = br[0];
				output.points[pY][1] = br[1];
				pY += 1;
			}
		}
	}

	// Like smoothSubdivided with 3 subdivisions, but duplicates a point at regular intervals
	public static void smoothWithGaps(PointList points, PointList output, int gap, int buffers, boolean wrap) {
		// With more than two inputs the points match smoothSubdivided with 3 subdivisions, except
		// that a copy of some curve samples is inserted right after them. With two or fewer inputs
		// the points are copied through unchanged.
		int[] br = new int[2];
		int numRemovedPoints = 0;
		// Each interior index p where (p + buffers) is divisible by gap reserves one extra output
		// slot; for example gap 4, buffers 1 and 10 points give p = 3 and 7, so 2 extra slots.
		for (int p = 1; p < points.size() - 1; p += 1) {
			if ((p + buffers) % gap == 0) {
				numRemovedPoints += 1;
			}
		}
		output.resize(4 + numRemovedPoints + (points.size() - 1) + (points.size() - 2) * 3);
		if (points.size() <= 2) {
			output.resize(points.size());
			for (int i = 0; i < points.size(); i += 1) {
				output.points[i][0] = points.points[i][0];
				output.points[i][1] = points.points[i][1];
			}
		} else {
			int pY = 0;
			int i = 0;
			for (int pX = 0; pX < points.size(); pX += 1) {
				if (pX == 0) {
					int pos = (points.points[pX][0] + points.points[pX + 1][0]) / 2;
					int pos1 = (points.points[pX][1] + points.points[pX + 1][1]) / 2;
					output.points[pY][0] = points.points[pX][0];
					output.points[pY][1] = points.points[pX][1];
					output.points[pY + 1][0] = (points.points[pX][0] + pos) / 2;
					output.points[pY + 1][1] = (points.points[pX][1] + pos1) / 2;
					output.points[pY + 2][0] = pos;
					output.points[pY + 2][1] = pos1;
					pY += 3;
				} else if (pX == points.size() - 1) {
					output.points[pY][0] = (points.points[pX][0] + br[0]) / 2;
					output.points[pY][1] = (points.points[pX][1] + br[1]) / 2;
					output.points[pY + 1][0] = points.points[pX][0];
					output.points[pY + 1][1] = points.points[pX][1];
					pY += 2;
				} else {
					int[] pY1 = new int[2];
					int[] pos2 = new int[2];
					pY1[0] = (points.points[pX - 1][0] + points.points[pX][0]) / 2;
					pY1[1] = (points.points[pX - 1][1] + points.points[pX][1]) / 2;
					pos2[0] = points.points[pX][0];
					pos2[1] = points.points[pX][1];
					br[0] = (points.points[pX][0] + points.points[pX + 1][0]) / 2;
					br[1] = (points.points[pX][1] + points.points[pX + 1][1]) / 2;
					for (int p = 0; p < 3; p += 1) {
						float u = (float) (p + 1) / (float) 4;
						output.points[pY][0] = (int) (((1f - u) * (pY1[0] * (1f - u) + pos2[0] * u) + u * (pos2[0] * (1f - u) + br[0] * u)));
						output.points[pY][1] = (int) (((1f - u) * (pY1[1] * (1f - u) + pos2[1] * u) + u * (pos2[1] * (1f - u) + br[1] * u)));
						pY += 1;
						// pY-1 is the sample just written and i counts the copies already
						// inserted, so pY-1-i is that sample's position without copies. A copy
						// follows when this position plus buffers×4 is a multiple of gap×4, and
						// never when no slots were reserved.
						if (numRemovedPoints <= 0 || (pY - 1 - i + buffers * 4) % (gap * 4) != 0) {
							continue;
						}
						output.points[pY][0] = output.points[pY - 1][0];
						output.points[pY][1] = output.points[pY - 1][1];
						pY += 1;
						i += 1;
					}
					output.points[pY][0] = br[0];
					output.points[pY][1] = br[1];
					pY += 1;
				}
			}
		}
	}

	public static PathSmoother getInstance() {
		if (PathSmoother.instance == null) {
			PathSmoother.instance = new PathSmoother();
		}
		return PathSmoother.instance;
	}
}

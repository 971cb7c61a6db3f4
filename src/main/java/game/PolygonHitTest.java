package game;

abstract class PolygonHitTest {

    static boolean containsPoint(int x, int y, int x_base, int y_base, int pixels[][]){
        // An empty array also returns false, because the bounding box stays inverted.
        if(pixels == null) return false;

        // Even-odd crossing test against the polygon (points scaled by 100
        // and offset by the base), combined with a bounding-box check.
        int min_x = Integer.MAX_VALUE;
        int max_x = Integer.MIN_VALUE;
        int min_y = Integer.MAX_VALUE;
        int max_y = Integer.MIN_VALUE;
        int cross = 0;

        for (int i = 0; i < pixels.length; i++) {
            // The modulo joins the last vertex back to the first.
            int next = (i + 1) % pixels.length;
            int x1 = x_base + ((int)pixels[i][0]) * 100;
            int y1 = y_base + ((int)pixels[i][1]) * 100;
            int x2 = x_base + ((int)pixels[next][0]) * 100;
            int y2 = y_base + ((int)pixels[next][1]) * 100;

            if(min_x > x1) min_x = x1;
            if(max_x < x1) max_x = x1;
            if(min_y > y1) min_y = y1;
            if(max_y < y1) max_y = y1;

            int edge_max_y = 0, edge_min_y = 0;
            if(y1 > y2) {
                edge_max_y = y1;
                edge_min_y = y2;
            }else{
                edge_max_y = y2;
                edge_min_y = y1;
            }

            // Half-open bounds skip horizontal edges, which also keeps the division below from
            // dividing by zero.
            if(y > edge_min_y && y <= edge_max_y && x < ((x1 > x2) ? x1 : x2)){
                int dx = x - ((y - y1) * (x2 - x1) / (y2 - y1) + x1);
                if(x1 == x2 || (dx <= 0))
                    cross++;
            }
        }

        boolean inside = (y >= min_y && y <= max_y && x >= min_x && x <= max_x &&
                   cross%2 != 0);
        return inside;
    }
}

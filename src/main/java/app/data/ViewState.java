/*
 * Holds mutable view data: public short layer and tile arrays, an origin behind accessors, three
 * public flags and a static int shared by all instances.
 */
package app.data;

public class ViewState
{
    public short[][][] layers = null;
    public short[][] tiles = null;

    private int originX = 0;
    private int originY = 0;

    public int getOriginX()
    {
        return originX;
    }

    public int getOriginY()
    {
        return originY;
    }

    public void setOriginY(int originY)
    {
        this.originY = originY;
    }

    public void setOriginX(int originX)
    {
        this.originX = originX;
    }

    public boolean dirty;
    public boolean ready;
    public boolean enabled;
    public static int instanceCount;
}

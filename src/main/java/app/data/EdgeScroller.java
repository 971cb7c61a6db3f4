/*
 * Keeps a scroll offset meant to rest in [-range, 0], with rubber-band dragging, fling and
 * spring-back. A drag is start, then track for each move, then computeFling or stop, and step then
 * runs once per frame. track records value/timestamp pairs that computeFling turns into a
 * velocity. lastUpdate is both the drag anchor and the flag that step checks.
 */
package app.data;

import java.lang.reflect.Array;

public class EdgeScroller
{
    private int offset;
    private int baseOffset;
    private int range;
    /**
     * Ten [value, timestamp] pairs, with the newest at index 0.
     */
    private int[][] samples;
    private int flingVelocity;
    // Integer.MIN_VALUE marks that no drag is in progress
    private int lastUpdate;
    private int decay;

    public int getBaseOffset()
    {
        return baseOffset;
    }

    public int getOffset()
    {
        return offset;
    }

    /**
     * Offsets the base by y minus the anchor set in start, halving any part beyond a bound. For
     * example, with range 100 a raw 40 gives 20, and a raw -140 gives (-140+100)/2-100 = -120.
     */
    public void track(int sampleValue, int y, int timestamp)
    {
        if(baseOffset + (y - lastUpdate) > 0)
            offset = (baseOffset  + (y - lastUpdate)) / 2;
        
            else if (baseOffset + (y - lastUpdate) < -range)
                offset = (baseOffset + (y - lastUpdate)  + range) / 2 - range;

                else offset = baseOffset + (y - lastUpdate);

        for(int i = samples.length-1; i > 0; i--)
        {
            samples[i][0] = samples[i-1][0];
            samples[i][1] = samples[i-1][1];
        }

        samples[0][0] = sampleValue;
        samples[0][1] = timestamp;
    }

    /**
     * The timestamp argument becomes the anchor that track subtracts from y. Clearing the history
     * keeps an old gesture out of the next velocity.
     */
    public void start(int timestamp)
    {
        lastUpdate = timestamp;
        baseOffset = offset;
        flingVelocity = 0;

        for(int i = samples.length-1; i >= 0; i--)
        {
            samples[i][0] = 0;
            samples[i][1] = 0;
        }
    }

    public void computeFling()
    {
        lastUpdate = Integer.MIN_VALUE;

        int sampleIndex = samples.length-1;

        // Scanning from oldest to newest picks the oldest sample less than 5 time units before the
        // newest. If none qualifies, index 9 is used.
        for(int i = sampleIndex; i > 0; i--)
        {
            if(samples[0][1] - samples[i][1] < 5)
            {
                sampleIndex = i;
                break;
            }
        }

        // Equal timestamps would divide by zero.
        if(samples[sampleIndex][1] == samples[0][1])
            flingVelocity = 0;

                    else
                    {
                        // Integer slope: (100, 10) and (160, 13) give -60/-3 = 20. Values beyond
                        // 30 in either direction are clamped.
                        flingVelocity = (samples[sampleIndex][0] - samples[0][0]) / (samples[sampleIndex][1] - samples[0][1]);

                        if(Math.abs(flingVelocity) > 30)
                            if(flingVelocity > 0)
                                flingVelocity = 30;

                                else flingVelocity = -30;
                    }

        if(offset > 0 || offset < -range)
        {
            // A seventh of the top overshoot, so offset 35 gives 5.
            if(offset > 0)
                decay = Math.abs(offset) / 7;

                    else if (offset < -range)
                        decay = Math.abs(-range + offset) / 7;
        }
    }

    /**
     * Ends a drag without a fling; a pending spring-back still runs in step.
     */
    public void stop()
    {
        lastUpdate = Integer.MIN_VALUE;
        flingVelocity = 0;
    }

    public EdgeScroller()
    {
        int[] dimensions = new int[] {10, 2};
        samples = (int[][])Array.newInstance(int.class, dimensions);
    }

    public void setRange(int range)
    {
        this.range = range;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    /**
     * Runs only between drags. An overshoot moves back by decay, at least 3, without passing the
     * bound. Otherwise a fling moves the offset and stops at either bound.
     */
    public void step()
    {
        if(lastUpdate == Integer.MIN_VALUE)
        {
                    if(offset > 0 || offset < -range)
                        {
                            if(decay < 3)
                                decay = 3;

                            if(offset > 0)
                            {
                                offset -= decay;

                                if(offset < 0)
                                    offset = 0;
                            }
                			
                            	else if (offset < -range)
                                {
                                    offset += decay;
                                        
                                        if(offset > -range)
                                            offset = -range;
                                }
                        }
                        
                        	else if (flingVelocity != 0)
                                {
                                    offset += flingVelocity;

                                    if(offset > 0)
                                    {
                                        offset = 0;
                                        flingVelocity = 0;
                                    }
                     				
                                    	else if (offset < -range)
                                        {
                                            offset = -range;
                                            flingVelocity = 0;
                                        }

                                    // Velocity loses 2 per frame without changing sign, e.g. 7, 5,
                                    // 3, 1, 0.
                                    if(flingVelocity > 0)
                                    {
                                        flingVelocity -= 2;

                                        if(flingVelocity < 0)
                                            flingVelocity = 0;
                                    }

                                    if(flingVelocity < 0)
                                    {
                                        flingVelocity += 2;

                                        if(flingVelocity > 0)
                                            flingVelocity = 0;
                                    }
                                }
        }
    }
}

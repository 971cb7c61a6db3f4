/*
 * Animates a paged scroller whose float position has a page at each multiple of pageSize.
 * updatePosition moves it with drag input. onRelease picks either a snap to the nearest page
 * (state 1) or a fling to an adjacent page (state 2). animate turns that choice into a target, a
 * starting velocity and a constant acceleration (state 3), then steps it until the page is reached
 * (state 0). animate also sets the timestamp that the input methods read.
 */
package app.data;

import app.asset.PlatformUtility;
import app.util.RandomSource;

public class PageScroller {
        private static PlatformUtility engine;

        private float accel;
        private float position;
        private float velocity;
        private float target;
        private final int pageCount;
        private int page;
        private double lastTime;
        private int lastInput;
        private final int pageSize;
        private int state;
        private int timestamp;

        private void setState(int newState)
        {
                state = newState;
        }

        /**
         * Returns the page only when the truncated position lies exactly on a page boundary. It
         * returns -1 between pages, and 0 when there is a single page.
         */
        public final int snapIndex()
        {
                if(pageCount == 1)
                        return 0;

                if((int)position % pageSize == 0 && page < pageCount)
                        return page;

                return -1;
        }
        public final int getPosition()
        {
                if(pageCount == 1)
                        return 0;

                return (int)position;
        }

        public PageScroller(int pageCount, int pageSize, int initialPage)
        {
                if(engine == null)
                        engine = PlatformUtility.getInstance();

                this.pageCount = pageCount;
                this.pageSize = pageSize;
                lastTime = 0;
                lastInput = 0;

                setPage(initialPage);
                setState(0);
        }


        public void setPage(int newPage)
        {
                velocity = 0.0f;
                page = newPage;
                position = (target = page * pageSize);
                setState(0);
        }
        /**
         * Beyond either end the drag moves a quarter as far, using integer division, so a delta of
         * 10 moves 2.
         */
        public final void updatePosition(int input)
        {
                if(position < 0 || position > (pageCount - 1) * pageSize)
                        position += (lastInput - input) / 4;

                else
                        position += (float)(lastInput - input);

                lastInput = input;
                lastTime = timestamp * 60;
        }
        public final void setInputAnchor(int input)
        {
                lastInput = input;
                lastTime = timestamp * 60;
        }
        /**
         * Both times are multiples of 60, so any later timestamp fails the 0.5 test and snaps. A
         * fling needs the release in the same tick as the last move, where dt becomes 0.01 and
         * velocity is ten times a nonzero offset. A lastTime still at 0, as after construction,
         * also snaps.
         */
        public final void onRelease(int input, int surfaceHeight)
        {
                double now = timestamp * 60;
                int offset = lastInput - input;
                double dt = now - lastTime;

                if (dt == 0.0)
                    dt = 0.01;

                velocity = (float)(offset / dt / 10.0);

                if (lastTime != 0.0)
                {
                    if (timestamp * 60 - lastTime > 0.5
                        || RandomSource.abs(velocity) < 1.0f)
                    {
                        setState(1);
                        return;
                    }

                    setState(2);
                    return;
                }
                setState(1);
        }
        /**
         * Velocity and acceleration satisfy distance = v*t + a*t*t/2 at t = 120, but the path
         * first reaches the target near step 30. For example, distance 240 gives v 10 and a of
         * about -0.133, and case 3 snaps at step 30 when the position hits 242.
         */
        public void moveTo(int newPage)
        {
                page = newPage;
                target = newPage * pageSize;
                velocity = (target - position) * 5.0f / 120.0f;
                float startVelocity = velocity;
                float offset = (target - position - startVelocity * 120.0f) / (float)120 / (float)120 * 2.0f;

                accel = offset;
                setState(3);
        }
        public final void animate(int time)
        {
        	timestamp = time;
        	
            switch(state)
            {
            	default:
            	break;
            	
            	// Targets the nearest page. Below half a page it is page 0; otherwise it is the
            	// first page whose midpoint to the next page lies above the position; failing
            	// both, the last page. With pageSize 100 and position 160 this gives 200.
            	case 1:
            	float newVelocity;
                if (position < pageSize / 2) {
                    target = 0.0f;
                    // Uses v = 5d/60 with a chosen so that d = 30v + 450a. Distance 60 gives v 5
                    // and a -0.2, and case 3 snaps at step 17 when the position reaches 57.8,
                    // within 3 of the target.
                    newVelocity = (target - position) * 5.0f / 60.0f;
                    velocity = newVelocity;
                    float currentVelocity = velocity;
                    float newAccel = (target - position - currentVelocity * 30.0f) / 30.0f / 30.0f * 2.0f;
                    accel = newAccel;
                    setState(3);
                    return;
                }
                
                for (int i = 1; i < pageCount - 1; ++i) {
                    if (position < pageSize * (2 * i + 1) / 2) {
                        target = pageSize * i;
                        newVelocity = (target - position) * 5.0f / 60.0f;
                        velocity = newVelocity;
                        float currentVelocity = velocity;
                        float newAccel = (target - position - currentVelocity * 30.0f) / 30.0f / 30.0f * 2.0f;
                        accel = newAccel;
                        setState(3);
                        return;
                    }
                }
                target = pageSize * (pageCount - 1);
                newVelocity = (target - position) * 5.0f / 60.0f;
                velocity = newVelocity;
                float currentVelocity = velocity;
                float newAccel = (target - position - currentVelocity * 30.0f) / 30.0f / 30.0f * 2.0f;
                accel = newAccel;
                setState(3);
               
            	break;
            	
            	// Uses a fixed speed of pageSize*5/60 in the release direction. It targets the
            	// next boundary at or above the position, or the one below it when moving back. At
            	// position 0 or below, or when no boundary is found, it falls back to a snap.
            	case 2:
                if (velocity > 0.0f) {
                    velocity = pageSize * 5 / 60;

                    if (position <= 0.0f) {
                        setState(1);
                        break;
                    }
                    
                    boolean found = false;
                    for (int i = 1; i < pageCount; ++i) {
                        if (position <= i * pageSize) {
                            target = i * pageSize;
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                        setState(1);
                }
                 else if (velocity < 0.0f) {
                    velocity = pageSize * -5 / 60;

                    if (position <= 0.0f) {
                        setState(1);
                        break;
                    }
                   
                    boolean found = false;
                    for (int i = 1; i < pageCount; ++i) {
                        if (position <= i * pageSize) {
                            target = (i - 1) * pageSize;
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                        setState(1);
                }
                // Leaving here stops state 3 from overwriting a snap fallback, which then runs on
                // the next animate call.
                if (state == 1)
                    break;
                float offset = (target - position - velocity * 30.0f) / 30.0f / 30.0f * 2.0f;
                accel = offset;
                setState(3);
            	break;
            	
            	
            	case 3:
                
                // Records the side of the target before moving, so a crossing is caught even when
                // one step jumps past the 3-unit window.
                boolean isBelow = position > target;
                position += velocity;
                velocity += accel;

                if ((RandomSource.abs(position - target) < 3.0f)
                    || (isBelow != position > target))
                {
                    position = target;
                    page = (int)(target / pageSize);
                    setState(0);
                    break;
                }
                break;
            }
            
           
        }
}

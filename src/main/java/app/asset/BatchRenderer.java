/*
 * Builds textured 2D geometry for an OpenGL ES 1.x context and either draws it at once or appends
 * it to one shared batch of triangles. Each draw method turns a texture region given in pixels
 * into 0..1 coordinates by dividing by the sprite's size, and builds screen positions with Y
 * flipped against viewHeight. While batching is on, each quad becomes six vertices in the
 * position, texture and color arrays, and flushBatch uploads them in a single glDrawArrays call.
 * setGl and setViewSize must be called before drawing; beginBatch turns batching on and flushBatch
 * draws the pending quads and turns it off. Cached color and blend values let repeated GL state
 * calls be skipped until resetCache forces them to be sent again.
 */
package app.asset;

import app.data.PointList;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The constructor is private, so the one instance from getInstance owns the GL context, the batch
 * arrays and the cached state that every draw method shares.
 */
public final class BatchRenderer
{
    // Texture coordinate permutations, one per corner order. Entry k names the slot that receives coordinate k.
    private final int[][] cornerOrder = new int[][] {
        {0, 1, 2, 3, 4, 5, 6, 7},
        {4, 5, 6, 7, 0, 1, 2, 3},
        {2, 3, 0, 1, 6, 7, 4, 5},
        {6, 7, 4, 5, 2, 3, 0, 1},
        {0, 1, 4, 5, 2, 3, 6, 7},
        {2, 3, 6, 7, 0, 1, 4, 5},
        {4, 5, 0, 1, 6, 7, 2, 3},
        {6, 7, 2, 3, 4, 5, 0, 1}
    };

    /**
     * Labels read by index through symbolLength and symbolCount; the first ten entries are the
     * digits, so digit d sits at index d.
     */
    public final static String[] currencyLabels = new String[] {
        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
        ".", ",",
        "$",
        "\u00a5",
        "\u20ac",
        "\u00a3",
        "CN",
        "US",
        "CA",
        "AU",
        "JP",
        "HK",
        "NT",
        "S"
    };

    // Static instance
    private static BatchRenderer instance = null;

    // Batch vertex data
    private final float[] colorBuffer = new float[1024 * 6 * 4]; // 1024 quads, 6 vertices each, RGBA
    /**
     * Filled with a stride of 12 floats per quad, the same stride batchIndices uses, so flushBatch
     * copies batchCount * 12 values from each of the two arrays and batchCount * 24 from
     * colorBuffer.
     */
    private final float[] texCoordBuffer = new float[1024 * 6 * 2]; // 1024 quads, 6 vertices each, UV

    // Single quad reusables
    private final float[] quadBuffer = new float[8];

    // Draw statistics and batch state
    private int drawCount;
    /**
     * Counts draw calls only while statsEnabled is set; only resetTrackedDrawCount clears it, and
     * startTracking does not.
     */
    private int trackedDrawCount;
    /**
     * Also counts only while statsEnabled is set, but startTracking clears it, so it holds the
     * calls made since tracking last began.
     */
    private int trackedTotal;
    /**
     * Set by startTracking and cleared by stopTracking; every draw call checks it before bumping
     * the two tracked counters.
     */
    private boolean statsEnabled;
    private final int[] scratchInt = new int[1];
    /**
     * Quads appended since the last flush; each takes 12 shorts in batchIndices, 12 floats in
     * texCoordBuffer and 24 floats in colorBuffer, and reaching 1024 forces a flush.
     */
    private int batchCount;
    /**
     * True from beginBatch until the next flushBatch; while set, the draw methods append to the
     * arrays instead of calling glDrawArrays themselves.
     */
    private boolean batching;

    private final int[] textureSlots = new int[100];

    // Batch state: track current GL state to detect changes
    private int blendSrc, blendDst;
    /**
     * blendSrc, blendDst and boundTexture hold the state the current batch started with;
     * drawTransformedQuad compares a new quad against them to decide whether the batch must be
     * broken.
     */
    private int boundTexture;

    // Cached state to avoid redundant OpenGL calls
    private int cachedRed, cachedGreen, cachedBlue, cachedAlpha;
    /**
     * resetCache sets all six to -1, which no 0..255 color component and no GL blend constant
     * equals, so the next cached comparison always sends the GL call.
     */
    private int cachedBlendSrc, cachedBlendDst;

    // Strip curve buffers
    private float[] stripVertices;
    /**
     * stripVertices holds texture coordinates and stripIndices holds screen positions, four values
     * (two vertices) per point; both are replaced together and only ever grow.
     */
    private short[] stripIndices;

    // Rectangle drawing buffers
    private float[] rectVertices;
    /**
     * Same layout as the strip buffers but for drawQuads: two values per point, eight per quad,
     * rectVertices for texture coordinates and rectIndices for positions.
     */
    private short[] rectIndices;

    // Alternative strip buffers
    private float[] stripVerticesAlt;
    /**
     * Used only by drawStripSegments, so a call to drawStripCurve does not overwrite what
     * drawStripSegments built and the reverse.
     */
    private short[] stripIndicesAlt;

    // Reusable buffers
    private final short[] batchIndices = new short[1024 * 6 * 2];
    /**
     * Four screen corners of one quad as x,y pairs in triangle-strip order (top-left, top-right,
     * bottom-left, bottom-right); quadBuffer holds the matching texture coordinates.
     */
    private final short[] quadIndices = new short[8];

    // GL context, view size and direct buffers for batched drawing
    private GL10 gl;
    private int viewWidth;
    private int viewHeight;
    /**
     * Direct, native-order buffers reused by every flushBatch, so batched drawing allocates
     * nothing per frame.
     */
    private final ByteBuffer colorByteBuf, texByteBuf, indexByteBuf;
    private final FloatBuffer colorFloatBuf, texFloatBuf;
    private final ShortBuffer indexShortBuf;

    /**
     * Allocates the batch upload buffers once, in bytes: 4 per float and 2 per short, so the color
     * buffer takes 1024 * 6 * 4 * 4 = 98304 bytes.
     */
    private BatchRenderer()
    {
        // Every texture slot starts out as -1.
        for(int i = 0; i < (textureSlots.length); i++) {
            textureSlots[i] = -1;
        }

       colorByteBuf = ByteBuffer.allocateDirect(colorBuffer.length * 4);
       // GL reads the raw bytes, so they must be in the platform's native order rather than the
       // Java default of big-endian.
       colorByteBuf.order(ByteOrder.nativeOrder());
       colorFloatBuf = colorByteBuf.asFloatBuffer();

       texByteBuf = ByteBuffer.allocateDirect(texCoordBuffer.length * 4);
       texByteBuf.order(ByteOrder.nativeOrder());
       texFloatBuf = texByteBuf.asFloatBuffer();

       indexByteBuf = ByteBuffer.allocateDirect(batchIndices.length * 2);
       indexByteBuf.order(ByteOrder.nativeOrder());
       indexShortBuf = indexByteBuf.asShortBuffer();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static BatchRenderer getInstance()
    {
        if(instance == null)
        {
            instance = new BatchRenderer();
        }

        return instance;
    }

    /**
     * Length of one label, e.g. index 16 ("CN") gives 2; an index outside 0..symbolCount() - 1
     * throws ArrayIndexOutOfBoundsException.
     */
    public static int symbolLength(int index)
    {
        return currencyLabels[index].length();
    }

    /**
     * Returns 24, the number of entries in currencyLabels.
     */
    public static int symbolCount()
    {
        return currencyLabels.length;
    }

    /**
     * Used by the immediate drawing paths: copies the array into a fresh direct native-order
     * buffer and rewinds it so GL reads from the first value.
     */
    private FloatBuffer toFloatBuffer(final float[] aRawBuffer)
    {
        final ByteBuffer bb = ByteBuffer.allocateDirect(aRawBuffer.length * 4);
        bb.order(ByteOrder.nativeOrder());

        final FloatBuffer out = bb.asFloatBuffer();
        out.put(aRawBuffer);
        out.position(0);

        return out;
    }

    /**
     * Short counterpart of toFloatBuffer for screen positions; a new direct buffer is created on
     * each call and rewound after the copy.
     */
    private ShortBuffer toShortBuffer(final short[] aRawBuffer)
    {
        final ByteBuffer bb = ByteBuffer.allocateDirect(aRawBuffer.length * 4);
        bb.order(ByteOrder.nativeOrder());

        final ShortBuffer out = bb.asShortBuffer();
        out.put(aRawBuffer);
        out.position(0);

        return out;
    }

    /**
     * Components are 0..255 and mapped to GL's 0..1 range, e.g. 128 becomes about 0.502; both the
     * color and depth buffers are cleared.
     */
    public void clearScreen(final int aR, final int aG, final int aB, final int aA)
    {
        gl.glClearColor(aR / 255.0f, aG / 255.0f, aB / 255.0f, aA / 255.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * Draws a textured ribbon along aPointList: each point gets two vertices pushed to either side
     * of it, and the texture column aX..aX+aWidth is stretched from row aY at the first point to
     * row aY+aHeight at the last. When batching, every pair of neighbouring points becomes one
     * white quad in the batch; otherwise the whole ribbon is drawn at once as one triangle strip.
     */
    public void drawStripCurve(final Canvas2 aSprite, final int aX, final int aY, final int aWidth, final int aHeight, final PointList aPointList, final float aCurveThickness, final int aBlendSrc, final int aBlendDst)
    {
        final int pointCount = aPointList.size();
        // Thickness is given as a percentage of this region width, so the curve scales with the
        // texture region.
        final float aspectWidth = aWidth;

        // Allocate or reallocate strip buffers
        if(stripVertices == null || stripVertices.length < pointCount * 4)
        {
            stripVertices = new float[pointCount * 4];
            stripIndices = new short[pointCount * 4];
        }

        // Build texture coordinates
        for(int i = 0; i < pointCount; i++) {
            stripVertices[i * 4] =     (float)aX / aSprite.getWidth();
            // Rows step evenly with integer division, e.g. 5 points and aHeight 40 give rows aY+0,
            // 10, 20, 30, 40; a single-point list divides by zero here and throws
            // ArithmeticException.
            stripVertices[i * 4 + 1] = (float)(aY + ((i * aHeight) / (pointCount - 1))) / aSprite.getHeight();
            stripVertices[i * 4 + 2] = (float)(aX + aWidth) / aSprite.getWidth();
            stripVertices[i * 4 + 3] = (float)(aY + ((i * aHeight) / (pointCount - 1))) / aSprite.getHeight();
        }

        float prevX = 0;
        float prevY = 0;
        float nextX = 0;
        float nextY = 0;
        // E.g. aCurveThickness 50 and aWidth 40 give 20, and the offset length below is 20 / 2 =
        // 10, using integer division.
        final int halfThickness = (int)(aCurveThickness * aspectWidth / 100) ;
        final double PI = 3.141592653589793;

        // Build vertex positions
        for(int i = 0; i < pointCount; i++) {
            // The last point keeps the offsets of the segment before it
            if(i != pointCount - 1) {
                // Angle of the segment from point i+1 back to point i; converting to degrees and
                // back leaves it in radians for the sin and cos below.
                final double rawTheta = Math.atan2(aPointList.points[i][1] - aPointList.points[i + 1][1], aPointList.points[i][0] - aPointList.points[i + 1][0]) * 180 / PI;
                final double rawRadian = rawTheta * PI / 180;
                // Integer division: a halfThickness of 21 gives an offset length of 10.
                final double angle = halfThickness / 2;
                // Because the Y values are flipped below, (prevX, prevY) is at right angles to the
                // segment in the flipped space, so the two vertices sit on opposite sides of the
                // line.
                prevY = (float)(angle * Math.cos(rawRadian));
                prevX = (float)(angle * Math.sin(rawRadian));
            }

            if (i == 0) {
                // The first point has no earlier segment, so its vertices use only the first
                // segment's offset.
                stripIndices[i * 4]     = (short)(aPointList.points[i][0] + prevX);
                stripIndices[i * 4 + 1] = (short)(viewHeight - (aPointList.points[i][1] - prevY));
                stripIndices[i * 4 + 2] = (short)(aPointList.points[i][0] - prevX);
                stripIndices[i * 4 + 3] = (short)(viewHeight - (aPointList.points[i][1] + prevY));
            }
            else {
                // Inner points average this segment's offset with the previous one (held in nextX
                // and nextY) so the ribbon bends smoothly at the joint; the last point keeps the
                // final segment's offset.
                stripIndices[i * 4]     = (short)(aPointList.points[i][0] + ((prevX + nextX) / 2));
                stripIndices[i * 4 + 1] = (short)(viewHeight - (aPointList.points[i][1] - ((prevY + nextY) / 2)));
                stripIndices[i * 4 + 2] = (short)(aPointList.points[i][0] - ((prevX + nextX) / 2));
                stripIndices[i * 4 + 3] = (short)(viewHeight - (aPointList.points[i][1] + ((prevY + nextY) / 2)));
            }

            // Carries this offset forward as the previous segment's offset for the next point.
            nextX = prevX;
            nextY = prevY;
        }

        // DRAW

        if(batching)
        {
            // Only the first quad of a batch sets blend, texture and the color array; later quads
            // inherit them.
            if(batchCount == 0)
            {
                gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

                // Check blend state
                if(cachedBlendSrc != aBlendSrc || cachedBlendDst != aBlendDst)
                {
                    gl.glBlendFunc(aBlendSrc, aBlendDst);
                    cachedBlendSrc = aBlendSrc;
                    cachedBlendDst = aBlendDst;
                }

                // Bound on every new batch without a cache check, since another sprite may have
                // been bound since.
                gl.glBindTexture(GL10.GL_TEXTURE_2D, aSprite.textureIds[0]);

                // Track blend state
                blendSrc = aBlendSrc;
                blendDst = aBlendDst;
                boundTexture = aSprite.textureIds[0];
            }

            // Append each strip segment as two triangles
            for (int i = 0; i < pointCount - 1; i++)
            {
                // Points i and i+1 give four vertices v0..v3 at offsets i*4 to i*4+7; the batch
                // stores them as triangles (v0, v1, v2) and (v1, v2, v3), which covers the same
                // area as the strip.
                batchIndices[(batchCount * 12) + 0] = stripIndices[(i * 4) + 0];
                batchIndices[(batchCount * 12) + 1] = stripIndices[(i * 4) + 1];
                batchIndices[(batchCount * 12) + 2] = stripIndices[(i * 4) + 2];
                batchIndices[(batchCount * 12) + 3] = stripIndices[(i * 4) + 3];
                batchIndices[(batchCount * 12) + 4] = stripIndices[(i * 4) + 4];
                batchIndices[(batchCount * 12) + 5] = stripIndices[(i * 4) + 5];
                batchIndices[(batchCount * 12) + 6] = stripIndices[(i * 4) + 2];
                batchIndices[(batchCount * 12) + 7] = stripIndices[(i * 4) + 3];
                batchIndices[(batchCount * 12) + 8] = stripIndices[(i * 4) + 4];
                batchIndices[(batchCount * 12) + 9] = stripIndices[(i * 4) + 5];
                batchIndices[(batchCount * 12) + 10] = stripIndices[(i * 4) + 6];
                batchIndices[(batchCount * 12) + 11] = stripIndices[(i * 4) + 7];

                texCoordBuffer[(batchCount * 12) + 0] = stripVertices[(i * 4) + 0];
                texCoordBuffer[(batchCount * 12) + 1] = stripVertices[(i * 4) + 1];
                texCoordBuffer[(batchCount * 12) + 2] = stripVertices[(i * 4) + 2];
                texCoordBuffer[(batchCount * 12) + 3] = stripVertices[(i * 4) + 3];
                texCoordBuffer[(batchCount * 12) + 4] = stripVertices[(i * 4) + 4];
                texCoordBuffer[(batchCount * 12) + 5] = stripVertices[(i * 4) + 5];
                texCoordBuffer[(batchCount * 12) + 6] = stripVertices[(i * 4) + 2];
                texCoordBuffer[(batchCount * 12) + 7] = stripVertices[(i * 4) + 3];
                texCoordBuffer[(batchCount * 12) + 8] = stripVertices[(i * 4) + 4];
                texCoordBuffer[(batchCount * 12) + 9] = stripVertices[(i * 4) + 5];
                texCoordBuffer[(batchCount * 12) + 10] = stripVertices[(i * 4) + 6];
                texCoordBuffer[(batchCount * 12) + 11] = stripVertices[(i * 4) + 7];

                // Strip segments are untinted, so all six vertices get opaque white.
                for (int j = 0; j < 6; j++)
                {
                    colorBuffer[(batchCount * 24) + (j * 4) + 0] = 1.0f;
                    colorBuffer[(batchCount * 24) + (j * 4) + 1] = 1.0f;
                    colorBuffer[(batchCount * 24) + (j * 4) + 2] = 1.0f;
                    colorBuffer[(batchCount * 24) + (j * 4) + 3] = 1.0f;
                }

                batchCount++;

                // The arrays hold 1024 quads; a full batch is drawn, batching is turned back on,
                // and the color array that flushBatch disabled is enabled again for the remaining
                // segments.
                if(batchCount >= 1024)
                {
                    flushBatch();
                    beginBatch();
                    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
                }
            }
        }
        else
        {
            // No batching: draw immediately
            if(cachedBlendSrc != aBlendSrc || cachedBlendDst != aBlendDst)
            {
                gl.glBlendFunc(aBlendSrc, aBlendDst);
                cachedBlendSrc = aBlendSrc;
                cachedBlendDst = aBlendDst;
            }

            // The immediate path uses the current GL color instead of a color array, so it is
            // forced to opaque white, matching the batched path.
            if(cachedRed != 255 || cachedGreen != 255 || cachedBlue != 255 || cachedAlpha != 255)
            {
                gl.glColor4f(255 / 255.0f, 255 / 255.0f, 255 / 255.0f, 255 / 255.0f);
                cachedRed = 255;
                cachedGreen = 255;
                cachedBlue = 255;
                cachedAlpha = 255;
            }

            gl.glBindTexture(GL10.GL_TEXTURE_2D, aSprite.textureIds[0]);
            gl.glVertexPointer(2, GL10.GL_SHORT, 0, toShortBuffer(stripIndices));
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, toFloatBuffer(stripVertices));
            // Each point contributes two vertices, so a 5-point list draws a 10-vertex strip.
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, pointCount * 2);
            drawCount++;

            if(statsEnabled) {
                trackedTotal++;
                trackedDrawCount++;
            }
        }
    }

    /**
     * Same ribbon as drawStripCurve with a tint and a different texture mapping: rows come from a
     * step counter, so the texture repeats along the curve in aMaxSteps * 4 steps starting at step
     * aCurStep * 4. Coincident neighbouring points keep the previous offset instead of using a
     * zero-length direction.
     */
    public void drawStripSegments(final Canvas2 aSprite, final int aX, final int aY, final int aWidth, final int aHeight, final PointList aPointList, final int aMaxSteps, final int aCurStep, final float aCurveThickness, final int aR, final int aG, final int aB, final int aA, final int aBlendSrc, final int aBlendDst)
    {
        final float aspectWidth = aWidth;
        final int pointCount = aPointList.size();

        // Allocate or reallocate strip buffers
        if(stripVerticesAlt == null || stripVerticesAlt.length < pointCount * 4)
        {
            stripVerticesAlt = new float[pointCount * 4];
            stripIndicesAlt = new short[pointCount * 4];
        }

        // Step counters are in quarters: aMaxSteps 2 gives 8 rows and aCurStep 1 starts at row 4
        // of 8.
        int stepCount = aCurStep * 4;
        final int maxStepCount = aMaxSteps * 4;

        // Build texture coordinates
        for(int i = 0; i < pointCount; i++)
        {
            stripVerticesAlt[i * 4] = (float)aX / aSprite.getWidth();
            // Trace with aMaxSteps 2, aCurStep 1 and aHeight 80: points 0 to 4 get rows aY+40, 50,
            // 60, 70, 80, and point 5 restarts at aY+0; aMaxSteps 0 divides by zero and throws
            // ArithmeticException.
            stripVerticesAlt[i * 4 + 1] = (float)(aY + ((stepCount * aHeight) / maxStepCount)) / aSprite.getHeight();
            stripVerticesAlt[i * 4 + 2] = (float)(aX + aWidth) / aSprite.getWidth();
            stripVerticesAlt[i * 4 + 3] = (float)(aY + ((stepCount * aHeight) / maxStepCount)) / aSprite.getHeight();

            stepCount++;

           // The counter wraps once it passes the last row, but never on the first or last point,
           // so those always keep their sequential rows.
           if(stepCount == maxStepCount + 1 && i != 0 && i != pointCount - 1)
           {
               stepCount = 0;
           }
        }

        float prevX = 0;
        float prevY = 0;
        float nextX = 0;
        float nextY = 0;
        final int halfThickness = (int)(aCurveThickness * aspectWidth / 100);
        final double PI = 3.141592653589793;

        // Build vertex positions
        for(int i = 0; i < pointCount; i++)
        {
            // The last point keeps the offsets of the segment before it
            if(i != pointCount - 1)
            {
                final double deltaX = aPointList.points[i][0] - aPointList.points[i + 1][0];
                final double deltaY = aPointList.points[i][1] - aPointList.points[i + 1][1];

                // Coincident points keep the previous offsets
                if(deltaX != 0 || deltaY != 0)
                {
                    final double rawTheta = Math.atan2(deltaY, deltaX) * 180 / PI;
                    final double rawRadian = rawTheta * PI / 180;
                    final double angle = halfThickness / 2;

                    prevY = (float)(angle * Math.cos(rawRadian));
                    prevX = (float)(angle * Math.sin(rawRadian));
                }
            }

            if(i == 0)
            {
                stripIndicesAlt[i * 4] = (short)(aPointList.points[i][0] + prevX);
                stripIndicesAlt[i * 4 + 1] = (short)(viewHeight - (aPointList.points[i][1] - prevY));
                stripIndicesAlt[i * 4 + 2] = (short)(aPointList.points[i][0] - prevX);
                stripIndicesAlt[i * 4 + 3] = (short)(viewHeight - (aPointList.points[i][1] + prevY));
            }
            else
            {
                stripIndicesAlt[i * 4] = (short)(aPointList.points[i][0] + ((prevX + nextX) / 2));
                stripIndicesAlt[i * 4 + 1] = (short)(viewHeight - (aPointList.points[i][1] - ((prevY + nextY) / 2)));
                stripIndicesAlt[i * 4 + 2] = (short)(aPointList.points[i][0] - ((prevX + nextX) / 2));
                stripIndicesAlt[i * 4 + 3] = (short)(viewHeight - (aPointList.points[i][1] + ((prevY + nextY) / 2)));
            }

            nextX = prevX;
            nextY = prevY;
        }

        // DRAW

        if(batching)
        {
            if(batchCount == 0)
            {
               gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

               // Blend changes go through the same cache as immediate drawing, so a batch started
               // with an unchanged blend state makes no glBlendFunc call.
               if(cachedBlendSrc != aBlendSrc || cachedBlendDst != aBlendDst)
               {
                   gl.glBlendFunc(aBlendSrc, aBlendDst);
                   cachedBlendSrc = aBlendSrc;
                   cachedBlendDst = aBlendDst;
               }

               gl.glBindTexture(GL10.GL_TEXTURE_2D, aSprite.textureIds[0]);
               blendSrc = aBlendSrc;
               blendDst = aBlendDst;
               boundTexture = aSprite.textureIds[0];
            }

            for(int i = 0; i < pointCount - 1; i++)
            {
                // Same two-triangle layout as drawStripCurve: vertices v0..v3 of points i and i+1
                // become (v0, v1, v2) and (v1, v2, v3).
                batchIndices[(batchCount * 12) + 0] = stripIndicesAlt[(i * 4) + 0];
                batchIndices[(batchCount * 12) + 1] = stripIndicesAlt[(i * 4) + 1];
                batchIndices[(batchCount * 12) + 2] = stripIndicesAlt[(i * 4) + 2];
                batchIndices[(batchCount * 12) + 3] = stripIndicesAlt[(i * 4) + 3];
                batchIndices[(batchCount * 12) + 4] = stripIndicesAlt[(i * 4) + 4];
                batchIndices[(batchCount * 12) + 5] = stripIndicesAlt[(i * 4) + 5];
                batchIndices[(batchCount * 12) + 6] = stripIndicesAlt[(i * 4) + 2];
                batchIndices[(batchCount * 12) + 7] = stripIndicesAlt[(i * 4) + 3];
                batchIndices[(batchCount * 12) + 8] = stripIndicesAlt[(i * 4) + 4];
                batchIndices[(batchCount * 12) + 9] = stripIndicesAlt[(i * 4) + 5];
                batchIndices[(batchCount * 12) + 10] = stripIndicesAlt[(i * 4) + 6];
                batchIndices[(batchCount * 12) + 11] = stripIndicesAlt[(i * 4) + 7];

                texCoordBuffer[(batchCount * 12) + 0] = stripVerticesAlt[(i * 4) + 0];
                texCoordBuffer[(batchCount * 12) + 1] = stripVerticesAlt[(i * 4) + 1];
                texCoordBuffer[(batchCount * 12) + 2] = stripVerticesAlt[(i * 4) + 2];
                texCoordBuffer[(batchCount * 12) + 3] = stripVerticesAlt[(i * 4) + 3];
                texCoordBuffer[(batchCount * 12) + 4] = stripVerticesAlt[(i * 4) + 4];
                texCoordBuffer[(batchCount * 12) + 5] = stripVerticesAlt[(i * 4) + 5];
                texCoordBuffer[(batchCount * 12) + 6] = stripVerticesAlt[(i * 4) + 2];
                texCoordBuffer[(batchCount * 12) + 7] = stripVerticesAlt[(i * 4) + 3];
                texCoordBuffer[(batchCount * 12) + 8] = stripVerticesAlt[(i * 4) + 4];
                texCoordBuffer[(batchCount * 12) + 9] = stripVerticesAlt[(i * 4) + 5];
                texCoordBuffer[(batchCount * 12) + 10] = stripVerticesAlt[(i * 4) + 6];
                texCoordBuffer[(batchCount * 12) + 11] = stripVerticesAlt[(i * 4) + 7];

                for(int j = 0; j < 6; j++)
                {
                    // The tint is stored per vertex, so quads with different colors can share one
                    // batch and one draw call.
                    colorBuffer[(batchCount * 24) + (j * 4) + 0] = aR / 255.0f;
                    colorBuffer[(batchCount * 24) + (j * 4) + 1] = aG / 255.0f;
                    colorBuffer[(batchCount * 24) + (j * 4) + 2] = aB / 255.0f;
                    colorBuffer[(batchCount * 24) + (j * 4) + 3] = aA / 255.0f;
                }

                batchCount++;

                if(batchCount >= 1024)
                {
                    // A full batch is drawn and restarted, and the color array is enabled again
                    // because flushBatch turned it off.
                    flushBatch();
                    beginBatch();
                    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
                }
            }
        }
        else
        {
            // No batching: draw immediately
            if(cachedBlendSrc != aBlendSrc || cachedBlendDst != aBlendDst)
            {
                gl.glBlendFunc(aBlendSrc, aBlendDst);
                cachedBlendSrc = aBlendSrc;
                cachedBlendDst = aBlendDst;
            }

            // Only sends glColor4f when the tint differs from the last one sent, e.g. two calls
            // both using 255,0,0,255 set it once.
            if(cachedRed != aR || cachedGreen != aG || cachedBlue != aB || cachedAlpha != aA)
            {
                gl.glColor4f(aR / 255.0f, aG / 255.0f, aB / 255.0f, aA / 255.0f);
                cachedRed = aR;
                cachedGreen = aG;
                cachedBlue = aB;
                cachedAlpha = aA;
            }

            gl.glBindTexture(GL10.GL_TEXTURE_2D, aSprite.textureIds[0]);
            gl.glVertexPointer(2, GL10.GL_SHORT, 0, toShortBuffer(stripIndicesAlt));
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, toFloatBuffer(stripVerticesAlt));
            // Two vertices per point, drawn as one strip in a single call.
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, pointCount * 2);
            drawCount++;

            if(statsEnabled)
            {
                trackedTotal++;
                trackedDrawCount++;
            }
        }
    }

    /*
     * Draws a quad from (aCurX, aCurY) towards (aSpriteCenterX, aSpriteCenterY),
     * as long as that distance and rotated to face it. Always drawn immediately.
     */
    public void drawRotatedQuad(final Canvas2 aSprite, final int aX, final int aY, final int aWidth, final int aHeight, final int aThickness, final int aCurX, final int aCurY, final int aSpriteCenterX, final int aSpriteCenterY, final int aR, final int aG, final int aB, final int aA, final int aBlendSrc, final int aBlendDst)
    {
        // flushBatch clears the batching flag, so it is remembered here; the pending batch is
        // drawn first so this quad lands on top of it in draw order.
        final boolean wasBatching = batching;
        flushBatch();

        // Texture region corners in strip order: top-left, top-right, bottom-left, bottom-right,
        // as 0..1 fractions of the sprite size.
        quadBuffer[0] = (float)aX / aSprite.getWidth();
        quadBuffer[1] = (float)aY / aSprite.getHeight();
        quadBuffer[2] = (float)(aX + aWidth) / aSprite.getWidth();
        quadBuffer[3] = (float)aY / aSprite.getHeight();
        quadBuffer[4] = (float)aX / aSprite.getWidth();
        quadBuffer[5] = (float)(aY + aHeight) / aSprite.getHeight();
        quadBuffer[6] = (float)(aX + aWidth) / aSprite.getWidth();
        quadBuffer[7] = (float)(aY + aHeight) / aSprite.getHeight();

        // Calculate angle
        final double distX = aSpriteCenterX - aCurX;
        final double distY = aSpriteCenterY - aCurY;
        // The quad is built along the local -Y axis, so rotating by 90 minus the direction angle
        // points it at the target; e.g. a target straight to the right (distX 10, distY 0) gives
        // rawTheta -90 and a +90° turn, which maps -Y onto +X.
        final double rawTheta = ((Math.atan2(distY, distX) * 180 / 3.141592653589793) - 90);

        // Thickness (scale x)
        final int scaleX = (int)(aThickness * aWidth / 100.0f);

        // Length (scale y)
        final int scaleY = (int)(Math.sqrt(distX * distX + distY * distY));

        // In local space the quad spans x from -scaleX/2 to scaleX/2 and y from 2 down to -scaleY,
        // because the viewHeight terms cancel; e.g. aThickness 50 and aWidth 20 give x from -5 to
        // 5, and a distance of (3, 4) gives scaleY 5.
        quadIndices[0] = (short)(-(scaleX)/2);
        quadIndices[1] = (short)(viewHeight - (viewHeight - 2)); // Invert Y
        quadIndices[2] = (short)((scaleX)/2);
        quadIndices[3] = (short)(viewHeight - (viewHeight - 2)); // Invert Y
        quadIndices[4] = (short)(-(scaleX)/2);
        quadIndices[5] = (short)(viewHeight - (viewHeight + scaleY)); // Invert Y
        quadIndices[6] = (short)((scaleX)/2);
        quadIndices[7] = (short)(viewHeight - (scaleY + viewHeight)); // Invert Y

        // The translation and rotation apply only to this quad; glPopMatrix below restores the
        // previous matrix.
        gl.glPushMatrix();

        // Translate and rotate
        gl.glTranslatef(aCurX, viewHeight - aCurY, 0);
        gl.glRotatef((float)(-rawTheta), 0, 0, 1);

        // Set blend state and color
        gl.glBlendFunc(aBlendSrc, aBlendDst);
        gl.glColor4f(aR / 255.0f, aG / 255.0f, aB / 255.0f, aA / 255.0f);
        // Blend and color were set directly, bypassing the cache, so the cache is cleared to make
        // the next cached draw send its own state again.
        resetCache();

        gl.glBindTexture(GL10.GL_TEXTURE_2D, aSprite.textureIds[0]);
        gl.glVertexPointer(2, GL10.GL_SHORT, 0, toShortBuffer(quadIndices));
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, toFloatBuffer(quadBuffer));
        // One 4-vertex strip, counted as one draw call.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        drawCount++;

        if(statsEnabled)
        {
            trackedTotal++;
            trackedDrawCount++;
        }

        gl.glPopMatrix();

        if(wasBatching)
        {
            // Batching resumes only if it was on before, with an empty batch that will re-record
            // its own blend and texture.
            beginBatch();
        }
    }

    /**
     * Draws one texture region as a quad at (aCurX, aCurY) with optional scaling, flip or
     * transpose chosen by aCornerIndex, rotation in tenths of a degree and a vertical squash by
     * sin(aSkewY degrees) about (aSpriteCenterX, aSpriteCenterY). It either joins the current
     * batch, breaking it when blend or texture differ, or is drawn at once.
     */
    public void drawTransformedQuad(final Canvas2 aSprite, final int aX, final int aY, final float aWidth, final float aHeight, final int aCornerIndex, final float aCurX, final float aCurY, final int aR, final int aG, final int aB, final int aA, final int aBlendSrc, final int aBlendDst, final float aRotateZ, final float aSkewY, final float aScaleXPercent, final float aScaleYPercent, final float aSpriteCenterX, final float aSpriteCenterY)
    {
        // Entry j of the chosen row names the slot that receives texture value j; e.g. index 2
        // sends the left-edge u values to the right-hand slots, mirroring the region horizontally.
        // An aCornerIndex outside 0..7 throws ArrayIndexOutOfBoundsException here.
        quadBuffer[cornerOrder[aCornerIndex][0]] = (float)aX / aSprite.getWidth();
        quadBuffer[cornerOrder[aCornerIndex][1]] = (float)aY / aSprite.getHeight();
        quadBuffer[cornerOrder[aCornerIndex][2]] = (aX + aWidth) / aSprite.getWidth();
        quadBuffer[cornerOrder[aCornerIndex][3]] = (float)aY / aSprite.getHeight();
        quadBuffer[cornerOrder[aCornerIndex][4]] = (float)aX / aSprite.getWidth();
        quadBuffer[cornerOrder[aCornerIndex][5]] = (aY + aHeight) / aSprite.getHeight();
        quadBuffer[cornerOrder[aCornerIndex][6]] = (aX + aWidth) / aSprite.getWidth();
        quadBuffer[cornerOrder[aCornerIndex][7]] = (aY + aHeight) / aSprite.getHeight();

        float aspectWidth, aspectHeight;

        // Percentages are relative to the region size, e.g. aWidth 64 at 150 gives 96; exactly 100
        // leaves the size as given.
        if(aScaleXPercent != 100.0f) aspectWidth = aWidth * aScaleXPercent / 100;
        else                         aspectWidth = aWidth;

        if(aScaleYPercent != 100.0f) aspectHeight = aHeight * aScaleYPercent / 100;
        else                         aspectHeight = aHeight;

        // Corner orders 4 to 7 move texture values between the top-right and bottom-left slots,
        // transposing the region, so the quad's on-screen width and height are swapped to match.
        switch(aCornerIndex)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            {
                quadIndices[0] = (short)(aCurX);
                quadIndices[1] = (short)(viewHeight - aCurY); // Invert Y
                quadIndices[2] = (short)(aCurX + (aspectWidth));
                quadIndices[3] = (short)(viewHeight - aCurY); // Invert Y
                quadIndices[4] = (short)(aCurX);
                quadIndices[5] = (short)(viewHeight - (aCurY + aspectHeight)); // Invert Y
                quadIndices[6] = (short)(aCurX + (aspectWidth));
                quadIndices[7] = (short)(viewHeight - (aCurY + aspectHeight)); // Invert Y

                break;
            }

            case 4:
            case 5:
            case 6:
            case 7:
            {
                // Width and height swap for these corner orders
                quadIndices[0] = (short)(aCurX);
                quadIndices[1] = (short)(viewHeight - aCurY); // Invert Y
                quadIndices[2] = (short)(aCurX + (aspectHeight));
                quadIndices[3] = (short)(viewHeight - aCurY); // Invert Y
                quadIndices[4] = (short)(aCurX);
                quadIndices[5] = (short)(viewHeight - (aCurY + aspectWidth)); // Invert Y
                quadIndices[6] = (short)(aCurX + (aspectHeight));
                quadIndices[7] = (short)(viewHeight - (aCurY + aspectWidth)); // Invert Y

                break;
            }
        }

        // A zero rotation and a skew of exactly 90 degrees (sin 90° = 1) change nothing, so the
        // corner transform is skipped in that case.
        if(aRotateZ != 0 || aSkewY != 90)
        {
            // Translate to center
            for(int i = 0; i < 4; i++) {
                // Moves the corners so the pivot is the origin; the compound assignment truncates
                // each result back to a short.
                quadIndices[i * 2] -= aSpriteCenterX;
                quadIndices[(i * 2) + 1] -= viewHeight - aSpriteCenterY;
            }

            // Add rotation (aRotateZ is in tenths of a degree)
            if(aRotateZ != 0) {
                // E.g. aRotateZ 900 is 90°, giving -π/2; the angle is negated, so positive values
                // turn the corners clockwise in the Y-up vertex space.
                final float rawTheta = (float)(-(aRotateZ / 10) * 3.141592653589793 / 180);

                for(int i = 0; i < 4; i++) {
                    final float aXS = quadIndices[(i * 2)];
                    final float aYS = quadIndices[(i * 2) + 1];

                    // Rotates each corner about the pivot using the already truncated short
                    // coordinates.
                    quadIndices[(i * 2)] = (short)(aXS * Math.cos(rawTheta) - aYS * Math.sin(rawTheta));
                    quadIndices[(i * 2) + 1] = (short)(aXS * Math.sin(rawTheta) + aYS * Math.cos(rawTheta));
                }
            }

            // Add skew
            if(aSkewY != 90) {
                for(int i = 0; i < 4; i++) {
                    final float aYS = quadIndices[(i * 2) + 1];

                    // Scales each corner's distance from the pivot along Y by sin(aSkewY°), e.g.
                    // aSkewY 30 halves it, turning a Y offset of -40 into -20; X is untouched.
                    quadIndices[(i * 2) + 1] = (short)(aYS * Math.sin(aSkewY * 3.141592653589793 / 180));
                }
            }

            // Restore from translation to center
            for(int i = 0; i < 4; i++) {
                // Moves the corners back from pivot-relative to screen coordinates.
                quadIndices[i * 2] += aSpriteCenterX;
                quadIndices[(i * 2) + 1] += viewHeight - aSpriteCenterY;
            }
        }

        if(batching)
        {
            // Set when the quad needed a fresh batch of its own.
            boolean needsBreak = false;

            // A quad whose blend or texture differs from the batch state flushes the pending
            // entries first and starts a new batch with its own state. That batch is flushed
            // after the quad is appended, so batching stops and later calls draw immediately
            // until beginBatch is called again.
            if(batchCount > 0 && (blendSrc != aBlendSrc || blendDst != aBlendDst || boundTexture != aSprite.textureIds[0]))
            {
                needsBreak = true;
                flushBatch();
                beginBatch();
            }

            // Empty batch: this quad's blend and texture become the batch state that later quads
            // are compared against.
            if(batchCount == 0)
            {
                gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

                if(cachedBlendSrc != aBlendSrc || cachedBlendDst != aBlendDst)
                {
                    gl.glBlendFunc(aBlendSrc, aBlendDst);
                    cachedBlendSrc = aBlendSrc;
                    cachedBlendDst = aBlendDst;
                }

                gl.glBindTexture(GL10.GL_TEXTURE_2D, aSprite.textureIds[0]);
                blendSrc = aBlendSrc;
                blendDst = aBlendDst;
                boundTexture = aSprite.textureIds[0];
            }

            // Corners v0..v3 from the strip order are stored as triangles (v0, v1, v2) and (v1,
            // v2, v3).
            batchIndices[(batchCount * 12) + 0] = quadIndices[0];
            batchIndices[(batchCount * 12) + 1] = quadIndices[1];
            batchIndices[(batchCount * 12) + 2] = quadIndices[2];
            batchIndices[(batchCount * 12) + 3] = quadIndices[3];
            batchIndices[(batchCount * 12) + 4] = quadIndices[4];
            batchIndices[(batchCount * 12) + 5] = quadIndices[5];
            batchIndices[(batchCount * 12) + 6] = quadIndices[2];
            batchIndices[(batchCount * 12) + 7] = quadIndices[3];
            batchIndices[(batchCount * 12) + 8] = quadIndices[4];
            batchIndices[(batchCount * 12) + 9] = quadIndices[5];
            batchIndices[(batchCount * 12) + 10] = quadIndices[6];
            batchIndices[(batchCount * 12) + 11] = quadIndices[7];

            // Texture coordinates follow the same six-vertex pattern as the positions so each
            // vertex keeps its own corner of the region.
            texCoordBuffer[(batchCount * 12) + 0] = quadBuffer[0];
            texCoordBuffer[(batchCount * 12) + 1] = quadBuffer[1];
            texCoordBuffer[(batchCount * 12) + 2] = quadBuffer[2];
            texCoordBuffer[(batchCount * 12) + 3] = quadBuffer[3];
            texCoordBuffer[(batchCount * 12) + 4] = quadBuffer[4];
            texCoordBuffer[(batchCount * 12) + 5] = quadBuffer[5];
            texCoordBuffer[(batchCount * 12) + 6] = quadBuffer[2];
            texCoordBuffer[(batchCount * 12) + 7] = quadBuffer[3];
            texCoordBuffer[(batchCount * 12) + 8] = quadBuffer[4];
            texCoordBuffer[(batchCount * 12) + 9] = quadBuffer[5];
            texCoordBuffer[(batchCount * 12) + 10] = quadBuffer[6];
            texCoordBuffer[(batchCount * 12) + 11] = quadBuffer[7];

            for (int j = 0; j < 6; j++)
            {
                // Per-vertex tint, so quads of different colors share one batch.
                colorBuffer[(batchCount * 24) + (j * 4) + 0] = aR / 255.0f;
                colorBuffer[(batchCount * 24) + (j * 4) + 1] = aG / 255.0f;
                colorBuffer[(batchCount * 24) + (j * 4) + 2] = aB / 255.0f;
                colorBuffer[(batchCount * 24) + (j * 4) + 3] = aA / 255.0f;
            }

            batchCount++;

            if(needsBreak)
            {
                flushBatch();
            }
            else if(batchCount >= 1024)
            {
                // A full batch of 1024 quads is drawn and a new one started; the next quad
                // re-records blend and texture because batchCount is back to 0.
                flushBatch();
                beginBatch();
            }
        }
        else
        {
            // No batching: draw immediately
            if(cachedBlendSrc != aBlendSrc || cachedBlendDst != aBlendDst)
            {
                gl.glBlendFunc(aBlendSrc, aBlendDst);
                cachedBlendSrc = aBlendSrc;
                cachedBlendDst = aBlendDst;
            }

            // Only sends glColor4f when the tint differs from the last one sent through this
            // cache.
            if(cachedRed != aR || cachedGreen != aG || cachedBlue != aB || cachedAlpha != aA)
            {
                gl.glColor4f(aR / 255.0f, aG / 255.0f, aB / 255.0f, aA / 255.0f);
                cachedRed = aR;
                cachedGreen = aG;
                cachedBlue = aB;
                cachedAlpha = aA;
            }

            gl.glBindTexture(GL10.GL_TEXTURE_2D, aSprite.textureIds[0]);
            gl.glVertexPointer(2, GL10.GL_SHORT, 0, toShortBuffer(quadIndices));
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, toFloatBuffer(quadBuffer));
            // One 4-vertex strip, counted as one draw call.
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            drawCount++;

            if(statsEnabled)
            {
                trackedTotal++;
                trackedDrawCount++;
            }
        }
    }

    /*
     * Draws the whole texture region once for every four points of the list,
     * using those four points as the quad's corners.
     */
    public void drawQuads(final Canvas2 aSprite, final int aX, final int aY, final int aWidth, final int aHeight, final PointList aPointList, final int aR, final int aG, final int aB, final int aA, final int aBlendSrc, final int aBlendDst)
    {
        final int aVertexAllocateSize = aPointList.size() * 2;

        // Two values per point and eight per quad, so this is points / 4; e.g. 10 points give 20
        // values and 2 quads, and the last 2 points are ignored.
        final int pointCount = aVertexAllocateSize / 8;

        // Allocate or reallocate rectangle drawing buffers
        if(rectVertices == null || rectVertices.length < aVertexAllocateSize)
        {
            // Resized only when the point count grows; both arrays share the same length.
            rectVertices = new float[aVertexAllocateSize];
            rectIndices  = new short[aVertexAllocateSize];
        }

        // Build texture coordinates
        for(int i = 0; i < pointCount; i++) {
            // Every quad shows the same whole texture region, with corners in strip order.
            rectVertices[i * 8] = (float)(aX) / aSprite.getWidth();
            rectVertices[i * 8 + 1] = (float)(aY) / aSprite.getHeight();
            rectVertices[i * 8 + 2] = (float)(aX + aWidth) / aSprite.getWidth();
            rectVertices[i * 8 + 3] = (float)(aY) / aSprite.getHeight();
            rectVertices[i * 8 + 4] = (float)(aX) / aSprite.getWidth();
            rectVertices[i * 8 + 5] = (float)(aY + aHeight) / aSprite.getHeight();
            rectVertices[i * 8 + 6] = (float)(aX + aWidth) / aSprite.getWidth();
            rectVertices[i * 8 + 7] = (float)(aY + aHeight) / aSprite.getHeight();
        }

        // Build vertex positions
        for(int i = 0; i < pointCount; i++) {
            // Points i*4 to i*4+3 become the strip's four vertices in list order, so the third and
            // fourth points form the edge opposite the first two; Y is flipped against viewHeight.
            rectIndices[i * 8] = (short)aPointList.points[i * 4][0];
            rectIndices[i * 8 + 1] = (short)(viewHeight - aPointList.points[i * 4][1]);
            rectIndices[i * 8 + 2] = (short)aPointList.points[i * 4 + 1][0];
            rectIndices[i * 8 + 3] = (short)(viewHeight - aPointList.points[i * 4 + 1][1]);
            rectIndices[i * 8 + 4] = (short)aPointList.points[i * 4 + 2][0];
            rectIndices[i * 8 + 5] = (short)(viewHeight - aPointList.points[i * 4 + 2][1]);
            rectIndices[i * 8 + 6] = (short)aPointList.points[i * 4 + 3][0];
            rectIndices[i * 8 + 7] = (short)(viewHeight - aPointList.points[i * 4 + 3][1]);
        }

        // Draw rectangles
        if(batching)
        {
            if(batchCount == 0)
            {
                gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

                if(cachedBlendSrc != aBlendSrc || cachedBlendDst != aBlendDst)
                {
                    gl.glBlendFunc(aBlendSrc, aBlendDst);
                    cachedBlendSrc = aBlendSrc;
                    cachedBlendDst = aBlendDst;
                }

                gl.glBindTexture(GL10.GL_TEXTURE_2D, aSprite.textureIds[0]);
                blendSrc = aBlendSrc;
                blendDst = aBlendDst;
                boundTexture = aSprite.textureIds[0];
            }

            // Each pass reads eight values, one quad, from offset i*4; stepping i by 2 moves eight
            // values at a time, e.g. 8 points give offsets 0 and 8, and 12 points give 0, 8 and
            // 16.
            for(int i = 0; i < (aVertexAllocateSize / 4) - 1; i += 2) {
                // Corners v0..v3 become triangles (v0, v1, v2) and (v1, v2, v3), the same layout
                // flushBatch draws for every quad.
                batchIndices[(batchCount * 12) + 0] = rectIndices[(i * 4) + 0];
                batchIndices[(batchCount * 12) + 1] = rectIndices[(i * 4) + 1];
                batchIndices[(batchCount * 12) + 2] = rectIndices[(i * 4) + 2];
                batchIndices[(batchCount * 12) + 3] = rectIndices[(i * 4) + 3];
                batchIndices[(batchCount * 12) + 4] = rectIndices[(i * 4) + 4];
                batchIndices[(batchCount * 12) + 5] = rectIndices[(i * 4) + 5];
                batchIndices[(batchCount * 12) + 6] = rectIndices[(i * 4) + 2];
                batchIndices[(batchCount * 12) + 7] = rectIndices[(i * 4) + 3];
                batchIndices[(batchCount * 12) + 8] = rectIndices[(i * 4) + 4];
                batchIndices[(batchCount * 12) + 9] = rectIndices[(i * 4) + 5];
                batchIndices[(batchCount * 12) + 10] = rectIndices[(i * 4) + 6];
                batchIndices[(batchCount * 12) + 11] = rectIndices[(i * 4) + 7];

                texCoordBuffer[(batchCount * 12) + 0] = rectVertices[(i * 4) + 0];
                texCoordBuffer[(batchCount * 12) + 1] = rectVertices[(i * 4) + 1];
                texCoordBuffer[(batchCount * 12) + 2] = rectVertices[(i * 4) + 2];
                texCoordBuffer[(batchCount * 12) + 3] = rectVertices[(i * 4) + 3];
                texCoordBuffer[(batchCount * 12) + 4] = rectVertices[(i * 4) + 4];
                texCoordBuffer[(batchCount * 12) + 5] = rectVertices[(i * 4) + 5];
                texCoordBuffer[(batchCount * 12) + 6] = rectVertices[(i * 4) + 2];
                texCoordBuffer[(batchCount * 12) + 7] = rectVertices[(i * 4) + 3];
                texCoordBuffer[(batchCount * 12) + 8] = rectVertices[(i * 4) + 4];
                texCoordBuffer[(batchCount * 12) + 9] = rectVertices[(i * 4) + 5];
                texCoordBuffer[(batchCount * 12) + 10] = rectVertices[(i * 4) + 6];
                texCoordBuffer[(batchCount * 12) + 11] = rectVertices[(i * 4) + 7];

                for (int j = 0; j < 6; j++)
                {
                    // Per-vertex tint for all six vertices of the quad.
                    colorBuffer[(batchCount * 24) + (j * 4) + 0] = aR / 255.0f;
                    colorBuffer[(batchCount * 24) + (j * 4) + 1] = aG / 255.0f;
                    colorBuffer[(batchCount * 24) + (j * 4) + 2] = aB / 255.0f;
                    colorBuffer[(batchCount * 24) + (j * 4) + 3] = aA / 255.0f;
                }

                batchCount++;

                if(batchCount >= 1024)
                {
                    // A full batch is drawn and restarted, and the color array is enabled again
                    // because flushBatch disabled it.
                    flushBatch();
                    beginBatch();
                    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
                }
            }
        }
        else
        {
           // The immediate path shares the blend cache with the other draw methods.
           if(cachedBlendSrc != aBlendSrc || cachedBlendDst != aBlendDst)
           {
               gl.glBlendFunc(aBlendSrc, aBlendDst);
               cachedBlendSrc = aBlendSrc;
               cachedBlendDst = aBlendDst;
           }

           // Immediate draws use a single GL color, sent only when it differs from the cached one.
           if(cachedRed != aR || cachedGreen != aG || cachedBlue != aB || cachedAlpha != aA)
           {
               gl.glColor4f(aR / 255.0f, aG / 255.0f, aB / 255.0f, aA / 255.0f);
               cachedRed = aR;
               cachedGreen = aG;
               cachedBlue = aB;
               cachedAlpha = aA;
           }

           gl.glBindTexture(GL10.GL_TEXTURE_2D, aSprite.textureIds[0]);
           // All quads are uploaded at once and then drawn from different starting vertices.
           gl.glVertexPointer(2, GL10.GL_SHORT, 0, toShortBuffer(rectIndices));
           gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, toFloatBuffer(rectVertices));
           for(int i = 0; i < pointCount; i++)
           {
               // Each quad is its own 4-vertex strip starting at vertex i*4, so separate quads
               // never connect; each one counts as a separate draw call.
               gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i * 4, 4);
               drawCount++;

               if(statsEnabled)
               {
                   trackedTotal++;
                   trackedDrawCount++;
               }
           }
        }
    }

    /**
     * Draws any pending quads and leaves batching off; does nothing when batching is off.
     */
    public void flushIfBatching()
    {
        if(batching)
        {
            flushBatch();
        }
    }

    /**
     * Draws every pending quad with one GL_TRIANGLES call and ends batching. E.g. 3 quads upload
     * 36 position shorts, 36 texture floats and 72 color floats and draw 18 vertices. When not
     * batching it does nothing; when batching with no quads it only turns batching off and
     * disables the color array.
     */
    public void flushBatch()
    {
        if(batching)
        {
            if(batchCount > 0)
            {
                // Update buffers
                indexShortBuf.clear();
                indexShortBuf.put(batchIndices, 0, batchCount * 12);
                indexShortBuf.position(0);
                gl.glVertexPointer(2, GL10.GL_SHORT, 0, indexShortBuf);

                texFloatBuf.clear();
                texFloatBuf.put(texCoordBuffer, 0, batchCount * 12);
                texFloatBuf.position(0);
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texFloatBuf);

                colorFloatBuf.clear();
                colorFloatBuf.put(colorBuffer, 0, batchCount * 24);
                colorFloatBuf.position(0);
                gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorFloatBuf);

                // Draw triangles
                gl.glDrawArrays(GL10.GL_TRIANGLES, 0, batchCount * 6);
                drawCount++;

                if(statsEnabled)
                {
                    trackedTotal++;
                    trackedDrawCount++;
                }
            }

            // The color array is disabled after drawing, so later immediate draws use the single
            // glColor4f color instead of stale per-vertex colors.
            batchCount = 0;
            batching = false;
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        }
    }

    /**
     * Draw calls made while tracking was on, since the last resetTrackedDrawCount.
     */
    public int getTrackedDrawCount()
    {
        return trackedDrawCount;
    }

    /**
     * Every draw call, tracked or not, since the last resetDrawCount.
     */
    public int getDrawCount()
    {
        return drawCount;
    }

    /**
     * Draw calls made since the last startTracking.
     */
    public int getTrackedTotal()
    {
        return trackedTotal;
    }

    public void resetTrackedDrawCount()
    {
        trackedDrawCount = 0;
    }

    public void resetDrawCount()
    {
        drawCount = 0;
    }

    /**
     * Call after GL color or blend was changed outside the cached paths, so the next cached
     * comparison cannot skip a call that is still needed.
     */
    public void resetCache()
    {
        cachedRed = -1;
        cachedGreen = -1;
        cachedBlue = -1;
        cachedAlpha = -1;
        cachedBlendSrc = -1;
        cachedBlendDst = -1;
    }

    /**
     * Must be set before any drawing or clearing, because every method calls into this context.
     */
    public void setGl(final GL10 aGl)
    {
        gl = aGl;
    }

    /**
     * viewHeight drives the Y flip, e.g. with viewHeight 800 a point at y 100 is placed at 700.
     */
    public void setViewSize(final int aViewWidth, final int aViewHeight)
    {
        viewWidth = aViewWidth;
        viewHeight = aViewHeight;
    }

    /**
     * Only sets the flag; the batch's blend, texture and color array are set up by the first quad
     * appended.
     */
    public void beginBatch()
    {
        batching = true;
    }

    /**
     * Starts a new total while trackedDrawCount carries on counting from its current value.
     */
    public void startTracking()
    {
        trackedTotal = 0;
        statsEnabled = true;
    }

    /**
     * Stops both tracked counters; their values stay readable through the getters.
     */
    public void stopTracking()
    {
        statsEnabled = false;
    }
}

package com.gl.draw;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.gl.screen.GlScreen;

/**
 * A circle mesh.
 */
public final class CircleMesh {
    /**
     * 0.017453292 is pi/180, and it is added before each entry, so pair n holds (n+1) degrees. The
     * 361st pair lets i = 360 read entries 720 and 721.
     */
    private static float[] trigTable = new float[722];

    static {
        float angle = 0.0f;
        short s = 0;
        while (s < 722) {
            angle += 0.017453292f;
            trigTable[s] = (float) Math.cos(angle);
            int sinIndex = s + 1;
            trigTable[sinIndex] = -(float) Math.sin(angle);
            s = (short) (sinIndex + 1);
        }
    }

    private float centerX;
    private float centerY;
    private float[] color = new float[4];
    private float drawAngle;
    private float[] points = new float[722];
    private final float scale = 1.0f;
    private FloatBuffer vertexBuffer;

    /**
     * Constructor.
     */
    public CircleMesh() {
    }

    /**
     * Constructor that initializes the circular geometry with the necessary values.
     *
     * @param radius The radius of the circle.
     * @param h The X location of the center of the circle.
     * @param k The Y location of the center of the circle.
     */
    public CircleMesh(float radius, float h, float k) {
        setGeometry(radius, h, k, 90.0f, 180.0f);
    }

    /**
     * Resets the color of the circle.
     */
    public final void resetColor() {
        GlScreen.loadColor(this.color, 0);
    }

    /**
     * Sets the geometric values for the circle.
     *
     * @param radius
     *            The radius of the circle.
     * @param h the x location of the center of the circle.
     * @param k the y location of the center of the circle.
     * @param drawStartAngle the angle at which drawing starts; its sign gives the drawing direction
     * @param drawEndAngle the angle at which drawing ends
     */
    public final void setGeometry(float radius, float h, float k, float drawStartAngle, float drawEndAngle) {
        boolean drawDirection = false;

        if (Math.abs(drawStartAngle) > 360.0f) {
            drawStartAngle %= 360.0f;
        }

        if (Math.abs(drawEndAngle) > 360.0f) {
            drawEndAngle %= 360.0f;
        }

        // Vertex 0 is the center. The loop then fills 360 rim vertices, one per degree, in s =
        // 2..721.
        this.points[0] = 0.0f;
        this.points[1] = 0.0f;

        // Only a positive start angle walks upward; a zero or negative start walks downward.
        if (drawStartAngle > 0.0f) {
            drawDirection = true;
        }

        short s = 2;
        if (Math.abs(drawStartAngle) > 360.0f) {
            drawStartAngle %= 360.0f;
        }

        // Float % keeps the sign, so a start of -30 becomes 330 here and is then walked downward.
        if (drawStartAngle < 0.0f) {
            drawStartAngle += 360.0f;
        }

        for (int i = (int) (Math.abs(drawStartAngle) / 1.0f); s < 722; i = drawDirection ? i + 1 : i - 1) {
            int sinIndex;
            // Angles outside 0..360 wrap into 0..359: i = 361 gives m = 2, and i = -1 gives m =
            // 718.
            int m = ((i >= 0 && 360 >= i) ? i : ((i + 360) % 360)) << 1;

            this.points[s] = trigTable[m] * radius;
            sinIndex = s + 1;
            // The table stores -sin, so negating it yields sin * radius.
            this.points[sinIndex] = (-trigTable[m + 1]) * radius;
            s = (short) (sinIndex + 1);
        }

        this.drawAngle = drawEndAngle;
        this.centerX = h;
        this.centerY = k;
        GlScreen.transformPoints(this.points);
        // GL10 reads vertex data from a direct buffer in native byte order, 4 bytes per float.
        ByteBuffer vbb = ByteBuffer.allocateDirect(this.points.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        this.vertexBuffer = vbb.asFloatBuffer();
        this.vertexBuffer.put(this.points);
        this.vertexBuffer.position(0);
    }

    /**
     * Draws the circle based on the constructor values.
     *
     * @param gl OpenGL context
     * @param screen screen information
     * @param h x location of the center of the circle
     * @param k y location of the center of the circle
     * @param argb
     *            The ARGB color to draw with
     * @param endAngle the angle at which to stop drawing
     */
    public final void draw(GL10 gl, GLSurfaceConfig screen, float h, float k, int argb, float endAngle) {
        int endVertexIndex = 0;

        GlScreen.loadColor(this.color, argb);
        if (Math.abs(endAngle) > 360.0f) {
            endAngle %= 360.0f;
        }
        // abs(endAngle) + 1 floats are copied to the start of the buffer, e.g. an end angle of 90
        // copies 91 values from points.
        endVertexIndex = ((int) (Math.abs(endAngle) / 1.0f)) + 1;
        this.vertexBuffer.put(this.points, 0, endVertexIndex);
        this.vertexBuffer.position(0);
        screen.drawSector(gl, h, k, this.color, endVertexIndex, this.vertexBuffer);
    }

    /**
     * Releases the vertex buffer data and points associated with this circle.
     */
    public final void release() {
        // After this, points and color are null, so draw must not be called again.
        this.color = null;
        this.vertexBuffer.clear();
        this.points = null;
    }
}

package com.gl.draw;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.gl.screen.GlScreen;

/**
 * An outline of a circle.
 */
public final class OutlineMesh {
    /**
     * The angle grows by pi/180 before each entry, so pair n holds (n+1) degrees and the last pair
     * closes the circle at 360.
     */
    private static float[] circleTable = new float[720];

    static {
        float angle = 0.0f;
        short i = 0;
        for (int i2 = 0; i2 < 720; i2 += 2) {
            angle += 0.017453292f;
            circleTable[i] = (float) Math.cos(angle);
            int sinIndex = i + 1;
            circleTable[sinIndex] = -(float) Math.sin(angle);
            i = (short) (sinIndex + 1);
        }
    }
    private boolean ready;

    private float[] color = new float[4];
    private float[] points = new float[720];
    private float centerX;
    private float centerY;
    private float radius;
    private FloatBuffer vertexBuffer;

    /**
     * Constructor.
     */
    public OutlineMesh() {
        // Without setGeometry, draw does nothing and vertexBuffer stays null, so release() would
        // fail.
        this.ready = false;
    }

    /**
     * Initializes circle with defaults.
     *
     * @param radius the radius of the circle
     */
    public OutlineMesh(float radius) {
        // Centers the circle at (100, 100) and loads color -1, opaque white.
        setGeometry(radius, 100.0f, 100.0f);
        GlScreen.loadColor(this.color, -1);
    }

    /**
     * Release resources.
     */
    public final void release() {
        this.color = null;
        this.vertexBuffer.clear();
        this.points = null;
    }

    /**
     * Sets the radius and center of the circle.
     *
     * @param radius the radius of the circle
     * @param h the x coordinate of the center of the circle
     * @param k the y coordinate of the center of the circle
     */
    public final void setGeometry(float radius, float h, float k) {
        // draw skips the mesh until the rebuild below completes.
        this.ready = false;
        this.radius = radius;

        // Negating the stored -sin yields sin * radius. All 360 vertices lie on the rim, with no
        // center vertex.
        for (int i = 0; i < 720; i += 2) {
            this.points[i] = circleTable[i] * radius;
            this.points[i + 1] = (-circleTable[i + 1]) * radius;
        }

        this.centerX = h;
        this.centerY = k;
        GlScreen.transformPoints(this.points);
        ByteBuffer vbb = ByteBuffer.allocateDirect(this.points.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        this.vertexBuffer = vbb.asFloatBuffer();
        this.vertexBuffer.put(this.points);
        this.vertexBuffer.position(0);
        this.ready = true;
    }

    /**
     * Sets the color for the line drawn.
     *
     * @param alpha the alpha value if change the opacity
     * @param red the red value of the color RGBA
     * @param green the green value of the color RGBA
     * @param blue the blue value of the color RGBA
     */
    public final void setColor(float alpha, float red, float green, float blue) {
        // The parameters come alpha first but are stored as red, green, blue, alpha.
        this.color[0] = red;
        this.color[1] = green;
        this.color[2] = blue;
        this.color[3] = alpha;
    }

    /**
     * Draws the mesh.
     *
     * @param gl OpenGL context
     * @param screen screen information
     * @param h x position of the object
     * @param k y position of the object
     */
    public final void draw(GL10 gl, GLSurfaceConfig screen, float h, float k) {
        if (this.ready) {
            screen.drawCircle(gl, h, k, this.color, this.vertexBuffer);
        }
    }
}

/*
 * Draws a textured quad that shows one cell of a sprite sheet with OpenGL ES 2.0. The constructor
 * compiles the shader program and fills direct buffers with the quad corners, extra per-vertex
 * data and triangle indices, then setGrid builds one texture-coordinate buffer per sheet cell.
 * setTextureResource only records a resource and marks it dirty; the texture itself is loaded
 * inside drawSprite, so loading runs on the thread that draws. drawSprite builds the model matrix
 * from the parent matrix and the given placement, uploads the model-view and model-view-projection
 * matrices, and draws the quad with the chosen frame's coordinates.
 */
package com.dornevex.cardgamebluff;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.dornevex.cardgamebluff.util.RawResourceReader;
import com.dornevex.cardgamebluff.util.ShaderHelper;
import com.dornevex.cardgamebluff.util.TextureHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_TEXTURE_MAG_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_MIN_FILTER;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glBlendFunc;
import static android.opengl.GLES20.glDisable;
import static android.opengl.GLES20.glEnable;
import static android.opengl.GLES20.glGenerateMipmap;
import static android.opengl.GLES20.glGetAttribLocation;
import static android.opengl.GLES20.glGetUniformLocation;
import static android.opengl.GLES20.glTexParameteri;
import static android.opengl.GLES20.glUseProgram;

/**
 * A textured quad that draws one frame of a sprite sheet with OpenGL ES 2.0.
 */
public class CardSprite {

    /**
     * Handle to the shader program.
     */
    private int program;

    // Geometric variables
    static final float vertexCoords[] = {
            -1.0f, -1.0f,  0.0f,
            -1.0f,  1.0f,  0.0f,
            1.0f,  1.0f,  0.0f,
            1.0f, -1.0f,  0.0f
    };
    // Normals of the four vertices, all facing +Z.
    static final float textureCoords[] = {
            0,0,
            1,0,
            0,1,
            0,0,
            1,0,
            0,1};

    /**
     * Two triangles, 0-3-2 and 0-2-1, cover the quad. Both wind the same way through the corner
     * order of vertexCoords, which runs lower-left, upper-left, upper-right, lower-right.
     */
    static short indices[] = {0,3,2,0,2,1};

    private final int quadVertexCount = 4;
    private final int cornerCount = 4;
    private final int positionComponents = 3;
    private final int normalComponents = 3;
    /**
     * Stride for the (u, v) pairs that setGrid writes into texCoordArray.
     */
    private final int uvComponents = 2;

    private FloatBuffer vertexBuffer;
    private FloatBuffer normalBuffer;
    private ShortBuffer indexBuffer;

    private int selectedFrame;

    /**
     * One buffer per sheet cell, indexed by frame in row-major order, so frame = row * columns +
     * column; setGrid and regenerateGrid fill it.
     */
    private FloatBuffer[] frameTexCoordBuffers;
    /**
     * Scratch array reused for every cell: four (u, v) pairs in the same corner order as the quad
     * vertices, copied into a new buffer each time.
     */
    float[] texCoordArray = {0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f};

    /** How many columns the sprite sheet has */
    private int columns;

    /** How many rows the sprite sheet has */
    private int rows;

    private final Context context;

    private float translateX;
    private float translateY;
    private float translateZ;

    // These are handles to our texture data.
    private final int[] textureHandles;
    private int textureId;
    private int secondTextureId;
    private int minFilter;
    private int magFilter;
    private int textureResId;
    private int uTextureHandle;
    /**
     * Set by setTextureResource and cleared in drawSprite after the resource is loaded, so a new
     * texture waits for the next draw.
     */
    private boolean texturesDirty;

    // Our matrices
    private float[] mvpMatrix = new float[16];
    private final float[] identityMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    /**
     * Receives every product so that Matrix.multiplyMM never writes into one of its own inputs,
     * which would make the result undefined; the result is then copied back.
     */
    private float[] scratchMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    private float[] modelMatrix = new float[16];

    private float pitch, yaw, roll;

    /** Used to pass in the texture coordinate information. */
    private int aTexCoordHandle;
    /** This will be used to pass in model position information. */
    private int aPositionHandle;
    /** This will be used to pass in model normal information. */
    private int aNormalHandle;
    /** This will be used to pass in the model view matrix. */
    private int uMvHandle;
    /** This will be used to pass in the transformation matrix. */
    private int uMvpHandle;

    /**
     * Initialize the model data.
     */
    public CardSprite(final Context context, int columns, int rows)
    {
        this.context = context;

        // Read in the shaders.
        String vertexShader = RawResourceReader.readTextFileFromRawResource(context, R.raw.vertex_shader);
        String fragmentShader = RawResourceReader.readTextFileFromRawResource(context, R.raw.fragment_shader_no_lights);

        // Load in the vertex shader.
        int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);

        // Load in the fragment shader.
        int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        program = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle,
                new String[] {"a_Position",  "a_Normal", "a_TexCoordinate"});

        Matrix.setIdentityM(identityMatrix, 0);

        translateX = 0.0f;
        translateY = 0.0f;
        translateZ = 0.0f;

        yaw = 0.0f;
        pitch = 0.0f;
        roll = 0.0f;
        texturesDirty = false;
        selectedFrame = -1;
        textureHandles = new int[1];
        // Sized once here from the constructor's grid; later setGrid calls must keep rows *
        // columns within this length.
        frameTexCoordBuffers = new FloatBuffer[rows * columns];

        // GL reads these Buffer arguments from native memory, so they must be direct and in native
        // byte order; a float takes four bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertexCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());

        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertexCoords);
        vertexBuffer.position(0);

        // Create a float buffer of the normals
        bb = ByteBuffer.allocateDirect(textureCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());

        normalBuffer = bb.asFloatBuffer();
        // These twelve values are read back three at a time as the a_Normal attribute, which gives
        // four 3-component vectors, one per quad corner.
        normalBuffer.put(textureCoords);
        normalBuffer.position(0);
        bb = ByteBuffer.allocateDirect(indices.length * 2);
        bb.order(ByteOrder.nativeOrder());

        indexBuffer = bb.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);

        // A width of 100 percent makes each frame cover its whole cell.
        setGrid(100, columns, rows);
    }

    /**
     * Rewrites the four corners in place, scaled about the origin; for example, 1.0 by 1.4 gives a
     * quad 2 units wide and 2.8 tall. The buffer length stays the same, and position 0 lets
     * drawSprite read from the start.
     */
    public void resizeQuad(final float scaleX, final float scaleY)
    {
        float[] customVertices = {
                -1.0f * scaleX, -1.0f * scaleY,  0.0f,
                -1.0f * scaleX,  1.0f * scaleY,  0.0f,
                1.0f * scaleX,  1.0f * scaleY,  0.0f,
                1.0f * scaleX, -1.0f * scaleY,  0.0f
        };

        vertexBuffer.clear();
        vertexBuffer.put(customVertices);
        vertexBuffer.position(0);
    }

    public void resizeQuadWithFrame(final float scaleX,final float scaleY,int textureScaleWidth)
    {
        // textureScaleWidth is a percentage of the full width. For example, 50 gives a factor of
        // 0.5 and a right edge at (-1 + 1) * scaleX = 0, so only the left half of the quad remains
        // while its left edge stays put. With the same width passed to setGrid, the texture is
        // cropped to match.
        float textureScaleFactor = textureScaleWidth/100.0f;

        float[] customVertices = {
                -1.0f * scaleX, -1.0f * scaleY,  0.0f,
                -1.0f * scaleX,  1.0f * scaleY,  0.0f,
                (-1.0f+textureScaleFactor * 2.0f) * scaleX,  1.0f * scaleY,  0.0f,
                (-1.0f+textureScaleFactor * 2.0f) * scaleX, -1.0f * scaleY,  0.0f
        };

        vertexBuffer.clear();
        vertexBuffer.put(customVertices);
        vertexBuffer.position(0);
    }

    public void selectResource(int textureId){
        setTextureResource(textureId);
    }

    public void setGrid(int textureScaleWidth,final int columns, final int rows) {
        this.rows = rows;
        this.columns = columns;

        // Build one texture coordinate buffer per cell of the sprite sheet.
        float textureScaleFactor = textureScaleWidth/100.0f;
        // Unit corners of one cell, with u scaled by the width percentage. The first two pairs
        // belong to the quad's left corners, so the lower-left vertex gets v = 1.
        float[] coords = {0, 1, 0, 0, 1 * textureScaleFactor, 0, 1 * textureScaleFactor, 1};
        for (int i = 0; i < rows * columns; i++) {
            for (int u = 0; u < 4; u++) {
                // Cell i sits at column i % columns and row i / columns. For example, with 13
                // columns and 4 rows, i = 14 is column 1, row 1, so u runs from 1/13 to 2/13 and v
                // from 0.25 to 0.5.
                texCoordArray[u * uvComponents] = coords[u * uvComponents] / columns +
                        (float)(i % columns) / columns;
                texCoordArray[u * uvComponents + 1] = coords[u * uvComponents + 1] / rows +
                        (float)(i / columns) / rows;
            }
            // Each cell gets a fresh buffer, because texCoordArray is overwritten on the next
            // pass.
            ByteBuffer bb = ByteBuffer.allocateDirect(texCoordArray.length * 4);
            bb.order(ByteOrder.nativeOrder());

            this.frameTexCoordBuffers[i] = bb.asFloatBuffer();
            this.frameTexCoordBuffers[i].put(texCoordArray);
            this.frameTexCoordBuffers[i].position(0);
        }
    }

    /**
     * Once the texture is loaded, it and secondTextureId are bound in turn and given the mode;
     * nothing loads secondTextureId, so its calls reach only GL's default texture 0. Before that
     * the mode is only stored, and drawSprite passes a stored nonzero mode back in after each load.
     */
    public void setMinFilter(int mode) {
        // Remember the mode until the texture exists.
        if (textureId == 0) {
            minFilter = mode;
        }
        else {
            glBindTexture(GL_TEXTURE_2D, textureId);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, mode);
            glBindTexture(GL_TEXTURE_2D, secondTextureId);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, mode);
        }
    }

    /**
     * Same rule as setMinFilter, applied to the magnification filter.
     */
    public void setMagFilter(int mode) {
        // Remember the mode until the texture exists.
        if (textureId == 0) {
            magFilter = mode;
        }
        else {
            glBindTexture(GL_TEXTURE_2D, textureId);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, mode);
            glBindTexture(GL_TEXTURE_2D, secondTextureId);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, mode);
        }
    }

    /**
     * No GL call happens here; the actual load waits until the next drawSprite.
     */
    public void setTextureResource(int textureResId) {
        this.textureResId = textureResId;
        texturesDirty = true;
    }

    /**
     * Draw one frame of the sprite.
     *
     * @param parentMatrix parent model matrix, or null for none.
     */
    public void drawSprite(final float[] parentMatrix, final float[] viewMatrix, final float[] projectionMatrix, int frame, final float x, final float y, final float z, final float pitch, final float yaw, final float roll, final float scaleX, final float scaleY, final float scaleZ) {

        // Load the texture on the GL thread once a new resource was set
        if (texturesDirty) {
            // Mipmaps are generated for whatever texture is bound to GL_TEXTURE_2D after the load.
            // The stored filters are re-applied only when they are nonzero.
            textureId = TextureHelper.loadTexture(context, textureResId);
            glGenerateMipmap(GL_TEXTURE_2D);
            if (minFilter != 0)
                setMinFilter(minFilter);
            if (magFilter != 0)
                setMagFilter(magFilter);
            texturesDirty = false;
        }

        long time = SystemClock.uptimeMillis() % 10000L;
        long slowTime = SystemClock.uptimeMillis() % 100000L;
        float angleInDegrees = (360.0f / 10000.0f) * ((int)time);
        float slowAngleInDegrees = (360.0f / 100000.0f) * ((int)slowTime);

        // Set the active program for drawing.
        glUseProgram(program);

        // Get handles to the shader's uniforms and attributes.
        uMvpHandle = glGetUniformLocation(program, "u_MVPMatrix");

        uMvHandle = glGetUniformLocation(program, "u_MVMatrix");

        uTextureHandle = glGetUniformLocation(program, "u_Texture");

        aTexCoordHandle = glGetAttribLocation(program, "a_TexCoordinate");

        aPositionHandle = glGetAttribLocation(program, "a_Position");
        aNormalHandle = glGetAttribLocation(program, "a_Normal");

        // The model matrix is rebuilt from identity on every call, so nothing carries over between
        // draws.
        Matrix.setIdentityM(modelMatrix, 0);

        // Apply parent's model matrix
        if (parentMatrix != null) {
            // While modelMatrix is still identity, this product equals parentMatrix.
            Matrix.multiplyMM(scratchMatrix, 0, modelMatrix, 0, parentMatrix, 0);
            System.arraycopy(scratchMatrix,0,modelMatrix,0,16);
        }

        // Apply model matrix
        Matrix.translateM(modelMatrix, 0, x, y, z);
        // Translate and scale post-multiply, and the rotation is multiplied in last, so a vertex
        // is rotated, then scaled, then translated, and then carried by the parent matrix.
        Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, scaleZ);

        Matrix.setIdentityM(rotationMatrix, 0);
        // Rotations compose as pitch about X, yaw about Y, then roll about Z, so roll acts on the
        // vertex first.
        Matrix.rotateM(rotationMatrix, 0, pitch, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(rotationMatrix, 0, yaw, 0.0f, 1.0f, 0.0f);
        Matrix.rotateM(rotationMatrix, 0, roll, 0.0f, 0.0f, 1.0f);
        Matrix.multiplyMM(scratchMatrix, 0, modelMatrix, 0, rotationMatrix, 0);
        System.arraycopy(scratchMatrix, 0, modelMatrix, 0, 16);

        // Enable blending for combining colors when there is transparency
        glEnable(GLES20.GL_BLEND);
        // Each fragment is weighted by its alpha, and the framebuffer by one minus that alpha.
        glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The sampler reads texture unit 0, where the texture was just bound.
        GLES20.glUniform1i(uTextureHandle, 0);

        // Pass in the texture coordinate information
        frameTexCoordBuffers[frame].position(0);
        // frame must lie in 0 to rows * columns - 1, or the array lookup throws.
        GLES20.glVertexAttribPointer(aTexCoordHandle, 2, GLES20.GL_FLOAT, true,
                0, frameTexCoordBuffers[frame]);
        GLES20.glEnableVertexAttribArray(aTexCoordHandle);

        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(aPositionHandle, positionComponents, GLES20.GL_FLOAT, false,
                0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(aPositionHandle);

        normalBuffer.position(0);
        GLES20.glVertexAttribPointer(aNormalHandle, normalComponents, GLES20.GL_FLOAT, false,
                0, normalBuffer
        );
        GLES20.glEnableVertexAttribArray(aNormalHandle);

        // mvpMatrix first holds view times model and is uploaded as u_MVMatrix. It is then
        // overwritten with projection times that product for u_MVPMatrix.
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(uMvHandle, 1, false, mvpMatrix, 0);

        // Multiply the model view matrix by the projection matrix
        Matrix.multiplyMM(scratchMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);
        System.arraycopy(scratchMatrix,0,mvpMatrix,0,16);

        // Pass in the combined matrix
        GLES20.glUniformMatrix4fv(uMvpHandle, 1, false, mvpMatrix, 0);

        // Draw the sprite.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        // Disable blend mode so it does not interfere with other draw operations
        glDisable(GLES20.GL_BLEND);
    }

    /**
     * Keeps the current rows and columns and rebuilds every cell's coordinates for a new width
     * percentage; for example, 50 shows the left half of each cell.
     */
    public void regenerateGrid(int textureScaleWidth) {
        // Rebuild the texture coordinates with the current grid size.
        int columns = this.columns;
        this.rows = rows;
        this.columns = columns;

        float textureScaleFactor = textureScaleWidth/100.0f;
        float[] coords = {0, 1, 0, 0, 1 * textureScaleFactor, 0, 1 * textureScaleFactor, 1};
        for (int i = 0; i < rows * columns; i++) {
            for (int u = 0; u < 4; u++) {
                texCoordArray[u * uvComponents] = coords[u * uvComponents] / columns +
                        (float)(i % columns) / columns;
                texCoordArray[u * uvComponents + 1] = coords[u * uvComponents + 1] / rows +
                        (float)(i / columns) / rows;
            }
            ByteBuffer bb = ByteBuffer.allocateDirect(texCoordArray.length * 4);
            bb.order(ByteOrder.nativeOrder());

            this.frameTexCoordBuffers[i] = bb.asFloatBuffer();
            this.frameTexCoordBuffers[i].put(texCoordArray);
            this.frameTexCoordBuffers[i].position(0);
        }
    }
}

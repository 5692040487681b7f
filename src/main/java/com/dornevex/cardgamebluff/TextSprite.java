package com.dornevex.cardgamebluff;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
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

/**
 * A textured quad showing one string. The string is rasterised into a bitmap and uploaded as a
 * texture lazily, on the first draw, so GL work happens on the rendering thread.
 */
public class TextSprite {

	private final Context context;

	private int tex;
	private int texDark;

	private String text;
	private Bitmap texbm;

	private final Typeface tface; // A typical face object
	private int alpha, red, green, blue;
	private int minFilter, magFilter;
	private boolean changed;
	private int loadedTexID;

	// OpenGL stuff
	private int programHandle;// varaible of interest

	private FloatBuffer vertexBuffer;
	private FloatBuffer normalBuffer;
	private FloatBuffer textureCoordinateBuffer;
	private ShortBuffer indexBuffer;

	// Mid-Variables
	private float x, y, z, mr_x, mr_y, mr_z; // world coordinates

	// Handles to variables within the GLSL code
	private int mvpMatrixHandle;
	private int mvMatrixHandle;
	private int textureHandle;
	private int positionHandle;
	private int normalHandle;
	private int textureCoordinateHandle;

	private float[] mvpMatrix = new float[16];

	// Transform matrix variables(Previous transformations)
	private final float[] identityMatrix = new float[16], rot = new float[16];
	private float[] tempMatrix = new float[16];

	// Final Transformation matrix
	private float[] modelMatrix = new float[16], scratchMatrix = new float[16];

	private final int vertexCount = 4;
	private final int indexCount = 4;
	private final int positionComponents = 3, normalComponents = 3, textureComponents = 2;
	static final float[] vertex = { -1f, -1f, 0f, -1f, 1f, 0f, 1f, 1f, 0f, 1f, -1f, 0f };

	static final float[] normal = { 0f, 0f, 1.0f, 0f, 0f, 1.0f, 0f, 0f, 1.0f, 0f, 0f, 1.0f };

	// Triangle indices
	static short[] index = { 0, 3, 2, 0, 2, 1 };

	/**
	 * The v values are flipped relative to the vertices, so vertex 0 at (-1,-1) samples v=1. This
	 * lets the top-down bitmap appear upright.
	 */
	float texCoord[] = { 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f };

	private final int textureIds[];

	public TextSprite(Context context, String t, Typeface tf, int alpha, int red, int green, int blue) {

		// Initialize variables
		this.context = context;
		this.text = t; // The text to be rendered
		this.tface = tf;

		String vertexShader = RawResourceReader.readTextFileFromRawResource(context, R.raw.vertex_shader);
		String fragmentShader = RawResourceReader.readTextFileFromRawResource(context, R.raw.fragment_shader_no_lights);

		// Loads the shader code
		int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		this.programHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, new String[] { "a_Position", "a_Normal", "a_TexCoordinate" });

		// Initalize the transformation matrix
		Matrix.setIdentityM(this.identityMatrix, 0);

		this.alpha = alpha;
		this.red = red;
		this.green = green;
		this.blue = blue;

		this.x = 0f;
		this.y = 0f;
		this.z = 0f;
		this.mr_x = 0f;
		this.mr_y = 0f;
		this.mr_z = 0f;

		this.changed = true;

		this.loadedTexID = -1;

		this.textureIds = new int[1];

		// Initialize the buffers

		// Vertex
		final ByteBuffer bb = ByteBuffer.allocateDirect(vertex.length * 4);
		bb.order(ByteOrder.nativeOrder());
		this.vertexBuffer = bb.asFloatBuffer(); // FloatBuffer for the vertex points
		this.vertexBuffer.put(vertex);
		this.vertexBuffer.position(0); // set dataPosition to the start

		// Normal
		final ByteBuffer bb2 = ByteBuffer.allocateDirect(normal.length * 4);
		bb2.order(ByteOrder.nativeOrder());
		this.normalBuffer = bb2.asFloatBuffer();
		this.normalBuffer.put(normal);
		this.normalBuffer.position(0); // set dataPosition to the start

		// Texture
		final ByteBuffer bb3 = ByteBuffer.allocateDirect(texCoord.length * 4);
		bb3.order(ByteOrder.nativeOrder());
		this.textureCoordinateBuffer = bb3.asFloatBuffer();
		this.textureCoordinateBuffer.put(texCoord);
		this.textureCoordinateBuffer.position(0); // set dataPosition to the start

		// indexBuffer
		final ByteBuffer bb4 = ByteBuffer.allocateDirect(index.length * 2);
		bb4.order(ByteOrder.nativeOrder());
		this.indexBuffer = bb4.asShortBuffer(); // ShortBuffer for the indices
		this.indexBuffer.put(index);
		this.indexBuffer.position(0); // set dataPosition to the start

	}

	private void renderTextBitmap() {

		final int textSize = 120;

		// A square bitmap whose side is 64 pixels per character; "Play", for example, gives
		// 256x256. The text must be non-empty, because createBitmap rejects a zero size.
		texbm = Bitmap.createBitmap(text.length() * 64, text.length() * 64,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(texbm);

		texbm.eraseColor(Color.TRANSPARENT);

		Paint paint = new Paint();

		paint.setTypeface(tface); // setting type face

		paint.setTextSize(textSize);

		paint.setAntiAlias(true); // setting

		// Vertically Align the Text to the center of the canvas
		int x = canvas.getWidth() / 2;
		// ascent is negative, so subtracting half of (descent+ascent) moves the baseline down
		// until the glyphs are vertically centred.
		int y = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));

		paint.setARGB(alpha, red, green, blue); // setting the color, alpha first
		canvas.drawText(text, 0, y, paint); // draw the streing at coordinates 0,y(center)

	}

	public void setMinFilter(int minFilter) {

		// Until the texture exists, the filter is only stored. draw applies it after the upload.
		if (tex == 0) {

			this.minFilter = minFilter;
			return;

		}

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texDark);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);

	}

	public void draw(float tempMat[], float[] viewMatrixC, float[] projectionMatrixC, int dep, float x1, float y1, float z1, float rotX,
			float rotY, float rotZ, float scalex, float scaley, float scalez) {

		// The upload happens once; changed is cleared afterwards. The bitmap is recycled right
		// after loadTexture and must not be used again.
		if (changed) {
			renderTextBitmap();

			tex = TextureHelper.loadTexture(context, texbm);

			texbm.recycle();

			// Acts on whichever texture is currently bound, which is expected to be the one just
			// loaded.
			GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D); // Generate the mipmaps

			// Check if min max filters have been called earlier
			if (minFilter != 0) {
				setMinFilter(minFilter);
			}

			if (magFilter != 0) {
				setMagFilter(magFilter);
			}

			changed = false;
		}

		long time = SystemClock.uptimeMillis() % 10000L;
		long slowTime = SystemClock.uptimeMillis() % 100000L;

		float angleInDegrees = (360.0f / 10000.0f) * ((int) time); // rotate 360 degree in 10 seconds
		float angleInDegrees2 = (360.0f / 100000.0f) * ((int) slowTime); // rotate 360 degree in 100 seconds

		// Tell OpenGl to use this program
		GLES20.glUseProgram(programHandle);

		mvpMatrixHandle = GLES20.glGetUniformLocation(programHandle, "u_MVPMatrix");
		mvMatrixHandle = GLES20.glGetUniformLocation(programHandle, "u_MVMatrix");

		textureHandle = GLES20.glGetUniformLocation(programHandle, "u_Texture");
		positionHandle = GLES20.glGetAttribLocation(programHandle, "a_Position");
		normalHandle = GLES20.glGetAttribLocation(programHandle, "a_Normal");
		textureCoordinateHandle = GLES20.glGetAttribLocation(programHandle, "a_TexCoordinate");

		// Initalize the transformation matrix
		Matrix.setIdentityM(modelMatrix, 0);

		// Transformation stats
		if (tempMat != null) {
			// If there are any transformation already stored in tempMat, apply it
			Matrix.multiplyMM(this.tempMatrix, 0, modelMatrix, 0, tempMat, 0);
			System.arraycopy(this.tempMatrix, 0, modelMatrix, 0, 16);
		}
		Matrix.translateM(modelMatrix, 0, x1, y1, z1);
		Matrix.scaleM(modelMatrix, 0, scalex, scaley, scalez);

		// Rotation
		Matrix.setIdentityM(rot, 0);

		Matrix.rotateM(rot, 0, rotX, 1.0f, 0.0f, 0.0f);
		Matrix.rotateM(rot, 0, rotY, 0.0f, 1.0f, 0.0f);
		Matrix.rotateM(rot, 0, rotZ, 0.0f, 0.0f, 1.0f);

		Matrix.multiplyMM(this.tempMatrix, 0, modelMatrix, 0, rot, 0);
		System.arraycopy(this.tempMatrix, 0, modelMatrix, 0, 16);

		// Setting texture parameters
		GLES20.glEnable(GLES20.GL_BLEND);
		// Blending is enabled only for this quad and disabled again at the end of draw, so other
		// draws are unaffected.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// ---Texture---
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); // Tell OpenGl we are using that texture
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex); // Tell OpenGl to act on this texture

		GLES20.glUniform1i(textureHandle, 0);

		// Setting the texture coordinates
		textureCoordinateBuffer.position(0);
		GLES20.glVertexAttribPointer(textureCoordinateHandle, textureComponents, GLES20.GL_FLOAT, true, 0, textureCoordinateBuffer);
		GLES20.glEnableVertexAttribArray(textureCoordinateHandle);

		// ----Vertex-------
		vertexBuffer.position(0); // reset to beginning
		GLES20.glVertexAttribPointer(positionHandle, positionComponents, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		GLES20.glEnableVertexAttribArray(positionHandle);

		// ----Normals------
		normalBuffer.position(0); // reset to beginning
		GLES20.glVertexAttribPointer(normalHandle, normalComponents, GLES20.GL_FLOAT, false, 0, normalBuffer);
		GLES20.glEnableVertexAttribArray(normalHandle);

		// Pass in the combined matrix.
		Matrix.multiplyMM(mvpMatrix, 0, viewMatrixC, 0, modelMatrix, 0); // mv=v*m
		GLES20.glUniformMatrix4fv(mvMatrixHandle, 1, false, mvpMatrix, 0);

		// Combine the model-view matrix with the projection
		Matrix.multiplyMM(tempMatrix, 0, projectionMatrixC, 0, mvpMatrix, 0);
		System.arraycopy(tempMatrix, 0, mvpMatrix, 0, 16); // mvp=p*v*m

		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);

		// Render the quad from the index buffer
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);

		GLES20.glDisable(GLES20.GL_BLEND);

	}

	public void setMagFilter(int magFilter) {

		if (tex == 0) {

			this.magFilter = magFilter;
			return;

		}

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texDark);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);

	}
}

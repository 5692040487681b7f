/*
 * Keeps the game's shared rendering state behind the one instance that getInstance returns. That
 * state covers texture resource ids, sprite arrays, text sprites, six Player seats, card lists,
 * and many public flags and counters that other code reads and sets. The constructor only
 * allocates containers and records drawable ids; setup must run afterwards to create the sprites,
 * load the font, fill charIndex, build the text sprites and place the seats. drawText relies on
 * that order, since it draws through cardSprites[8] and looks up charIndex.
 */
package com.dornevex.cardgamebluff;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.opengl.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class GameRenderer {

	// Resource Keys
	public static String resKey = "RESKEY";

	public static String loginKey = "LOGINKEY";
	public static String gpKey = "GPKEY";
	public static String menuKey = "MENUKEY";

	public static boolean initialized = false;

	// Private instance for Singleton Pattern
	private static GameRenderer instance;

	/**
	 * Used to reach resources and passed to every sprite, table and Player this class creates.
	 */
	private Context context;// getResources() works with this object

	/**
	 * Thirteen slots, filled 0 to 12 by initCardSprites during setup; null until then.
	 */
	public CardSprite cardSprites[];

	public CardSprite rankBoard;
	public NameHolder player;

	/**
	 * Six rows by three columns, six matching the six players; clearGrid zeroes all 18 cells.
	 */
	public int grid[][], state;

	public ArrayList<Integer> playerCard, dealerCard;

	/**
	 * Drawable ids; the second argument of initSprite indexes into this array.
	 */
	public int tex[];

	public CardTable backgroundRenderer;

	public ArrayList<Float> cardOffsets;
	public ArrayList<int[]> moveHistory;

	public ArrayList<Integer> discardPile;

	public boolean needsRedraw;
	public long frameStartTime, frameEndTime;

	// Players
	public Player[] players;

	private final int kingRank = 13, jokerRank = 14, suitCount = 3, queenRank = 12;
	public int playerTurn = 0, roundCount = 0;
	public boolean flyingToPile = false, flyingFromPile = false;

	public int startingSeat = 0;
	private String rankLab[] = { "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K" }; // labels
	
	private final int emptyValue = 0;

	// Font stuff
	public Typeface font[]; // Typeface instances

	public TextSprite textSprites[];
	public int fontStyle;

	public int score = 0, lastPlayer = -1, turnIndex = 0, roundIndex = 0, playCount = 0, hoverIndex = -1, pressedIndex = -1,
			winner = -1;

	public long startTime;

	/**
	 * Scratch matrices reused by every drawText call, so their contents mean nothing between
	 * calls.
	 */
	private float[] modelMatrix = new float[16], tempMatrix = new float[16];
	private final float[] rotationMatrix = new float[16];
	
	public boolean busy = false;
	public String statusText = "";

	public int animFrame = 0;
	
	/**
	 * Filled by initCharIndex; drawText looks up each character here.
	 */
	private HashMap<Character, Integer> charIndex;

	public TextSprite currentText;

	private double cameraDistance = 12;
	
	public int currentScene = 0, pausedScene = 0, pileTaker = 0;
	public boolean showingChallenge = false, isShowing = false, isRoundOver = false, challengeRequested = false, gameRunning=false;

	public boolean newGameRequested = true;
	public boolean showingPlayed = false;

	/**
	 * Creates no sprites or text yet, because those need the font and the setup step.
	 */
	public GameRenderer(Context context) {

		super();

		this.context = context;

		player = new NameHolder();

		cardSprites = new CardSprite[13];
		// Six seats; setup later gives each one a screen position.
		players = new Player[6];

		grid = new int[6][3];
		playerCard = new ArrayList<Integer>();
		dealerCard = new ArrayList<Integer>();

		clearGrid();

		tex = new int[14];

		backgroundRenderer = new CardTable(context);
		cardOffsets = new ArrayList<Float>();
		moveHistory = new ArrayList<int[]>();

		tex[0] = R.drawable.floor;
		tex[1] = R.drawable.board;

		tex[2] = R.drawable.loading;
		tex[3] = R.drawable.buttons;

		tex[4] = R.drawable.bot;
		tex[5] = R.drawable.cardmaster;

		tex[6] = R.drawable.cardback; // Back of cards

		tex[7] = R.drawable.turn1;
		tex[8] = R.drawable.letter; // letter

		tex[9] = R.drawable.rank1;
		tex[10] = R.drawable.dialog;

		tex[11] = R.drawable.misc;
		tex[12] = R.drawable.rules; // rule text
		tex[13] = R.drawable.texts;

		discardPile = new ArrayList<Integer>();

		// Each Player gets its seat number and a reference back to this renderer.
		for (int i = 0; i < 6; i++) {
			this.players[i] = new Player(context, i, this);
		}

		// One typeface slot, loaded by setup before any TextSprite is built from font[0].
		font = new Typeface[1];
		fontStyle = 0;

		charIndex = new HashMap<Character, Integer>();
		
	}

	/**
	 * Typeface.createFromFile needs a file path, so the raw resource is copied to a cache file,
	 * loaded, then deleted. On IOException the method logs and returns null.
	 */
	private Typeface loadFont(int resourseId) {
		// Copies the raw font resource to a temporary file and loads the Typeface from it

		Typeface tf = null;
		InputStream is;

		try {
			is = context.getResources().openRawResource(resourseId);
		} catch (Resources.NotFoundException e) {
			Log.e("Resourses", "Could not find font in resources!");
			is = null;
		}

		// The millisecond timestamp gives each call its own file name.
		String outPath = context.getCacheDir() + "/tmp" + System.currentTimeMillis() + ".raw";

		try {

			byte[] buffer = new byte[is.available()];
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outPath));

			int l = 0;
			// Copies in chunks of buffer's size until read returns -1 at end of stream.
			while ((l = is.read(buffer)) > 0)
				bos.write(buffer, 0, l);

			bos.close();
			is.close();

			tf = Typeface.createFromFile(outPath);

			// clean up
			new File(outPath).delete();

		} catch (IOException e) {
			Log.e("Resourses", "Error reading in font!");
			return tf;
		}

		return tf;
	}

	/**
	 * The context is used only on the first call; later calls return that same instance and ignore
	 * their argument.
	 */
	public static GameRenderer getInstance(Context context) {

		if (instance == null) {
			instance = new GameRenderer(context);
		}
		return instance;
	}

	/**
	 * Maps '0' to '9' onto 0 to 9, '/' onto 10 and 'x' onto 11, which gives 12 glyphs per row of
	 * the letter sheet drawn through cardSprites[8].
	 */
	private void initCharIndex() {
		// To Map Single Character to their respective index number
		for (int i = 0; i < 10; i++) {
			charIndex.put((char) ('0' + i), i);
		}

		charIndex.put('/', 10);
		charIndex.put('x', 11);

	}

	private void initTextSprites() {

		rankBoard = new CardSprite(context, 5, 3);
		rankBoard.selectResource(tex[9]);

		// Twenty slots, of which 0 to 13 are filled below.
		textSprites = new TextSprite[20];

		// The four numbers are alpha, red, green and blue; for example "Pass" is opaque with RGB
		// 254, 252, 215.
		textSprites[0] = new TextSprite(context, "Play", font[0], 255, 0, 51, 0);
		textSprites[1] = new TextSprite(context, "Change", font[0], 255, 0, 0, 0);
		textSprites[2] = new TextSprite(context, "Current Rank", font[0], 255, 0, 0, 0);
		textSprites[3] = new TextSprite(context, "Pass", font[0], 255, 254, 252, 215);
		textSprites[4] = new TextSprite(context, "Check", font[0], 255, 0, 49, 83);
		textSprites[5] = new TextSprite(context, "Resume", font[0], 255, 0, 0, 0);
		textSprites[6] = new TextSprite(context, "Quit", font[0], 255, 0, 0, 0);
		textSprites[7] = new TextSprite(context, "New Game", font[0], 255, 0, 0, 0);
		textSprites[8] = new TextSprite(context, "Hurray!!! You Win", font[0], 255, 0, 0, 0);
		textSprites[9] = new TextSprite(context, "Ahhhh! So close.", font[0], 255, 0, 0, 0);
		textSprites[10] = new TextSprite(context, "Do You Want to Quit?", font[0], 255, 0, 0, 0);
		textSprites[11] = new TextSprite(context, "Yes", font[0], 255, 0, 0, 0);
		textSprites[12] = new TextSprite(context, "No", font[0], 255, 0, 0, 0);
		textSprites[13] = new TextSprite(context, "Select Rank", font[0], 255, 218, 165, 32);

	}

	/**
	 * Each call takes the cardSprites slot, the tex index, and two values passed on to CardSprite. Slot 8
	 * is the letter sheet that drawText uses.
	 */
	private void initCardSprites() {

		// Arguments are cardSprites slot, tex index, then the two values CardSprite takes.
		initSprite(0, 0, 1, 1);
		initSprite(1, 1, 1, 1);
		initSprite(2, 2, 1, 2);
		initSprite(3, 2, 1, 2);
		// resizeQuad must follow initSprite, since initSprite replaces the slot with a new
		// CardSprite.
		cardSprites[2].resizeQuad(3.8f,1);
		cardSprites[3].resizeQuad(3.8f,1);

		initSprite(4, 3, 4, 2);
		initSprite(5, 4, 5, 1);
		
		initSprite(6, 7, 2, 1);
		cardSprites[6].resizeQuad(1.71f,1);
		initSprite(7, 7, 2, 1);

		// Font
		initSprite(8, 8, 12, 3);	
		// Twelve columns match the twelve characters in charIndex and the 12*index row offset in
		// drawText.
		cardSprites[8].resizeQuad(0.5f,1);

		initSprite(9, 10, 2, 3);
		initSprite(10, 11, 2, 3);

		initSprite(11, 12, 1, 1);
		initSprite(12, 13, 2, 4);
	}

	public void clearGrid() {

		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 3; j++) {
				grid[i][j] = 0;
			}
		}

	}

	/**
	 * Any sprite already in slot x is replaced.
	 */
	public void initSprite(int x, int y, int z, int w) {

		cardSprites[x] = new CardSprite(context, z, w);
		cardSprites[x].selectResource(tex[y]);

	}

	
	/**
	 * Needs font[0], so it must run after setup has loaded the font; each call builds a new opaque
	 * white currentText.
	 */
	public void setPlayerName(String name){
		
		this.player.setName(name);
		
		
		// Create sprite object
		currentText = new TextSprite(context, name, font[0], 255, 255, 255, 255);
		
	}
	
	/**
	 * Resets the flight's counters, playerTurn and roundCount, and starts one flight: the played
	 * cards to the pile, or the pile away. Neither flag is cleared here.
	 */
	public void startPileFlight(boolean toPile){
		
		playerTurn = 0;
		roundCount = 0;

		if (toPile) {
			this.flyingToPile=true; 
		} else {
			this.flyingFromPile=true;
		}
		
	}
	
	// Draws each character of text as a glyph of the letter sheet, centred around x1
	public void drawText(float mvpMatrix[], String text, int index, float[] viewMatrixC, float[] projectionMatrixC, float x1,
			float y1, float z1, float rotX, float rotY, float rotZ, float scalex, float scaley, float scalez) {

		// Initalize the transformation matrix
		Matrix.setIdentityM(modelMatrix, 0);

		// Transformation stats
		if (mvpMatrix != null) {
			// If there are any transformation already stored in mvpMatrix, apply it
			Matrix.multiplyMM(this.tempMatrix, 0, modelMatrix, 0, mvpMatrix, 0);
			// multiplyMM writes into tempMatrix because its result array must not overlap its
			// inputs.
			System.arraycopy(this.tempMatrix, 0, modelMatrix, 0, 16);
		}
		// Rotation is multiplied on the right below, so glyphs are rotated first, then scaled,
		// then translated.
		Matrix.translateM(modelMatrix, 0, x1, y1, z1);
		Matrix.scaleM(modelMatrix, 0, scalex, scaley, scalez);
		
		
		// Rotation
		Matrix.setIdentityM(rotationMatrix, 0);

		Matrix.rotateM(rotationMatrix, 0, rotX, 1.0f, 0.0f, 0.0f);
		Matrix.rotateM(rotationMatrix, 0, rotY, 0.0f, 1.0f, 0.0f);
		Matrix.rotateM(rotationMatrix, 0, rotZ, 0.0f, 0.0f, 1.0f);

		Matrix.multiplyMM(this.tempMatrix, 0, modelMatrix, 0, rotationMatrix, 0);
		System.arraycopy(this.tempMatrix, 0, modelMatrix, 0, 16);
		
		for (int i = 0; i < text.length(); i += 1) {

			// Frame 12*index + glyph picks the row, and the x offset centres the string. For "10"
			// with index 1, '1' uses frame 13 at -0.5 and '0' uses frame 12 at 0.5. A character
			// other than a digit, '/' or 'x' has no entry, so unboxing the null from get throws
			// NullPointerException.
			cardSprites[8].drawSprite(modelMatrix, viewMatrixC, projectionMatrixC, 12*index + charIndex.get(text.charAt(i)), -(text.length() - 1)/2f + i,
					0f, 0f, 0f, 0f, 0f, 1f, 1f, 1f);
		}

	}

	/**
	 * Order matters: sprites come first, then the font, which initTextSprites and setPlayerName
	 * both use.
	 */
	public void setup() {

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Screen aspect ratio; a 1920 by 1080 display gives about 1.78.
		float x = (float)metrics.widthPixels/metrics.heightPixels;
		// Card sprites
		initCardSprites();

		backgroundRenderer.setupSprites(tex[5], tex[6]);

		font[0] = loadFont(R.raw.font1);
		
		initCharIndex();
		
		initTextSprites();

		setPlayerName("Jordan Rivers");
		
		// r = 12·tan(22.5°) ≈ 4.97; seat positions are fractions of r, scaled horizontally by x.
		float r = (float) (cameraDistance * java.lang.StrictMath.tan(0.5f * (0.25f * Math.PI)));

		// Seat 0 sits low and centred, 1 and 5 mirror each other on the sides, and 2 to 4 form the
		// top row. With x = 1.78, seat 1 lands near (5.31, 0.50).
		players[0].posX = 0f;
		players[0].posY = -r*0.2f;
		
		players[1].posX = 0.6f*(x*r);
		players[1].posY =  r*0.1f;

		players[2].posX = x*0.5f*r;
		players[2].posY = r*0.4f;

		players[3].posX = 0.0f*r;
		players[3].posY = r*0.4f;

		players[4].posX = -x*0.5f*r;
		players[4].posY = r*0.4f;

		players[5].posX = -(x*r)*0.6f;
		players[5].posY = r*0.1f;

	}

}

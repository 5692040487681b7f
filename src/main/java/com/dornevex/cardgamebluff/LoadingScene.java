/*
 * Shows the opening animation, then names the next scene through its return value. initScene sizes
 * the visible area from the screen's aspect ratio, and each drawScene call counts frames: for the
 * first 100 it reshapes cardSprites[3] by frame number, after which it pulls the camera back from
 * z 4 towards 12. drawScene returns 0 until the camera arrives.
 */
package com.dornevex.cardgamebluff;

import android.content.Context;
import android.opengl.Matrix;
import android.util.DisplayMetrics;

public class LoadingScene extends BaseRenderer{
	
	private Context context;
	private MainActivity activity;
	private GameRenderer sprites;

	private float cameraY = 0f;
	private float cameraZ = 4f;
	private float sceneZ = 0f;
	
	private float aspectRatio;
	private float frustumHeight;
	private float frustumWidth;
	
	private final float viewDistance = 12f;
	private int frameCount = 0;
	
	LoadingScene(Context context){
		super(context);
		this.context = context;
		activity = (MainActivity) context;
		sprites = GameRenderer.getInstance(context);
	}
	
	/**
	 * Initiates all the variables
	 */
	void initScene(){
		
		AnalyticsApplication.getInstance(context).trackScreen("Loading");
		sprites.setup();
		setCamera(0f,cameraY,cameraZ,0f,0f,sceneZ);

		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		aspectRatio = screenWidth/screenHeight;
		
		//World dimension calculations for the scene
		frustumHeight =(float) (viewDistance*StrictMath.tan(Math.PI/8f));
		// frustumHeight is half the visible height at distance 12 for the 45 degree projection: 12
		// × tan(22.5°) ≈ 4.97; on a 1080×1920 screen the width is 4.97 × 0.5625 ≈ 2.80.
		frustumWidth = frustumHeight*aspectRatio;
		frameCount = 0;
	}
	
	protected void onTap(float x, float y){
		
	}
	public void onDrag(float x, float y, float deltaX, float deltaY, boolean released){
		
	}
	
	/**
	 * Draws the loading animation, then moves the camera back and returns the next scene
	 */
	@Override
	protected int drawScene(float[] v_matrix, float[] p_matrix) {

		Matrix.setLookAtM(v_matrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, 0.0f, 1.0f, 0.0f);
			sprites.cardSprites[0].drawSprite(null,v_matrix,p_matrix,0,0f,0f,sceneZ,0f,0f,0f,frustumWidth,frustumHeight,1f);	
			sprites.cardSprites[1].drawSprite(null,v_matrix,p_matrix,0,0f,0f,sceneZ+0.1f,0f,0f,0f,frustumWidth*0.8f,frustumWidth*0.4f,1f);
			if(frameCount<100){
				frameCount++;
				sprites.cardSprites[2].drawSprite(null,v_matrix,p_matrix,1,0f,0f-frustumHeight*0.2f,sceneZ+0.15f,0f,0f,0f,frustumWidth*0.05f,frustumWidth*0.02f,1f);
				// Both calls take frameCount, so cardSprites[3] is reshaped every frame as the
				// count climbs to 100.
				sprites.cardSprites[3].resizeQuadWithFrame(3.8f,1f,frameCount);
				sprites.cardSprites[3].regenerateGrid(frameCount);
				sprites.cardSprites[3].drawSprite(null,v_matrix,p_matrix,0,0f,0f-frustumHeight*0.2f,sceneZ+0.16f,0f,0f,0f,frustumWidth*0.05f,frustumWidth*0.02f,1f);
			}
			else if(eyeZ<viewDistance){
				// Steps of 0.1 from z 4 take about 80 frames to reach viewDistance; after that
				// eyeZ stops changing.
				eyeZ+=0.1f;
			}	
		int result=0;
		// Once the camera reaches viewDistance, the scene returns a nonzero scene number:
		// pausedScene if it is set, which is also written into currentScene, otherwise 1.
		if(eyeZ>=viewDistance){
			// Copying pausedScene into currentScene makes the returned number equal the current
			// scene, so the manager does not re-initialise the resumed scene.
			if(sprites.pausedScene!=0){
				sprites.currentScene=sprites.pausedScene;
				result=sprites.pausedScene;
			}else{
				result=1;
			}
		}	
		return result;
	}
}

/*
 * Draws the main menu and turns screen taps into button presses and drags into scrolling of a help
 * panel. onTap maps a pixel to world units on the z 0 plane and sets the active flag of the button
 * whose area it falls in, checking only the help close button while help is open and only Yes and
 * No while the quit dialog is open. drawScene draws the menu, help panel and dialog, ticks the
 * buttons that are on screen, and returns 2 once after Play fires, otherwise 1. openDialog and the
 * button listeners flip the flags that drawScene and onTap read.
 */
package com.dornevex.cardgamebluff;

import android.content.Context;
import android.opengl.Matrix;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.EditText;

import com.dornevex.cardgamebluff.listeners.ButtonAction;

public class MenuScene extends BaseRenderer{
	private ClickableButton playButton;
	private ClickableButton yesButton;
	private ClickableButton noButton;
	private ClickableButton helpButton;
	private ClickableButton crossButton;
	private ClickableButton settingsButton;
	
	private float cameraY = 0f;
	private float cameraZ = 12f;
	private float sceneZ = 0f;
	
	private float aspectRatio;
	private float frustumHeight;
	private float frustumWidth;
	
	/**
	 * Fields initialise in declaration order, so this takes cameraZ's value of 12.
	 */
	private final float viewDistance = cameraZ;
	private float initialOffset = -0.5f;
	
	private boolean dialogOpen = false;
	private boolean helpOpen = false;
	private boolean settingsOpen = false;
	private float scrollTotal = 0f;
	private float scrollDelta = 0f;
	private boolean playPressed = false;
	
	private EditText inputField;
	private Context context;
	private MainActivity activity;
	private GameRenderer sprites;
	
	private float square(float x){
		return x*x;
	}
	MenuScene(Context context){
		super(context);
		this.context = context;
		inputField = new EditText(context);
		activity = (MainActivity) context;
		sprites = GameRenderer.getInstance(context);
		
		playButton = new ClickableButton(context,"Menu","PlayMenu");
		yesButton = new ClickableButton(context,"Menu","Yes");
		noButton = new ClickableButton(context,"Menu","No");
		helpButton = new ClickableButton(context,"Menu","Help");
		crossButton = new ClickableButton(context,"Menu","Cross");
		settingsButton = new ClickableButton(context,"Menu","Settings");
		
		
		playButton.listener = new ButtonAction(){
			@Override
			public void onAction(){
				// Consumed and cleared by the next drawScene call, which then returns 2.
				playPressed = true;
			}
		};
		
		yesButton.listener = new ButtonAction(){
			@Override
			public void onAction(){
				// Ends the whole process rather than just this scene.
				Process.killProcess(Process.myPid());
				System.exit(1);
			}
		};
		noButton.listener = new ButtonAction(){
			@Override
			public void onAction(){
				dialogOpen = false;
			}
		};
		helpButton.listener = new ButtonAction(){
			@Override
			public void onAction(){
				helpOpen = true;
				// Each opening of help starts the panel back at its unscrolled position.
				scrollTotal = 0f;
				scrollDelta = 0f;
			}
		};
		settingsButton.listener = new ButtonAction(){
			@Override
			public void onAction(){
				settingsOpen = true;
			}
		};
		crossButton.listener = new ButtonAction(){
			@Override
			public void onAction(){
				helpOpen = false;
			}
		};
	}
	/**
	 * Initiates all the variables
	 */
	void initScene(){	
		AnalyticsApplication.getInstance(context).trackScreen("Menu");
		dialogOpen = false;
		playPressed = false;
		
		setCamera(0f,cameraY,cameraZ,0f,0f,sceneZ);
		
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		aspectRatio = screenWidth/screenHeight;
		
		//World dimension calculations for the scene
		frustumHeight =(float) (viewDistance*StrictMath.tan(Math.PI/8f));
		frustumWidth = frustumHeight*aspectRatio;
	}
	/**
	 * Marks the button under the tapped point as pressed
	 */
	protected void onTap(float x, float y){
		// Pixels become -1..1 with y pointing up: a tap at (540, 1344) on 1080×1920 gives oX = 0
		// and oY = 1 − 1.4 = -0.4.
		float oX = (float)((double)(x/screenWidth*2.0)-1.0);
		float oY = 1.0f-(float)(y/screenHeight*2.0);
	
		if(helpOpen){
			// The close box spans 0.6 to 0.8 of frustumHeight vertically and runs 0.2 ×
			// frustumHeight left from -0.7 × frustumWidth, matching where drawScene places it.
			if((oY*frustumHeight > frustumHeight*0.7f-frustumHeight*0.10f) && (oY*frustumHeight < frustumHeight*0.7f+frustumHeight*0.10f)
					&& (oX*frustumWidth > -frustumWidth*0.7-frustumHeight*0.2f) && (oX*frustumWidth < -frustumWidth*0.7f)){
				crossButton.active = true;
			}
		}else if(dialogOpen){
			// Yes and No are circles of radius r centred at (-r, -h) and (r, -h) with h = r/√3;
			// for frustumHeight 4.97, r ≈ 1.49 and h ≈ 0.86.
			float r = frustumHeight*0.3f;
			float h = (float)Math.sqrt(r*r/3f);
			if((square(oX*frustumWidth+r)+square(oY*frustumHeight+h))<=r*r){
				yesButton.active = true;
			}else if((square(oX*frustumWidth-r)+square(oY*frustumHeight+h))<=r*r){
				noButton.active = true;
			}
		}else{
			// Play covers oY between -0.45 and -0.25 and oX × frustumWidth within ±0.2 ×
			// frustumHeight, so the example tap at oY = -0.4, oX = 0 hits it.
			if((oY*frustumHeight > 0f-frustumHeight*0.35f-frustumHeight*0.1f) && (oY*frustumHeight < 0f-frustumHeight*0.35f+frustumHeight*0.1f)
						&& (oX*frustumWidth > -frustumHeight*0.2f) && (oX*frustumWidth < frustumHeight*0.2f)){
				playButton.active = true;
			}
			// Help sits in the top-right corner: 0.672 to 0.9 of frustumHeight vertically, ending
			// at 0.9 × frustumWidth.
			if((oY*frustumHeight > frustumHeight*0.786f-frustumHeight*0.114f) && (oY*frustumHeight < frustumHeight*0.786f+frustumHeight*0.114f)
					&& (oX*frustumWidth > frustumWidth*0.9-frustumHeight*0.16f) && (oX*frustumWidth < frustumWidth*0.9f)){
				helpButton.active = true;
			}
		}
	}
	public void onDrag(float x, float y, float deltaX, float deltaY, boolean released){
		float oX = (float)((double)(x/screenWidth*2.0)-1.0);
		float oY = 1.0f-(float)(y/screenHeight*2.0);
		// Pixel delta becomes world-scaled and sign-flipped, so dragging upward gives a positive
		// scroll.
		deltaY = -(float)((double)(deltaY/screenHeight*2.0));
		// Only drags inside the central ±0.9 × frustumWidth strip change scrollDelta; scroll state
		// is updated whether or not help is open.
		if((oX*frustumWidth > 0f-frustumWidth*0.9f) && (oX*frustumWidth < frustumWidth*0.9f)){
			scrollDelta = deltaY*frustumHeight;
		}
		// Keeps scrollTotal + scrollDelta from going below 0 by cutting scrollDelta.
		if(scrollTotal+scrollDelta<0f){
			scrollDelta -= scrollTotal+scrollDelta;
		}
		// The upper limit 2 × (2.8 × frustumWidth − 0.8 × frustumHeight) lets the panel centre
		// travel from 0.8 × frustumHeight − 2.8 × frustumWidth up to the mirror value 2.8 ×
		// frustumWidth − 0.8 × frustumHeight.
		if(scrollTotal+scrollDelta>((float)(frustumWidth*2.8f)-frustumHeight*0.8f)*2.0f){
			scrollDelta += 2.0f*((float)(frustumWidth*2.8f)-frustumHeight*0.8f) - scrollTotal - scrollDelta;
		}
		// Only a release commits the scroll; during a drag scrollDelta is a preview added on top
		// of scrollTotal.
		if(released){
			scrollTotal+=scrollDelta;
			scrollDelta = 0;
		}
	}
	public void openDialog(){
		Log.d("Menu","I am here");
		dialogOpen = true;
	}
	@Override
	protected int drawScene(float[] v_matrix, float[] p_matrix) {
		
		Matrix.setLookAtM(v_matrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, 0.0f, 1.0f, 0.0f);
		sprites.cardSprites[0].drawSprite(null,v_matrix,p_matrix,0,0f,0f,sceneZ,0f,0f,0f,frustumWidth,frustumHeight,1f);	
		sprites.cardSprites[1].drawSprite(null,v_matrix,p_matrix,0,0f,0f,sceneZ+0.1f,0f,0f,0f,frustumWidth*0.8f,frustumWidth*0.4f,1f);
		// Each button's depth is lowered by threshold minus the absolute progress, so its z shifts
		// as that button's progress changes.
		sprites.cardSprites[4].drawSprite(null,v_matrix,p_matrix,5,0f,0f-frustumHeight*0.35f,sceneZ+0.4f-(ClickableButton.threshold-Math.abs(playButton.progress)),0f,0f,0f,frustumHeight*0.2f,frustumHeight*0.1f,1f);
		sprites.cardSprites[12].drawSprite(null,v_matrix,p_matrix,3,0f-frustumHeight*0.01f,0f-frustumHeight*0.33f,sceneZ+0.41f-(ClickableButton.threshold-Math.abs(playButton.progress)),0f,0f,0f,frustumHeight*0.18f,frustumHeight*0.08f,1f);
		sprites.cardSprites[10].drawSprite(null,v_matrix,p_matrix,2,frustumWidth*0.9f-frustumHeight*0.08f,frustumHeight*0.786f,sceneZ+0.101f-(ClickableButton.threshold-Math.abs(helpButton.progress)),0f,0f,0f,frustumHeight*0.08f,frustumHeight*0.114f,1f);
		// The help button ticks every frame; the close, Yes/No and Play buttons tick only while
		// they are on screen.
		helpButton.tick();
		if(helpOpen){
			// Placed so that with no scroll the panel's offset is 0.8 × frustumHeight − 2.8 ×
			// frustumWidth, moved up by the committed and pending scroll.
			sprites.cardSprites[11].drawSprite(null,v_matrix,p_matrix,0,
					0f,frustumHeight*0.8f-(float)(frustumWidth*2.8f)+scrollTotal+scrollDelta,sceneZ+0.501f,
					0f,0f,0f,frustumWidth*0.9f,frustumWidth*2.8f,1f);
			
			sprites.cardSprites[10].drawSprite(null,v_matrix,p_matrix,3,-frustumWidth*0.70f-frustumHeight*0.10f,frustumHeight*0.70f,sceneZ+0.6f-(ClickableButton.threshold-Math.abs(crossButton.progress)),0f,0f,0f,frustumHeight*0.10f,frustumHeight*0.10f,1f);
			crossButton.tick();
		}
		int result = 1;
		// A pending Play press wins over the dialog and is reported once, so the manager switches
		// to scene 2.
		if(playPressed == true){
			playPressed = false;
			result = 2;
		}
		else if(dialogOpen){
			// Four layers of the same sprite at slightly increasing depth sit between the menu and
			// the dialog, 1.5 times the visible area.
			for(int i=0;i<4;i++){
				sprites.cardSprites[4].drawSprite(null,v_matrix,p_matrix,5,0f,0f,sceneZ+0.51f+0.001f*i,0f,0f,0f,frustumWidth*1.5f,frustumHeight*1.5f,1f);
			}
			// Same r and h as the hit circles in onTap, so drawn and tappable areas line up.
			float r = frustumHeight*0.3f; 
			
			float h = (float)Math.sqrt(r*r/3f);
			float w = frustumWidth*0.3f;
			sprites.textSprites[10].draw(null,v_matrix,p_matrix,0,w,2.0f*h,
					sceneZ+0.59f,0f,0f,0f,frustumWidth,frustumWidth,1f);			
			
			sprites.cardSprites[4].drawSprite(null,v_matrix,p_matrix,1,-r,-h,
					sceneZ+0.57f-(ClickableButton.threshold-Math.abs(yesButton.progress)),0f,0f,0f,r,r,1f);
			sprites.cardSprites[4].drawSprite(null,v_matrix,p_matrix,2,r,-h,
					sceneZ+0.57f-(ClickableButton.threshold-Math.abs(noButton.progress)),0f,0f,0f,r,r,1f);
			sprites.cardSprites[5].drawSprite(null,v_matrix,p_matrix,2,-r,-h+0.4f*r,
					sceneZ+0.58f-(ClickableButton.threshold-Math.abs(yesButton.progress)),0f,0f,0f,r*0.5f,r*0.5f,1f);
			sprites.cardSprites[5].drawSprite(null,v_matrix,p_matrix,0,r,-h+0.4f*r,
					sceneZ+0.58f-(ClickableButton.threshold-Math.abs(noButton.progress)),0f,0f,0f,r*0.5f,r*0.5f,1f);
			sprites.textSprites[11].draw(null,v_matrix,p_matrix,0,-r*0.9f,-h-0.3f*r,
					sceneZ+0.59f-(ClickableButton.threshold-Math.abs(yesButton.progress)),0f,0f,0f,r*0.6f,r*0.6f,1f);	
			sprites.textSprites[12].draw(null,v_matrix,p_matrix,0,r,-h-0.3f*r,
					sceneZ+0.59f-(ClickableButton.threshold-Math.abs(noButton.progress)),0f,0f,0f,r*0.5f,r*0.5f,1f);
			yesButton.tick();
			noButton.tick();
		}else{
			playButton.tick();
		}
		return result;
	}
}

package com.dornevex.cardgamebluff;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base renderer for every scene: turns touches into taps and drags, sets up the projection and
 * calls drawScene each frame.
 */
public abstract class BaseRenderer implements GLSurfaceView.Renderer {
	
	private Context context;
	private float startX;
	private float startY;
	
	private float touchDownX = 0, touchDownY = 0;
	
	private boolean moved = false;
	protected float screenWidth, screenHeight;
	private float touchX =0, touchY = 0, secondTouchX = 0, secondTouchY = 0;
	
	private int pointerCount, pointerId, pointerIndex;
	private double pinchStartDistance, pinchDistance;
	private boolean multiTouch;
	protected float centerZ,centerY,centerX,eyeZ,eyeY,eyeX;
	private boolean paused;
	private float lastDepth;
	private final float dragThreshold = 10f;
	
	//Matrix for translation/rotation of a model
    private float [] v_matrix = new float[16];
    //Matrix to hold the projection information
    private float[] p_matrix = new float[16];
    //Constructor, only initialises the class properties.
	BaseRenderer(Context context){
	    this.context = context;
	    startX = 0f;
	    startY = 0f;
	    centerZ = 0f;
	    centerY = 0f;
	    centerX = 0f;
	    eyeZ = 0f;
	    eyeY = 0f;
	    eyeX = 0f;
	    paused = false;
	    lastDepth = 0f;
	}
	
	protected abstract void onTap(float x, float y);
	protected abstract int drawScene(float[] v_matrix, float[] p_matrix);
	public abstract void onDrag(float x, float y, float deltaX, float deltaY, boolean released);
	abstract void initScene();
	public void setCamera(float eX, float eY, float eZ, float cX, float cY, float cZ){
		eyeX=eX;
		eyeY=eY;
		eyeZ=eZ;
		centerX=cX;
		centerY=cY;
		centerZ=cZ;
	}
	/**
	 * Handles all touch events in the view and turns them into taps and drags
	 */
	private boolean touchEnabled = true;
	private boolean renderEnabled = true;
	public void onTouchEvent(MotionEvent event){
		if (touchEnabled) {
			//Size of the actual device the app is running on
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			int screenWidth = displayMetrics.widthPixels;
			int screenHeight = displayMetrics.heightPixels;
			
			//What to do when we trigger some event like putting your finger on the screen or remove it from the 
			 //surface
			switch(event.getAction() & MotionEvent.ACTION_MASK){
		    case MotionEvent.ACTION_DOWN:
		    	touchDownX = event.getX();
		    	touchDownY = event.getY();
		    	moved = false;
		    	break;
		    case MotionEvent.ACTION_UP:
		    	// A release with less than dragThreshold (10 px) of movement on both axes counts as
		    	// a tap; anything longer, such as a vertical swipe, ends a drag.
		    	if(Math.abs(touchDownX-event.getX()) < dragThreshold && Math.abs(touchDownY-event.getY()) < dragThreshold){
		    		dispatchTap(event.getX(),event.getY());
		    	}else{
		    		// Uses the last move position, not the up position, as the final drag point
		    		// and marks the drag as released.
		    		onDrag(touchX, touchY, touchX-touchDownX, touchY - touchDownY, true);
		    	}
		    	break;
		    case MotionEvent.ACTION_MOVE:
		    	moved = true;
		    	pointerCount = event.getPointerCount();
		    	touchX = event.getX();
		    	touchY = event.getY();
		    	if (multiTouch){
					for (int i = 0; i < pointerCount; i++) {
						pointerIndex = i;
						pointerId = event.getPointerId(pointerIndex);
						// Pointer ids 0 and 1 are read with indices 0 and 1, which assumes id and
						// index match.
						if (pointerId == 0) {
							touchX = event.getX(0);
							touchY = event.getY(0);
						}
						if (pointerId == 1) {
							secondTouchX = event.getX(1);
							secondTouchY = event.getY(1);
						}
			      	}

					// Measure the distance
					pinchDistance = Math.sqrt((touchX - secondTouchX)
							* (touchX - secondTouchX) + (touchY - secondTouchY)
							* (touchY - secondTouchY));
					
		    	}
		    	else{
		    		// Drags are only reported once the movement on either axis passes the
		    		// threshold.
		    		if(Math.abs(touchDownX-event.getX())> dragThreshold || Math.abs(touchDownY-event.getY())> dragThreshold)
		    			onDrag(touchX, touchY, touchX-touchDownX, touchY - touchDownY,false);
		    	}
		    	
		    	break;
			
		    case MotionEvent.ACTION_POINTER_DOWN:
		    	pointerCount = event.getPointerCount();
		
				for (int i = 0; i < pointerCount; i++) {
					pointerIndex = i;
					pointerId = event.getPointerId(pointerIndex);
					if (pointerId == 0) {
						touchDownX = event.getX(0);
						touchDownY = event.getY(0);
					}
					if (pointerId == 1) {
						secondTouchX = event.getX(1);
						secondTouchY = event.getY(1);
					}
		      	}
		
				// Measure the distance
				pinchStartDistance = Math.sqrt((touchDownX - secondTouchX)
						* (touchDownX - secondTouchX) + (touchDownY - secondTouchY)
						* (touchDownY - secondTouchY));
				moved = false;
				multiTouch = true;
		    	break;
		    case MotionEvent.ACTION_POINTER_UP:
		    	 multiTouch = false;
		    	 break;
			}
		}	
	}
	public void dispatchTap(float x, float y){
		onTap(x,y);
	}
	
	// Called for each frame.
	@Override
	public void onDrawFrame(GL10 gl) {
		// The clear colour can change between scenes, this colour then acts as the canvas the objects are drawn on
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_DEPTH_BUFFER_BIT);
		// Starts the depth test, a technique of working out which objects are in front of others, thus repressing
		//the drawing of objects behind other objects
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		
	    drawScene(v_matrix,p_matrix);    	    
	}
	
	@Override 
	public void onSurfaceChanged(GL10 gl, int width, int height){
		Log.d("SS","wh: "+width+" "+height);
		// The surface size overrides the display metrics set in initScene, so hit tests use the
		// actual view size.
		screenWidth = (float)width;
		screenHeight = (float) height;
		//Reset the view when there is a change in screen's orientation
		GLES20.glViewport(0, 0, width, height);
		//Aspect ratio calculation for the Perspective 3D view matrix
		float ratio = (float) width / height;
		//Calculate Projection matrix
		Matrix.perspectiveM(p_matrix, 0, 45, ratio, 2, 30);
	}
	@Override 
	public void onSurfaceCreated(GL10 gl, EGLConfig config){
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		// Scene setup runs after the GL context exists, because setup may create GL resources.
		initScene();
	}
}

/*
 * Runs one renderer that forwards each frame, tap and drag to the loading, menu or gameplay scene
 * chosen by sprites.currentScene. drawScene takes the next scene number from the active scene,
 * initialises the target when the number changes, and writes it back. The three scenes are built
 * once in the constructor and reused.
 */
package com.dornevex.cardgamebluff;

import android.content.Context;

/**
 * Routes drawing and input to the loading, menu or gameplay scene; sprites.currentScene holds the
 * active scene number: 0 loading, 1 menu, 2 gameplay.
 */
public class SceneManager extends BaseRenderer{
	public void onSceneEvent(int event){
		// Only the menu reacts; in other scenes the event is dropped.
		if(sprites.currentScene==1){
			menuScene.openDialog();
		}
	}
	
	private GamePlayScene gameScene;
	private LoadingScene loadingScene;
	private MenuScene menuScene;
	private MainActivity activity;
	private GameRenderer sprites;
	private Context context;
	
	private static SceneManager instance;
	
	/**
	 * Creates the single instance lazily on first call and returns that same object afterwards,
	 * ignoring later contexts.
	 */
	public static SceneManager getInstance(Context context) {
	    if(instance == null) {
	         instance = new SceneManager(context);
	    }
	    
	    return instance;
	}
	SceneManager(Context context){
		super(context);
		AnalyticsApplication.getInstance(context).trackScreen("Manager");
		
		this.context = context;
		activity = (MainActivity) context;
		sprites = GameRenderer.getInstance(context);
	
		gameScene = new GamePlayScene(context);
		loadingScene = new LoadingScene(context);
		menuScene = new MenuScene(context);
	}
	
	/**
	 * Only the loading scene is prepared here; the menu and game scenes are initialised when
	 * drawScene first switches to them.
	 */
	void initScene(){
		sprites.currentScene=0;
		loadingScene.initScene();
	}
	protected int drawScene(float[] v_matrix, float[] p_matrix) {
		int result=0;
		// currentScene changes only at the end, so exactly one of these branches runs per frame.
		if(sprites.currentScene==0){
			result=loadingScene.drawScene(v_matrix, p_matrix);
		}
		if(sprites.currentScene==1){
			result=menuScene.drawScene(v_matrix, p_matrix);
		}
		if(sprites.currentScene==2){
			result=gameScene.drawScene(v_matrix, p_matrix);	
		}
		// A changed number initialises its target; scene 0 is not initialised again here.
		if(result!=sprites.currentScene){
			if(result==1){
				menuScene.initScene();
			}
			// Returning 1 every frame keeps the manager on the menu without re-initialising it.
			if(result==2){
				gameScene.initScene();
			}
		}
		// While newGameRequested is set, the game scene is initialised again and the flag is
		// cleared, so this happens once per request.
		if((result==2) && sprites.newGameRequested){
			gameScene.initScene();
			sprites.newGameRequested=false;
		}	
		sprites.currentScene=result;
		// The value returned is always 0.
		return 0;
	}
	protected void onTap(float x, float y){
		if(sprites.currentScene==0){
			loadingScene.onTap(x,y);
		}
		if(sprites.currentScene==1){
			menuScene.onTap(x,y);
		}
		if(sprites.currentScene==2){
			gameScene.onTap(x,y);	
		}
	}
	public void onDrag(float x, float y, float deltaX, float deltaY, boolean released){
		if(sprites.currentScene==0){
			loadingScene.onDrag(x,y, deltaX, deltaY ,released);
		}
		if(sprites.currentScene==1){
			menuScene.onDrag(x,y, deltaX, deltaY, released);
		}
		if(sprites.currentScene==2){
			gameScene.onDrag(x,y, deltaX, deltaY, released);	
		}
	}
}

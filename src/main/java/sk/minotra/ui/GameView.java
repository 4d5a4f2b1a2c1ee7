package sk.minotra.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full screen game canvas which keeps a stack of scenes above a root group 
 * and renders them through a back buffer.
 */
public final class GameView extends GameCanvas implements Runnable {
	
	/* Keypad definitions */
	public static int softLeftKey = -6;
	public static int softRightKey = -7;
	public static int unsetMarker = -999;
	private static int unsetKeyCode = -999;
	
	/** Display size */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	
	/** Update timer */
	public int frameDelayMs = 40;
	
	/** Root group */
	private ComponentGroup rootScene;
	
	/** Input thread */
	private Thread keyThread;
	
	/** Input release thread */
	private Thread keyReleaseThread;
	
	/** Pending scene */
	private Scene pendingScene;
	
	private boolean hasPending = false;
	
	/** Set once a key has been released */
	private static boolean keyReleased = false;
	
	/** Scene list */
	private Vector sceneStack;
	
	/** Render buffer */
	private Image backBuffer = null;
	
	/** Variables used to maintain inter-update region */	
	private Bounds dirtyRect;
	private Bounds fullRect = new Bounds(0, 0, screenWidth, screenHeight);
	private Bounds lastRect;
	
	/** Paused state flag */
	private boolean paused = false;
	
	/** Render thread */
	private Thread renderThread;
	
	/**
	 * Are we in full screen.
	 */
	private static boolean fullScreenReady = false;
	
	/**
	 * Is initialization complete.
	 */
	private static boolean viewReady = false;
	
	/**
	 * Progress of the full screen setup.
	 */
	private int fullScreenState = 0;
	
	
	static {
		/* Set screen size */
		String res = "360x640";
		try {
			screenWidth = Integer.valueOf(res.substring(0, res.indexOf("x")));
			screenHeight = Integer.valueOf(res.substring(res.indexOf("x") + 1));
		} catch (Exception e) {
		}
		
		/* Fallback soft key codes */
		if (softLeftKey == unsetMarker)
			softLeftKey = 9;
		if (softRightKey == unsetMarker)
			softRightKey = 10;
		
		fullScreenReady = false;
		viewReady = false;
	}

	
	public GameView(GameContext context) {
		super(false);
		/* The host gives a new buffer when the mode changes: change it before taking the graphics */
		setFullScreenMode(true);
		
		rootScene = new ComponentGroup(context, getGraphics());
		rootScene.setBounds(new Bounds(0, 0, screenWidth, screenHeight));
		
		sceneStack = new Vector();
	}
	
	
	public final void pushScene(Scene s) {
		ensureBackBuffer();
		synchronized (sceneStack) {
			sceneStack.addElement(s);
			s.setEnabled(true);
			if (s.getClickListener() != null) {
				hasPending = true;
			}
		}
	}
	
	
	public final void popScene() {
		synchronized (sceneStack) {
			if (sceneStack.size() > 0) {
				transitionTo((Scene) sceneStack.elementAt(sceneStack.size() - 1));
			}
		}
	}
	
	
	public final Scene findSceneById(int id) {
		Scene result = null;
		synchronized (sceneStack) {
			for (int i = 0; i < sceneStack.size(); i++) {
				result = (Scene) sceneStack.elementAt(i);
				if (result.getType() == id)
					return result;
			}
		}
		return null;
	}
	
	
	public final Scene getTopScene() {
		synchronized (sceneStack) {
			if (sceneStack.size() > 0)
				return (Scene) sceneStack.elementAt(sceneStack.size() - 1);
			return null;
		}
	}
	
	
	private void transitionTo(Scene destination) {
		if (destination.getFocusListener() != null) {
			hasPending = true;
			pendingScene = destination;
			destination.setEnabled(false);
		} else {
			removeScene(destination);
			hasPending = false;
		}
	}
	
	
	private void removeScene(Scene scene) {
		hasPending = false;
		pendingScene = null;
		synchronized (sceneStack) {
			sceneStack.removeElement(scene);
			if (sceneStack.size() == 0)
				backBuffer = null;
			
			for (int i = 0; i < sceneStack.size(); i++) {
				scene.invalidate();
			}
			rootScene.invalidate();
		}
	}
	
	
	public final ComponentGroup getRootScene() {
		return rootScene;
	}
	
	
	public final void clearRenderThread() {
		renderThread = null;
	}
	
	
	protected final void hideNotify() {
		rootScene.dispatch(rootScene.getClickListener(), Widget.EVENT_POP);
		renderThread = null;
	}
	
	
	protected final void showNotify() {
		rootScene.dispatch(rootScene.getClickListener(), Widget.EVENT_PUSH);
		renderThread = new Thread(this);
		renderThread.start();
	}
	
	
	public final void run() {
		long frameStart = 0;
		Thread self = Thread.currentThread();
		ComponentGroup lastSceneTop = null;
		
		rootScene.invalidate();
		
		while (!fullScreenReady) {
			try {
				Thread.yield();
			} catch (Exception e) { }
		}
		
		if (!viewReady) {
			fullRect = new Bounds(0, 0, screenWidth, screenHeight);
			rootScene.setBounds(new Bounds(0, 0, screenWidth, screenHeight));
			rootScene.dispatch(rootScene.getClickListener(), (short) 21);
			viewReady = true;
		}
		
		for(;;) {
			
			// stop our self here if we know our identity has been overwritten by
			// another thread.
			if (renderThread != self) {
				break;
			}

			frameStart = System.currentTimeMillis();
			try {
				
				/* Reset dirty area of rendering */
				dirtyRect = null;
				
				/* Scene list is not empty */
				if (sceneStack.size() > 0) {
					
					/* Take top scene */
					Scene scene;
					synchronized (sceneStack) {
						int top = sceneStack.size() - 1;
						scene = (Scene) sceneStack.elementAt(top);
						Graphics g = (backBuffer != null ? backBuffer.getGraphics() : rootScene.getGraphics());
						
						/* Layer changed? Re-draw whole stack */
						if (lastSceneTop != scene || (backBuffer == null && 
								(!scene.getBounds().sameAs(lastRect) || scene.isAnimating()))) {
							rootScene.invalidate();
							
							for (int j = 0; j < top; j++)
								((Scene) sceneStack.elementAt(j)).invalidate();
						}
						
						/* Draw root and all other scenes */
						Bounds b = rootScene.render(g, fullRect);
						if (b != null)
							dirtyRect = new Bounds(rootScene.getRenderedBounds());
						rootScene.finishRender();
						
						for (int j = 0; j < top; j++) {
							Scene s = (Scene) sceneStack.elementAt(j);
							
							/* If changed by rendering top scene we have to redraw this too */
							if (dirtyRect != null && dirtyRect.intersects(s.getBounds()))
								s.invalidate();
							b = s.render(g, fullRect);
							if (b != null)
								if (dirtyRect == null)
									dirtyRect = new Bounds(s.getRenderedBounds());
								else
									dirtyRect.union(s.getRenderedBounds());
							s.finishRender();
						}
						
						/* Notify root that the render buffer changed */
						if (dirtyRect != null && backBuffer != null) {
							rootScene.dispatch(rootScene.getClickListener(), Widget.EVENT_BUFFER_CHANGED);
						}
						
						/* Render top scene directly to display. */
						if (dirtyRect != null || lastSceneTop != scene || scene.isAnimating() 
								|| !scene.getBounds().sameAs(lastRect)) {
							
							/* Apply scenes so far */
							if (backBuffer != null) {
								rootScene.getGraphics().setClip(0, 0, screenWidth, screenHeight);
								rootScene.getGraphics().drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
								/* We have to draw whole screen */
								if (dirtyRect == null) {
									dirtyRect = new Bounds(fullRect);
								}
							}
							
							/* Invalidate and notify scene */
							scene.invalidate();
							scene.prepareRedraw();
						}
					}
					
					/* Render top scene */
					Bounds b = scene.render(rootScene.getGraphics(), fullRect);
					
					if (b != null) {
						if (dirtyRect == null)
							dirtyRect = new Bounds(scene.getRenderedBounds());
						else
							dirtyRect.union(scene.getRenderedBounds());
					}
					
					/* Flush graphics */
					if (dirtyRect != null) {
						flushGraphics();
					}
					
					/* Finish a pending transition, or start one when the top 
					 * scene is no longer ready. */
					if (hasPending) {
						if (scene.getState() == 3) {
							removeScene(pendingScene);
							hasPending = false;
						} else if (scene.getState() == Widget.STATE_IDLE)
							hasPending = false;
					} else {
						synchronized (sceneStack) {
							if (!((Scene) sceneStack.elementAt(sceneStack.size() - 1)).isReady())
								transitionTo((Scene) sceneStack.elementAt(sceneStack.size() - 1));
						}
					}
					
					lastRect = new Bounds(scene.getBounds());
					lastSceneTop = scene;
					scene.advanceAnimation();
					
					/* Try to sleep */
					long elapsed = System.currentTimeMillis() - frameStart;
					if (elapsed < frameDelayMs)
						sleep((int) (frameDelayMs - elapsed));
				} else {
					if (lastSceneTop != null) {
						/* Stack got empty */
						rootScene.invalidate();
						lastSceneTop = null;
					}
					
					/* Render root only */
					dirtyRect = rootScene.render(rootScene.getGraphics(), fullRect);
					if (dirtyRect != null)
						flushGraphics();
					
					rootScene.advanceAnimation();
					/* Try to sleep */
					long elapsed = System.currentTimeMillis() - frameStart;
					if (elapsed < frameDelayMs)
						sleep((int) (frameDelayMs - elapsed));
				}
			} catch (Exception e) {
				if (lastSceneTop != null)
					lastSceneTop.invalidate();
				else
					rootScene.invalidate();
			}
		}
	}
	
	
	public final void paint(Graphics g) {
		if (!fullScreenReady && fullScreenState == 0) {
			/* Try to toggle flag */
			setFullScreenMode(true);
			fullScreenState = 1;
			screenWidth = getWidth();
			screenHeight = getHeight();
		}
		
		if (fullScreenState == 1) {
			fullScreenReady = true;
			screenWidth = getWidth();
			screenHeight = getHeight();
			fullScreenState = 2;
		}
		
		super.paint(g);
	}
	
	
	/**
	 * Is full screen ready.
	 */
	public static boolean isFullScreenReady() {
		return fullScreenReady;
	}
	
	
	protected final void sizeChanged(int w, int h) {
		screenWidth = w;
		screenHeight = h;
		fullRect = new Bounds(0, 0, screenWidth, screenHeight);
		rootScene.setBounds(new Bounds(0, 0, screenWidth, screenHeight));
		rootScene.dispatch(rootScene.getClickListener(), (short) 18);
		
		if (rootScene.getResizeHandler() != null)
			rootScene.getResizeHandler().onResize();
		
		/* Fire resize to all pushed scenes */
		synchronized (sceneStack) {
			for (int i = sceneStack.size() - 1; i >= 0; --i)
				if (((Scene) sceneStack.elementAt(i)).getResizeHandler() != null)
					((Scene) sceneStack.elementAt(i)).getResizeHandler().onResize();
			
			if (sceneStack.size() > 0) {
				backBuffer = null;
				this.ensureBackBuffer();
				getTopScene().invalidate();
				getTopScene().relayout();
			}
		}
	}
	
	
	/**
	 * Create back buffer if absent.
	 */
	private boolean ensureBackBuffer() {
		try {
			if (backBuffer == null)
				backBuffer = Image.createImage(screenWidth, screenHeight);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
	
	
	private static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
		}
	}
	
	
	public static boolean wasAnyKeyReleased() {
		return keyReleased;
	}
	
	
	protected final void keyPressed(int keyCode) {
		if (hasPending) {
			return;
		}
		if (keyThread == null) {
			keyThread = new KeyEventThread(this, (short) 0, keyCode, 
					(keyCode == softLeftKey || keyCode == softRightKey) ? unsetKeyCode : getGameAction(keyCode));
			keyThread.start();
		}
	}
	
	
	protected final void keyReleased(int keyCode) {
		keyReleased = true;
		if (hasPending) {
			return;
		}
		
		if (keyReleaseThread == null) {
			keyReleaseThread = new KeyEventThread(this, (short) 1, keyCode, 
					(keyCode == softLeftKey || keyCode == softRightKey) ? unsetKeyCode : getGameAction(keyCode));
			keyReleaseThread.start();
		}
	}
	
	
	protected final void pointerDragged(int x, int y) {
		
		/* Root is passed by default */
		ComponentGroup target = rootScene;
		if (sceneStack.size() != 0) {
			target = (ComponentGroup) sceneStack.elementAt(sceneStack.size() - 1);
		}
		target.onDragEnd(x, y);
	}
	
	
	protected final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		
		ComponentGroup target = rootScene;
		if (sceneStack.size() != 0) {
			target = (ComponentGroup) sceneStack.elementAt(sceneStack.size() - 1);
		}
		target.onDragStart(x, y);
	}
	
	
	protected final void pointerReleased(int x, int y) {
		ComponentGroup target = rootScene;
		if (sceneStack.size() != 0) {
			target = (ComponentGroup) sceneStack.elementAt(sceneStack.size() - 1);
		}
		target.onTap(x, y);
	}
	
	
	/**
	 * Used by threads.
	 */
	static ComponentGroup getRoot(GameView view) {
		return view.rootScene;
	}
	
	
	/**
	 * Used by threads.
	 */
	static Thread clearKeyThread(GameView view, Thread t) {
		view.keyThread = null;
		return null;
	}
	
	
	/**
	 * Used by threads.
	 */
	static Thread clearKeyReleaseThread(GameView view, Thread t) {
		view.keyReleaseThread = null;
		return null;
	}
	
	
	/**
	 * Used by threads.
	 */
	static Vector getSceneList(GameView view) {
		return view.sceneStack;
	}
	
}

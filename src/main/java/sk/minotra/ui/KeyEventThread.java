package sk.minotra.ui;

import java.util.Vector;

/**
 * Hands one key press or release to the top scene, or to the root when 
 * the stack is empty.
 */
public final class KeyEventThread extends Thread {
	
	private GameView view;
	private short action;
	private int keyCode;
	private int gameAction;
	
	
	public KeyEventThread(GameView view, short action, int keyCode, int gameAction) {
		this.view = view;
		this.action = action;
		this.keyCode = keyCode;
		this.gameAction = gameAction;
	}
	
	
	public final void run() {
		Vector scenes = GameView.getSceneList(view);
		ComponentGroup target;
		synchronized (scenes) {
			target = (scenes.size() > 0 ? (ComponentGroup) scenes.lastElement() : GameView.getRoot(view));
		}
		try {
			target.handleKey(action, keyCode, gameAction);
		} finally {
			if (action == 0)
				GameView.clearKeyThread(view, this);
			else
				GameView.clearKeyReleaseThread(view, this);
		}
	}
	
}

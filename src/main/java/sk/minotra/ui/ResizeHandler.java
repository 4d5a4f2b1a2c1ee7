package sk.minotra.ui;

/**
 * Notified when the display changes its size.
 */
public interface ResizeHandler {
	
	public void onResize();
	
}

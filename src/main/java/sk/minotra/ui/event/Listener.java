package sk.minotra.ui.event;

/**
 * Receives the events of widgets.
 */
public interface Listener {
	
	public void onEvent(Event e);
	
}

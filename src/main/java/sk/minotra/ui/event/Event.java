/*
 * Pairs the widget that raised an event with a short code; the source is fixed at construction,
 * while the code can be changed afterwards with setCode.
 */
package sk.minotra.ui.event;

import sk.minotra.ui.Widget;

/**
 * Widget event: its source and code.
 */
public final class Event {
	
	private Widget source;
	private short code;
	
	
	public Event(Widget source, short code) {
		this.source = source;
		this.code = code;
	}
	
	
	public final void setCode(short c) {
		code = c;
	}
	
	
	public final short getCode() {
		return code;
	}
	
	
	public final Widget getSource() {
		return source;
	}
	
}

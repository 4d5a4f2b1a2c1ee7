/*
 * Reads a UTF-8 resource once, in the constructor, into a list of lines that are then fetched by a
 * zero-based index.
 */
package sk.minotra.ui.text;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Strings of a UTF-8 resource, one a line.
 */
public final class StringTable {
	
	private Vector lines = new Vector();
	
	
	public StringTable(MIDlet midlet, String path) {
		StringBuffer line = new StringBuffer();
		try {
			Reader r = new InputStreamReader(midlet.getClass().getResourceAsStream(path), "UTF-8");
			for (int c = r.read(); c != -1; c = r.read()) {
				// Each '\r' is dropped, so CRLF files give the same lines as LF files. A last line
				// without '\n' is added after the loop, but an empty trailing line is not.
				if (c == '\n') {
					lines.addElement(line.toString());
					line.setLength(0);
				} else if (c != '\r')
					line.append((char) c);
			}
			r.close();
		} catch (Exception e) {
			// Any failure while reading becomes an unchecked exception that names the path.
			throw new RuntimeException("Cannot read " + path);
		}
		if (line.length() > 0)
			lines.addElement(line.toString());
	}
	
	
	/**
	 * Line id, from 0.
	 */
	public final String getString(int id) {
		// An id at or past the line count throws from Vector.elementAt.
		return (String) lines.elementAt(id);
	}
	
}

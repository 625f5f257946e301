/*
 * Keeps drawn paths and their paint settings in two public lists that are serialized together.
 */
package com.garbevan.drawduel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SerializablePaintingHistory implements Serializable {

	public List<PathPoints> pathLists = new ArrayList<PathPoints>();
	public List<PathPaint> paintLists = new ArrayList<PathPaint>();
}

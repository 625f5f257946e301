/*
 * Plain EventObject subclass carrying only its source, for DrawAnimationEndListener.
 */
package com.garbevan.guessdraw;

import java.util.EventObject;

public class DrawAnimationEndEvent extends EventObject {
    public DrawAnimationEndEvent(Object source) {
        super(source);
    }
}

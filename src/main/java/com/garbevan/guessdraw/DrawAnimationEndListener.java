/*
 * Single-method callback that receives an EventObject such as DrawAnimationEndEvent.
 */
package com.garbevan.guessdraw;

import java.util.EventObject;

public interface DrawAnimationEndListener {
    void handleDrawAnimationEndEvent(EventObject event);
}

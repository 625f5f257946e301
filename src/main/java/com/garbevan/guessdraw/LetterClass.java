/*
 * Stores the Context given at construction and defines no other behaviour.
 */
package com.garbevan.guessdraw;

import android.content.Context;

public  class LetterClass {

    Context context = null;

    public LetterClass(Context _context)
    {
        context = _context;
    }
}

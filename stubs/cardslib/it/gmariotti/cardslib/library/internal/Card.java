/*
 * Keeps only the context; a ignores its argument.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

/**
 * Stand-in for cardslib's Card (the library is not served): the base of the app's cards.
 */
public class Card {

    protected Context mContext;

    public Card(Context context) {
        mContext = context;
    }

    /**
     * A display switch that the app's cards turn off; the stand-in's plain cards have none.
     */
    public void a(boolean enabled) {
    }
}

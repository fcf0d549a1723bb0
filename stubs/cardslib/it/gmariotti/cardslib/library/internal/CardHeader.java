/*
 * Ignores the context; setupInnerViewElements does nothing here.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for cardslib's CardHeader: a title and the layout that the card view inflates for the
 * header, which setupInnerViewElements fills.
 */
public class CardHeader {

    public String mTitle;
    private final int innerLayout;

    public CardHeader(Context context, int innerLayout) {
        this.innerLayout = innerLayout;
    }

    public int getInnerLayout() {
        return innerLayout;
    }

    /**
     * Fills the inflated header layout; the app's headers do it.
     */
    public void setupInnerViewElements(View view) {
    }
}

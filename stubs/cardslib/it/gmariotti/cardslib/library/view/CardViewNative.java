/*
 * setCard and replaceCard both clear every view and rebuild the header, then the rows. The card's
 * init must have run first, and a row whose listener is null ignores taps.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

/**
 * Stand-in for cardslib's CardViewNative: shows a card's header above its rows, and sends a tap
 * on a row to that row's listener.
 */
public class CardViewNative extends LinearLayout {

    private CardWithList card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CardWithList getCard() {
        return card;
    }

    public void setCard(CardWithList card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        CardHeader header = card.getCardHeader();
        View headerView = inflater.inflate(header.getInnerLayout(), this, false);
        header.setupInnerViewElements(headerView);
        addView(headerView);
        for (final CardWithList.ListObject child : card.getChildren()) {
            View row = card.setupChildView(child, inflater.inflate(card.getChildLayoutId(), this, false));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (child.getOnItemClickListener() != null) {
                        child.getOnItemClickListener().onItemClick(child);
                    }
                }
            });
            addView(row);
        }
    }

    public void replaceCard(CardWithList card) {
        setCard(card);
    }
}

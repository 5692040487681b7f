/*
 * Holds two sprites, one over a 13 by 4 sheet and one over a single image, both resized to 1.0 by
 * 1.4.
 */
package com.dornevex.cardgamebluff;

import android.content.Context;

public class CardTable {

    public CardSprite deckSprite;
    public CardSprite topCardSprite;
    private final Context context;

    CardTable(Context c){
        context = c;
    }

    /**
     * Maps card i to a frame at row (i % 8) % 4 and column i / 8; for example, i = 10 gives 13 * 2
     * + 1 = 27.
     */
    public int mapCardIndex(int i) {
        return (13 * (i % 8 % 4)) + i / 8;
    }

    void setupSprites(int deckTexture, int topTexture){
        this.deckSprite = new CardSprite(context, 13, 4);
        deckSprite.resizeQuad(1.0f, 1.4f);
        deckSprite.selectResource(deckTexture);
        this.topCardSprite = new CardSprite(context, 1, 1);
        topCardSprite.resizeQuad(1.0f, 1.4f);
        topCardSprite.selectResource(topTexture);
    }
}

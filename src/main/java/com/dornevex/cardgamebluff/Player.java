package com.dornevex.cardgamebluff;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * One seat at the table: its hand of card values 0..103 (rank = value / 8), its place on the
 * table, and the choices a computer seat makes. Seat 0 is the person, whose hand runs parallel to
 * GameRenderer.cardOffsets, one lift per card.
 */
public class Player {

    public ArrayList<Integer> cards;
    public float posX, posY;

    private final int seat;
    private final GameRenderer game;
    private final Random random;
    /**
     * Raised when this seat had to take the pile; it then challenges less often.
     */
    private boolean tookPile;

    Player(Context context, int seat, GameRenderer game) {
        this.seat = seat;
        this.game = game;
        cards = new ArrayList<Integer>();
        random = new Random();
    }

    public void addCard(int card) {
        cards.add(card);
        if (seat == 0) {
            game.cardOffsets.add(0.0f);
        }
    }

    /**
     * Sorting moves cards, so seat 0's lifts are reset to one 0 per card.
     */
    public void sortHand() {
        Collections.sort(cards);
        if (seat == 0) {
            game.cardOffsets.clear();
            for (int i = 0; i < cards.size(); i++) {
                game.cardOffsets.add(0.0f);
            }
        }
    }

    public int countRank(int rank) {
        int count = 0;
        for (int card : cards) {
            if (card / 8 == rank) {
                count++;
            }
        }
        return count;
    }

    /**
     * The count as a share of the 8 cards of each rank in the two decks.
     */
    public float rankShare(int count) {
        return count / 8.0f;
    }

    /**
     * The rank this seat holds most of; the lowest such rank on a tie.
     */
    public int getDeclaredRank() {
        int best = 0;
        for (int rank = 1; rank < 13; rank++) {
            if (countRank(rank) > countRank(best)) {
                best = rank;
            }
        }
        return best;
    }

    /**
     * The rank of a random card in the hand, to bluff with.
     */
    public int chooseRank() {
        return cards.get(random.nextInt(cards.size())) / 8;
    }

    /**
     * Sure of a bluff when its own cards of the declared rank and the count just played come to
     * more than the 8 that exist; otherwise challenges now and then.
     */
    public boolean wantsChallenge() {
        if (countRank(game.score) + game.turnIndex > 8) {
            return true;
        }
        return random.nextInt(100) < (tookPile ? 5 : 15);
    }

    /**
     * Told at the end of each round which seat took the pile, -1 for none.
     */
    public void notifyTurn(int turn) {
        if (turn == seat) {
            tookPile = true;
        }
    }

    public void resetHand() {
        tookPile = false;
    }
}

/*
 * Robolectric tests of the person's side, each on a freshly dealt game: lifting cards, scrolling
 * the hand, choosing a rank, the buttons around the pile and the pause and result menus. Points
 * are given in world units, which the harness turns into touches.
 */
package com.dornevex.cardgamebluff;

import static com.dornevex.cardgamebluff.GameHarness.CU;
import static com.dornevex.cardgamebluff.GameHarness.CW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GamePlaySceneTest {
    /**
     * The pile's centre in world units; Play sits 0.25 cardUnit to its right, Pass below it and
     * Check above it.
     */
    private static final float PILE_X = 0.2f * CW, PILE_Y = 0.1f * CU;

    private final GameHarness h = GameHarness.startGame();
    private final GameRenderer g = h.game;

    private float cardStartX() {
        return (Float) GameHarness.get(h.gameScene(), "cardStartX");
    }

    /** Taps seat 0's card i where the hand rests. */
    private void tapCard(int i) {
        // Cards are 0.15 cardUnit apart along the row at -0.5 cardUnit.
        h.tapWorld(cardStartX() + 0.15f * CU * i, -0.5f * CU);
    }

    private String toast() {
        // Runs what is queued on the main looper first, so a toast posted there has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private void pressPlay() {
        h.pressWorld(PILE_X + 0.25f * CU, PILE_Y);
    }

    private void pressPass() {
        h.pressWorld(PILE_X, PILE_Y - 0.25f * CU);
    }

    private void pressPause() {
        h.pressWorld(-CW + 0.2f * CU, 0.8f * CU);
    }

    private void pressQuit() {
        h.press(-0.3f, -0.35f);
        h.frames(1);
    }

    private void pressNewGame() {
        h.press(0.3f, -0.35f);
    }

    @Test
    public void aNewGameShakesDealsSortedHandsAndTheHandScrollsWithinItsBounds() {
        Set<Integer> deck = new HashSet<Integer>();
        for (int seat = 0; seat < 6; seat++) {
            List<Integer> hand = g.players[seat].cards;
            assertEquals(seat < 2 ? 18 : 17, hand.size());
            List<Integer> sorted = new ArrayList<Integer>(hand);
            java.util.Collections.sort(sorted);
            assertEquals(sorted, hand);
            deck.addAll(hand);
        }
        assertEquals(104, deck.size());
        // Seats 0 and 1 get 18 cards and the rest 17, so 36 + 68 = 104 distinct values cover both
        // decks; seat 0 has one lift per card.
        assertEquals(18, g.cardOffsets.size());
        assertEquals(-1.2f * CU, cardStartX(), 0.001f);

        // A drag moves the hand by its screen distance: -0.08 in normalised x is -0.08
        // cardUnitWide.
        h.drag(0f, -0.5f, -0.08f, -0.5f);
        assertEquals(-1.2f * CU - 0.08f * CW, cardStartX(), 0.01f);
        // The hand's right end stops at 0.9 cardUnitWide, its left edge where it rested.
        h.drag(0f, -0.5f, -0.5f, -0.5f);
        // Half a screen left would put the start near -1.93 cardUnit, but 18 cards span 2.7
        // cardUnit, so it stops at 0.9 * 1.469 - 2.7, about -1.38 cardUnit.
        assertEquals(0.9f * CW - 0.15f * CU * 18, cardStartX(), 0.01f);
        h.drag(0f, -0.5f, 0.5f, -0.5f);
        assertEquals(-1.2f * CU, cardStartX(), 0.01f);
        // A drag away from the hand's row leaves it where it is.
        h.drag(0f, 0.5f, -0.08f, 0.5f);
        assertEquals(-1.2f * CU, cardStartX(), 0.01f);
    }

    @Test
    public void thePersonLiftsCardsPicksTheRankAndPlaysThem() {
        tapCard(5);
        assertEquals(0.1f * CU, g.cardOffsets.get(5), 0.001f);
        tapCard(5);
        assertEquals(0f, g.cardOffsets.get(5), 0.001f);
        // Lifting cards 4 to 11 reaches the limit of 8, so card 12 is refused with a toast and
        // stays down.
        for (int i = 4; i < 12; i++) {
            tapCard(i);
        }
        tapCard(12);
        assertEquals("You can't Select more than 8 Cards", toast());
        assertEquals(0f, g.cardOffsets.get(12), 0.001f);

        // Opens the rank choice, then taps the grid cell 0.4 cardUnit right of and 0.2 below its
        // first, which chooses rank 7.
        h.pressWorld(-0.45f * CU, 0.05f * CU);
        h.tapWorld(-0.4f * CU + 2 * 0.2f * CU, 0.4f * CU - 0.2f * CU);
        assertEquals(7, g.score);
        // The tap and these frames make one press split in two, so the chosen rank is checked
        // before the press fires.
        h.frames(15);
        List<Integer> lifted = new ArrayList<Integer>(g.players[0].cards.subList(4, 12));
        pressPlay();

        // The pile takes the eight in hand order, the hand and its lifts drop to 10, and turnIndex
        // records the 8 played.
        assertEquals(lifted, g.discardPile);
        assertEquals(10, g.players[0].cards.size());
        assertEquals(10, g.cardOffsets.size());
        assertEquals(1, g.state);
        assertEquals(0, g.lastPlayer);
        assertEquals(8, g.turnIndex);
        assertFalse(g.needsRedraw);
        assertTrue(g.flyingToPile);
    }

    @Test
    public void playWithNothingLiftedIsRefusedAndPassPassesTheTurn() {
        pressPlay();
        assertEquals("Select some card to play or pass.", toast());
        assertEquals(0, g.state);
        assertEquals(18, g.players[0].cards.size());

        tapCard(6);
        pressPass();
        assertEquals(1, g.state);
        assertEquals(18, g.players[0].cards.size());
        assertEquals(0f, g.cardOffsets.get(6), 0.001f);
        assertTrue(g.discardPile.isEmpty());
    }

    @Test
    public void checkShowsThePlayedCardsThenTheBluffersTakesThePile() {
        h.seatOnePlayedTwo(false);
        h.pressWorld(PILE_X, PILE_Y + 0.25f * CU);
        assertTrue(g.showingPlayed);
        assertTrue(g.showingChallenge);

        // Seat 1 bluffed, so it takes the pile back, 16 + 2 = 18, and the person keeps 18.
        assertTrue(h.framesUntil(() -> g.needsRedraw, 400));
        assertEquals(18, g.players[1].cards.size());
        assertEquals(18, g.players[0].cards.size());
        assertTrue(g.discardPile.isEmpty());
        // The person was right, so it opens the next round.
        assertEquals(0, g.state);
        assertEquals(-1, g.lastPlayer);
    }

    @Test
    public void aWrongCheckGivesThePileToThePersonAndTheChallengedSeatOpens() {
        h.seatOnePlayedTwo(true);
        h.pressWorld(PILE_X, PILE_Y + 0.25f * CU);

        // This time the play was honest, so the person takes the two cards, 18 + 2 = 20, with one
        // lift each.
        assertTrue(h.framesUntil(() -> g.players[0].cards.size() == 20, 400));
        assertEquals(20, g.cardOffsets.size());
        assertEquals(16, g.players[1].cards.size());
        assertTrue(h.framesUntil(() -> g.state != 0, 400));
        assertEquals(2, g.state);
    }

    private void thePersonWins() {
        // Hand and lifts are emptied together to stay parallel; one frame then declares the win.
        g.players[0].cards.clear();
        g.cardOffsets.clear();
        h.frames(1);
        assertEquals(0, g.winner);
        assertFalse(g.gameRunning);
    }

    @Test
    public void aWinShowsTheResultMenuWhoseQuitLeavesForTheMenu() {
        thePersonWins();
        pressQuit();
        assertEquals(1, g.currentScene);
    }

    @Test
    public void theResultMenusNewGameDealsAgainForTheNextSeat() {
        thePersonWins();
        pressNewGame();
        assertEquals(-1, g.winner);
        assertEquals(1, g.state);
        assertTrue(h.framesUntilDealt());
        assertEquals(18, g.players[0].cards.size());
    }

    @Test
    public void thePauseMenuResumesQuitsOrDealsANewGame() {
        pressPause();
        // Below the menu's buttons, on the lower part of card 5.
        float cardX = cardStartX() + 0.15f * CU * 5;
        // While paused the tap lifts nothing; after Resume at (0, 0.225) the same tap lifts card
        // 5.
        h.tapWorld(cardX, -0.6f * CU);
        assertEquals(0f, g.cardOffsets.get(5), 0.001f);
        h.press(0f, 0.225f);
        h.tapWorld(cardX, -0.6f * CU);
        assertEquals(0.1f * CU, g.cardOffsets.get(5), 0.001f);

        pressPause();
        pressNewGame();
        assertFalse(g.gameRunning);
        assertEquals(1, g.state);
        assertTrue(h.framesUntilDealt());

        pressPause();
        pressQuit();
        assertEquals(1, g.currentScene);
    }
}

/*
 * Robolectric tests of the computer seats' turns. JUnit makes a new instance per test, so each
 * starts from a freshly launched, fully dealt game. Tests set up a position directly, swap a
 * seat's Random for a fixed one and set state to the seat to act, then draw frames and check
 * hands, pile and turn.
 */
package com.dornevex.cardgamebluff;

import static com.dornevex.cardgamebluff.GameHarness.CU;
import static com.dornevex.cardgamebluff.GameHarness.CW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameControllerTest {
    private final GameHarness h = GameHarness.startGame();
    private final GameRenderer g = h.game;

    private int cardsInHands() {
        int n = 0;
        for (Player p : g.players) {
            n += p.cards.size();
        }
        return n;
    }

    @Test
    public void computerSeatsOpenARoundAndPlay() {
        int[] before = new int[6];
        for (int i = 0; i < 6; i++) {
            before[i] = g.players[i].cards.size();
        }
        h.pressWorld(0.2f * CW, 0.1f * CU - 0.25f * CU);

        assertTrue(h.framesUntil(() -> !g.moveHistory.isEmpty(), 3000));
        int seat = g.moveHistory.get(0)[0], count = g.moveHistory.get(0)[1];
        assertTrue(seat >= 1 && seat <= 5);
        assertTrue(count >= 1 && count <= 8);
        assertEquals(before[seat] - count, g.players[seat].cards.size());
        assertEquals(count, g.discardPile.size());
        assertEquals(seat, g.lastPlayer);
    }

    @Test
    public void aComputerSeatCatchesABluffAndTheBlufferTakesThePile() {
        h.seatOnePlayedTwo(false);
        // nextInt(100) then answers 0, under both challenge thresholds, so seat 2 challenges the
        // bluff.
        GameHarness.set(Player.class, g.players[2], "random", GameHarness.fixedRandom(0));
        g.state = 2;
        h.frames(1);
        assertTrue(g.showingPlayed);

        // The bluffer takes the pile back and the challenger opens the next round.
        assertTrue(h.framesUntil(() -> g.state == 3, 400));
        // Seat 1 held 18, played 2 and took the pile of 2 back.
        assertEquals(18, g.players[1].cards.size());
        assertTrue(g.moveHistory.isEmpty() || g.moveHistory.get(0)[0] == 2);
    }

    @Test
    public void aSeatWithoutTheDeclaredRankPasses() {
        h.seatOnePlayedTwo(true);
        Player seat = g.players[2];
        // Moving seat 2's cards of the declared rank away makes its sure check 0 + 2 > 8 false,
        // and nextInt(100) answering 99 is not under 15, so it passes.
        for (int i = seat.cards.size() - 1; i >= 0; i--) {
            if (seat.cards.get(i) / 8 == g.score) {
                g.players[3].cards.add(seat.cards.remove(i));
            }
        }
        int held = seat.cards.size();
        GameHarness.set(Player.class, seat, "random", GameHarness.fixedRandom(99));
        g.state = 2;
        h.frames(1);

        assertEquals(3, g.state);
        assertEquals(held, seat.cards.size());
        assertEquals(2, g.discardPile.size());
        assertTrue(g.moveHistory.isEmpty());
        assertTrue(g.busy);
    }

    @Test
    public void playBackAtTheLastPlayerClearsThePileThenItOpensTheNextRound() {
        h.seatOnePlayedTwo(true);
        g.state = 1;
        h.frames(5);
        // The frames go on while the pile flies off; the next round waits for it.
        assertTrue(g.flyingFromPile);
        assertEquals(1, g.state);

        assertTrue(h.framesUntil(() -> g.discardPile.isEmpty() && !g.flyingFromPile, 400));
        h.frames(1);
        // The two cleared cards leave play: 104 dealt less 2 is 102, however many seat 1 has since
        // played onto the new pile.
        assertEquals(102, cardsInHands() + g.discardPile.size());
        // Seat 1 opened the next round, and the turn moved on.
        assertEquals(2, g.state);
        assertEquals(-1, g.winner);
    }

    @Test
    public void aSeatThatEmptiedItsHandWinsOnceThePileIsCleared() {
        h.seatOnePlayedTwo(false);
        // Seat 1's remaining cards go to seat 3, so its hand is empty when the turn comes back to
        // it.
        g.players[3].cards.addAll(g.players[1].cards);
        g.players[1].cards.clear();
        g.state = 1;

        assertTrue(h.framesUntil(() -> g.winner != -1, 400));
        assertEquals(1, g.winner);
        assertFalse(g.gameRunning);
        assertEquals(1, g.startingSeat);
    }

    @Test
    public void playerChoices() {
        GameRenderer game = new GameRenderer(RuntimeEnvironment.getApplication());
        Player seat = new Player(RuntimeEnvironment.getApplication(), 2, game);
        for (int card : new int[] {60, 9, 58, 8, 57, 24}) {
            seat.addCard(card);
        }
        // Ranks are value / 8: 60, 58 and 57 are rank 7, 9 and 8 rank 1, 24 rank 3, so three
        // sevens give 3 / 8.
        assertEquals(3, seat.countRank(7));
        assertEquals(0.375f, seat.rankShare(3), 0f);
        assertTrue(game.cardOffsets.isEmpty());
        assertEquals(7, seat.getDeclaredRank());
        seat.cards.remove(Integer.valueOf(60));
        // A tie goes to the lowest rank.
        assertEquals(1, seat.getDeclaredRank());
        GameHarness.set(Player.class, seat, "random", GameHarness.fixedRandom(4));
        // nextInt(5) answers 4, the last card of 9, 58, 8, 57, 24, whose rank is 3.
        assertEquals(24 / 8, seat.chooseRank());

        game.score = 7;
        game.turnIndex = 7;
        GameHarness.set(Player.class, seat, "random", GameHarness.fixedRandom(99));
        // Two sevens held plus 7 just played make 9 > 8, a sure bluff whatever the Random says;
        // with 6 the sum is 8 and 99 is not under 15.
        assertTrue(seat.wantsChallenge());
        game.turnIndex = 6;
        assertFalse(seat.wantsChallenge());
        GameHarness.set(Player.class, seat, "random", GameHarness.fixedRandom(10));
        assertTrue(seat.wantsChallenge());
        // Another seat taking the pile changes nothing; once seat 2 takes it, the threshold falls
        // to 5 and 10 no longer passes it, until resetHand.
        seat.notifyTurn(3);
        assertTrue(seat.wantsChallenge());
        seat.notifyTurn(2);
        assertFalse(seat.wantsChallenge());
        seat.resetHand();
        assertTrue(seat.wantsChallenge());

        Player person = new Player(RuntimeEnvironment.getApplication(), 0, game);
        person.addCard(30);
        person.addCard(2);
        game.cardOffsets.set(0, 1f);
        person.addCard(90);
        // Each added card gets a lift of 0, leaving earlier lifts in place; sorting reorders the
        // hand and resets them all.
        assertEquals(Arrays.asList(1f, 0f, 0f), game.cardOffsets);
        person.sortHand();
        assertEquals(Arrays.asList(2, 30, 90), person.cards);
        assertEquals(Arrays.asList(0f, 0f, 0f), game.cardOffsets);
    }
}

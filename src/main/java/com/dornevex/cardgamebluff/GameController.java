/*
 * Runs the turn flow of a six-player card game, in which each player plays cards under a declared
 * rank that others may challenge. update dispatches on state, and each stateX method sets state
 * and may chain straight into another, so one update can cover several steps. All table data lives
 * in fields of the GameRenderer singleton. game.state is the index of the player whose turn it is,
 * and discardPile holds the played cards. busy, flyingToPile, flyingFromPile, showingChallenge and
 * showingPlayed are flags that the waiting states poll until something outside this class
 * clears them. Player 0 is the human player.
 */
package com.dornevex.cardgamebluff;

import android.content.Context;

import java.util.Random;

public class GameController {

    public static GameController instance;
    private final GameRenderer game;
    /**
     * Codes are 0 start, 1 turn, 2 choose, 3 wait, 4 challenge, 5 reset, 6 skip, 7 resolve and 8
     * check; any other value makes update do nothing.
     */
    private int state = 0;
    public long lastUpdateTime = 0;
    private int currentPlayer;
    private boolean challengeResult = false;
    private Random random;
    private final Context context;

    GameController(Context c){
        context = c;
        game = GameRenderer.getInstance(context);
        random = new Random();
        currentPlayer = game.state;
    }

    public static GameController getInstance(Context c){
        if (instance == null){
            instance = new GameController(c);
        }
        return instance;
    }

    public void reset(){
        state = 0;
        currentPlayer = 0;
    }

    public void update() {
        switch(state){
            case 0:
                stateStart();
                break;
            case 1:
                stateTurn();
                break;
            case 2:
                stateChoose();
                break;
            case 3:
                stateWait();
                break;
            case 4:
                stateChallenge();
                break;
            case 5:
                stateReset();
                break;
            case 6:
                stateSkip();
                break;
            case 7:
                stateResolve();
                break;
            case 8:
                stateCheck();
                break;
            default:
                // No update
        }
    }

    /**
     * A player qualifies with an empty hand while the discard pile is empty. The loop keeps
     * running after a match, so if several players qualify, the last index wins.
     */
    private void checkForWinner(){
        if (game.gameRunning) {
            for (int i = 0; i < 6; i++) {
                if (game.players[i].cards.size() <= 0 && game.discardPile.size() == 0) {
                    game.winner = i;
                    game.startTime = System.currentTimeMillis();
                    setStartingSeat(i);
                    game.gameRunning = false;
                }
            }
        }
    }

    public void stateStart() {
        checkForWinner();

        if (game.gameRunning) {
            lastUpdateTime = System.currentTimeMillis();

            if (game.challengeRequested) {
                // challengeRequested is cleared whether or not a challenge starts. A challenge
                // starts only when lastPlayer is above 0, so not after a reset to -1 or when
                // player 0 played last.
                if (game.lastPlayer > 0) {
                    beginChallenge();
                }
                game.challengeRequested = false;
            }
            // A changed turn index means play has moved on, so the new player's turn is taken at
            // once.
            if (game.state != currentPlayer) {
                currentPlayer = game.state;
                stateTurn();
            } else {
                // A new round opened by an AI player
                if (game.needsRedraw && currentPlayer != 0) {
                    stateChoose();
                }
            }
        }
    }

    private void setStartingSeat(int i){
        game.startingSeat = i;
    }

    /**
     * The flags are set before stateChallenge, which then waits in state 4 until
     * showingChallenge and showingPlayed are both cleared elsewhere.
     */
    private void beginChallenge(){
        game.showingChallenge = true;
        game.frameStartTime = System.currentTimeMillis();
        game.showingPlayed = true;
        game.frameStartTime = System.currentTimeMillis();
        game.frameEndTime = System.currentTimeMillis();
        stateChallenge();
    }

    /**
     * playCount keeps the claimed count before amount is counted down. A truthful play moves
     * cards of rank game.score, a card's rank being its value / 8, and i-- revisits the slot that
     * the removal shifted into. If fewer such cards exist, the loop ends with amount still
     * positive.
     */
    private void playCards(int amount, boolean truth) {
        if (amount == 0) {
            skipTurn();
        }
        else {
            game.playCount = amount;
            if (truth) {
                for (int i = 0; i < game.players[currentPlayer].cards.size(); i++) {
                    if (game.players[currentPlayer].cards.get(i) / 8 == game.score) {
                        game.discardPile.add(game.players[currentPlayer].cards.get(i));
                        game.players[currentPlayer].cards.remove(i);
                        amount--;
                        i--;
                    }
                    if (amount == 0) {
                        break;
                    }
                }
            }
            else {
                while (amount > 0) {
                    // A bluff keeps asking the player for a rank and moves cards of that rank
                    // until the claimed count is met.
                    int score = game.players[currentPlayer].chooseRank();
                    for (int i = 0; i < game.players[currentPlayer].cards.size(); i++) {
                        if (game.players[currentPlayer].cards.get(i) / 8 == score) {
                            game.discardPile.add(game.players[currentPlayer].cards.get(i));
                            game.players[currentPlayer].cards.remove(i);
                            amount--;
                            i--;
                        }
                        if (amount == 0) {
                            break;
                        }
                    }
                }
            }
            finishTurn();
        }
    }

    private void resolveChallenge(boolean result){
        challengeResult = result;
        AnalyticsApplication.getInstance(context).trackEvent("Challenge", currentPlayer+" to "+game.lastPlayer, (result) ? "True" : "False");
        // A true result means the last player lied, so lastPlayer takes the pile; otherwise the
        // player whose turn it is takes it.
        if (result) {
            game.pileTaker = game.lastPlayer;
        }
        else {
            game.pileTaker = game.state;
        }
        for (int i = 0; i < game.discardPile.size(); i++) {
            game.players[game.pileTaker].addCard(game.discardPile.get(i));
        }
        if (game.pileTaker == 0) {
            game.isShowing = true;
        }
        game.startPileFlight(false);
        stateCheck();
    }

    private void broadcastTurn(int turn){
        // The loop starts at 1, so the human player 0 is never notified.
        for (int i = 1; i < 6; i++) {
            game.players[i].notifyTurn(turn);
        }
    }

    private void clearChallenge(){
        // A pileTaker of -1 means no player takes the pile: it flies off the table, and stateWait
        // opens the next round once drawTable has cleared it and lowered flyingFromPile.
        game.pileTaker = -1;
        game.startPileFlight(false);
        stateWait();
    }

    private void resetRound(){
        game.needsRedraw = true;
        game.clearGrid();
        game.lastPlayer = -1;
        game.turnIndex = -1;
        game.roundIndex = 0;
    }

    private void takeAiTurn(){
        if (game.needsRedraw) {
            game.score = game.players[currentPlayer].getDeclaredRank();
        }
        // m is how many cards of the declared rank the AI holds; with none, it always passes.
        int m = game.players[currentPlayer].countRank(game.score);
        if (m != 0)
        {
            float[] chances = new float[m+1];
            int[] cands = new int[m+1];
            int[] inverts = new int[m+1];
            for (int i = 1; i < m+1; i++)
            {
                chances[i] = game.players[currentPlayer].rankShare(i);
                int j = (int)(chances[i]*100);
                cands[i] = j;
                inverts[i] = 100-j;
            }
            int chance = 0;
            int invert = 0;
            for (int i = 1; i < m+1; i++)
            {
                chance+=cands[i];
                invert+=inverts[i];
            }
            // cands[i] and inverts[i] are rankShare(i) as a percent and its complement. Slot 0,
            // playing nothing, gets a tenth of the cands sum or a fiftieth of the inverts sum.
            cands[0] = (chance/10);
            chance+=cands[0];
            inverts[0] = (invert/50);
            invert+=inverts[0];
            // Worked example with m = 2 and rankShare values 0.3 and 0.6: cands = [9, 30, 60],
            // summing to 99, and inverts = [2, 70, 40], summing to 112. Then c = 60, so 61 of 100
            // draws play truthfully.
            int c = (int)(chances[m]*100);
            if (random.nextInt(100) <= c)
            {
                // This is a cumulative pick over inverts. In the example, draws 0 to 2 pass, 3 to
                // 72 play one true card, and 73 to 111 play two.
                c = random.nextInt(invert);
                int l = 0;
                for (int i = 0; i < m+1; i++)
                {
                    if (c <= l+inverts[i])
                    {
                        playCards(i, true);
                        return;
                    }
                    l+=inverts[i];
                }
            }
            else
            {
                // The bluff branch picks over cands the same way. In the example, draws 0 to 9
                // pass, 10 to 39 play one card, and 40 to 98 play two.
                c = random.nextInt(chance);
                int l = 0;
                for (int i = 0; i < m+1; i++)
                {
                    if (c <= l+cands[i])
                    {
                        playCards(i, false);
                        return;
                    }
                    l+=cands[i];
                }
            }
        }
        else
        {
            skipTurn();
        }
    }

    /**
     * Records [player, count] in moveHistory, shifts row 0 of grid left with 1 entering at the
     * end, and advances the turn modulo 6, for example from 5 to 0. busy and flyingToPile are
     * raised, so stateResolve holds in state 7 until both are cleared.
     */
    private void finishTurn(){
        game.lastPlayer = currentPlayer;
        game.turnIndex = game.playCount;
        game.roundIndex++;
        int[] move = new int[2];
        move[0] = currentPlayer;
        move[1] = game.playCount;
        for (int i = 0; i < 6; i++)
        {
            game.players[i].sortHand();
        }
        game.moveHistory.add(move);
        game.needsRedraw = false;
        game.grid[0][0] = game.grid[0][1];
        game.grid[0][1] = game.grid[0][2];
        game.grid[0][2] = 1;
        game.statusText = ""+game.playCount;
        game.state++;
        game.state %= 6;
        game.frameStartTime = System.currentTimeMillis();
        game.frameEndTime = System.currentTimeMillis();
        game.flyingToPile = true;
        game.busy = true;
        stateResolve();
    }

    /**
     * Passing sets state 6 and advances the turn like finishTurn, but records no move; stateSkip
     * holds until busy is cleared.
     */
    private void skipTurn(){
        state = 6;
        game.playCount = 0;
        game.frameStartTime = System.currentTimeMillis();
        game.frameEndTime = System.currentTimeMillis();
        game.busy = true;
        game.state++;
        game.state %= 6;
        stateSkip();
    }

    public void stateTurn() {
        state = 1;
        // Nothing happens while game.busy is set; state stays 1, so update retries.
        if (!game.busy) {
            // Play came back to the last player without a challenge
            if (!game.needsRedraw && currentPlayer == game.lastPlayer) {
                clearChallenge();
            } else {
                // Player 0 is the human player
                if (currentPlayer == 0) {
                    stateReset();
                } else {
                    // An AI may challenge only inside a running round; when opening a round, it
                    // goes straight to choosing.
                    if (!game.needsRedraw) {
                        // Check for challenge from AI
                        if (game.players[currentPlayer].wantsChallenge()) {
                            beginChallenge();
                            return;
                        }
                        game.players[currentPlayer].sortHand();
                    }
                    stateChoose();
                }
            }
        }
    }

    public void stateChoose() {
        state = 2;
        if (currentPlayer == 0) {
            // Player action
            stateReset();
        } else {
            takeAiTurn();
        }
    }

    public void stateWait() {
        state = 3;
        if (!game.flyingFromPile) {
            broadcastTurn(-1);
            resetRound();
            stateReset();
        }
    }

    public void stateChallenge() {
        state = 4;
        if (!game.showingChallenge && !game.showingPlayed)
        {
            int i;
            // Checks the last turnIndex cards of the pile, which are the ones just played; for
            // example, turnIndex 3 reads indices size-1 to size-3. A single card off the declared
            // rank makes the challenge succeed.
            for (i = 0; i < game.turnIndex; i++) {
                if (game.discardPile.get(game.discardPile.size()-i-1) / 8 != game.score) {
                    game.pressedIndex = game.lastPlayer;
                    game.hoverIndex = currentPlayer;
                    game.startTime = System.currentTimeMillis();
                    resolveChallenge(true);
                    return;
                }
            }
            game.hoverIndex = game.lastPlayer;
            game.pressedIndex = currentPlayer;
            game.startTime = System.currentTimeMillis();
            resolveChallenge(false);
        }
    }

    public void stateReset() {
        state = 0;
    }

    public void stateSkip() {
        if (!game.busy) {
            stateReset();
        }
    }

    public void stateResolve() {
        state = 7;
        if (!game.busy && !game.flyingToPile) {
            stateReset();
        }
    }

    public void stateCheck() {
        state = 8;
        if (!game.busy && !game.flyingToPile && !game.flyingFromPile) {
            // After a successful challenge, the turn order is left as it was. After a failed one,
            // the challenged player, lastPlayer, takes the turn and opens the next round through
            // stateChoose.
            if (challengeResult) {
                broadcastTurn(game.lastPlayer);
                resetRound();
                stateReset();
            } else {
                state = 10;
                broadcastTurn(currentPlayer);
                currentPlayer = game.lastPlayer;
                resetRound();
                game.state = currentPlayer;
                stateChoose();
            }
        }
    }
}

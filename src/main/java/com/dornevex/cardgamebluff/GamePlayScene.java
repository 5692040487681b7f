/*
 * Runs one six-seat card game on screen. It shuffles 104 card indices and deals them into six
 * hands, then plays a shake animation and a deal animation. After that, each frame it draws the
 * table, the hand of seat 0, the card counts of the other seats, the move bubbles, the cards
 * flying to and from the pile, and the pause and result menus. Game data lives in the shared
 * GameRenderer held in `state`, which the button listeners, the tap and drag handlers and the
 * frame loop all read and write. initScene must run before drawScene, because it creates the
 * Random that drawScene uses and it deals the hands. A tap on a button only marks it active, and
 * the button's tick inside drawScene finishes the press.
 */
package com.dornevex.cardgamebluff;

import android.content.Context;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.dornevex.cardgamebluff.listeners.ButtonAction;

import java.util.Random;

public class GamePlayScene extends BaseRenderer {
    /**
     * Camera position handed to setCamera in initScene; cameraY also seeds cameraDistance.
     */
    private float cameraX = 0.0f;
    private float cameraY = 12.0f;
    private float cameraZ = 0.0f;
    /**
     * Copied from cameraY once, when the object is built, so later changes to cameraY do not
     * change the card scale.
     */
    private final float cameraDistance = cameraY;

    /**
     * The world-space unit for vertical layout: y positions and most sizes are multiples of it,
     * and the background sprite is drawn cardUnit high.
     */
    private float cardUnit;
    /**
     * The horizontal counterpart of cardUnit; x positions given as fractions of the screen width
     * multiply this value.
     */
    private float cardUnitWide;
    private Context context;
    private float aspectRatio;


    /**
     * Centre of the discard pile. The play, pass and challenge buttons are placed 0.25 cardUnit
     * away from it.
     */
    private float pileX;
    private float pileY;
    /**
     * Turned on when the first card lands on the pile and off by hidePileCounter once the pile is
     * emptied.
     */
    private boolean showPileCounter;
    private GameRenderer state;
    /**
     * Face sprite frame for each of seats 1..5; index i belongs to seat i + 1.
     */
    private int[] emotes;
    /**
     * One row per card: x, y and z-rotation used while dealing. The rows are refilled by
     * animateDeal and drawn by drawScene.
     */
    private float[][] dealPositions;
    /**
     * Index of the first card in the group of six now being dealt; it advances by 6 per group.
     */
    private int dealIndex;
    /**
     * The shuffled order of card indices 0..103; dealCards reads it in order.
     */
    private int[] deckOrder;
    private int frameCount = 0;
    /**
     * shakeLevel swings between 1 and 10. shakeRemaining counts the swings left, and the shake
     * ends when it reaches 0. shakeDirection is +1 or -1.
     */
    private int shakeLevel = 0;
    private int shakeRemaining = 2;
    private int shakeDirection = 1;
    /**
     * Hand size recorded at the last layout reset; onDrag uses it to find the hand's right edge.
     */
    private int handSize;
    /**
     * Horizontal offset from a drag in progress; it is added to cardStartX when drawing and hit
     * testing.
     */
    private float dragOffset = 0.0f;
    /**
     * x of card 0 in seat 0's hand; each later card is 0.15 cardUnit to the right.
     */
    private float cardStartX;
    /**
     * cardStartX as set by resetHandLayout. Drags are clamped against it, and a finished drag does
     * not change it.
     */
    private float scrollBound = 0.0f;
    private Random random;
    private ClickableButton rankChangeButton;
    private boolean rankMenuOpen;
    private ClickableButton playButton;
    private ClickableButton passButton;
    private ClickableButton challengeButton;
    private ClickableButton rankButton;
    private ClickableButton pauseButton;
    private boolean paused;
    private ClickableButton resumeButton;
    private MainActivity activity;
    private ClickableButton quitButton;
    private boolean quitRequested;
    private ClickableButton newGameButton;

    /**
     * Becomes true only when animateDeal has placed all 104 cards. It gates drawTable and
     * drawPlayerCounts.
     */
    private boolean tableReady;
    /**
     * Set by animateShake when the shake finishes, and cleared by animateDeal when every card has
     * been dealt.
     */
    private boolean dealing;

    GamePlayScene(Context context) {
        super(context);
        this.context = context;
        // The cast assumes the context is a MainActivity; any other Context throws
        // ClassCastException here.
        this.activity = (MainActivity) context;


        // Every component of the game reads and writes this shared state object.
        state = GameRenderer.getInstance(context);

        emotes = new int[5];
        // 104 cards, each with x, y and rotation.
        dealPositions = new float[104][3];

        tableReady = false;
        dealing = false;
        deckOrder = new int[104];


        handSize = 0;
        rankMenuOpen = false;


        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        aspectRatio = screenWidth / screenHeight;
        // tan of 22.5 degrees (pi / 8)
        cardUnit = (float) (cameraDistance * StrictMath.tan(0.39269908169872414));
        // With cameraDistance 12, cardUnit = 12 × tan(π/8) ≈ 4.97. cardUnitWide scales that by
        // aspectRatio.
        cardUnitWide = cardUnit * aspectRatio;

        // Pile centre: 0.2 of cardUnitWide right of centre and 0.1 cardUnit up.
        pileX = cardUnitWide * 0.2f;
        pileY = cardUnit * 0.1f;

        // Each button is tagged with the scene name and a label. Their listeners are attached by
        // bindButtons, so that call must follow their creation.
        rankChangeButton = new ClickableButton(context, "GamePlay", "Rank Change");
        playButton = new ClickableButton(context, "GamePlay", "Play Game");
        passButton = new ClickableButton(context, "GamePlay", "Pass");
        challengeButton = new ClickableButton(context, "GamePlay", "Challenge");
        rankButton = new ClickableButton(context, "GamePlay", "rankP");
        pauseButton = new ClickableButton(context, "GamePlay", "Pause");
        resumeButton = new ClickableButton(context, "GamePlay", "Resume");
        quitButton = new ClickableButton(context, "GamePlay", "Quit");
        newGameButton = new ClickableButton(context, "GamePlay", "New Game");
        bindButtons();

    }


    /**
     * Used by the round hit tests in onTap, which compare squared distances against a squared
     * radius.
     */
    private float square(float x) {
        return x * x;
    }


    /**
     * Draws the move bubble for one seat, at that seat's own offsets; a seat outside 0..5 draws
     * nothing. With turnIndex 0 a fixed text sprite is drawn. Otherwise statusText is drawn,
     * followed by the rank sprite for state.score. Depths step from 0.130 (bubble) to 0.131 (text)
     * to 0.132 (sprite), so text and rank sit over the bubble.
     */
    private void drawSeatBubble(int seat, int turnIndex, float[] viewMatrix, float[] projectionMatrix) {
        if (seat == 0) {
            state.cardSprites[9].drawSprite(null, viewMatrix, projectionMatrix, 2, 0.0f * cardUnitWide, -0.17f * cardUnit, cameraZ + 0.130f,
                    0, 0, 0,
                    0.08f * cardUnit, 0.13f * cardUnit, 1.0f
            );
            if (turnIndex == 0) {
                state.textSprites[3].draw(null, viewMatrix, projectionMatrix, 0, 0.0f * cardUnitWide + 0.08f, -0.12f * cardUnit, cameraZ + 0.132f,
                        0, 0, 0,
                        0.08f * cardUnit, 0.08f * cardUnit, 1.0f
                );

            } else {
                String turnIndexStr = state.statusText;

                // The text x moves right by (length − 1) / 2 × 0.05, so longer numbers shift
                // further. "3" shifts 0, and "12" shifts 0.025.
                state.drawText(null, turnIndexStr, 0, viewMatrix, projectionMatrix, 0.0f * cardUnitWide - 0.2f + (turnIndexStr.length() - 1) / 2.0f * 0.05f, -0.13f * cardUnit, cameraZ + 0.131f,
                        0, 0, 0,
                        0.06f * cardUnit, 0.06f * cardUnit, 1
                );
                state.rankBoard.drawSprite(null, viewMatrix, projectionMatrix, state.score, 0.0f * cardUnitWide + 0.15f, -0.13f * cardUnit,
                        cameraZ + 0.132f, 0, 0, 0,
                        0.06f * cardUnit, 0.06f * cardUnit, 1.0f);
            }

        }
        // Seats 1 to 5 repeat seat 0's pattern with their own positions and bubble frames. Seats 1
        // and 5 sit at ±0.70 of cardUnitWide, and seats 2 to 4 sit along the top near y 0.5
        // cardUnit.
        if (seat == 1) {
            state.cardSprites[9].drawSprite(null, viewMatrix, projectionMatrix, 5, 0.70f * cardUnitWide, 0.08f * cardUnit, cameraZ + 0.130f,
                    0, 0, 0,
                    0.13f * cardUnit, 0.09f * cardUnit, 1.0f
            );
            if (turnIndex == 0) {
                state.textSprites[3].draw(null, viewMatrix, projectionMatrix, 0, 0.695f * cardUnitWide - 0.1f, 0.09f * cardUnit, cameraZ + 0.132f,
                        0, 0, 0,
                        0.08f * cardUnit, 0.08f * cardUnit, 1.0f
                );

            } else {
                String turnIndexStr = state.statusText;

                state.drawText(null, turnIndexStr, 0, viewMatrix, projectionMatrix, 0.65f * cardUnitWide + (turnIndexStr.length() - 1) / 2.0f * 0.05f, 0.08f * cardUnit, cameraZ + 0.131f,
                        0, 0, 0,
                        0.06f * cardUnit, 0.06f * cardUnit, 1
                );
                state.rankBoard.drawSprite(null, viewMatrix, projectionMatrix, state.score, 0.69f * cardUnitWide, 0.08f * cardUnit,
                        cameraZ + 0.132f, 0, 0, 0,
                        0.06f * cardUnit, 0.06f * cardUnit, 1.0f);
            }

        }
        if (seat == 2) {
            state.cardSprites[9].drawSprite(null, viewMatrix, projectionMatrix, 1, +0.55f * cardUnitWide, 0.50f * cardUnit, cameraZ + 0.130f,
                    0, 0, 0,
                    0.10f * cardUnit, 0.12f * cardUnit, 1.0f
            );
            if (turnIndex == 0) {
                state.textSprites[3].draw(null, viewMatrix, projectionMatrix, 0, +0.555f * cardUnitWide, 0.48f * cardUnit, cameraZ + 0.132f,
                        0, 0, 0,
                        0.08f * cardUnit, 0.08f * cardUnit, 1.0f
                );

            } else {

                String turnIndexStr = state.statusText;

                state.drawText(null, turnIndexStr, 0, viewMatrix, projectionMatrix, +0.55f * cardUnitWide - 0.22f +
                                (turnIndexStr.length() - 1) / 2.0f * 0.05f, 0.5f * cardUnit - 0.1f, cameraZ + 0.131f,
                        0, 0, 0,
                        0.06f * cardUnit, 0.06f * cardUnit, 1
                );

                state.rankBoard.drawSprite(null, viewMatrix, projectionMatrix, state.score, +0.55f * cardUnitWide + 0.1f, 0.5f * cardUnit - 0.1f,
                        cameraZ + 0.132f, 0, 0, 0,
                        0.06f * cardUnit, 0.06f * cardUnit, 1.0f);
            }

        }
        if (seat == 3) {
            state.cardSprites[9].drawSprite(null, viewMatrix, projectionMatrix, 3, +0.00f * cardUnitWide, 0.50f * cardUnit, cameraZ + 0.130f,
                    0, 0, 0,
                    0.08f * cardUnit, 0.13f * cardUnit, 1.0f
            );
            if (turnIndex == 0) {
                state.textSprites[3].draw(null, viewMatrix, projectionMatrix, 0, +0.007f * cardUnitWide, 0.46f * cardUnit, cameraZ + 0.132f,
                        0, 0, 0,
                        0.08f * cardUnit, 0.08f * cardUnit, 1.0f
                );

            } else {

                String turnIndexStr = state.statusText;

                state.drawText(null, turnIndexStr, 0, viewMatrix, projectionMatrix, -0.0f * cardUnitWide - 0.22f + (turnIndexStr.length() - 1) / 2.0f * 0.05f, 0.48f * cardUnit - 0.1f, cameraZ + 0.131f,
                        0, 0, 0,
                        0.06f * cardUnit, 0.06f * cardUnit, 1
                );

                state.rankBoard.drawSprite(null, viewMatrix, projectionMatrix, state.score, +0.00f * cardUnitWide + 0.1f, 0.48f * cardUnit - 0.1f,
                        cameraZ + 0.132f, 0, 0, 0,
                        0.06f * cardUnit, 0.06f * cardUnit, 1.0f);
            }

        }
        if (seat == 4) {
            state.cardSprites[9].drawSprite(null, viewMatrix, projectionMatrix, 0, -0.55f * cardUnitWide, 0.50f * cardUnit, cameraZ + 0.130f,
                    0, 0, 0,
                    0.10f * cardUnit, 0.11f * cardUnit, 1.0f
            );
            if (turnIndex == 0) {
                state.textSprites[3].draw(null, viewMatrix, projectionMatrix, 0, -0.545f * cardUnitWide + 0.07f, 0.48f * cardUnit, cameraZ + 0.132f,
                        0, 0, 0,
                        0.08f * cardUnit, 0.08f * cardUnit, 1.0f
                );

            } else {

                String turnIndexStr = state.statusText;

                state.drawText(null, turnIndexStr, 0, viewMatrix, projectionMatrix, -0.565f * cardUnitWide + (turnIndexStr.length() - 1) / 2.0f * 0.05f, 0.5f * cardUnit - 0.1f, cameraZ + 0.131f,
                        0, 0, 0,
                        0.06f * cardUnit, 0.06f * cardUnit, 1
                );

                state.rankBoard.drawSprite(null, viewMatrix, projectionMatrix, state.score, -0.52f * cardUnitWide, 0.5f * cardUnit - 0.1f,
                        cameraZ + 0.132f, 0, 0, 0,
                        0.06f * cardUnit, 0.06f * cardUnit, 1.0f);
            }

        }
        if (seat == 5) {
            state.cardSprites[9].drawSprite(null, viewMatrix, projectionMatrix, 4, -0.70f * cardUnitWide, 0.08f * cardUnit, cameraZ + 0.130f,
                    0, 0, 0,
                    0.13f * cardUnit, 0.09f * cardUnit, 1.0f
            );
            if (turnIndex == 0) {
                state.textSprites[3].draw(null, viewMatrix, projectionMatrix, 0, -0.695f * cardUnitWide + 0.25f, 0.08f * cardUnit, cameraZ + 0.132f,
                        0, 0, 0,
                        0.08f * cardUnit, 0.08f * cardUnit, 1.0f
                );

            } else {

                String turnIndexStr = state.statusText;

                state.drawText(null, turnIndexStr, 0, viewMatrix, projectionMatrix, -0.7f * cardUnitWide - 0.02f + (turnIndexStr.length() - 1) / 2.0f * 0.05f, 0.08f * cardUnit, cameraZ + 0.131f,
                        0, 0, 0,
                        0.06f * cardUnit, 0.06f * cardUnit, 1
                );

                state.rankBoard.drawSprite(null, viewMatrix, projectionMatrix, state.score, -0.7f * cardUnitWide + 0.29f, 0.08f * cardUnit,
                        cameraZ + 0.132f, 0, 0, 0,
                        0.06f * cardUnit, 0.06f * cardUnit, 1.0f);
            }

        }
    }

    private void bindButtons() {
        // Each button's action is stored in its listener field and runs when the button's tick
        // completes a press.
        rankChangeButton.listener = new ButtonAction() {
            @Override
            public void onAction() {
                rankMenuOpen = true;
            }
        };
        // Counts the lifted cards first, so playCount is known before statusText and turnIndex are
        // set. Only then does it move those cards to the discard pile.
        playButton.listener = new ButtonAction() {
            @Override
            public void onAction() {
                state.playCount = 0;
                for (int i = 0; i < state.cardOffsets.size(); i++) {
                    if (state.cardOffsets.get(i) > 0) {
                        state.playCount++;
                    }
                }

                // With nothing lifted, the move does not happen, and a toast asks the player to
                // select cards or pass.
                if (state.playCount > 0) {


                    // busy hides the play controls and makes drawScene show this move's bubble for
                    // 3 seconds.
                    state.busy = true;
                    state.statusText = state.playCount + "";

                    // Removing index i shifts the next card down into slot i, so i-- looks at that
                    // slot again. For example, with cards 2 and 3 lifted, removing 2 moves card 3
                    // into slot 2, and the loop re-reads slot 2.
                    for (int i = 0; i < state.cardOffsets.size(); i++) {
                        if (state.cardOffsets.get(i) > 0) {
                            state.discardPile.add(state.players[0].cards.get(i));


                            // cardOffsets and the hand are parallel lists; both must lose the same
                            // index, or the lift values would belong to the wrong cards.
                            state.cardOffsets.remove(i);
                            state.players[0].cards.remove(i);

                            i--;

                        }
                    }

                    // Any card left in the hand is lowered, though after the removal pass none is
                    // still lifted.
                    for (int i = 0; i < state.cardOffsets.size(); i++) {
                        state.cardOffsets.set(i, 0.0f);
                    }

                    // drawScene draws a bubble for lastPlayer each frame, and drawPlayedCards
                    // shows the last turnIndex cards of the discard pile. Both therefore now show
                    // this move.
                    state.lastPlayer = 0;
                    state.turnIndex = state.playCount;
                    state.roundIndex++;
                    // Records the seat that moved (state.state) together with the number of cards
                    // played.
                    int[] historyEntry = {state.state, state.playCount};
                    for (int i = 0; i < 6; i++) {
                        state.players[i].sortHand();
                    }

                    state.moveHistory.add(historyEntry);
                    // With needsRedraw false, the rank-change tap is ignored, and the challenge
                    // button can appear once another seat has moved.
                    state.needsRedraw = false;

                    // Shifts row 0 of grid left by one and appends 1; for example, [a, b, c]
                    // becomes [b, c, 1].
                    state.grid[0][0] = state.grid[0][1];
                    state.grid[0][1] = state.grid[0][2];
                    state.grid[0][2] = 1;


                    // Re-centres the smaller hand and resets the drag limits to its new size.
                    resetHandLayout();
                    // Both timestamps restart here, so the 3-second bubble timer and the
                    // 4.5-second played-cards timer count from this move.
                    state.frameStartTime = System.currentTimeMillis();
                    state.frameEndTime = System.currentTimeMillis();
                    state.startPileFlight(true);

                    // Moves the turn on from seat 0. Play controls and card taps act only while
                    // state.state is 0.
                    state.state++;

                } else {
                    // The toast is posted to the main looper, because Toast needs a thread with a
                    // Looper and this listener runs from a button tick.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Toast.makeText(context, "Select some card to play or pass.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        // Passing plays no cards. With playCount 0, the bubble drawn while busy takes the
        // turnIndex 0 branch of drawSeatBubble.
        passButton.listener = new ButtonAction() {
            @Override
            public void onAction() {
                state.busy = true;
                state.playCount = 0;
                clearSelection();

                state.state++;


                resetHandLayout();
                state.frameStartTime = System.currentTimeMillis();
                state.frameEndTime = System.currentTimeMillis();
            }
        };
        challengeButton.listener = new ButtonAction() {
            @Override
            public void onAction() {
                // Only raises the flag; nothing in this class reads it.
                state.challengeRequested = true;


            }
        };
        rankButton.listener = new ButtonAction() {
            @Override
            public void onAction() {
                // The chosen rank was already written to state.score by the tap; this only closes
                // the menu.
                rankMenuOpen = false;

            }
        };
        pauseButton.listener = new ButtonAction() {
            @Override
            public void onAction() {
                // While paused, drawScene draws the pause menu and onTap sends taps only to the
                // menu buttons.
                paused = true;
            }
        };
        resumeButton.listener = new ButtonAction() {
            @Override
            public void onAction() {
                paused = false;
            }
        };
        quitButton.listener = new ButtonAction() {
            @Override
            public void onAction() {
                // drawScene returns 1 on the next frame, before drawing anything.
                quitRequested = true;
            }
        };
        newGameButton.listener = new ButtonAction() {
            @Override
            public void onAction() {
                state.gameRunning = false;
                state.newGameRequested = true;
                // The first seat rotates through 0..5 for each new game; for example, 5 becomes 6,
                // and the modulo makes it 0.
                state.startingSeat++;
                state.startingSeat = state.startingSeat % 6;
            }
        };
    }

    /**
     * Once the deal is done, draws a badge at each of seats 1..5 with the size of that seat's
     * hand, read fresh every frame.
     */
    private void drawPlayerCounts(float[] viewMatrix, float[] projectionMatrix) {
        if (tableReady) {
            state.cardSprites[10].drawSprite(null, viewMatrix, projectionMatrix, 0, +0.65f * cardUnitWide, 0.05f * cardUnit, cameraZ + 0.111f,
                    0, 0, 0,
                    0.15f * cardUnit, 0.15f * cardUnit, 1.0f);
            state.cardSprites[10].drawSprite(null, viewMatrix, projectionMatrix, 0, +0.50f * cardUnitWide, 0.40f * cardUnit, cameraZ + 0.111f,
                    0, 0, 0,
                    0.15f * cardUnit, 0.15f * cardUnit, 1.0f);
            state.cardSprites[10].drawSprite(null, viewMatrix, projectionMatrix, 0, +0.00f * cardUnitWide, 0.45f * cardUnit, cameraZ + 0.111f,
                    0, 0, 0,
                    0.15f * cardUnit, 0.15f * cardUnit, 1.0f);
            state.cardSprites[10].drawSprite(null, viewMatrix, projectionMatrix, 0, -0.50f * cardUnitWide, 0.40f * cardUnit, cameraZ + 0.111f,
                    0, 0, 0,
                    0.15f * cardUnit, 0.15f * cardUnit, 1.0f);
            state.cardSprites[10].drawSprite(null, viewMatrix, projectionMatrix, 0, -0.65f * cardUnitWide, 0.05f * cardUnit, cameraZ + 0.111f,
                    0, 0, 0,
                    0.15f * cardUnit, 0.15f * cardUnit, 1.0f);

            final String visibleCard1 = "" + state.players[1].cards.size();


            // Text at depth 0.112 sits just above the badge at 0.111. The digit shift is (length −
            // 1) / 2 × 0.05, as in drawSeatBubble.
            state.drawText(null, visibleCard1, 2, viewMatrix, projectionMatrix, +0.65f * cardUnitWide - 0.0f +
                            (visibleCard1.length() - 1) / 2.0f * 0.05f,
                    0.05f * cardUnit, cameraZ + 0.112f,
                    0, 0, 0,
                    0.06f * cardUnit, 0.06f * cardUnit, 1);

            final String visibleCard2 = "" + state.players[2].cards.size();


            state.drawText(null, visibleCard2, 2, viewMatrix, projectionMatrix, +0.50f * cardUnitWide - 0.0f +
                            (visibleCard2.length() - 1) / 2.0f * 0.05f,
                    0.40f * cardUnit, cameraZ + 0.112f,
                    0, 0, 0,
                    0.06f * cardUnit, 0.06f * cardUnit, 1);

            final String visibleCard3 = "" + state.players[3].cards.size();


            state.drawText(null, visibleCard3, 2, viewMatrix, projectionMatrix, +0.00f * cardUnitWide - 0.0f +
                            (visibleCard3.length() - 1) / 2.0f * 0.05f,
                    0.45f * cardUnit, cameraZ + 0.112f,
                    0, 0, 0,
                    0.06f * cardUnit, 0.06f * cardUnit, 1);

            final String visibleCard4 = "" + state.players[4].cards.size();


            state.drawText(null, visibleCard4, 2, viewMatrix, projectionMatrix, -0.50f * cardUnitWide - 0.0f +
                            (visibleCard4.length() - 1) / 2.0f * 0.05f,
                    0.40f * cardUnit, cameraZ + 0.112f,
                    0, 0, 0,
                    0.06f * cardUnit, 0.06f * cardUnit, 1);

            final String visibleCard5 = "" + state.players[5].cards.size();


            state.drawText(null, visibleCard5, 2, viewMatrix, projectionMatrix, -0.65f * cardUnitWide - 0.0f +
                            (visibleCard5.length() - 1) / 2.0f * 0.05f,
                    0.05f * cardUnit, cameraZ + 0.112f,
                    0, 0, 0,
                    0.06f * cardUnit, 0.06f * cardUnit, 1);


        }


    }

    /**
     * Lays out seat 0's hand from its current size, clears any drag, and stores the start as the
     * scroll limit. For 18 cards: cardStartX = −(2.7 − 0.3) / 2 = −1.2 cardUnit, and the last card
     * sits at −1.2 + 17 × 0.15 = 1.35 cardUnit.
     */
    private void resetHandLayout() {
        cardStartX = -
                ((0.15f * cardUnit) * state.players[0].cards.size() - 0.1f * cardUnit * 3.0f) / 2;
        handSize = state.players[0].cards.size();
        dragOffset = 0.0f;
        scrollBound = cardStartX;
    }

    /**
     * Draws everything that needs a dealt table. That covers seat 0's hand, the controls, the
     * played-cards popup, the rank menu, the pile animations and the challenge banner. It also
     * ticks the in-game buttons.
     */
    private void drawTable(float[] viewMatrix, float[] projectionMatrix) {

        int i = 0;

        // Needs cardOffsets to have an entry for every card in the hand. Each card lifts by its
        // offset, and depth grows by 0.001 per index, so later cards draw over earlier ones.
        for (i = 0; i < state.players[0].cards.size(); i++) {
            int z = state.backgroundRenderer.mapCardIndex(state.players[0].cards.get(i));


            state.backgroundRenderer.deckSprite.drawSprite(null, viewMatrix, projectionMatrix, z, cardStartX + dragOffset +
                            0.15f * cardUnit * i, -0.5f * cardUnit + state.cardOffsets.get(i), cameraZ + 0.011f + 0.001f * i,
                    0, 0, 0,                // rx, ry, rz
                    0.1f * cardUnit, 0.1f * cardUnit, 1
            );
        }


        drawActionButtons(viewMatrix, projectionMatrix);
        // The played-cards popup stays up for 4.5 seconds after frameStartTime, then clears
        // itself.
        if (state.showingPlayed) {
            this.drawPlayedCards(viewMatrix, projectionMatrix);
            state.frameEndTime = System.currentTimeMillis();
            if (state.frameEndTime - state.frameStartTime > 4500) {
                state.showingPlayed = false;
            }
        }


        // Lays out 13 rank tiles. Ranks 0..9 form two rows of five; 10..12 form a third row
        // shifted 0.2 cardUnit right. Rank 7 sits at column 2, row 1, so x = −0.4 + 0.4 = 0 and y
        // = 0.4 − 0.2 = 0.2 cardUnit.
        if (rankMenuOpen) {//While choosing rank to say during play or pass


            state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 5, 0.0f * cardUnit, 0.3f * cardUnit, cameraZ + 0.163f,
                    0, 0, 0,
                    0.6f * cardUnit, 0.6f * cardUnit, 1.0f
            );

            state.cardSprites[12].drawSprite(null, viewMatrix, projectionMatrix, 4, 0.0f * cardUnit, 0.7f * cardUnit, cameraZ + 0.164f,
                    0, 0, 0,
                    0.5f * cardUnit, 0.2f * cardUnit, 1.0f
            );
            for (i = 0; i < 10; i++) {
                // Only the selected tile uses the button's progress. Every other tile gets
                // −threshold, so threshold − |pressD| is 0 and it sits at rest depth.
                float pressD = (state.score == i) ? rankButton.progress : -ClickableButton.threshold;

                state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 0,
                        -0.4f * cardUnit + (i % 5) * 0.2f * cardUnit, 0.0f + 0.4f * cardUnit - ((i / 5) * 0.2f * cardUnit),
                        (cameraZ + 0.214f - (ClickableButton.threshold - Math.abs(pressD))),
                        0.0f, 0.0f, 0.0f,
                        0.1f * cardUnit, 0.1f * cardUnit, 1.0f);
                state.rankBoard.drawSprite(null, viewMatrix, projectionMatrix, i, -0.4f * cardUnit + (i % 5) * 0.2f * cardUnit,
                        0.0f + 0.4f * cardUnit - ((i / 5) * 0.2f * cardUnit),
                        (cameraZ + 0.215f + i * 0.001f - (ClickableButton.threshold - Math.abs(pressD))),
                        0.0f, 0.0f, 0.0f,
                        0.1f * cardUnit, 0.1f * cardUnit, 1.0f);
            }
            for (i = 10; i < 13; i++) {
                float pressD = (state.score == i) ? rankButton.progress : -ClickableButton.threshold;
                state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 0,
                        -0.2f * cardUnit + (i % 5) * 0.2f * cardUnit, 0.0f + 0.4f * cardUnit - ((i / 5) * 0.2f * cardUnit),
                        (cameraZ + 0.164f - (ClickableButton.threshold - Math.abs(pressD))),
                        0.0f, 0.0f, 0.0f,
                        0.1f * cardUnit, 0.1f * cardUnit, 1.0f

                );
                state.rankBoard.drawSprite(null, viewMatrix, projectionMatrix, i,
                        -0.2f * cardUnit + (i % 5) * 0.2f * cardUnit, 0.0f + 0.4f * cardUnit - ((i / 5) * 0.2f * cardUnit),
                        (cameraZ + 0.165f + i * 0.001f - (ClickableButton.threshold - Math.abs(pressD))),
                        0.0f, 0.0f, 0.0f,
                        0.1f * cardUnit, 0.1f * cardUnit, 1.0f);
            }
        }

        // These ticks run on every table frame, even when their buttons are not drawn. A button
        // marked active in onTap finishes its press here.
        rankChangeButton.tick();
        rankButton.tick();
        playButton.tick();
        passButton.tick();
        challengeButton.tick();


        // Moves one card per step from the seat in lastPlayer to the pile. Each card takes 21
        // frames (roundCount 0..20, then the fraction resets). playerTurn counts cards until it
        // reaches playCount.
        if (state.flyingToPile) {
            if (state.playerTurn < state.playCount) {


                // Straight-line move from the seat to the pile: at roundCount 10, with posX 0 and
                // pileX 1, nx = 0 + 1 × 0.5 = 0.5.
                float nx = ((state.players[state.lastPlayer].posX) + (pileX - state.players[state.lastPlayer].posX) * (state.roundCount / 20.0f));
                float ny = ((state.players[state.lastPlayer].posY) + (pileY - state.players[state.lastPlayer].posY) * (state.roundCount / 20.0f));


                state.backgroundRenderer.topCardSprite.drawSprite(null, viewMatrix, projectionMatrix, 0, nx,
                        ny, cameraZ + 0.011f + 0.001f,
                        0, 0, 0,
                        0.1f * cardUnit, 0.1f * cardUnit, 1.0f);


                // Each card takes 21 frames (roundCount 0..20). When roundCount passes 20, the
                // next card starts and the pile counter appears.
                state.roundCount++;
                if (state.roundCount > 20) {
                    state.roundCount = 0;
                    state.playerTurn++;
                    showPileCounter = true;
                }

            } else {
                // Once playCount cards have flown, the counter resets for the next flight and the
                // flight ends.
                state.playerTurn = 0;
                state.flyingToPile = false;
            }
        }
        if (showPileCounter) {

            {

                state.backgroundRenderer.topCardSprite.drawSprite(null, viewMatrix, projectionMatrix, 0, pileX,
                        pileY, cameraZ + 0.011f + 0.0001f,
                        0, 0, 0,
                        0.1f * cardUnit, 0.1f * cardUnit, 1.0f);

                // Seat 0's play adds its cards to discardPile before the flight starts, so the
                // number shown already includes cards still in the air.
                final String rcs = "" + state.discardPile.size();


                state.drawText(null, rcs, 2, viewMatrix, projectionMatrix, pileX - 0.0f +
                                (rcs.length() - 1) / 2.0f * 0.05f,
                        pileY, cameraZ + 0.012f,
                        0, 0, 0,
                        0.06f * cardUnit, 0.06f * cardUnit, 1);

            }

        }
        // Empties the pile one card every 21 frames, removing index 0 each time. The pile counter
        // is hidden once nothing is left.
        if (state.flyingFromPile) {
            if (state.discardPile.size() == 0) {

                state.flyingFromPile = false;
                hidePileCounter();
            } else {

                // pileTaker -1 sends cards to a target above the table at the pile's x. Otherwise
                // they go to that seat's position.
                float nx = (state.pileTaker == -1) ? pileX : state.players[state.pileTaker].posX;
                float ny = (state.pileTaker == -1) ? 1.2f * cardUnit : state.players[state.pileTaker].posY;

                // Interpolates from the pile toward the target: at t = roundCount / 20, the card
                // has covered that fraction of the gap.
                nx = (pileX) - ((pileX - nx) * (state.roundCount / 20.0f));
                ny = (pileY) - ((pileY - ny) * (state.roundCount / 20.0f));


                state.backgroundRenderer.topCardSprite.drawSprite(null, viewMatrix, projectionMatrix, 0, nx,
                        ny, cameraZ + 0.011f + 0.0001f,
                        0, 0, 0,
                        0.1f * cardUnit, 0.1f * cardUnit, 1.0f);


                state.roundCount++;
                if (state.roundCount > 20) {
                    state.roundCount = 0;

                    state.discardPile.remove(0);
                    showPileCounter = true;
                }

            }


        }

        // The banner sits at the current seat's position, so state.state must be a valid seat
        // index. It hides 5 seconds after frameStartTime.
        if (state.showingChallenge) {
            state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 4, state.players[state.state].posX, state.players[state.state].posY,
                    cameraZ + 0.151f + 0.0001f,
                    0, 0, 0,
                    0.18f * cardUnit, 0.07f * cardUnit, 1
            );


            state.textSprites[4].draw(null, viewMatrix, projectionMatrix, 0,
                    state.players[state.state].posX + 0.035f * cardUnitWide,
                    state.players[state.state].posY + 0.01f * cardUnit,

                    cameraZ + 0.152f + 0.0001f,
                    0, 0, 0,
                    0.18f * cardUnit, 0.18f * cardUnit, 1
            );


            if (System.currentTimeMillis() - state.frameStartTime > 5000) {
                state.showingChallenge = false;
            }

        }


    }

    /**
     * Fills 0..103, then for i = 1..103 swaps slot 104 - i with a random slot j in [0, 104 - i].
     * j may be the slot itself, so a card can keep its place.
     */
    private void shuffleDeck() {
        for (int i = 0; i < 104; i++) {
            if (i < 0 || i >= deckOrder.length) continue;
            deckOrder[i] = i;
        }
        for (int i = 1; i < 104; i++) {
            if (i < 0 || i >= deckOrder.length) continue;

            // j is drawn from 0..104 − i. At i = 1 any slot 0..103 can swap with slot 103; at i =
            // 103 only slots 0 or 1 can swap with slot 1. random must be set by initScene first.
            int j = random.nextInt(105 - i);
            int temp = deckOrder[104 - i];
            deckOrder[104 - i] = deckOrder[j];
            deckOrder[j] = temp;
        }

    }

    /**
     * Shows the last turnIndex cards of the discard pile side by side, on a backdrop whose width
     * grows with turnIndex. discardPile must hold at least turnIndex cards.
     */
    private void drawPlayedCards(float[] viewMatrix, float[] projectionMatrix) {
        Log.d("GamePlay", "rc: " + state.discardPile.size() + "  lpc: " + state.turnIndex);
        state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 5, 0.0f + 0.0f * cardUnit, 0.0f + 0.0f * cardUnit, cameraZ + 0.340f,
                0, 0, 0,
                0.185f * cardUnitWide * (state.turnIndex / 2.0f), 0.100f * cardUnitWide, 1.0f
        );

        for (int i = 0; i < state.turnIndex; i++) {

            int idx = state.backgroundRenderer.mapCardIndex(state.discardPile.get(state.discardPile.size() - state.turnIndex + i));

            // Centres the row. For turnIndex 3 the cards sit at −0.15, 0 and +0.15 of
            // cardUnitWide.
            state.backgroundRenderer.deckSprite.drawSprite(null, viewMatrix, projectionMatrix, idx, 0.0f - (0.075f * cardUnitWide * (state.turnIndex - 1)) +
                            0.15f * cardUnitWide * i, 0.0f, cameraZ + 0.341f,
                    0, 0, 0,                // rx, ry, rz
                    0.05f * cardUnitWide, 0.05f * cardUnitWide, 1
            );
        }
    }

    /**
     * Clears the hands first, so a repeat deal does not add to old hands. Card k goes to seat k %
     * 6; since 104 = 17 × 6 + 2, seats 0 and 1 get 18 cards and the others 17.
     */
    private void dealCards() {
        int i;
        for (i = 0; i < 6; i++) state.players[i].cards.clear();
        for (i = 0; i < 104; i++) {
            int currentToAssign = deckOrder[i];
            state.players[i % 6].addCard(currentToAssign);
        }
        for (i = 0; i < 6; i++) state.players[i].sortHand();

    }

    /**
     * Always draws the current rank (state.score) and the pause button. Play and pass appear only
     * on seat 0's turn when not busy; challenge needs the further test below.
     */
    private void drawActionButtons(float[] viewMatrix, float[] projectionMatrix) {


        state.textSprites[2].draw(null, viewMatrix, projectionMatrix, 0, -0.4f * cardUnit,
                0.0f + 0.25f * cardUnit, cameraZ + 0.1001f,
                0, 0, 0,
                0.3f * cardUnit, 0.3f * cardUnit, 1
        );


        // A button sinks by threshold − |progress|, so its offset is 0 when |progress| equals
        // threshold.
        state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 0, -0.5f * cardUnit,
                0.0f + 0.05f * cardUnit,
                cameraZ + 0.1f - (ClickableButton.threshold - Math.abs(rankChangeButton.progress)),
                0, 0, 0,
                0.1f * cardUnit, 0.1f * cardUnit, 1.0f);
        state.rankBoard.drawSprite(null, viewMatrix, projectionMatrix, state.score, -0.5f * cardUnit,
                0.0f + 0.05f * cardUnit,
                cameraZ + 0.103f - (ClickableButton.threshold - Math.abs(rankChangeButton.progress)),
                0, 0, 0,
                0.1f * cardUnit, 0.1f * cardUnit, 1.0f);


        if (state.state == 0 && !state.busy) {

            // Play sits 0.25 cardUnit right of the pile, and pass 0.25 cardUnit below it, matching
            // the circles tested in onTap.
            state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 2, pileX + 0.25f * cardUnit,
                    pileY,
                    cameraZ + 0.1f - (ClickableButton.threshold - Math.abs(playButton.progress)),
                    0, 0, 0,
                    0.1f * cardUnit, 0.1f * cardUnit, 1.0f);


            state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 1, pileX, pileY - 0.25f * cardUnit,
                    cameraZ + 0.1f - (ClickableButton.threshold - Math.abs(passButton.progress)),
                    0, 0, 0,
                    0.1f * cardUnit, 0.1f * cardUnit, 1.0f);
            state.textSprites[0].draw(null, viewMatrix, projectionMatrix, 0, pileX + 0.25f * cardUnit + 0.02f * cardUnit, pileY + 0.01f * cardUnit,
                    cameraZ + 0.101f - (ClickableButton.threshold - Math.abs(playButton.progress)),
                    0, 0, 0,
                    0.1f * cardUnit, 0.1f * cardUnit, 1
            );

            state.textSprites[3].draw(null, viewMatrix, projectionMatrix, 0, pileX + 0.02f * cardUnit, pileY - 0.25f * cardUnit + 0.01f * cardUnit,
                    cameraZ + 0.101f - (ClickableButton.threshold - Math.abs(passButton.progress)),
                    0, 0, 0,
                    0.1f * cardUnit, 0.1f * cardUnit, 1
            );

            // Challenge is offered only when a previous bubble belongs to another seat (lastPlayer
            // > 0) and needsRedraw is false.
            if (!state.needsRedraw && state.lastPlayer > 0) {


                state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 3, pileX, pileY + 0.25f * cardUnit,
                        cameraZ + 0.1f - (ClickableButton.threshold - Math.abs(challengeButton.progress)),
                        0, 0, 0,
                        0.1f * cardUnit, 0.1f * cardUnit, 1.0f);


                state.textSprites[4].draw(null, viewMatrix, projectionMatrix, 0, pileX + 0.02f * cardUnit,
                        pileY + 0.25f * cardUnit + 0.01f * cardUnit,
                        cameraZ + 0.101f - (ClickableButton.threshold - Math.abs(challengeButton.progress)),
                        0, 0, 0,
                        0.1f * cardUnit, 0.1f * cardUnit, 1);

            }

        }

        state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 0, -cardUnitWide + 0.20f * cardUnit,
                0.0f + 0.8f * cardUnit,
                cameraZ + 0.010f - (ClickableButton.threshold - Math.abs(pauseButton.progress)),
                0, 0, 0,
                0.1f * cardUnit, 0.1f * cardUnit, 1);

        state.cardSprites[10].drawSprite(null, viewMatrix, projectionMatrix, 1, -cardUnitWide + 0.19f * cardUnit + 0.07f,
                0.0f + 0.8f * cardUnit,
                cameraZ + 0.020f - (ClickableButton.threshold - Math.abs(pauseButton.progress)),
                0, 0, 0,
                0.05f * cardUnit, 0.07f * cardUnit, 1);
        // The pause button ticks only here, so its press finishes only after the table is ready.
        pauseButton.tick();

    }

    private void hidePileCounter() {
        showPileCounter = false;
    }

    /**
     * Called once per dealing frame. Each call moves every card of the current group of six
     * partway from its stacked spot to its seat, then advances roundCount by 2. When all 104 are
     * out, it ends dealing and marks the table ready and the game running.
     */
    private void animateDeal(float[] viewMatrix, float[] projectionMatrix) {
        if (dealIndex >= 104) {
            dealing = false;
            tableReady = true;
            state.gameRunning = true;
            return;
        }


        float nx = 0, ny = 0;

        for (int i = 0; i < 6; i++) {
            // The last group starts at index 102, so only cards 102 and 103 move.
            if (dealIndex + i >= 104) continue;
            if (i == 5) {
                // Each seat's target moves right by 0.01 for each round dealt (dealIndex / 6), so
                // later cards fan out from earlier ones.
                nx = -0.7f * cardUnitWide + (dealIndex / 6) * 0.01f;
                ny = 0;
            }
            if (i == 4) {
                nx = -0.5f * cardUnitWide + (dealIndex / 6) * 0.01f;
                ny = 0.4f * cardUnit;
            }
            if (i == 3) {
                nx = 0 + (dealIndex / 6) * 0.01f;
                ny = 0.5f * cardUnit;
            }
            if (i == 2) {
                nx = 0.5f * cardUnitWide + (dealIndex / 6) * 0.01f;
                ny = 0.4f * cardUnit;
            }
            if (i == 1) {
                nx = 0.7f * cardUnitWide + (dealIndex / 6) * 0.01f;
                ny = 0;
            }
            if (i == 0) {
                nx = 0 + (dealIndex / 6) * 0.01f;
                ny = -0.6f * cardUnit;
            }

            // Card k starts at (k × 0.001, k × 0.001), the same spot initScene sets. It moves
            // toward the seat target with t = roundCount / 10 and turns 720° × t, so it makes two
            // full turns by t = 1.
            dealPositions[dealIndex + i][0] = (dealIndex + i) * 0.001f + ((nx - (dealIndex + i) * (0.001f)) * (state.roundCount / 10.0f));
            dealPositions[dealIndex + i][1] = (dealIndex + i) * 0.001f + ((ny - (dealIndex + i) * (0.001f)) * (state.roundCount / 10.0f));

            dealPositions[dealIndex + i][2] = (720.0f * (state.roundCount / 10.0f));
        }

        state.roundCount += 2;
        // t takes the values 0, 0.2, …, 1.0 over six calls. When roundCount reaches 12 the next
        // group starts. That gives 18 groups (0, 6, …, 102) before dealIndex reaches 108 and the
        // deal ends.
        if (state.roundCount / 10.0f > 1) {
            dealIndex += 6;
            state.roundCount = 0;
        }

    }

    /**
     * Drops every lift and zeroes the selected count, so the hand and playCount stay in
     * agreement.
     */
    private void clearSelection() {


        for (int i = state.players[0].cards.size() - 1; i >= 0; i--) {
            if (state.cardOffsets.get(i) != 0.0f) {
                state.cardOffsets.set(i, 0.0f);
            }
        }
        // Set directly rather than counted down, so it is 0 however many cards were lifted.
        state.playCount = 0;

    }

    /**
     * Draws the full stack spread diagonally by 0.001 × index × shakeLevel. From initScene's level
     * 0 and count 5, the first two calls each pass the level ≤ 1 test and bring the count to 3.
     * Three full 1→10→1 swings then bring it to 0.
     */
    private void animateShake(float[] viewMatrix, float[] projectionMatrix) {
        int l;
        for (l = 0; l < 104; l++) {
            state.backgroundRenderer.topCardSprite.drawSprite(null, viewMatrix, projectionMatrix, 0, 0.001f * l * shakeLevel,
                    0.001f * l * shakeLevel, cameraZ + 0.011f + 0.0001f * l,
                    0, 0, 0,                // rx, ry, rz
                    0.1f * cardUnit, 0.1f * cardUnit, 1
            );
        }

        if (shakeRemaining > 0) {
            if (shakeLevel >= 10) {
                shakeDirection = -1;
            }
            if (shakeLevel <= 1) {
                shakeDirection = 1;
                shakeRemaining--;
            }
            shakeLevel += shakeDirection;
        } else {
            shakeLevel = 1;
        }

        // When the swings run out, the deal starts from group 0 with a fresh roundCount.
        if (shakeRemaining <= 0) {
            dealing = true;
            state.roundCount = 0;
            dealIndex = 0;
        }


    }

    /**
     * Draws one frame and returns 1 when quit has been requested, or 2 otherwise. The order sets
     * what draws over what: table and faces, the menus, then the shake or deal, then the table
     * contents, then the bubbles. GameController.update runs after all drawing.
     */
    @Override
    protected int drawScene(float[] viewMatrix, float[] projectionMatrix) {

        frameCount++;
        if (quitRequested) {
            // quit requested
            return 1;
        }

        // isShowing asks for a single hand re-layout, and the flag is then cleared.
        if (state.isShowing) {
            resetHandLayout();
            state.isShowing = false;
        }

        // Every 10th frame, each seat rolls nextInt(5) − 3, giving −3..1, clamped at 0. So a seat
        // shows face 1 with chance 1/5 and face 0 otherwise.
        if (frameCount % 10 == 0)
            for (int i = 0; i < 5; i++) emotes[i] = Math.max(0, random.nextInt(5) - 3);


        for (int i = 0; i < 5; i++) {

            // A press or hover on seat i + 1 forces its face for 3 s from startTime, then the
            // index is cleared. The winner's face overrides both and has no timeout.
            if (state.pressedIndex == i + 1) {

                emotes[i] = 2;

                if (System.currentTimeMillis() - state.startTime >= 3000) {
                    state.pressedIndex = -1;
                }
            }
            // The hover check runs after the press check, so hover wins when both point at the
            // same seat.
            if (state.hoverIndex == i + 1) {
                emotes[i] = 3;

                if (System.currentTimeMillis() - state.startTime >= 3000) {
                    state.hoverIndex = -1;
                }
            }
            if (state.winner == i + 1) emotes[i] = 4;
        }

        // Rebuilds the view matrix from BaseRenderer's eye and centre fields with +Y up, before
        // any sprite is drawn.
        Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, 0.0f, 1.0f, 0.0f);

        // The background is drawn cardUnitWide by cardUnit, the same extents onTap uses to map
        // taps to world space.
        state.cardSprites[0].drawSprite(null, viewMatrix, projectionMatrix, 0, 0, 0, cameraZ,
                0, 0, 0,                // rx, ry, rz
                cardUnitWide, cardUnit, 1.0f
        );

        state.cardSprites[1].drawSprite(null, viewMatrix, projectionMatrix, 0, 0, 0.05f * cardUnit, cameraZ + 0.01f,
                0, 0, 0,                // rx, ry, rz
                0.8f * cardUnitWide, 0.4f * cardUnitWide, 1.0f
        );

        // Faces for seats 1..5 in emotes order: right, upper right, top, upper left, left.
        state.cardSprites[5].drawSprite(null, viewMatrix, projectionMatrix, emotes[0], +0.88f * cardUnitWide, 0.10f * cardUnit, cameraZ + 0.011f,
                0, 0, 0,                // rx, ry, rz
                0.15f * cardUnit, 0.15f * cardUnit, 1.0f
        );
        state.cardSprites[5].drawSprite(null, viewMatrix, projectionMatrix, emotes[1], +0.68f * cardUnitWide, 0.72f * cardUnit, cameraZ + 0.011f,
                0, 0, 0,                // rx, ry, rz
                0.15f * cardUnit, 0.15f * cardUnit, 1.0f
        );
        state.cardSprites[5].drawSprite(null, viewMatrix, projectionMatrix, emotes[2], 0, 0.85f * cardUnit, cameraZ + 0.011f,
                0, 0, 0,                // rx, ry, rz
                0.15f * cardUnit, 0.15f * cardUnit, 1.0f
        );
        state.cardSprites[5].drawSprite(null, viewMatrix, projectionMatrix, emotes[3], -0.68f * cardUnitWide, 0.72f * cardUnit, cameraZ + 0.011f,
                0, 0, 0,                // rx, ry, rz
                0.15f * cardUnit, 0.15f * cardUnit, 1.0f
        );
        state.cardSprites[5].drawSprite(null, viewMatrix, projectionMatrix, emotes[4], -0.88f * cardUnitWide, 0.10f * cardUnit, cameraZ + 0.011f,
                0, 0, 0,                // rx, ry, rz
                0.15f * cardUnit, 0.15f * cardUnit, 1.0f
        );


        drawPlayerCounts(viewMatrix, projectionMatrix);

        // The pause overlay and its resume, quit and new-game buttons. These three buttons tick
        // only while the menu is drawn.
        if (paused) {//Drawing Pause menu

            state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 4, 0.0f, 0.0f, cameraZ + 0.510f + 0.0010f,
                    0, 0, 0,                // rx, ry, rz
                    1.5f * cardUnitWide, 1.5f * cardUnit, 1.0f
            );

            state.cardSprites[12].drawSprite(null, viewMatrix, projectionMatrix, 5, 0.0f * cardUnit, 0.8f * cardUnit, cameraZ + 0.510f + 0.0020f,
                    0, 0, 0,                // rx, ry, rz
                    0.6f * cardUnitWide, 0.2f * cardUnit, 1.0f
            );


            float diag = 0.3f * (cardUnit);
            float h = (float) Math.sqrt((diag * diag) / 3.0f);


            state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 6, 0.0f, 0.225f * cardUnit, cameraZ + 0.570f - (ClickableButton.threshold - Math.abs(resumeButton.progress)),
                    0, 0, 0,                // rx, ry, rz
                    0.6f * (cardUnit), 0.25f * (cardUnit), 1.0f
            );

            state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 2, 0.0f, 0.45f * cardUnit, cameraZ + 0.571f - (ClickableButton.threshold - Math.abs(resumeButton.progress)),
                    0, 0, 0,                // rx, ry, rz
                    0.2f * (cardUnit), 0.18f * (cardUnit), 1.0f
            );
            state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 5, -0.30f * cardUnitWide, -0.35f * cardUnit, cameraZ + 0.570f - (ClickableButton.threshold - Math.abs(quitButton.progress)),
                    0, 0, 0,                // rx, ry, rz
                    0.5f * (cardUnit), 0.2f * (cardUnit), 1.0f
            );

            state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 1, -0.30f * cardUnitWide, -0.15f * cardUnit, cameraZ + 0.571f - (ClickableButton.threshold - Math.abs(quitButton.progress)),
                    0, 0, 0,                // rx, ry, rz
                    0.18f * (cardUnit), 0.15f * (cardUnit), 1.0f
            );
            state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 7, 0.30f * cardUnitWide, -0.35f * cardUnit, cameraZ + 0.570f - (ClickableButton.threshold - Math.abs(newGameButton.progress)),
                    0, 0, 0,                // rx, ry, rz
                    0.5f * (cardUnit), 0.2f * (cardUnit), 1.0f
            );

            state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 3, 0.30f * cardUnitWide, -0.15f * cardUnit, cameraZ + 0.571f - (ClickableButton.threshold - Math.abs(newGameButton.progress)),
                    0, 0, 0,                // rx, ry, rz
                    0.18f * (cardUnit), 0.15f * (cardUnit), 1.0f
            );


            state.cardSprites[5].drawSprite(null, viewMatrix, projectionMatrix, 4, 0.0f, 0.45f * cardUnit, cameraZ + 0.580f - (ClickableButton.threshold - Math.abs(resumeButton.progress)),
                    0, 0, 0,                // rx, ry, rz
                    0.15f * (cardUnit), 0.15f * (cardUnit), 1.0f
            );

            state.cardSprites[5].drawSprite(null, viewMatrix, projectionMatrix, 2, -0.30f * cardUnitWide, -0.15f * cardUnit, cameraZ + 0.580f - (ClickableButton.threshold - Math.abs(quitButton.progress)),
                    0, 0, 0,                // rx, ry, rz
                    0.12f * (cardUnit), 0.12f * (cardUnit), 1.0f
            );
            state.cardSprites[5].drawSprite(null, viewMatrix, projectionMatrix, 3, 0.30f * cardUnitWide, -0.15f * cardUnit, cameraZ + 0.580f - (ClickableButton.threshold - Math.abs(newGameButton.progress)),
                    0, 0, 0,                // rx, ry, rz
                    0.12f * (cardUnit), 0.12f * (cardUnit), 1.0f
            );


            state.cardSprites[12].drawSprite(null, viewMatrix, projectionMatrix, 0, 0.00f, 0.2f * cardUnit, cameraZ + 0.590f - (ClickableButton.threshold - Math.abs(resumeButton.progress)),
                    0, 0, 0,                // rx, ry, rz
                    0.4f * cardUnit, 0.15f * cardUnit, 1
            );

            state.cardSprites[12].drawSprite(null, viewMatrix, projectionMatrix, 2, -0.30f * cardUnitWide, -0.35f * cardUnit, cameraZ + 0.590f - (ClickableButton.threshold - Math.abs(quitButton.progress)),
                    0, 0, 0,                // rx, ry, rz
                    0.3f * cardUnit, 0.15f * cardUnit, 1
            );
            state.cardSprites[12].drawSprite(null, viewMatrix, projectionMatrix, 1, 0.30f * cardUnitWide, -0.35f * cardUnit, cameraZ + 0.590f - (ClickableButton.threshold - Math.abs(newGameButton.progress)),
                    0, 0, 0,                // rx, ry, rz
                    0.3f * cardUnit, 0.15f * cardUnit, 1
            );
            resumeButton.tick();
            quitButton.tick();
            newGameButton.tick();
        }
        // The result menu shares the pause menu's quit and new-game buttons and hit areas.
        // A winner of 0 picks one message sprite and any other seat the other.
        if (state.winner != -1) {//If any other(other than pause) menu is open
            state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 4, 0.0f, 0.0f, cameraZ + 0.510f + 0.0010f,
                    0, 0, 0,                // rx, ry, rz
                    1.5f * cardUnitWide, 1.5f * cardUnit, 1.0f
            );

            state.cardSprites[12].drawSprite(null, viewMatrix, projectionMatrix, 6, 0.0f * cardUnit, 0.8f * cardUnit, cameraZ + 0.511f + 0.0020f,
                    0, 0, 0,                // rx, ry, rz
                    0.6f * cardUnitWide, 0.2f * cardUnit, 1.0f
            );

            float diag = 0.3f * (cardUnit);
            // h = diag / √3, so 2 × h ≈ 0.346 cardUnit. It is the height of the result message.
            float h = (float) Math.sqrt((diag * diag) / 3.0f);

            int sprite = 8;
            float x = 0.25f * cardUnitWide;
            // The message sprite and x depend on whether seat 0 won.
            if (state.winner != 0) {
                sprite = 9;
                x = 0.40f * cardUnitWide;
            }

            state.textSprites[sprite].draw(null, viewMatrix, projectionMatrix, 0, x, 2 * h, cameraZ + 0.590f,
                    0, 0, 0,
                    cardUnitWide, cardUnitWide, 1
            );//Menu Message
            state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 5, -0.30f * cardUnitWide, -0.35f * cardUnit, cameraZ + 0.570f - (ClickableButton.threshold - Math.abs(quitButton.progress)),
                    0, 0, 0,                // rx, ry, rz
                    0.5f * (cardUnit), 0.2f * (cardUnit), 1.0f
            );

            state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 1, -0.30f * cardUnitWide, -0.15f * cardUnit, cameraZ + 0.571f - (ClickableButton.threshold - Math.abs(quitButton.progress)),
                    0, 0, 0,                // rx, ry, rz
                    0.18f * (cardUnit), 0.15f * (cardUnit), 1.0f
            );
            state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 7, 0.30f * cardUnitWide, -0.35f * cardUnit, cameraZ + 0.570f - (ClickableButton.threshold - Math.abs(newGameButton.progress)),
                    0, 0, 0,                // rx, ry, rz
                    0.5f * (cardUnit), 0.2f * (cardUnit), 1.0f
            );

            state.cardSprites[4].drawSprite(null, viewMatrix, projectionMatrix, 3, 0.30f * cardUnitWide, -0.15f * cardUnit, cameraZ + 0.571f - (ClickableButton.threshold - Math.abs(newGameButton.progress)),
                    0, 0, 0,                // rx, ry, rz
                    0.18f * (cardUnit), 0.15f * (cardUnit), 1.0f
            );


            state.cardSprites[5].drawSprite(null, viewMatrix, projectionMatrix, 2, -0.30f * cardUnitWide, -0.15f * cardUnit, cameraZ + 0.580f - (ClickableButton.threshold - Math.abs(quitButton.progress)),
                    0, 0, 0,                // rx, ry, rz
                    0.12f * (cardUnit), 0.12f * (cardUnit), 1.0f
            );
            state.cardSprites[5].drawSprite(null, viewMatrix, projectionMatrix, 3, 0.30f * cardUnitWide, -0.15f * cardUnit, cameraZ + 0.580f - (ClickableButton.threshold - Math.abs(newGameButton.progress)),
                    0, 0, 0,                // rx, ry, rz
                    0.12f * (cardUnit), 0.12f * (cardUnit), 1.0f
            );


            state.cardSprites[12].drawSprite(null, viewMatrix, projectionMatrix, 2, -0.30f * cardUnitWide, -0.35f * cardUnit, cameraZ + 0.590f - (ClickableButton.threshold - Math.abs(quitButton.progress)),
                    0, 0, 0,                // rx, ry, rz
                    0.3f * cardUnit, 0.15f * cardUnit, 1
            );
            state.cardSprites[12].drawSprite(null, viewMatrix, projectionMatrix, 1, 0.30f * cardUnitWide, -0.35f * cardUnit, cameraZ + 0.590f - (ClickableButton.threshold - Math.abs(newGameButton.progress)),
                    0, 0, 0,                // rx, ry, rz
                    0.3f * cardUnit, 0.15f * cardUnit, 1
            );
            // The result menu ticks only quit and new game; resume exists only in the pause menu.
            quitButton.tick();
            newGameButton.tick();
        }

        // The shake runs until its swings are used up. Its last call sets dealing, so the deal
        // starts on the next frame.
        if (shakeRemaining > 0) this.animateShake(viewMatrix, projectionMatrix);
        if (dealing) {
            int i;
            for (i = 0; i < 104; i++) {

                state.backgroundRenderer.topCardSprite.drawSprite(null, viewMatrix, projectionMatrix, 0, dealPositions[i][0],
                        dealPositions[i][1], cameraZ + 0.011f + 0.0001f * i,
                        0, 0, dealPositions[i][2],
                        0.1f * cardUnit, 0.1f * cardUnit, 1.0f);
            }
            // Each dealing frame draws the cards at their current positions, then hands
            // animateDeal to AsyncTask.execute to compute the next ones.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    animateDeal(viewMatrix, projectionMatrix);
                }
            });

        }
        if (tableReady) {
            this.drawTable(viewMatrix, projectionMatrix);
        }
        if (state.busy) {//Showing the bubble of the last move
            state.frameEndTime = System.currentTimeMillis();
            // (state + 5) % 6 is the seat before the current one. After seat 0 moves, state
            // becomes 1 and this draws seat 0's bubble; with state 0 it draws seat 5's.
            drawSeatBubble((state.state + 5) % 6, state.playCount, viewMatrix, projectionMatrix);
            if (state.frameEndTime - state.frameStartTime >= 3000) {
                // After 3 seconds the bubble hides, and the play controls can show again when
                // state.state is 0.
                state.busy = false;
                state.playCount = 0;
            }
        }


        // lastPlayer starts at −1 from initScene, so no bubble appears until a move sets it.
        if (state.lastPlayer != -1) {
            drawSeatBubble(state.lastPlayer, state.turnIndex, viewMatrix, projectionMatrix);
        }
        GameController.getInstance(context).update();
        return 2;
    }

    /**
     * Resets every per-game flag, then shuffles and deals, lays out seat 0's hand and sets the
     * first seat. It also arms the shake, so the first frames shake the deck before dealing.
     */
    @Override
    void initScene() {
        AnalyticsApplication.getInstance(context).trackScreen("GamePlay");

        // needsRedraw true allows the rank-change tap and hides the challenge button until a play
        // clears it.
        state.needsRedraw = true;
        showPileCounter = false;
        state.showingPlayed = false;


        state.lastPlayer = -1;
        state.turnIndex = 0;

        state.busy = false;
        state.winner = -1;
        quitRequested = false;
        paused = false;
        state.gameRunning = false;
        tableReady = false;
        dealing = false;
        state.discardPile.clear();
        // Must exist before shuffleDeck below and before drawScene's face rolls.
        random = new Random();
        setCamera(.000f, cameraX, cameraY, .000f, 0.0f, cameraZ);

        state.playCount = 0;

        frameCount = 0;
        for (int i = 0; i < 5; i++) emotes[i] = 0;


        shakeLevel = 0;
        // Overrides the field's starting value, so every game begins with a shake.
        shakeRemaining = 5;
        shakeDirection = 1;


        // Puts every card at its stacked starting spot, the same base that animateDeal
        // interpolates from.
        for (int i = 0; i < 104; i++) {

            dealPositions[i][0] = i * 0.001f;
            dealPositions[i][1] = i * 0.001f;
        }
        // Shuffle must come before dealCards, which reads deckOrder in order.
        shuffleDeck();
        dealCards();
        int i;

        // Only seats 1..5 get resetHand; seat 0's hand is laid out by resetHandLayout.
        for (i = 1; i <= 5; i++) state.players[i].resetHand();

        // Runs after the deal, so handSize and the scroll limits match the new 18-card hand.
        resetHandLayout();
        // The first turn goes to the seat chosen in startingSeat.
        state.state = state.startingSeat;
        GameController.getInstance(context).reset();

    }

    /**
     * Maps a tap from pixels to −1..1 (centre → (0, 0), top-left → (−1, 1)). Every hit test then
     * scales x by cardUnitWide and y by cardUnit, the extents used for drawing.
     */
    @Override
    protected void onTap(float tx, float ty) {

        float nx = (float) ((tx / (float) screenWidth * 2.0) - 1.0);
        float ny = 1.0f - (float) ((ty / (float) screenHeight) * 2.0);
        Log.d("GamePlay", "TX: " + nx + "  TY: " + ny);

        // While paused or after a winner, taps reach only the menu buttons below.
        if (!paused && state.winner == -1) {

            // While the rank menu is open, every tap returns here. A hit sets the rank at once,
            // and the tile's hit box is ±0.1 cardUnit around the same centre used to draw it.
            if (rankMenuOpen) {
                for (int i = 0; i < 10; i++)
                    if (cardUnit * ny > 0.4f * cardUnit - (i / 5) * (0.2f * cardUnit) -
                            cardUnit * 0.1f && cardUnit * ny < 0.4f * cardUnit - (i / 5) * (0.2f * cardUnit) +
                            cardUnit * 0.1f && cardUnitWide * nx > -0.4f * cardUnit + (i % 5) * (0.2f * cardUnit) -
                            cardUnit * 0.1f && cardUnitWide * nx < -0.4f * cardUnit + (i % 5) * (0.2f * cardUnit) +
                            cardUnit * 0.1f) {
                        // Marking rankButton active lets its tick finish the press, and its
                        // listener closes the menu.
                        rankButton.active = true;
                        state.score = i;
                        return;

                    }
                for (int i = 10; i < 13; i++)
                    if (cardUnit * ny > 0.4f * cardUnit - (i / 5) * (0.2f * cardUnit) - cardUnit * 0.1f
                            && cardUnit * ny < 0.4f * cardUnit - (i / 5) * (0.2f * cardUnit) +
                            cardUnit * 0.1f && cardUnitWide * nx > -0.2f * cardUnit + (i % 5) * (0.2f * cardUnit) -
                            cardUnit * 0.1f && cardUnitWide * nx < -0.2f * cardUnit + (i % 5) * (0.2f * cardUnit) +
                            cardUnit * 0.1f) {
                        rankButton.active = true;
                        state.score = i;
                        return;

                    }
                return;
            }


            // Cards can be picked only on seat 0's turn. The loop runs from the last card down, so
            // where cards overlap (0.15 spacing, ±0.10 hit box) the card drawn on top is picked.
            if (!rankChangeButton.active && state.state == 0) {
                int i;
                for (i = state.players[0].cards.size() - 1; i >= 0; i--) {

                    if (ny * cardUnit > state.cardOffsets.get(i) - 0.5f * cardUnit - cardUnit * 0.14f
                            && ny * cardUnit < state.cardOffsets.get(i) - 0.5f * cardUnit + cardUnit * 0.14f
                            && cardUnitWide * nx > dragOffset +
                            cardStartX + 0.15f * cardUnit * i -
                            cardUnit * 0.10f && cardUnitWide * nx < dragOffset +
                            cardStartX + 0.15f * cardUnit * i + cardUnit * 0.10f
                            ) {
                        if (state.cardOffsets.get(i) == 0.0f) {
                            // A ninth card cannot be lifted: the toast shows, and the selection
                            // stays at 8.
                            if (state.playCount >= 8) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        Toast.makeText(context, "You can't Select more than 8 Cards", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;

                            }
                            // Lifting by 0.1 cardUnit both raises the card and marks it for play;
                            // playButton counts cards whose offset is above 0.
                            state.cardOffsets.set(i, cardUnit * 0.10f);
                            state.playCount++;
                            break;
                        } else {
                            state.cardOffsets.set(i, 0.0f);
                            state.playCount--;
                            break;
                        }

                    }

                }
            }
            if (!rankChangeButton.active) {
                // Rank change is a circle of radius 0.1 cardUnit around (−0.5, 0.05) cardUnit,
                // where its sprite is drawn, and works only while needsRedraw is true.
                if (state.needsRedraw && (square(cardUnitWide * nx - (-cardUnit * 0.5f)) +
                        square(cardUnit * ny - (0.05f * cardUnit))) <= cardUnit * 0.1f * cardUnit * 0.1f) {
                    rankChangeButton.active = true;
                }
            }
            if (!rankChangeButton.active) {

                if (state.state == 0) {
                    // Play, pass and challenge are circles of radius 0.1 cardUnit around their
                    // drawn centres. Challenge uses the same condition as its drawing. A hit
                    // returns, so the pause test is skipped.
                    if (square(cardUnitWide * nx - (pileX + 0.25f * cardUnit)) + square(cardUnit * ny - (pileY)) <= cardUnit * 0.1f * cardUnit * 0.1f) {
                        playButton.active = true;
                        return;
                    } else if (square(cardUnitWide * nx - (pileX)) + square(cardUnit * ny - (pileY - 0.25f * cardUnit)) <= cardUnit * 0.1f * cardUnit * 0.1f) {
                        passButton.active = true;
                        return;
                    } else if (!state.needsRedraw && state.lastPlayer > 0 &&
                            square(cardUnitWide * nx - (pileX)) + square(cardUnit * ny - (pileY + 0.25f * cardUnit)) <=
                                    cardUnit * 0.1f * cardUnit * 0.1f) {
                        challengeButton.active = true;
                        return;
                    }
                }

                // Pause is a 0.2 by 0.2 cardUnit square around its sprite in the top-left corner.
                if (cardUnit * ny > 0.8f * cardUnit - 0.1f * cardUnit && cardUnit * ny < 0.8f * cardUnit + 0.1f * cardUnit &&
                        cardUnitWide * nx > -cardUnitWide + 0.20f * cardUnit - 0.1f * cardUnit &&
                        cardUnitWide * nx < -cardUnitWide + 0.20f * cardUnit + 0.1f * cardUnit) {
                    pauseButton.active = true;
                }
            }

        } else {


            // Resume reacts only while paused; quit and new game react in both the pause menu and
            // the result menu, which share their positions.
            if (paused && cardUnit * ny >= 0.225f * cardUnit - 0.25f * cardUnit && cardUnit * ny <= 0.225f * cardUnit + 0.25f * cardUnit &&
                    cardUnitWide * nx >= 0.0f * cardUnitWide - 0.6f * (cardUnit) && cardUnitWide * nx <= 0.0f * cardUnitWide + 0.6f * (cardUnit)) {
                resumeButton.active = true;
            } else if (cardUnit * ny >= -0.35f * cardUnit - 0.2f * cardUnit && cardUnit * ny <= -0.35f * cardUnit + 0.2f * cardUnit &&
                    cardUnitWide * nx >= -0.3f * cardUnitWide - 0.5f * cardUnit && cardUnitWide * nx <= -0.3f * cardUnitWide + 0.5f * cardUnit) {
                quitButton.active = true;
            } else if (cardUnit * ny >= -0.35f * cardUnit - 0.2f * cardUnit && cardUnit * ny <= -0.35f * cardUnit + 0.2f * cardUnit &&
                    cardUnitWide * nx >= 0.3f * cardUnitWide - 0.5f * cardUnit && cardUnitWide * nx <= 0.3f * cardUnitWide + 0.5f * cardUnit) {
                newGameButton.active = true;
            }


        }


    }

    /**
     * nsx scales sx by 2 / screenWidth without the −1 shift, so it is a width-relative amount, not
     * a position. The hand moves only while the touch y is within ±0.14 cardUnit of the hand row
     * at −0.5 cardUnit.
     */
    @Override
    public void onDrag(float tx, float ty, float sx, float sy, boolean stop) {
        float nx = (float) ((tx / (float) screenWidth * 2.0) - 1.0);
        float ny = 1.0f - (float) ((ty / (float) screenHeight) * 2.0);
        float nsx = (float) ((sx / (float) screenWidth * 2.0));
        if (cardUnit * ny > 0.0f - 0.5f * cardUnit - 0.14f * cardUnit && ny * cardUnit < 0.0f - 0.5f * cardUnit + 0.14f * cardUnit)
            dragOffset = (cardUnitWide) * nsx;

        // Keeps the left end from going right of the larger of scrollBound and −0.9 cardUnitWide.
        if (dragOffset + cardStartX > Math.max(scrollBound, -0.9f * cardUnitWide)) {
            dragOffset -= ((dragOffset + cardStartX) - Math.max(scrollBound, -0.9f * cardUnitWide));

        }
        // Keeps the right end from going left of the smaller of its laid-out end and 0.9
        // cardUnitWide. A hand laid out inside ±0.9 cardUnitWide is pinned by both clamps and
        // cannot move.
        if (dragOffset + cardStartX + 0.15f * cardUnit * handSize < Math.min(scrollBound + 0.15f * cardUnit * handSize, 0.9f * cardUnitWide))
            dragOffset += (Math.min(scrollBound + 0.15f * cardUnit * handSize, 0.9f * cardUnitWide) - (dragOffset + cardStartX + 0.15f * cardUnit * handSize));
        // Ending the drag moves the offset into cardStartX. scrollBound is untouched, so later
        // drags are still measured against the original layout.
        if (stop) {
            cardStartX += dragOffset;
            dragOffset = 0.0f;
        }
    }

}

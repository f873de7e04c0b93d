/*
 * Runs the arena results screen after a battle. init dims a snapshot of the back buffer and works
 * out each character's score, coin and ally changes from the fighter state. It writes those
 * changes into the character records and advances the chapter when any fighter survived outside
 * replay mode, then checks the arena ini to see whether the new chapter is the last. step redraws
 * the snapshot, slides the panel down from above, and once it arrives reads Escape and
 * left/right/press input for three buttons. Those buttons switch screens or open dialogs whose
 * answers come back through handleCommand, and reset stops the result music.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.Effect;
import com.tallerix.engine.GameApplet;
import com.tallerix.engine.HueGradient;
import com.tallerix.engine.IdResolver;
import com.tallerix.engine.IniFile;
import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.Slot;

import java.applet.AudioClip;
import java.awt.event.KeyEvent;

class MissionStart implements Effect, IdResolver {

    /**
     * Captured from the chapter before init advances it, so the title shows the stage just fought.
     */
    int stageNumber;
    AudioClip music;
    /**
     * 1 when init advanced the chapter (someone survived and not in replay), otherwise 0.
     */
    int chapterStep;
    PixelBuffer buffer;
    /**
     * 1 when at least one player joined and at least one fighter is alive, -1 otherwise; it
     * chooses between the Next/Shop and Retry/Menu labels.
     */
    int nextAvailable;
    /**
     * coinGains, deathCounts and scoreGains are indexed by character index, so player N uses slot
     * N - 1.
     */
    int[] coinGains;
    boolean finalStage;
    int[] deathCounts;
    int[] scoreGains;
    /**
     * Highlighted button, 0 to 2, wrapping in both directions.
     */
    int selected = 0;
    /**
     * Number of characters whose fighter is alive; the time bonus divides 10 by it with integer
     * division.
     */
    int aliveCount;
    float posX;
    float posY;
    float startX;
    float startY;
    float targetX;
    float targetY;
    /**
     * Despite the names, velocityX and velocityY are per-tick accelerations: step places the panel
     * at start + 0.5 * velocity * tick².
     */
    float velocityX;
    float velocityY;
    boolean arrived;
    int moveTick;
    int moveFrames;
    /**
     * Advanced only while a highlighted button is drawn, so the cursor blinks once per 10 drawn
     * frames.
     */
    int frameCounter;

    private void drawButton(String label, int x, int y, boolean highlighted) {
        x = x + 10;
        // (frameCounter / 10 & 1) shifts the cursor icon by one pixel every 10 calls, giving a
        // two-step jiggle.
        if (highlighted) {
            GameState.guiIconA.drawFrameClipped(GameState.backBuffer, 1, x + (frameCounter++ / 10 & 1), y + GameState.guiForms[12].height / 2 - GameState.guiIconA.maxY / 2);
        }
        // The label starts after the cursor icon's width plus 4 pixels and is centred vertically
        // on the height of form 12.
        GameState.fonts[3].drawTextClipped(GameState.backBuffer, x + GameState.guiIconA.maxX + 4, y + GameState.guiForms[12].height / 2 - GameState.fonts[3].charHeight / 2, label);
    }

    /**
     * Stacks frame 8 on top, count copies of frame 9, then frame 10, each one icon height lower;
     * count 2 draws four pieces.
     */
    private void drawPanel(int x, int y, int count) {
        GameState.guiIconA.drawFrameClipped(GameState.backBuffer, 8, x, y);
        y += GameState.guiIconA.maxY;
        for (int j = 0; j < count; ++j) {
            GameState.guiIconA.drawFrameClipped(GameState.backBuffer, 9, x, y);
            y += GameState.guiIconA.maxY;
        }
        GameState.guiIconA.drawFrameClipped(GameState.backBuffer, 10, x, y);
    }

    private void drawPlayerResults(int playerIndex, int x, int y) {
        String header = new StringBuffer().append("PLAYER ").append(playerIndex).append("").toString();
        // playerIndex is 1-based and maps to characters[playerIndex - 1].
        MenuState player = GameState.characters[playerIndex - 1];
        GameState.fonts[0].drawTextClipped(GameState.backBuffer, x, y, header);
        y += GameState.fonts[0].charHeight;
        if (!player.active) {
            // The hint depends on state: on the last stage no joining is offered; after a win
            // outside replay the shop is suggested; otherwise the menu is.
            String joinHint = !this.finalStage ? (this.nextAvailable == 1 && !GameState.saveLocked ? "Visit Shop to Join!" : "Click Menu to Join!") : "No Joining Here ...";
            GameState.fonts[1].drawTextClipped(GameState.backBuffer, x, y, joinHint);
            return;
        }


        String nameLine = new StringBuffer().append(GameState.characterNames[player.kind]).append("").toString();
        if (player.items[6] > 0) {
            nameLine = new StringBuffer().append(nameLine).append(" L").append(player.items[6]).append("").toString();
        }

        nameLine = new StringBuffer().append(nameLine).append(" ").append(GameState.characterClasses[player.kind]).append("").toString();
        GameState.fonts[1].drawTextClipped(GameState.backBuffer, x, y, nameLine);
        y += GameState.fonts[1].charHeight;


        int statusFont = 1;
        String status;
        if (player.isFighterAlive()) {
            // Every tenth stage says "Level Added!", matching init, which grants a level on
            // chapters divisible by 10.
            if (this.stageNumber % 10 == 0) {
                status = "Level Added!";
            } else if (player.fighter.health < player.fighter.maxHealth) {
                status = "Still Alive!";
            } else {
                status = "Perfect Battle!";
            }
        } else {
            statusFont = 5;
            status = "Died in Battle!";
        }
        GameState.fonts[statusFont].drawTextClipped(GameState.backBuffer, x, y, status);
        y += GameState.fonts[statusFont].charHeight + 7;


        GameState.fonts[0].drawTextClipped(GameState.backBuffer, x, y, "BATTLE RESULTS");
        y += GameState.fonts[1].charHeight;


        String killLine = "Kill Bonus: ";
        if (player.isFighterAlive()) {
            if (player.fighter.victims.size() > 0) {
                // 10 points per victim: 3 victims read "30 (3 kills)".
                killLine = new StringBuffer().append(killLine).append(player.fighter.victims.size() * 10).append("").toString();
                killLine = new StringBuffer().append(killLine).append(" (").append(player.fighter.victims.size()).append(" kills)").toString();
            } else {
                killLine = new StringBuffer().append(killLine).append("0").toString();
            }
        } else {
            killLine = new StringBuffer().append(killLine).append("0").toString();
        }

        GameState.fonts[1].drawTextClipped(GameState.backBuffer, x, y, killLine);
        y += GameState.fonts[1].charHeight;


        String timeLine = "Time Bonus: ";
        if (player.isFighterAlive()) {
            if (player.fighter.stage.timerValue > 0) {
                // Must match the formula in init: with 2 fighters alive the factor is 10 / 2 = 5,
                // so 45 seconds shows 225; with 3 alive the factor is 3.
                timeLine = new StringBuffer().append(timeLine).append(player.fighter.stage.timerValue * (10 / this.aliveCount)).append("").toString();
                timeLine = new StringBuffer().append(timeLine).append(" (").append(player.fighter.stage.timerValue).append(" secs)").toString();
            } else {
                timeLine = new StringBuffer().append(timeLine).append("0").toString();
            }
        } else {
            timeLine = new StringBuffer().append(timeLine).append("0").toString();
        }
        GameState.fonts[1].drawTextClipped(GameState.backBuffer, x, y, timeLine);
        y += GameState.fonts[1].charHeight;

        y += 7;


        GameState.fonts[0].drawTextClipped(GameState.backBuffer, x, y, "FINAL REPORT");
        y += GameState.fonts[0].charHeight;


        // init has already added the gains to player.coins, so the "(+n)" part annotates a total
        // that includes it.
        String coinLine = new StringBuffer().append("Coins: ").append(player.coins).append("").toString();
        if (this.coinGains[playerIndex - 1] > 0) {
            coinLine = new StringBuffer().append(coinLine).append(" (+").append(this.coinGains[playerIndex - 1]).append(")").toString();
        }
        GameState.fonts[1].drawTextClipped(GameState.backBuffer, x, y, coinLine);
        y += GameState.fonts[1].charHeight;


        String allyLine = new StringBuffer().append("Allies: ").append(player.allyCount).append("").toString();
        if (this.deathCounts[playerIndex - 1] > 0) {
            allyLine = new StringBuffer().append(allyLine).append(" (").append(this.deathCounts[playerIndex - 1]).append(" died)").toString();
        }
        GameState.fonts[1].drawTextClipped(GameState.backBuffer, x, y, allyLine);
        y += GameState.fonts[1].charHeight;


        String scoreLine;
        if (!GameState.saveLocked) {
            scoreLine = new StringBuffer().append("Score: ").append(player.score).append("").toString();
            if (this.scoreGains[playerIndex - 1] > 0) {
                scoreLine = new StringBuffer().append(scoreLine).append(" (+").append(this.scoreGains[playerIndex - 1]).append(")").toString();
            }
        } else {
            // In replay mode only this stage's gain is shown, not the running total.
            scoreLine = new StringBuffer().append("Score: ").append(this.scoreGains[playerIndex - 1]).append("").toString();
        }
        GameState.fonts[1].drawTextClipped(GameState.backBuffer, x, y, scoreLine);
        y += GameState.fonts[1].charHeight;

    }

    void drawScreen(int x, int y) {
        // Centres form 17 on the canvas, then offsets it by the slide position passed in.
        x += GameState.canvasWidth / 2 - GameState.guiForms[17].width / 2;
        y += GameState.canvasHeight / 2 - GameState.guiForms[17].height / 2;

        GameState.guiForms[17].drawRunsClipped(GameState.backBuffer, x, y);


        String title = "ARENA ";
        if (!GameState.saveLocked) {
            title = new StringBuffer().append(title).append("STAGE").append("").toString();
        } else {
            title = new StringBuffer().append(title).append("REPLAY").append("").toString();
        }
        title = new StringBuffer().append(title).append(" ").append(this.stageNumber).append("").toString();
        int titleWidth = GameState.fonts[3].measure(title);
        GameState.fonts[3].drawTextClipped(GameState.backBuffer, x + GameState.guiForms[17].width / 2 - titleWidth / 2, y + 14, title);


        if (GameState.characters[0].active && GameState.characters[0].fighter != null) {
            // Each player's status icon sits beside the title: frame 14 while the fighter has
            // health left, frame 15 otherwise.
            GameState.guiIconA.drawFrameClipped(GameState.backBuffer, GameState.characters[0].fighter.health > 0.0F ? 14 : 15, x + GameState.guiForms[17].width / 2 - titleWidth / 2 - 34, y + 10);
        }
        if (GameState.characters[1].active && GameState.characters[1].fighter != null) {
            GameState.guiIconA.drawFrameClipped(GameState.backBuffer, GameState.characters[1].fighter.health > 0.0F ? 14 : 15, x + GameState.guiForms[17].width / 2 + titleWidth / 2 + 4, y + 10);
        }


        // Buttons sit 128 pixels apart, 50 pixels above the form's bottom; the first two read Next
        // and Shop only after a win outside replay.
        String buttonLabel = this.nextAvailable == 1 && !GameState.saveLocked ? "Next" : "Retry";
        drawButton(buttonLabel, x, y + GameState.guiForms[17].height - 50, this.selected == 0);

        buttonLabel = (this.nextAvailable == 1 && !GameState.saveLocked) ? "Shop" : "Menu";
        drawButton(buttonLabel, x + 128, y + GameState.guiForms[17].height - 50, this.selected == 1);

        buttonLabel = "Quit";
        drawButton(buttonLabel, x + 256, y + GameState.guiForms[17].height - 50, this.selected == 2);


        x += 16;
        y += 55;
        drawPlayerResults(1, x, y);
        drawPlayerResults(2, x + GameState.guiForms[17].width / 2, y);

        // The divider is placed from the canvas centre, not from x, so it follows the slide only
        // vertically.
        drawPanel(GameState.canvasWidth / 2 - 16, y - 3, 2);
    }


    // Prepares an accelerating slide of the panel from its current position to (x, y) over the given frames.
    private void startMove(int x, int y, int frames) {
        // Calls that repeat the current target, or that ask to move to where the panel already is,
        // leave a running move untouched.
        if ((this.targetX == x && this.targetY == y) || (this.posX == x && this.posY == y)) {
            return;
        }
        this.moveTick = 0;
        this.moveFrames = frames;
        this.startX = this.posX;
        this.startY = this.posY;
        this.targetX = x;
        this.targetY = y;


        float deltaX = this.targetX - this.startX;
        float deltaY = this.targetY - this.startY;
        double angle = 0.0D;
        // Recovers the direction angle in [0, 2π) from atan with quadrant fixes; for example
        // deltaX -3 and deltaY 4 give atan(-4/3) + π ≈ 2.214, so cos ≈ -0.6 and sin ≈ 0.8.
        if (deltaX == 0.0F) {
            if (deltaY == 0.0D) {
                angle = 0.0D;
            } else if (deltaY > 0.0D) {
                angle = Math.PI / 2.0D;
            } else {
                angle = Math.PI * 3.0D / 2.0D;
            }
        } else if (deltaY == 0.0F) {
            if (deltaX > 0.0D) {
                angle = 0.0D;
            } else {
                angle = Math.PI;
            }
        } else if (deltaX < 0.0F) {
            angle = Math.PI + Math.atan(deltaY / deltaX);
        } else if (deltaY < 0.0F) {
            angle = Math.PI * 2.0D + Math.atan(deltaY / deltaX);
        } else {
            angle = Math.atan(deltaY / deltaX);
        }


        float distance = GameApplet.distance(this.posX, this.posY, this.targetX, this.targetY);
        if (deltaX == 0.0F) {
            this.velocityX = 0.0F;
        } else {
            // The acceleration 2 * distance / frames² makes 0.5 * acceleration * frames² equal the
            // distance, so the panel reaches the target at tick moveFrames; an axis with no change
            // gets exactly 0.
            this.velocityX = (float)(Math.cos(angle) * (2.0F * distance / Math.pow(this.moveFrames, 2.0D)));
        }
        if (deltaY == 0.0F) {
            this.velocityY = 0.0F;
        } else {
            this.velocityY = (float)(Math.sin(angle) * (2.0F * distance / Math.pow(this.moveFrames, 2.0D)));
        }

        this.arrived = false;
    }

    public String getName() {
        return "EndArena";
    }

    public int getFps() {
        return 30;
    }

    public String getResources() {
        return null;
    }

    public Effect getPauseScreen() {
        return new FocusLostScreen(null);
    }

    public void init() {
        {
            // Keeps a dimmed copy of the frame that was showing, which step copies back as the
            // background each tick.
            buffer = new PixelBuffer(GameState.backBuffer);
            buffer.scaleBrightness(0.75F);
            frameCounter = 0;
            GameState.stopMusic();
            GameState.setMusic(null);
            GameState.playAudioResource("movestone");


            // Both the position and the target are set one canvas height above, so startMove's
            // early return does not fire and the panel drops to (0, 0) over 10 ticks.
            targetX = 0;
            posX = 0;
            targetY = -GameState.canvasHeight;
            posY = -GameState.canvasHeight;

            startMove(0, 0, 10);


            // Read before the chapter advances below.
            stageNumber = GameState.chapter;
            chapterStep = 0;

            scoreGains = new int[GameState.characters.length];
            coinGains = new int[GameState.characters.length];
            deathCounts = new int[GameState.characters.length];
            aliveCount = 0;

            int joinedCount = 0;
            int charIndex;


            // Counts joined players and living fighters; either count at 0 sends init to the loss
            // branch.
            for (charIndex = 0; charIndex < GameState.characters.length; ++charIndex) {
                coinGains[charIndex] = 0;
                scoreGains[charIndex] = 0;
                deathCounts[charIndex] = 0;

                MenuState player = GameState.characters[charIndex];

                if (player.active) {
                    joinedCount++;
                }
                if (player.isFighterAlive()) {
                    aliveCount++;
                }
            }


            if (aliveCount > 0 && joinedCount > 0) {

                nextAvailable = 1;
                music = GameState.playAudioResource("005");

                // Replay mode keeps the chapter where it is.
                chapterStep = !GameState.saveLocked ? 1 : 0;


                for (charIndex = 0; charIndex < GameState.characters.length; ++charIndex) {
                    MenuState player = GameState.characters[charIndex];

                    // A surviving fighter's level and extra lives are carried back into item slots
                    // 6 and 5.
                    if (player.isFighterAlive()) {
                        player.items[6] = player.fighter.level;
                        player.items[5] = player.fighter.extraLives;
                    }


                    // On every tenth chapter each character gets a level up to its limit, or else
                    // an extra life plus coins worth the cost difference. This check runs for dead
                    // fighters too.
                    if (GameState.chapter % 10 == 0) {
                        if (player.items[6] < GameState.itemLimits[6]) {
                            player.items[6]++;
                        } else if (player.items[5] < GameState.itemLimits[5]) {
                            player.items[5]++;

                            coinGains[charIndex] += GameState.itemCosts[6] - GameState.itemCosts[5];
                        }
                    }

                    // Score gain is fighter score + 10 per victim + seconds × (10 / aliveCount) +
                    // 100 for full health. For example, 500 points, 4 victims, 30 seconds, 1 alive
                    // and full health give 500 + 40 + 300 + 100 = 940, plus 10 coins.
                    if (player.isFighterAlive()) {
                        scoreGains[charIndex] = player.fighter.score;


                        scoreGains[charIndex] += player.fighter.victims.size() * 10;

                        scoreGains[charIndex] += player.fighter.stage.timerValue * (10 / aliveCount);


                        if (player.fighter.health == player.fighter.maxHealth) {

                            scoreGains[charIndex] += 100;

                            coinGains[charIndex] += 10;
                        }


                        for (int i = 0; i < player.allies.size(); ++i) {

                            Fighter currentFighter = (Fighter) player.allies.elementAt(i);

                            // A dead ally lowers the ally count and the item stock it came from. A
                            // living ally hands its spawn queue to the player's fighter, so those
                            // entries are converted below.
                            if (currentFighter.health <= 0.0F) {


                                deathCounts[charIndex]++;

                                player.allyCount--;

                                player.items[currentFighter.itemIndex]--;
                            } else {
                                for (int j = 0; j < currentFighter.spawnQueue.size(); ++j) {
                                    player.fighter.spawnQueue.add(currentFighter.spawnQueue
                                            .elementAt(j));
                                }


                                currentFighter.spawnQueue.removeAllElements();
                            }
                        }

                        player.allies.removeAllElements();


                        // Carry-over items are capped by what the fighter has left and can only
                        // fall; for example, rage 65 allows at most 65 / 20 = 3 in slot 1.
                        player.items[0] = Math.min(player.items[0], player.fighter.superLevel);
                        player.items[1] = Math.min(player.items[1], player.fighter.rage / 20);
                        player.items[2] = Math.min(player.items[2], player.fighter.refractorTimer / 25);
                        player.items[3] = Math.min(player.items[3], player.fighter.protectTimer / 30);
                        player.items[4] = Math.min(player.items[4], player.fighter.minions.size());

                        player.fighter.minions.removeAllElements();


                        for (int j = 0; j < player.fighter.spawnQueue.size(); ++j) {


                            // Each queued fighter either pays 10 coins (select id 35), pays its
                            // item cost when the slot is already at its limit, or adds one to that
                            // item slot.
                            Fighter queuedFighter = (Fighter) player.fighter.spawnQueue.elementAt(j);

                            if (queuedFighter.kind.selectId == 35) {
                                coinGains[charIndex] += 10;
                            } else if (player.items[queuedFighter.kind.selectId] + 1 > GameState.itemLimits[queuedFighter.kind.selectId]) {
                                coinGains[charIndex] += GameState.itemCosts[queuedFighter.kind.selectId];
                            } else {
                                player.items[queuedFighter.kind.selectId]++;
                            }
                        }

                        player.fighter.spawnQueue.removeAllElements();

                        // Totals change here, so the results screen's coin and score totals
                        // already include the gains.
                        player.score += scoreGains[charIndex];
                        player.coins += coinGains[charIndex];
                    }
                }


                if (nextAvailable == 1 && !GameState.saveLocked) {
                    GameState.chapter += chapterStep;
                    // chapterCount follows the chapter unless it holds 99999, the value step
                    // stores after a first final win.
                    if (GameState.chapterCount != 99999) {
                        GameState.chapterCount = GameState.chapter;
                    }
                }

                finalStage = false;

                IniFile ini = GameState.loadIni("arena");

                // The chapter entry is split on '|' and token 1 is the next script id; it must
                // have at least two tokens, and 99999 marks the final stage.
                String chapterEntry = ini.getValue("Chapters", new StringBuffer().append("").append(GameState.chapter).toString());

                String[] tokens = GameApplet.splitTokens(chapterEntry, "|");

                int nextScript = GameApplet.parseInt(tokens[1]);


                if (nextScript == 99999) {
                    finalStage = true;
                }

            } else {
                // On a loss the chapter stays, finalStage keeps its earlier value (false on a new
                // instance) and the buttons read Retry and Menu.
                nextAvailable = -1;
                music = GameState.playAudioResource("009");
            }
        }
    }

    public void step() {
        // Restores the dimmed snapshot before drawing so earlier panel positions do not smear.
        GameState.backBuffer.copyFrom(buffer);


        drawScreen((int) posX, (int) posY);

        if (moveTick <= moveFrames) {
            posX = startX + (float) (0.5D * velocityX * Math.pow(moveTick, 2.0D));
            posY = startY + (float) (0.5D * velocityY * Math.pow(moveTick, 2.0D));
            ++moveTick;
        } else if (!arrived) {
            posX = targetX;
            posY = targetY;
            arrived = true;
            GameState.resetInput();
        }

        if (!arrived) {
            return;
        }


        // Escape opens a confirm dialog whose Yes answer comes back to handleCommand as "Quit
        // Arena Yes"; clearing key state stops Escape from firing again next tick.
        if (GameState.prevKeyCode == KeyEvent.VK_ESCAPE) {

            GameState.pushScreen(new QuestionDialog(
                    "Quit Arena", "Are you sure?", "Yes", "No", this,
                    "Quit Arena Yes", null, null));

            GameState.clearKeyState();
            return;
        }


        Slot gameSlot = GameState.takeNextPress();

        if (gameSlot != null) {
            if (gameSlot.xAxis > 0) {

                this.selected++;

                if (this.selected > 2) {
                    this.selected = 0;
                }

                GameState.playAudioResource("click");
            } else if (gameSlot.xAxis < 0) {

                this.selected--;

                if (this.selected < 0) {
                    this.selected = 2;
                }

                GameState.playAudioResource("click");
            } else if (gameSlot.hasAnyFlag()) {

                GameState.playAudioResource("gling");


                String scriptLabel;
                if (this.selected == 0) {


                    // Progress is saved before any screen change from the first button.
                    GameState.saveProgress("arena", false);
                    if (this.finalStage) {

                        Effect effect = null;
                        // A replay, or a game whose bonus is already set, goes on to the splash
                        // scene. A first win sets the bonus and the 99999 sentinel, saves again
                        // and adds the hiscore screen only if the combined score beats the lowest
                        // entry; otherwise the effect stays null.
                        if (GameState.saveLocked || GameState.bonusCount != 0) {
                            effect = new HueGradient(10, 0, 0, 0, 255, 255, 255, new SplashScene());

                        } else {
                            GameState.bonusCount = 1;
                            GameState.chapterCount = 99999;
                            GameState.saveProgress("arena", false);
                            if (GameState.characters[0].score + GameState.characters[1].score > GameState.lowestHiscore()) {
                                effect = new HiscoreSubmitScreen();
                            }
                        }
                        GameState.showScreen(new NovelScreen(effect, "arena-win", true));
                    } else if (this.chapterStep == 1) {
                        // After an advance, chapter - 1 is the stage just cleared.
                        GameState.showScreen(new ChapterScreen("arena", "Chapters", "sc-arena-1a", GameState.chapter - 1));
                    } else {
                        // After a loss or in replay, the first button reruns the current chapter's
                        // script directly.
                        IniFile ini = GameState.loadIni("arena");

                        String chapterEntry = ini.getValue("Chapters", new StringBuffer().append("").append(GameState.chapter).toString());

                        String[] chapterTokens = GameApplet.splitTokens(chapterEntry, "|");

                        int scriptId = GameApplet.parseInt(chapterTokens[1]);
                        scriptLabel = new StringBuffer().append("Script:").append(scriptId).append("").toString();

                        GameState.showScreen(new ScriptScene("arena", scriptId));
                    }
                } else if (this.selected == 1) {


                    GameState.saveProgress("arena", false);
                    // The shop is refused on the last stage; outside replay it wraps the chapter
                    // screen in a select screen; in replay it goes straight to the chapter screen.
                    if (this.finalStage && !GameState.saveLocked) {

                        GameState.pushScreen(new MessageDialog("You Won!", "No shop in the last level ...", 75, 0));
                    } else if (!GameState.saveLocked) {

                        GameState.showScreen(new SelectScreen(new ChapterScreen("arena", "Chapters", "sc-arena-1a", GameState.chapter - 1), null, null));
                    } else {


                        GameState.showScreen(new ChapterScreen("arena", "Chapters", "sc-arena-1a", GameState.chapter - 1));
                    }
                } else if (this.selected == 2) {

                    // After an advance the player is first asked to save: Yes maps to "Save Arena
                    // Yes" and No to "Quit Arena Yes".
                    if (this.chapterStep > 0 && !GameState.saveLocked) {

                        GameState.pushScreen(new QuestionDialog("Save Arena", "Save stage before quitting?", "Yes", "No", this, "Save Arena Yes", "Quit Arena Yes", null));
                    } else {

                        GameState.pushScreen(new QuestionDialog("Quit Arena", "Are you sure?", "Yes", "No", this, "Quit Arena Yes", null, null));
                    }
                }

                GameState.resetInput();
            }
        }
    }

    /**
     * Stops the result music and drops the snapshot.
     */
    public void reset() {
        if (music != null) {
            GameState.stopClip(music);
        }
        buffer = null;
    }


    /**
     * Both answers return to the main menu with game mode 0; the save answer saves first. Every
     * option, known or not, returns 1.
     */
    public int handleCommand(String option) {
        if (option.equals("Quit Arena Yes")) {
            GameState.gameMode = 0;
            GameState.stopMusic();
            GameState.showScreen(new MainMenu());
        } else if (option.equals("Save Arena Yes")) {
            GameState.saveProgress("arena", false);
            GameState.gameMode = 0;
            GameState.stopMusic();
            GameState.showScreen(new MainMenu());
        }
        return 1;
    }

}

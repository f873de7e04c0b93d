/*
 * Draws the battle status bar: for each side, a portrait with health, magic and super gauges, plus
 * the round timer, and in join-capable modes a per-player character picker. Each frame drawWith
 * uses the box that applyStyle computed and branches on GameState.gameMode. In picker modes it
 * branches on states[] for each of the two players, cycling through waitForJoin (claims an input
 * slot), updateSelection (browses characters and confirms) and sendCreatePlayer (creates the
 * fighter once storage is ready). timers[] is shared: it is the blink phase while joining, the
 * idle timeout while choosing, and, at index 0, the blink phase of the mode banners.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.GameApplet;
import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.Renderer;
import com.tallerix.engine.RleSprite;
import com.tallerix.engine.Slot;
import com.tallerix.engine.Style;

class BattleStatusView implements Renderer {

    final int stateReady = 1;
    final int stateChosen = 2;
    final int stateBusy = 3;
    final int stateDone = 4;
    /**
     * Per-player picker state (index 0 = left panel, 1 = right panel), holding one of the state
     * constants above.
     */
    int[] states;
    Stage scene;
    /**
     * Per-player frame counter; it counts down as a blink phase in waitForJoin and
     * drawFlashingMessage, and counts up as an idle timeout in updateSelection.
     */
    int[] timers;
    /**
     * Per-player index into the GameState character tables of the character currently shown in the
     * picker.
     */
    int[] selections;
    int width;
    int height;

    /**
     * The size is copied from the GameState canvas once, so a later canvas resize does not change
     * this view's box; both players start ready with timers and selections at 0.
     */
    public BattleStatusView(Stage scene) {
        this.scene = scene;
        this.width = GameState.canvasWidth;
        height = GameState.canvasHeight;
        this.states = new int[2];

        this.timers = new int[2];
        selections = new int[2];
        int i = 0;
        while (i < 2) {
            timers[i] = 0;
            selections[i] = 0;
            this.states[i] = stateReady;
            i = i + 1;
        }

    }

    /**
     * No command ids are recognised; every call returns -1.
     */
    public int handleCommand(String id) {
        return -1;
    }

    /**
     * Turns the origin into a box of width x height according to the anchor, which names the point
     * of the box placed on the origin: 0 centre, 1 bottom-centre, 2 bottom-left, 3 middle-left, 5
     * top-centre, 6 top-right, 7 middle-right, 8 bottom-right, and any other value top-left. For
     * example, width 320, height 30, origin (160,240) and anchor 1 give left 0, top 210, right 320
     * and bottom 240.
     */
    public void applyStyle(Style style) {
        style.left = style.originX;
        style.top = style.originY;

        switch (style.anchor) {
            default:
                break;
            case 0:
                style.left -= width / 2;
                style.top -= height / 2;
                break;
            case 1:
                style.left -= width / 2;
                style.top -= height;
                break;
            case 2:
                style.top -= height;
                break;
            case 3:
                style.top -= height / 2;
                break;
            case 5:
                style.left -= width / 2;
                break;
            case 6:
                style.left -= width;
                break;
            case 7:
                style.left -= width;
                style.top -= height / 2;
                break;
            case 8:
                style.left -= width;
                style.top -= height;
                break;
        }

        style.right = style.left + width;
        style.bottom = style.top + height;
    }

    public void drawWith(PixelBuffer d, Style style) {
        int ox = style.left;
        int oy = style.top;
        // The right-hand panel is placed flush against the right edge with a 5-pixel margin; with
        // width 320 and a panel width (maxX) of 250, ox2 = ox + 65.
        int ox2 = (ox + width) - GameState.statusPanels.maxX - 5;
        // Mode 0 shows player 0's fighter and whoever it last hit side by side, with the timer
        // between them.
        if (GameState.gameMode == 0) {
            drawActorStatus(d, GameState.characters[0].fighter, ox, oy, true);
            drawActorStatus(d, GameState.characters[0].fighter.lastTarget, ox2, oy, false);
            drawCountdown(d, ox, oy);
        } else if (GameState.gameMode == 4) {
            drawFlashingMessage(d, "Demonstration - Press Any Button", oy);
        } else if (GameState.gameMode == 11) {
            return;
        } else if (GameState.gameMode == 8) {
            drawFlashingMessage(d, "Fight Show - Press Any Button", oy);
        } else {
            // In the remaining modes each side runs the picker while its player reports isReady.
            // Otherwise, if its fighter's kind has actorType 0, that fighter and its last target
            // are stacked one panel height (plus 2 px) apart.
            if (GameState.characters[0].isReady()) {
                if (states[0] == stateChosen) {
                    updateSelection(0, d, ox, oy);
                } else if (states[0] == stateDone) {
                    sendCreatePlayer(0, d, ox, oy);
                } else {
                    waitForJoin(0, d, ox, oy);
                }
            } else if (GameState.characters[0].fighter.kind.actorType == 0) {
                drawActorStatus(d, GameState.characters[0].fighter, ox, oy, true);
                drawActorStatus(d, GameState.characters[0].fighter.lastTarget, ox, oy + GameState.statusPanels.maxY + 2, false);
            }
            if (GameState.characters[1].isReady()) {
                if (states[1] == stateChosen) {
                    updateSelection(1, d, ox2, oy);
                } else if (states[1] == stateDone) {
                    sendCreatePlayer(1, d, ox2, oy);
                } else {
                    waitForJoin(1, d, ox2, oy);
                }
            } else if (GameState.characters[1].fighter.kind.actorType == 0) {
                drawActorStatus(d, GameState.characters[1].fighter, ox2, oy, true);
                drawActorStatus(d, GameState.characters[1].fighter.lastTarget, ox2, oy + GameState.statusPanels.maxY + 2, false);
            }
            // The timer is hidden only when both players are in the picker.
            if (!GameState.characters[0].isReady() || !GameState.characters[1].isReady()) {
                drawCountdown(d, ox, oy);
            }
        }
    }

    /**
     * Draws in layers: a filtered backdrop under the portrait and the empty parts of the bars,
     * then the frame sprite, texts and portrait, then the filled bar boxes, with single white
     * pixels at the bar and portrait corners.
     */
    private void drawActorStatus(PixelBuffer d, Fighter fighter, int ox, int oy, boolean showScore) {
        if (fighter == null) {
            return;
        }

        if (fighter.dead) {
            return;
        }
        ActorAction current = fighter.def.actions[fighter.actionIndex];

        // The health bar is 205 px at full health; for example, 37 of 100 health gives 75.85,
        // which truncates to 75 px.
        int wHealth = (int) ((fighter.health / fighter.maxHealth) * 205F);

        // A positive value small enough to truncate to 0 is drawn as 1 px, so a bar never looks
        // empty while anything is left; the same rule is applied to magic and super below.
        if (wHealth == 0 && fighter.health > 0.0F) {
            wHealth = 1;
        }
        int wMp = (int) ((fighter.magic / fighter.maxMagic) * 187F);
        if (wMp == 0 && fighter.magic > 0.0F) {
            wMp = 1;
        }
        // The super meter (0–100) fills a single 5-px pip; for example, 50 gives 2.5, which
        // truncates to 2 px.
        int wSp = (int) ((fighter.superMeter / 100F) * 5F);
        if (wSp == 0 && fighter.superMeter > 0.0F) {
            wSp = 1;
        }

        int sx = ox + 2;
        int sy = oy + 1;
        // Only the empty remainder of each bar (205 - wHealth, 187 - wMp) gets the filtered
        // backdrop; the filled part is painted later.
        d.filterRectClipped(sx, sy, 23, 24);
        sx = ox + 26 + wHealth;
        sy = oy + 14;
        d.filterRectClipped(sx, sy, 205 - wHealth, 5);
        if (fighter.maxMagic > 0.0F) {
            sx = ox + 26 + wMp;
            sy = oy + 20;
            d.filterRectClipped(sx, sy, 187 - wMp, 5);
            if (fighter.maxSuperLevel > 0) {
                int k = fighter.superLevel;
                // Super pips sit in a row to the right of the 187-px magic bar, 6 px apart (5 px
                // wide plus a 1-px gap); slots from superLevel up to kind.totalSpl get the empty
                // backdrop.
                while (k < fighter.kind.totalSpl) {
                    sx = ox + 26 + 187 + 1 + k * 6;
                    sy = oy + 20;
                    d.filterRectClipped(sx, sy, 5, 5);
                    k++;
                }
            }
        }
        // The frame sprite matches the bars present: frames[0] with super pips, frames[1] with
        // magic only, frames[2] with health only.
        if (fighter.maxSuperLevel > 0) {
            GameState.statusPanels.frames[0].drawRunsClipped(d, ox - 1, oy - 2);
        } else if (fighter.maxMagic > 0.0F) {
            GameState.statusPanels.frames[1].drawRunsClipped(d, ox - 1, oy - 2);
        } else {
            GameState.statusPanels.frames[2].drawRunsClipped(d, ox - 1, oy - 2);
        }
        String s = fighter.getDisplayName();
        if (fighter.extraLives > 0) {
            s = s + " x" + fighter.extraLives;
        }
        GameState.fonts[0].drawTextClipped(d, ox + 29, (oy + 14) - GameState.fonts[0].charHeight - 3, s);
        s = null;
        // The right-aligned label shows the score only on a score-enabled panel, for a fighter in
        // mode 1, outside game mode 5; a fighter in mode 2 is labelled "Boss" whatever showScore
        // is.
        if (showScore && fighter.score > 0 && fighter.mode == 1 && GameState.gameMode != 5) {
            s = "" + GameApplet.numberFormat.format(fighter.score);
        } else if (fighter.mode == 2) {
            s = "Boss";
        }
        if (s != null) {
            GameState.fonts[0].drawTextClipped(d, (ox + GameState.statusPanels.maxX) - 2 - GameState.fonts[0].measure(s), (oy + 14) - GameState.fonts[0].charHeight - 3, s);
        }
        // The portrait is taken from the renderer's second-to-last sprite.
        RleSprite portrait = fighter.renderer.sprites[fighter.renderer.sprites.length - 2];
        sx = ox + 1;
        // Bottom-aligns the portrait in the 25-pixel-tall box that starts at oy + 1.
        sy = ((oy + 1) + 25) - portrait.height - 1;
        // In tween mode 1 the portrait is tinted by the fighter's flash colour; rage adds a red
        // shift that alternates between a strong and a weak tint on even and odd frames.
        if (fighter.tweenMode == 1) {
            if (fighter.rage > 0) {
                if ((fighter.stage.frameCounter & 1) == 0) {
                    portrait.tintRunsClipped(d, sx, sy, (int) fighter.flashRed + 50, (int) fighter.flashGreen + -20, (int) fighter.flashBlue + -10);
                } else {
                    portrait.tintRunsClipped(d, sx, sy, (int) fighter.flashRed + 20, (int) fighter.flashGreen + -10, (int) fighter.flashBlue + -5);
                }
            } else {
                portrait.tintRunsClipped(d, sx, sy, (int) fighter.flashRed, (int) fighter.flashGreen, (int) fighter.flashBlue);
            }
        } else if (fighter.rage > 0) {
            if ((fighter.stage.frameCounter & 1) == 0) {
                portrait.tintRunsClipped(d, sx, sy, 50, -20, -10);
            } else {
                portrait.tintRunsClipped(d, sx, sy, 20, -10, -5);
            }
        } else {
            portrait.drawRunsClipped(d, sx, sy);
        }
        sx = ox + 1;
        sy = (oy + 25) - 1;
        d.setPixel(GameState.whiteColor, sx, sy);
        sx = ox + 24;
        sy = (oy + 25) - 1;
        d.setPixel(GameState.whiteColor, sx, sy);
        sx = ox + 26;
        sy = oy + 14;
        d.drawBoxClipped(GameState.goldLight, GameState.goldColor, GameState.goldDark, sx, sy, wHealth, 5);
        sx = ox + 26;
        sy = oy + 14;
        d.setPixel(GameState.whiteColor, sx, sy);
        sx = ((ox + 205) - 1) + 26;
        sy = oy + 14;
        d.setPixel(GameState.whiteColor, sx, sy);
        if (fighter.maxMagic > 0.0F) {
            sx = ox + 26;
            sy = oy + 20;
            d.drawBoxClipped(GameState.blueLight, GameState.blueColor, GameState.blueDark, sx, sy, wMp, 5);
            if (fighter.maxSuperLevel > 0) {
                // Full pips are capped at maxSuperLevel; the pip at index superLevel then shows
                // the partial wSp fill, but only while superLevel is below kind.totalSpl.
                int pipCount = Math.min(fighter.maxSuperLevel, fighter.superLevel);
                int j = 0;
                while (j < pipCount) {
                    sx = ox + 26 + 187 + 1 + j * 6;
                    sy = oy + 20;
                    d.drawBoxClipped(GameState.purpleLight, GameState.purpleColor, GameState.purpleDark, sx, sy, 5, 5);
                    j++;
                }

                if (fighter.superLevel < fighter.kind.totalSpl) {
                    sx = ox + 26 + 187 + 1 + fighter.superLevel * 6;
                    sy = oy + 20;
                    d.drawBoxClipped(GameState.purpleLight, GameState.purpleColor, GameState.purpleDark, sx, sy, wSp, 5);
                }
                sx = ((ox + 205) - 1) + 26;
                sy = oy + 10 + 14;
                d.setPixel(GameState.whiteColor, sx, sy);
            }
            sx = ox + 26;
            sy = oy + 10 + 14;
            d.setPixel(GameState.whiteColor, sx, sy);
        }
    }

    /**
     * Uses the same layout as drawActorStatus, but the bars are always full (so the empty
     * remainders are 0 wide) and the content comes from the character tables at
     * selections[playerIdx], with items[6] shown as the level.
     */
    private void drawPlayerCard(int playerIdx, PixelBuffer d, int ox, int oy, String statusText) {
        int wHealth = 205;
        int wMp = 187;
        int wSp = 5;
        int characterIdx = selections[playerIdx];
        int charLevel = GameState.characters[playerIdx].items[6];
        int sx = ox + 2;
        int sy = oy + 1;
        d.filterRectClipped(sx, sy, 23, 24);
        sx = ox + 26 + wHealth;
        sy = oy + 14;
        d.filterRectClipped(sx, sy, 205 - wHealth, 5);
        // The magic bar and the pip backdrops appear only for unlocked characters; the pip count
        // comes from characterCombo, which also selects frames[0].
        if (GameState.characterUnlocked[characterIdx]) {
            sx = ox + 26 + wMp;
            sy = oy + 20;
            d.filterRectClipped(sx, sy, 187 - wMp, 5);
            int k = 0;
            while (k < GameState.characterCombo[characterIdx]) {
                sx = ox + 26 + 187 + 1 + k * 6;
                sy = oy + 20;
                d.filterRectClipped(sx, sy, 5, 5);
                k++;
            }
        }
        if (GameState.characterCombo[characterIdx] > 0) {
            GameState.statusPanels.frames[0].drawRunsClipped(d, ox - 1, oy - 2);
        } else if (GameState.characterUnlocked[characterIdx]) {
            GameState.statusPanels.frames[1].drawRunsClipped(d, ox - 1, oy - 2);
        } else {
            GameState.statusPanels.frames[2].drawRunsClipped(d, ox - 1, oy - 2);
        }
        String nameText = GameState.characterNames[characterIdx] + " ";
        if (charLevel > 0) {
            nameText = nameText + "L" + charLevel + " ";
        }
        nameText += GameState.characterClasses[characterIdx];
        GameState.fonts[0].drawTextClipped(d, ox + 29, (oy + 14) - GameState.fonts[0].charHeight - 3, nameText);
        GameState.fonts[0].drawTextClipped(d, (ox + GameState.statusPanels.maxX) - 2 - GameState.fonts[0].measure(statusText), (oy + 14) - GameState.fonts[0].charHeight - 2, statusText);
        // The character icon is the frame of characterIcons at the same index as the character
        // tables.
        GameState.characterIcons.frames[characterIdx].drawRunsClipped(d, ox + 1, oy + 1);
        sx = ox + 1;
        sy = (oy + 25) - 1;
        d.setPixel(GameState.whiteColor, sx, sy);
        sx = ox + 24;
        sy = (oy + 25) - 1;
        d.setPixel(GameState.whiteColor, sx, sy);
        sx = ox + 26;
        sy = oy + 14;
        d.drawBoxClipped(GameState.goldLight, GameState.goldColor, GameState.goldDark, sx, sy, wHealth, 5);
        sx = ox + 26;
        sy = oy + 14;
        d.setPixel(GameState.whiteColor, sx, sy);
        if (GameState.characterCombo[characterIdx] > 0) {
            sx = ((ox + 205) - 1) + 26;
            sy = oy + 14;
            d.setPixel(GameState.whiteColor, sx, sy);
        }
        if (GameState.characterUnlocked[characterIdx]) {
            sx = ox + 26;
            sy = oy + 20;
            d.drawBoxClipped(GameState.blueLight, GameState.blueColor, GameState.blueDark, sx, sy, wMp, 5);
            sx = ox + 26;
            sy = oy + 10 + 14;
            d.setPixel(GameState.whiteColor, sx, sy);
            sx = ((ox + 205) - 1) + 26;
            sy = oy + 10 + 14;
            d.setPixel(GameState.whiteColor, sx, sy);
        }
    }

    /**
     * Redraws the card each frame, then takes at most one pending input from the player's slot. An
     * axis value of -1 steps back, 1 steps forward, and any other direction with a flag pressed
     * confirms the choice.
     */
    private void updateSelection(int i, PixelBuffer d, int ox, int oy) {
        drawPlayerCard(i, d, ox, oy, "Choose?");
        Slot slot = GameState.takePendingInput(GameState.characters[i].selected);
        if (slot != null) {
            if (slot.xAxis != -1 && slot.yAxis != -1) {
                if (slot.xAxis != 1 && slot.yAxis != 1) {
                    if (slot.hasAnyFlag()) {
                        // The highest pressed flag picks the palette. If another active player
                        // already has this character with that palette, the index is bumped,
                        // wrapping to 0 once it goes past the palette count. The check is a single
                        // pass in player order.
                        int paletteIdx = slot.getHighestFlag();
                        // Skip palettes already taken by another player on the same character
                        for (int ei = 0; ei < GameState.characters.length; ei++) {
                            MenuState ep = GameState.characters[ei];
                            if (ei != i && ep.active && ep.kind == selections[i] && ep.palette == paletteIdx) {
                                paletteIdx++;
                                if (paletteIdx > GameState.characterPalettes[ep.kind].length) {
                                    paletteIdx = 0;
                                }
                            }
                        }

                        // Moving to stateDone makes the next drawWith call sendCreatePlayer for
                        // this player.
                        states[i] = stateDone;
                        GameState.playAudioResource("click");
                        GameState.characters[i].setIndices(selections[i], paletteIdx);

                        scene.handleCommand("scene-reload");
                    }
                } else {
                    // Stepping forward wraps at the end of the character list. Index 2 is skipped
                    // unless saveSlots[0].world is 99999, and wrap is checked again because the
                    // skip can step past the end. For example, with 4 characters, 1 goes to 2 and
                    // then on to 3.
                    timers[i] = 0;
                    selections[i]++;
                    if (selections[i] >= GameState.characterCodes.length) {
                        selections[i] = 0;
                    }
                    if (selections[i] == 2 && GameState.saveSlots[0].world != 99999) {
                        selections[i]++;
                    }
                    if (selections[i] >= GameState.characterCodes.length) {
                        selections[i] = 0;
                    }
                    GameState.playAudioResource("click");
                }
            } else {
                // Stepping back mirrors this: from 3 the index goes to 2, then is skipped to 1;
                // from 0 it wraps to the last index.
                timers[i] = 0;
                selections[i]--;
                if (selections[i] < 0) {
                    selections[i] = GameState.characterCodes.length - 1;
                }
                if (selections[i] == 2 && GameState.saveSlots[0].world != 99999) {
                    selections[i]--;
                }
                if (selections[i] < 0) {
                    selections[i] = GameState.characterCodes.length - 1;
                }
                GameState.playAudioResource("click");
            }
        } else {
            // With no input the idle timer rises each frame; after ten times frameRates[gameRate]
            // frames the player is deactivated and returns to the join state.
            timers[i]++;
            if (timers[i] > (GameState.frameRates[GameState.gameRate] * 10)) {
                GameState.characters[i].active = false;
                timers[i] = 0;
                states[i] = stateReady;
                GameState.playAudioResource("blip");
            }
        }
    }

    /**
     * Keeps showing "Please Wait" on every frame until storage reports ready, then runs the
     * creation commands once and returns this player to stateReady.
     */
    private void sendCreatePlayer(int i, PixelBuffer d, int ox, int oy) {
        drawPlayerCard(i, d, ox, oy, "Please Wait");
        if (!GameState.isStorageReady()) {
            return;
        }
        states[i] = stateReady;
        GameState.playAudioResource("gling");
        String playerName = GameState.characters[i].getName();
        String command = GameState.characters[i].getFullName();
        // Player 0 spawns on side 1 and player 1 on side -1; the sign also shifts the spawn x by
        // 20 px.
        int side = i == 0 ? 1 : -1;
        // Example: cameraX 100, ox 0, maxX 250 and side 1 give 100 + 125 + 20 = 245.
        int spawnX = (int) scene.cameraX + (ox + GameState.statusPanels.maxX / 2) + side * 20;
        int spawnY = scene.floorMid;
        // Pipe-separated fields; the last one gives the actor number 1 or 2, which matches the
        // "p1"/"p2" name used in the set-process command below.
        scene.handleCommand("scene-create-player|" + playerName + "|" + 0 + "|" + command + "|" + GameState.characters[i].items[6] + "|" + 10 + "|" + GameState.characters[i].team + "|" + side + "|" + spawnX + "|" + spawnY + "|" + 400 + "|" + (i + 1));

        scene.handleCommand("scene-run");
        scene.handleCommand("scene-actor-set-process|p" + (i + 1) + "|ai");
    }

    /**
     * Centres the text within the panel width, 12 px below y.
     */
    private void drawCenteredText(String s, PixelBuffer d, int x, int y) {
        int w = GameState.fonts[0].measure(s);
        GameState.fonts[0].drawTextClipped(d, x + GameState.statusPanels.maxX / 2 - w / 2, y + 12, s);
    }

    private void waitForJoin(int i, PixelBuffer d, int ox, int oy) {
        if (GameState.gameMode == 1 || GameState.gameMode == 0) {
            drawCenteredText("Please Wait", d, ox, oy);
        } else {
            boolean isReset = false;
            // Counts the inactive players. Player 0 is handled first in drawWith, so when both are
            // still inactive player 1 only blinks its prompt; it can claim an input only after
            // player 0 is active.
            int aiCount = 0;
            int l = 0;
            while (l < 2) {
                if (!GameState.characters[l].active) {
                    aiCount++;
                }
                l++;
            }

            if (aiCount == 2 && i != 0) {
                isReset = true;
            }
            // The timer cycles from 8x frameRates[gameRate] down to 0, and the prompt shows while
            // it is above 1x, so it is visible for about seven eighths of each cycle.
            if (timers[i] > GameState.frameRates[GameState.gameRate]) {
                drawCenteredText("Press Any Button", d, ox, oy);
            }
            timers[i]--;
            if (timers[i] <= 0) {
                timers[i] = GameState.frameRates[GameState.gameRate] * 8;
            }
            if (isReset == true) {
                return;
            }
            // Scans input slots 0–3, skipping any slot already owned by an active player; a free
            // slot with a flag pressed claims this player and starts the picker.
            int j = 0;
            while (j < 4) {
                boolean found = false;
                int k = 0;
                while (k < 2) {
                    if (j == GameState.characters[k].selected && GameState.characters[k].active) {
                        found = true;
                        break;
                    }
                    k++;
                }
                if (!found) {
                    Slot slot = GameState.takePendingInput(j);
                    if (slot != null && slot.hasAnyFlag()) {
                        GameState.characters[i].setSelected(slot.index);
                        GameState.characters[i].active = true;
                        timers[i] = 0;
                        states[i] = stateChosen;
                        GameState.playAudioResource("click");
                    }
                }
                j++;
            }
        }
    }

    /**
     * Uses the same blink cycle as waitForJoin, driven by timers[0], but centres the text on the
     * whole canvas.
     */
    private void drawFlashingMessage(PixelBuffer d, String s, int y) {
        if (timers[0] > GameState.frameRates[GameState.gameRate]) {
            int w = GameState.fonts[0].measure(s);
            GameState.fonts[0].drawTextClipped(d, GameState.canvasWidth / 2 - w / 2, y + 12, s);
        }
        timers[0]--;
        if (timers[0] <= 0) {
            timers[0] = GameState.frameRates[GameState.gameRate] * 8;
        }
    }

    /**
     * A timerValue of -1 means the round has no timer, so only the no-timer icon is drawn.
     */
    private void drawCountdown(PixelBuffer d, int ox, int oy) {
        if (scene.timerValue == -1) {
            GameState.noTimerIcon.drawRunsClipped(d, ox + GameState.statusPanels.maxX + 7, oy + 3);
            return;
        }
        // Drawing also advances the round timer. Because the check uses the value before the
        // increment, one second passes every frameRates[gameRate] + 2 frames (62 frames at a rate
        // of 60), and the value is clamped at 0.
        if (scene.timerRunning) {
            if (scene.timerElapsed++ > GameState.frameRates[GameState.gameRate]) {
                scene.timerValue--;
                scene.timerElapsed = 0;
            }
            if (scene.timerValue < 0) {
                scene.timerValue = 0;
            }
        }
        // Left-pads to two digits: 7 becomes "007", cut to "07"; values of 100 or more show only
        // their last two digits.
        String s = "00" + scene.timerValue;
        GameState.timerFont.drawTextClipped(d, ox + GameState.statusPanels.maxX + 7, oy + 3, s.substring(s.length() - 2));
    }
}

/*
 * Shows an overlay listing the controls of one player, drawn on a dimmed copy of the frame that
 * was on screen when it opened. init takes that copy and settles which player to show. Each step
 * repaints the copy, then draws the direction cross, the four attack buttons, fixed hints and a
 * P1/P2 selector from the player's current input type. Escape or any flagged press pops the
 * screen, and vertical input switches between the two players.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.Effect;
import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.Slot;
import java.awt.event.KeyEvent;

/**
 * Screen listing controls currently used for a player
 *
 */
class HelpScene implements Effect {

    /**
     * Snapshot of the back buffer taken in init and dimmed to 75% brightness; step copies it back
     * each frame so the overlay never draws over its own earlier output.
     */
    PixelBuffer canvas;
    /**
     * Increased only while a cursor is drawn; (blinkTimer / 10) & 1 nudges the cursor right by one
     * pixel for 10 draws, then back for 10.
     */
    int blinkTimer;
    /**
     * Controlling player, or -1 for autodetect
     */
    int player;

    HelpScene(int player) {
        this.player = player;
    }

    public String getName() {
        return "Help";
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
        canvas = new PixelBuffer(GameState.backBuffer);
        canvas.scaleBrightness(0.75f);

        blinkTimer = 0;

        // If both players are active, or neither is, player 1 (index 0) is shown; index 1 is
        // chosen only when it is the single active player.
        if (player == -1) {
            // autodetect
            if (GameState.characters[0].active || GameState.characters[1].active) {
                if (GameState.characters[0].active && GameState.characters[1].active) {
                    player = 0;
                } else if (GameState.characters[1].active) {
                    player = 1;
                } else {
                    player = 0;
                }
            } else {
                player = 0;
            }
        }
    }

    /**
     * Draws one key icon with its label centred inside it. Example: icon 20×20, text 6 wide and
     * font 8 high gives text at x + 10 - 3 - 1 = x + 6 and y + 10 - 4 + 1 = y + 7.
     */
    private void drawKeyLabel(String keyName, int x, int y) {
        GameState.guiIconB.drawFrame(GameState.backBuffer, 0, x, y);
        GameState.fonts[4].drawTextClipped(GameState.backBuffer, (x
                + (GameState.guiIconB.maxX / 2)) - (GameState.fonts[4].measure(
                        keyName) / 2) - 1, (y + (GameState.guiIconB.maxY / 2))
                - (GameState.fonts[4].charHeight / 2) + 1, keyName);
    }

    /**
     * Lays four key icons out as a cross three icons wide and two high: top middle, bottom middle,
     * left, and right. Input types 0 and 1 label them with the keys in keymaps[inputType] at
     * indices 0, 2, 3 and 1 in that order. Other types label them with the keyMap entries for the
     * arrow key codes. The Up/Down/Left/Right captions are then placed outside the cross with a
     * 2-pixel gap.
     */
    private void drawPadDiagram(int inputType, int x, int y) {
        if (inputType <= 1) {
            char key;
            String keyName;

            key = (char) GameState.keyMap[GameState.keymaps[inputType][0]];
            keyName = "" + key;
            drawKeyLabel(keyName, x + GameState.guiIconB.maxX, y);

            key = (char) GameState.keyMap[GameState.keymaps[inputType][2]];
            keyName = "" + key;
            drawKeyLabel(keyName, x + GameState.guiIconB.maxX, y + GameState.guiIconB.maxY);

            key = (char) GameState.keyMap[GameState.keymaps[inputType][3]];
            keyName = "" + key;
            drawKeyLabel(keyName, x, y + (GameState.guiIconB.maxY / 2));

            key = (char) GameState.keyMap[GameState.keymaps[inputType][1]];
            keyName = "" + key;
            drawKeyLabel(keyName, x + (GameState.guiIconB.maxX * 2), y + (GameState.guiIconB.maxY / 2));
        } else {      // joysticks use directions too
            char key;
            String keyName;

            key = (char) GameState.keyMap[KeyEvent.VK_UP];
            keyName = "" + key;
            drawKeyLabel(keyName, x + GameState.guiIconB.maxX, y);

            key = (char) GameState.keyMap[KeyEvent.VK_DOWN];
            keyName = "" + key;
            drawKeyLabel(keyName, x + GameState.guiIconB.maxX, y + GameState.guiIconB.maxY);

            key = (char) GameState.keyMap[KeyEvent.VK_LEFT];
            keyName = "" + key;
            drawKeyLabel(keyName, x, y + (GameState.guiIconB.maxY / 2));

            key = (char) GameState.keyMap[KeyEvent.VK_RIGHT];
            keyName = "" + key;
            drawKeyLabel(keyName, x + (GameState.guiIconB.maxX * 2), y + (GameState.guiIconB.maxY / 2));
        }

        // The horizontal centre of the cross is 1.5 icon widths from x, since the middle column
        // starts at one width and is one width wide.
        String upDownLeftRight = "Up";
        GameState.fonts[0].drawTextClipped(GameState.backBuffer, (x
                + (int) (GameState.guiIconB.maxX * 1.5))
                - (GameState.fonts[0].measure(upDownLeftRight) / 2),
                ((y
                - GameState.fonts[0].charHeight) - 2), upDownLeftRight);

        upDownLeftRight = "Down";
        GameState.fonts[0].drawTextClipped(GameState.backBuffer, (x
                + (int) (GameState.guiIconB.maxX * 1.5))
                - (GameState.fonts[0].measure(upDownLeftRight) / 2),
                ((y
                + (GameState.guiIconB.maxY * 2))
                + 2), upDownLeftRight);

        upDownLeftRight = "Left";
        GameState.fonts[0].drawTextClipped(GameState.backBuffer,
                (x
                - GameState.fonts[0].measure(upDownLeftRight))
                - 2,
                (y
                + GameState.guiIconB.maxY)
                - (GameState.fonts[0].charHeight / 2),
                upDownLeftRight);

        upDownLeftRight = "Right";
        GameState.fonts[0].drawTextClipped(GameState.backBuffer,
                2 + (x
                + (GameState.guiIconB.maxX * 3)),
                (y
                + GameState.guiIconB.maxY)
                - (GameState.fonts[0].charHeight / 2),
                upDownLeftRight);
    }

    /**
     * Draws four rows, each one icon height plus one pixel below the last. Each row has a key
     * icon, the attack name chosen through buttonMaps for that input type, and buttonIds[i] one
     * character width to the left. Keyboard types 0 and 1 label keys from keymaps indices 4 to 7.
     * Other types show the digits 1 to 4.
     */
    private void drawButtonLabels(int inputType, int x, int y) {
        for (int i = 0; i < 4; i++) {
            String keyName;
            if (inputType <= 1) {
                char key = (char) GameState.keyMap[GameState.keymaps[inputType][4 + i]];
                keyName = "" + key;
            } else {
                keyName = "" + (i + 1);
            }

            drawKeyLabel(keyName, x, y);

            GameState.fonts[2].drawTextClipped(GameState.backBuffer, (
                    x
                    + GameState.guiIconB.maxX)
                    + 4,
                    (y
                    + (GameState.guiIconB.maxY / 2))
                    - (GameState.fonts[3].charHeight / 2) + 1,
                    GameState.attackLabels[GameState.buttonMaps[inputType][i]]);

            GameState.fonts[0].drawTextClipped(GameState.backBuffer,
                    x
                    - GameState.fonts[0].charWidth,
                    (y
                    + (GameState.guiIconB.maxY / 2))
                    - (GameState.fonts[0].charHeight / 2)
                    + 1,
                    GameState.buttonIds[i]);

            y += GameState.guiIconB.maxY + 1;
        }
    }

    /**
     * Draws the option frame, then insets by 14 pixels. The text is placed after the cursor's
     * width whether or not the cursor is drawn, so both options line up.
     */
    private void drawOption(String text, int x, int y, boolean showCursor) {
        GameState.guiForms[12].drawRunsClipped(GameState.backBuffer, x, y);
        x += 14;

        if (showCursor) {
            GameState.guiIconA.drawFrame(GameState.backBuffer, 1, x + ((blinkTimer++ / 10) & 1), y
                    + (GameState.guiForms[12].height / 2) - (GameState.guiIconA.maxY / 2));
        }

        GameState.fonts[3].drawTextClipped(GameState.backBuffer, (
                x
                + GameState.guiIconA.maxX)
                + 4,
                (y
                + (GameState.guiForms[12].height / 2))
                - (GameState.fonts[3].charHeight / 2) + 1,
                text);
    }

    /**
     * Restores the dimmed snapshot, then centres form 13 on the canvas and works inside a 14-pixel
     * margin. The input type in characters[player].selected picks the icon frame, the name shown,
     * and which drawing branch is used.
     */
    public void step() {
        GameState.backBuffer.copyFrom(canvas);

        int cornerX = (GameState.canvasWidth / 2) - (GameState.guiForms[13].width / 2);
        int cornerY = (GameState.canvasHeight / 2) - (GameState.guiForms[13].height / 2);
        GameState.guiForms[13].drawRunsClipped(GameState.backBuffer, cornerX, cornerY);
        cornerX += 14;
        cornerY += 14;

        int contrType = GameState.characters[player].selected;
        if (contrType <= 1) {
            GameState.guiIconA.drawFrame(GameState.backBuffer, 2, cornerX, cornerY);
        } else {
            GameState.guiIconA.drawFrame(GameState.backBuffer, 3, cornerX, cornerY - 2);
        }

        String cntrName = "Player " + (player + 1) + " " + GameState.inputs[contrType].name;
        GameState.fonts[3].drawTextClipped(GameState.backBuffer, (
                cornerX
                + GameState.guiIconA.maxX)
                + 5,
                (cornerY
                + (GameState.guiIconA.maxY / 2))
                - (GameState.fonts[3].charHeight / 2) + 1,
                cntrName);
        cornerY += (GameState.fonts[2].charHeight + 10);

        drawPadDiagram(contrType, cornerX
                + GameState.fonts[0].charHeight + 12, cornerY + 14);
        drawButtonLabels(contrType, cornerX + 145, cornerY + 78);

        cornerY += 2;
        GameState.fonts[1].drawTextClipped(GameState.backBuffer, (cornerX + 162),
                (cornerY + ((GameState.fonts[1].charHeight + 1) * 0)),
                "Stand or walk forward to block");
        GameState.fonts[1].drawTextClipped(GameState.backBuffer, (cornerX + 162),
                (cornerY + ((GameState.fonts[1].charHeight + 1) * 1)),
                "Use Panic Attack when surrounded");
        GameState.fonts[1].drawTextClipped(GameState.backBuffer, (cornerX + 162),
                (cornerY + ((GameState.fonts[1].charHeight + 1) * 2)),
                "Use Super when Super bar is full");
        GameState.fonts[1].drawTextClipped(GameState.backBuffer, (cornerX + 162),
                (cornerY + ((GameState.fonts[1].charHeight + 1) * 3)),
                "[1] repeatedly for Combo Attack");
        GameState.fonts[1].drawTextClipped(GameState.backBuffer, (cornerX + 162),
                (cornerY + ((GameState.fonts[1].charHeight + 1) * 4)),
                "[1+2] also equals Special Attack");
        GameState.fonts[1].drawTextClipped(GameState.backBuffer, (cornerX + 162),
                (cornerY + ((GameState.fonts[1].charHeight + 1) * 5)),
                "[1+2+3] also equals Super Attack");

        cornerY += 105;
        GameState.fonts[1].drawTextClipped(GameState.backBuffer, cornerX, cornerY,
                "[F1] Toggle quick help");
        cornerY += GameState.fonts[1].charHeight + 1;
        GameState.fonts[1].drawTextClipped(GameState.backBuffer, cornerX, cornerY,
                "[ESC] Show pause menu");
        cornerY += GameState.fonts[1].charHeight + 5;
        // With player 0 or 1, exactly one option gets the cursor, so blinkTimer advances once per
        // frame: at 30 fps the cursor shifts every third of a second.
        drawOption("P1", cornerX, cornerY, player == 0);
        drawOption("P2", cornerX, cornerY + (GameState.guiForms[12].height + 2), player == 1);

        // Escape is checked before the press queue, so it closes the screen even when no press is
        // waiting.
        if (GameState.prevKeyCode == KeyEvent.VK_ESCAPE) {
            GameState.playAudioResource("gling");
            GameState.popScreen();
            GameState.resetInput();
            return;
        }
        Slot nextPress = GameState.takeNextPress();
        if (nextPress != null) {
            if (nextPress.hasAnyFlag()) {
                if (GameState.prevKeyCode != KeyEvent.VK_ESCAPE) {
                    GameState.playAudioResource("gling");
                }
                GameState.popScreen();
                GameState.resetInput();
            } else if (nextPress.yAxis > 0) {
                player++;
                if (player > 1) {
                    player = 0;
                }
                GameState.playAudioResource("click");
            } else if (nextPress.yAxis < 0) {
                player--;
                if (player < 0) {
                    player = 1;
                }
                GameState.playAudioResource("click");
            }
        }
    }

    /**
     * Drops the snapshot; init must run again to take a new one before step can be used.
     */
    public void reset() {
        canvas = null;
    }
}

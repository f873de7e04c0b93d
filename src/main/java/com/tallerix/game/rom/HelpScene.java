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

    PixelBuffer canvas;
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

    public int getSteps() {
        return 30;
    }

    public String getLabel() {
        return null;
    }

    public Effect getNext() {
        return new FocusLostScreen(null);
    }

    public void init() {
        canvas = new PixelBuffer(RageOfMagicApplet.backBuffer);
        canvas.scaleBrightness(0.75f);

        blinkTimer = 0;

        if (player == -1) {
            // autodetect
            if (RageOfMagicApplet.characters[0].enabled || RageOfMagicApplet.characters[1].enabled) {
                if (RageOfMagicApplet.characters[0].enabled && RageOfMagicApplet.characters[1].enabled) {
                    player = 0;
                } else if (RageOfMagicApplet.characters[1].enabled) {
                    player = 1;
                } else {
                    player = 0;
                }
            } else {
                player = 0;
            }
        }
    }

    private void drawKeyLabel(String keyName, int x, int y) {
        RageOfMagicApplet.guiIconB.drawFrame(RageOfMagicApplet.backBuffer, 0, x, y);
        RageOfMagicApplet.fonts[4].drawLabel(RageOfMagicApplet.backBuffer, (x
                + (RageOfMagicApplet.guiIconB.width / 2)) - (RageOfMagicApplet.fonts[4].textWidth(
                        keyName) / 2) - 1, (y + (RageOfMagicApplet.guiIconB.height / 2))
                - (RageOfMagicApplet.fonts[4].lineHeight / 2) + 1, keyName);
    }

    private void drawPadDiagram(int inputType, int x, int y) {
        if (inputType <= 1) {
            char key;
            String keyName;

            key = (char) RageOfMagicApplet.keyMap[RageOfMagicApplet.keymaps[inputType][0]];
            keyName = "" + key;
            drawKeyLabel(keyName, x + RageOfMagicApplet.guiIconB.width, y);

            key = (char) RageOfMagicApplet.keyMap[RageOfMagicApplet.keymaps[inputType][2]];
            keyName = "" + key;
            drawKeyLabel(keyName, x + RageOfMagicApplet.guiIconB.width, y + RageOfMagicApplet.guiIconB.height);

            key = (char) RageOfMagicApplet.keyMap[RageOfMagicApplet.keymaps[inputType][3]];
            keyName = "" + key;
            drawKeyLabel(keyName, x, y + (RageOfMagicApplet.guiIconB.height / 2));

            key = (char) RageOfMagicApplet.keyMap[RageOfMagicApplet.keymaps[inputType][1]];
            keyName = "" + key;
            drawKeyLabel(keyName, x + (RageOfMagicApplet.guiIconB.width * 2), y + (RageOfMagicApplet.guiIconB.height / 2));
        } else {      // joysticks use directions too
            char key;
            String keyName;

            key = (char) RageOfMagicApplet.keyMap[KeyEvent.VK_UP];
            keyName = "" + key;
            drawKeyLabel(keyName, x + RageOfMagicApplet.guiIconB.width, y);

            key = (char) RageOfMagicApplet.keyMap[KeyEvent.VK_DOWN];
            keyName = "" + key;
            drawKeyLabel(keyName, x + RageOfMagicApplet.guiIconB.width, y + RageOfMagicApplet.guiIconB.height);

            key = (char) RageOfMagicApplet.keyMap[KeyEvent.VK_LEFT];
            keyName = "" + key;
            drawKeyLabel(keyName, x, y + (RageOfMagicApplet.guiIconB.height / 2));

            key = (char) RageOfMagicApplet.keyMap[KeyEvent.VK_RIGHT];
            keyName = "" + key;
            drawKeyLabel(keyName, x + (RageOfMagicApplet.guiIconB.width * 2), y + (RageOfMagicApplet.guiIconB.height / 2));
        }

        String upDownLeftRight = "Up";
        RageOfMagicApplet.fonts[0].drawLabel(RageOfMagicApplet.backBuffer, (x
                + (int) (RageOfMagicApplet.guiIconB.width * 1.5))
                - (RageOfMagicApplet.fonts[0].textWidth(upDownLeftRight) / 2),
                ((y
                - RageOfMagicApplet.fonts[0].lineHeight) - 2), upDownLeftRight);

        upDownLeftRight = "Down";
        RageOfMagicApplet.fonts[0].drawLabel(RageOfMagicApplet.backBuffer, (x
                + (int) (RageOfMagicApplet.guiIconB.width * 1.5))
                - (RageOfMagicApplet.fonts[0].textWidth(upDownLeftRight) / 2),
                ((y
                + (RageOfMagicApplet.guiIconB.height * 2))
                + 2), upDownLeftRight);

        upDownLeftRight = "Left";
        RageOfMagicApplet.fonts[0].drawLabel(RageOfMagicApplet.backBuffer,
                (x
                - RageOfMagicApplet.fonts[0].textWidth(upDownLeftRight))
                - 2,
                (y
                + RageOfMagicApplet.guiIconB.height)
                - (RageOfMagicApplet.fonts[0].lineHeight / 2),
                upDownLeftRight);

        upDownLeftRight = "Right";
        RageOfMagicApplet.fonts[0].drawLabel(RageOfMagicApplet.backBuffer,
                2 + (x
                + (RageOfMagicApplet.guiIconB.width * 3)),
                (y
                + RageOfMagicApplet.guiIconB.height)
                - (RageOfMagicApplet.fonts[0].lineHeight / 2),
                upDownLeftRight);
    }

    private void drawButtonLabels(int inputType, int x, int y) {
        for (int i = 0; i < 4; i++) {
            String keyName;
            if (inputType <= 1) {
                char key = (char) RageOfMagicApplet.keyMap[RageOfMagicApplet.keymaps[inputType][4 + i]];
                keyName = "" + key;
            } else {
                keyName = "" + ((int) (i + 1));
            }

            drawKeyLabel(keyName, x, y);

            RageOfMagicApplet.fonts[2].drawLabel(RageOfMagicApplet.backBuffer, (
                    x
                    + RageOfMagicApplet.guiIconB.width)
                    + 4,
                    (y
                    + (RageOfMagicApplet.guiIconB.height / 2))
                    - (RageOfMagicApplet.fonts[3].lineHeight / 2) + 1,
                    RageOfMagicApplet.buttonLabels[RageOfMagicApplet.buttonMaps[inputType][i]]);

            RageOfMagicApplet.fonts[0].drawLabel(RageOfMagicApplet.backBuffer,
                    x
                    - RageOfMagicApplet.fonts[0].gap,
                    (y
                    + (RageOfMagicApplet.guiIconB.height / 2))
                    - (RageOfMagicApplet.fonts[0].lineHeight / 2)
                    + 1,
                    RageOfMagicApplet.buttonIds[i]);

            y += RageOfMagicApplet.guiIconB.height + 1;
        }
    }

    private void drawOption(String text, int x, int y, boolean showCursor) {
        RageOfMagicApplet.guiForms[12].drawAt(RageOfMagicApplet.backBuffer, x, y);
        x += 14;

        if (showCursor) {
            RageOfMagicApplet.guiIconA.drawFrame(RageOfMagicApplet.backBuffer, 1, x + ((blinkTimer++ / 10) & 1), y
                    + (RageOfMagicApplet.guiForms[12].height / 2) - (RageOfMagicApplet.guiIconA.height / 2));
        }

        RageOfMagicApplet.fonts[3].drawLabel(RageOfMagicApplet.backBuffer, (
                x
                + RageOfMagicApplet.guiIconA.width)
                + 4,
                (y
                + (RageOfMagicApplet.guiForms[12].height / 2))
                - (RageOfMagicApplet.fonts[3].lineHeight / 2) + 1,
                text);
    }

    public void step() {
        RageOfMagicApplet.backBuffer.copyFrom(canvas);

        int cornerX = (RageOfMagicApplet.canvasWidth / 2) - (RageOfMagicApplet.guiForms[13].width / 2);
        int cornerY = (RageOfMagicApplet.canvasHeight / 2) - (RageOfMagicApplet.guiForms[13].height / 2);
        RageOfMagicApplet.guiForms[13].blit(RageOfMagicApplet.backBuffer, cornerX, cornerY);
        cornerX += 14;
        cornerY += 14;

        int contrType = RageOfMagicApplet.characters[player].controlType;
        if (contrType <= 1) {
            RageOfMagicApplet.guiIconA.drawFrame(RageOfMagicApplet.backBuffer, 2, cornerX, cornerY);
        } else {
            RageOfMagicApplet.guiIconA.drawFrame(RageOfMagicApplet.backBuffer, 3, cornerX, cornerY - 2);
        }

        String cntrName = "Player " + (player + 1) + " " + RageOfMagicApplet.inputs[contrType].name;
        RageOfMagicApplet.fonts[3].drawLabel(RageOfMagicApplet.backBuffer, (
                cornerX
                + RageOfMagicApplet.guiIconA.width)
                + 5,
                (cornerY
                + (RageOfMagicApplet.guiIconA.height / 2))
                - (RageOfMagicApplet.fonts[3].lineHeight / 2) + 1,
                cntrName);
        cornerY += (RageOfMagicApplet.fonts[2].lineHeight + 10);

        drawPadDiagram(contrType, cornerX
                + RageOfMagicApplet.fonts[0].lineHeight + 12, cornerY + 14);
        drawButtonLabels(contrType, cornerX + 145, cornerY + 78);

        cornerY += 2;
        RageOfMagicApplet.fonts[1].drawLabel(RageOfMagicApplet.backBuffer, (cornerX + 162),
                (cornerY + ((RageOfMagicApplet.fonts[1].lineHeight + 1) * 0)),
                "Stand or walk forward to block");
        RageOfMagicApplet.fonts[1].drawLabel(RageOfMagicApplet.backBuffer, (cornerX + 162),
                (cornerY + ((RageOfMagicApplet.fonts[1].lineHeight + 1) * 1)),
                "Use Panic Attack when surrounded");
        RageOfMagicApplet.fonts[1].drawLabel(RageOfMagicApplet.backBuffer, (cornerX + 162),
                (cornerY + ((RageOfMagicApplet.fonts[1].lineHeight + 1) * 2)),
                "Use Super when Super bar is full");
        RageOfMagicApplet.fonts[1].drawLabel(RageOfMagicApplet.backBuffer, (cornerX + 162),
                (cornerY + ((RageOfMagicApplet.fonts[1].lineHeight + 1) * 3)),
                "[1] repeatedly for Combo Attack");
        RageOfMagicApplet.fonts[1].drawLabel(RageOfMagicApplet.backBuffer, (cornerX + 162),
                (cornerY + ((RageOfMagicApplet.fonts[1].lineHeight + 1) * 4)),
                "[1+2] also equals Special Attack");
        RageOfMagicApplet.fonts[1].drawLabel(RageOfMagicApplet.backBuffer, (cornerX + 162),
                (cornerY + ((RageOfMagicApplet.fonts[1].lineHeight + 1) * 5)),
                "[1+2+3] also equals Super Attack");

        cornerY += 105;
        RageOfMagicApplet.fonts[1].drawLabel(RageOfMagicApplet.backBuffer, cornerX, cornerY,
                "[F1] Toggle quick help");
        cornerY += RageOfMagicApplet.fonts[1].lineHeight + 1;
        RageOfMagicApplet.fonts[1].drawLabel(RageOfMagicApplet.backBuffer, cornerX, cornerY,
                "[ESC] Show pause menu");
        cornerY += RageOfMagicApplet.fonts[1].lineHeight + 5;
        drawOption("P1", cornerX, cornerY, player == 0);
        drawOption("P2", cornerX, cornerY + (RageOfMagicApplet.guiForms[12].height + 2), player == 1);

        if (RageOfMagicApplet.prevKeyCode == KeyEvent.VK_ESCAPE) {
            RageOfMagicApplet.playAudioResource("gling");
            RageOfMagicApplet.popScreen();
            RageOfMagicApplet.resetInput();
            return;
        }
        Slot nextPress = RageOfMagicApplet.takeNextPress();
        if (nextPress != null) {
            if (nextPress.hasAnyFlag()) {
                if (RageOfMagicApplet.prevKeyCode != KeyEvent.VK_ESCAPE) {
                    RageOfMagicApplet.playAudioResource("gling");
                }
                RageOfMagicApplet.popScreen();
                RageOfMagicApplet.resetInput();
            } else if (nextPress.bonus > 0) {
                player++;
                if (player > 1) {
                    player = 0;
                }
                RageOfMagicApplet.playAudioResource("click");
            } else if (nextPress.bonus < 0) {
                player--;
                if (player < 0) {
                    player = 1;
                }
                RageOfMagicApplet.playAudioResource("click");
            }
        }
    }

    public void reset() {
        canvas = null;
    }
}

package com.tallerix.game.rom;

import com.tallerix.engine.Effect;
import com.tallerix.engine.GameApplet;
import com.tallerix.engine.HueGradient;
import com.tallerix.engine.IniFile;
import com.tallerix.engine.PixelSprite;
import com.tallerix.engine.Slot;
import java.applet.AudioClip;
import java.awt.event.KeyEvent;

/**
 * 'The splash-screen'
 *
 */
public class SplashScene implements Effect {

    int timer;
    int blinkTimer;
    String message;
    String versionText;
    int fontIndex;
    PixelSprite splashImage;
    int fadeAlpha;

    public String getName() {
        return "Splash";
    }

    public int getSteps() {
        return 20;
    }

    public String getLabel() {
        return "image.block.splash,data.extra";
    }

    public Effect getNext() {
        return null;
    }

    public void init() {
        /* Set the game mode and stop the music */
        RageOfMagicApplet.gameMode = 3;
        RageOfMagicApplet.playMusicResource(null);
        /* Configure the delay timers */
        timer = 0;
        blinkTimer = 20;
        fadeAlpha = 255;

        /* Get the preloaded splash-image */
        splashImage = (PixelSprite) RageOfMagicApplet.getStoredValue("image.block.splash");

        /* Set the Message and the Font-index for every possible type */
        if (RageOfMagicApplet.fullVersion && RageOfMagicApplet.isAffiliate) {   // RegisteredVersion
            /* Read the applet-parameters */
            String[] regName1 = GameApplet.splitTokens(RageOfMagicApplet.getParam("reg-name").toLowerCase(), " ");
            for (int i = 0; i < regName1.length; i++) {
                /* Capitalize the first letter */
                regName1[i] = regName1[i].substring(0, 1).toUpperCase() +
                        regName1[i].substring(1);
            }
            regName1 = GameApplet.splitTokens(GameApplet.joinStrings(regName1, " "), "-");
            for (int i = 0; i < regName1.length; i++) {
                /* Do the same for every other part */
                regName1[i] = regName1[i].substring(0, 1).toUpperCase() +
                        regName1[i].substring(1);
            }
            /* Join them back and truncate the result */
            String regName = GameApplet.joinStrings(regName1, "-");
            regName = RageOfMagicApplet.stripAccents(RageOfMagicApplet.truncateText(regName, 35));
            String regMail = RageOfMagicApplet.truncateText(RageOfMagicApplet.getParam("reg-email").toLowerCase(), 35);
            regMail = RageOfMagicApplet.stripAccents(regMail);

            /* Set the Message and the Font-Index */
            message = "Registered to " + regName + " (" + regMail + ")";
            versionText = "Full v" + RageOfMagicApplet.getStringParam("version", "0.0");
            fontIndex = 1;
        } else if (!RageOfMagicApplet.isAffiliate) {            // FullVersion
            /* Set the Message and the Font-Index */
            message = "Full Version";
            versionText = "Full v" + RageOfMagicApplet.getStringParam("version", "0.0");
            fontIndex = 5;
        } else {                                                // Trial
            /* Set the Message and the Font-index */
            if (GameApplet.runMode == 1) {
                message = "Online Trial";
                versionText = "Trial v" + RageOfMagicApplet.getStringParam("version", "0.0");
                fontIndex = 5;
            } else {
                message = "Trial Version";
                versionText = "Trial v" + RageOfMagicApplet.getStringParam("version", "0.0");
                fontIndex = 5;
            }
        }
    }

    public void step() {
        /* Paint the splash-image on the backbuffer */
        splashImage.blitClipped(RageOfMagicApplet.backBuffer, 0, 0);
        /* Draw the current version */
        RageOfMagicApplet.fonts[fontIndex].drawText(RageOfMagicApplet.backBuffer, 420 - (RageOfMagicApplet.fonts[
                fontIndex].textWidth(versionText) / 2), 155, versionText);

        /* Draw the prompt and alternately make it visible and invisible */
        if (blinkTimer > 20) {
            /* Set the prompt text and draw it centered */
            String loginText = null;
            if (RageOfMagicApplet.needsRedraw) {
                loginText = "Press Any Button";
            } else {
                loginText = "Click The Mouse Here";
            }
            RageOfMagicApplet.fonts[2].drawText(RageOfMagicApplet.backBuffer,
                    (RageOfMagicApplet.canvasWidth / 2) - (RageOfMagicApplet.fonts[2].textWidth(
                            loginText) / 2), 305, loginText);
        }
        blinkTimer++;
        if (blinkTimer > 40) {
            blinkTimer = 0;
        }

        RageOfMagicApplet.fonts[fontIndex].drawLabel(RageOfMagicApplet.backBuffer,
                (RageOfMagicApplet.canvasWidth / 2) - (RageOfMagicApplet.fonts[0].textWidth(
                        message) / 2),
                313 + RageOfMagicApplet.fonts[2].lineHeight, message);

        /* Fade effect over the first frames */
        if (fadeAlpha > 0) {
            RageOfMagicApplet.backBuffer.shiftColors(fadeAlpha, fadeAlpha, fadeAlpha);
            fadeAlpha -= 25;
            if (fadeAlpha <= 0) {
                fadeAlpha = 0;
                RageOfMagicApplet.setMusic((AudioClip) null);
                RageOfMagicApplet.stopMusic();
            }
        }

        /* Count the timer */
        timer++;
        /* F1 or a mouse click: show the game controls notice */
        if ((RageOfMagicApplet.prevKeyCode == KeyEvent.VK_F1) || (RageOfMagicApplet.mouseDown > 0)) {
            GameApplet.resetInput();
            RageOfMagicApplet.playAudioResource("blip");
            RageOfMagicApplet.pushScreen(new HelpScreen("Game Controls",
                    "This game uses NO mouse.|You can use either your|keyboard or two joysticks.|You can change controls|with the 'Configuration'|section of the main menu.",
                    "Continue", null));
        }        // After 600 frames show an artwork-scene, the credits come after the last one
        else if (timer > 600) {
            switch (RageOfMagicApplet.frameCount) {
                case 0:
                    RageOfMagicApplet.frameCount++;
                    RageOfMagicApplet.showScreen(new PosterScreen(new ScriptScene("extra", 113), "az", 15));
                    break;
                case 2:
                    if (RageOfMagicApplet.saveSlots[0].level == 99999) {
                        RageOfMagicApplet.frameCount++;
                    } else {
                        RageOfMagicApplet.frameCount = 0;
                    }
                    RageOfMagicApplet.showScreen(new PosterScreen(new ScriptScene("extra", 114), "wren", 15));
                    break;
                case 4:
                    RageOfMagicApplet.frameCount++;
                    RageOfMagicApplet.showScreen(new PosterScreen(new ScriptScene("extra", 115), "luc", 15));
                    break;
                case 6:
                    RageOfMagicApplet.frameCount++;
                    RageOfMagicApplet.showScreen(new PosterScreen(new ScriptScene("extra", 113), "tom", 15));
                    break;
                case 8:
                    RageOfMagicApplet.frameCount++;
                    RageOfMagicApplet.showScreen(new PosterScreen(new ScriptScene("extra", 114), "chai", 15));
                    break;
                case 10:
                    RageOfMagicApplet.frameCount++;
                    RageOfMagicApplet.showScreen(new PosterScreen(new ScriptScene("extra", 115), "puck", 15));
                    break;
                case 12:
                    RageOfMagicApplet.frameCount++;
                    RageOfMagicApplet.showScreen(new PosterScreen(new ScriptScene("extra", 113), "dor", 15));
                    break;
                case 14:
                    RageOfMagicApplet.frameCount++;
                    RageOfMagicApplet.showScreen(new PosterScreen(new ScriptScene("extra", 114), "mwa", 15));
                    break;
                case 16:
                    RageOfMagicApplet.frameCount++;
                    RageOfMagicApplet.showScreen(new PosterScreen(new ScriptScene("extra", 115), "sda", 15));
                    break;
                case 18:
                    RageOfMagicApplet.frameCount++;
                    RageOfMagicApplet.showScreen(new PosterScreen(new ScriptScene("extra", 113), "leo", 15));
                    break;
                case 20:
                    RageOfMagicApplet.frameCount++;
                    RageOfMagicApplet.showScreen(new PosterScreen(new ScriptScene("extra", 114), "strd", 15));
                    break;
                case 22:
                    RageOfMagicApplet.frameCount++;
                    RageOfMagicApplet.showScreen(new PosterScreen(new ScriptScene("extra", 115), "fau", 15));
                    break;
                case 24:
                    RageOfMagicApplet.frameCount++;
                    RageOfMagicApplet.showScreen(new PosterScreen(new ScriptScene("extra", 113), "dlrd", 15));
                    break;
                case 26:
                    RageOfMagicApplet.frameCount++;
                    RageOfMagicApplet.showScreen(new PosterScreen(new ScriptScene("extra", 114), "eva", 15));
                    break;
                case 28:
                    RageOfMagicApplet.frameCount++;
                    RageOfMagicApplet.showScreen(new PosterScreen(new ScriptScene("extra", 115), "stau", 15));
                    break;
                case 30:
                    RageOfMagicApplet.frameCount = 0;
                    RageOfMagicApplet.showScreen(new NovelScreen(new HueGradient(20, 0, 0, 0, 255, 255, 255,
                            new SplashScene()), "credits", false));
                    break;
                default:
                    RageOfMagicApplet.frameCount++;
                    RageOfMagicApplet.showSceneFaded(new IntroScene(), 0, null, null, null);
                    break;
            }
        } /* Open main menu if escape was pressed */
        else if (RageOfMagicApplet.prevKeyCode == KeyEvent.VK_ESCAPE) {
            startGame(false);
            GameApplet.resetInput();
        } /* Open main menu or the tutorial on any other button */
        else {
            Slot nextPress = RageOfMagicApplet.takeNextPress();
            if (nextPress != null && nextPress.hasAnyFlag()) {
                startGame(true);
                RageOfMagicApplet.resetInput();
            }
        }
    }

    public void reset() {
        /* Dispose the saved splash-image */
        splashImage = null;
    }

    private void startGame(boolean firstTime) {
        RageOfMagicApplet.frameCount = 0;
        RageOfMagicApplet.playAudioResource("gling");
        /* If no tutorial 'has been run' yet, show the tutor on player 1 */
        if (!RageOfMagicApplet.flags[7] && RageOfMagicApplet.hintsEnabled && firstTime) {
            RageOfMagicApplet.characters[0].enabled = true;
            RageOfMagicApplet.characters[0].controlType = 0;
            RageOfMagicApplet.characters[0].character = RageOfMagicApplet.randomInt(1);
            RageOfMagicApplet.characters[0].palette = 0;
            RageOfMagicApplet.characters[0].position = 1;
            RageOfMagicApplet.characters[1].enabled = false;
            RageOfMagicApplet.characters[1].position = 2;
            RageOfMagicApplet.gameMode = 6;
            RageOfMagicApplet.chapter = -1;

            String tutorialKey = "Script:10";
            IniFile tutorialScript = RageOfMagicApplet.loadIni("extra");
            RageOfMagicApplet.showSceneFaded(
                    new ScriptScene("extra", 10), 0, tutorialScript.getValue(tutorialKey,
                            "title"), tutorialScript.getValue(tutorialKey, "subtitle"), null);
        } /* run the mainMenu otherwise */
        else {
            RageOfMagicApplet.showScreen(new MainMenu());
        }
        /* Set the flag once started (otherwise the tutorial comes
        up on every application-start */
        RageOfMagicApplet.flags[7] = true;
    }
}

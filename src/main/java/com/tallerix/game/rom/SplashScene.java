/*
 * Shows the title image with the version and licence text, a blinking prompt and an opening fade,
 * and serves as the hub of the attract loop. init picks the message, version text and font from
 * the registration and affiliate settings. Each step draws and then handles input in a fixed
 * order. F1 or a mouse press opens a help notice; after 600 frames the next attract screen
 * replaces this one. Escape goes to the main menu. Any other flagged press goes through startGame,
 * which may start the one-time tutorial.
 */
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

    /**
     * Frames since init; at 20 fps the limit of 600 is about 30 seconds before the attract
     * sequence takes over.
     */
    int timer;
    /**
     * Cycles from 0 to 40. The prompt shows only above 20, so it is visible for 20 frames and
     * hidden for 21 frames, about one second each at 20 fps.
     */
    int blinkTimer;
    String message;
    String versionText;
    int fontIndex;
    PixelSprite splashImage;
    /**
     * Strength passed to shiftColors, starting at 255 and falling by 25 each frame. It is applied
     * as 255, 230, ..., 5 over 11 frames before being clamped to 0.
     */
    int fadeAlpha;

    public String getName() {
        return "Splash";
    }

    public int getFps() {
        return 20;
    }

    public String getResources() {
        return "image.block.splash,data.extra";
    }

    public Effect getPauseScreen() {
        return null;
    }

    /**
     * Starting blinkTimer at 20 keeps the prompt hidden on the first frame.
     */
    public void init() {
        /* Set the game mode and stop the music */
        GameState.gameMode = 3;
        GameState.playMusicResource(null);
        /* Configure the delay timers */
        timer = 0;
        blinkTimer = 20;
        fadeAlpha = 255;

        /* Get the preloaded splash-image */
        splashImage = (PixelSprite) GameState.getStoredValue("image.block.splash");

        /* Set the Message and the Font-index for every possible type */
        if (GameState.fullVersion && GameState.isAffiliate) {   // RegisteredVersion
            /* Read the applet-parameters */
            String[] nameParts = GameApplet.splitTokens(GameState.getParam("reg-name").toLowerCase(), " ");
            // Capitalises after spaces first, then after hyphens in a second pass. Example: "AB-CD
            // EF" lowercased gives "ab-cd ef", then "Ab-cd Ef", then "Ab-Cd Ef".
            for (int i = 0; i < nameParts.length; i++) {
                /* Capitalize the first letter */
                nameParts[i] = nameParts[i].substring(0, 1).toUpperCase() +
                        nameParts[i].substring(1);
            }
            nameParts = GameApplet.splitTokens(GameApplet.joinStrings(nameParts, " "), "-");
            for (int i = 0; i < nameParts.length; i++) {
                /* Do the same for every other part */
                nameParts[i] = nameParts[i].substring(0, 1).toUpperCase() +
                        nameParts[i].substring(1);
            }
            /* Join them back and truncate the result */
            String regName = GameApplet.joinStrings(nameParts, "-");
            // Truncated to 35 characters before accents are stripped, for both name and email, so
            // the message stays bounded.
            regName = GameState.stripAccents(GameState.truncateText(regName, 35));
            String regMail = GameState.truncateText(GameState.getParam("reg-email").toLowerCase(), 35);
            regMail = GameState.stripAccents(regMail);

            /* Set the Message and the Font-Index */
            message = "Registered to " + regName + " (" + regMail + ")";
            versionText = "Full v" + GameState.getStringParam("version", "0.0");
            fontIndex = 1;
        } else if (!GameState.isAffiliate) {            // FullVersion
            /* Set the Message and the Font-Index */
            message = "Full Version";
            versionText = "Full v" + GameState.getStringParam("version", "0.0");
            fontIndex = 5;
        } else {                                                // Trial
            /* Set the Message and the Font-index */
            if (GameApplet.runMode == 1) {
                message = "Online Trial";
                versionText = "Trial v" + GameState.getStringParam("version", "0.0");
                fontIndex = 5;
            } else {
                message = "Trial Version";
                versionText = "Trial v" + GameState.getStringParam("version", "0.0");
                fontIndex = 5;
            }
        }
    }

    public void step() {
        /* Paint the splash-image on the backbuffer */
        splashImage.blitClipped(GameState.backBuffer, 0, 0);
        /* Draw the current version */
        GameState.fonts[fontIndex].drawText(GameState.backBuffer, 420 - (GameState.fonts[
                fontIndex].measure(versionText) / 2), 155, versionText);

        /* Draw the prompt and alternately make it visible and invisible */
        if (blinkTimer > 20) {
            /* Set the prompt text and draw it centered */
            String loginText = null;
            if (GameState.inFocus) {
                loginText = "Press Any Button";
            } else {
                loginText = "Click The Mouse Here";
            }
            GameState.fonts[2].drawText(GameState.backBuffer,
                    (GameState.canvasWidth / 2) - (GameState.fonts[2].measure(
                            loginText) / 2), 305, loginText);
        }
        blinkTimer++;
        if (blinkTimer > 40) {
            blinkTimer = 0;
        }

        // Placed just under the prompt, at its baseline of 305 plus 8 pixels plus the height of
        // font 2.
        GameState.fonts[fontIndex].drawTextClipped(GameState.backBuffer,
                (GameState.canvasWidth / 2) - (GameState.fonts[0].measure(
                        message) / 2),
                313 + GameState.fonts[2].charHeight, message);

        /* Fade effect over the first frames */
        if (fadeAlpha > 0) {
            // Once the fade reaches 0 the music is cleared and stopped, which happens once, on the
            // eleventh frame.
            GameState.backBuffer.shiftColors(fadeAlpha, fadeAlpha, fadeAlpha);
            fadeAlpha -= 25;
            if (fadeAlpha <= 0) {
                fadeAlpha = 0;
                GameState.setMusic((AudioClip) null);
                GameState.stopMusic();
            }
        }

        /* Count the timer */
        timer++;
        /* F1 or a mouse click: show the game controls notice */
        if ((GameState.prevKeyCode == KeyEvent.VK_F1) || (GameState.mouseDown > 0)) {
            GameApplet.resetInput();
            GameState.playAudioResource("blip");
            GameState.pushScreen(new HelpScreen("Game Controls",
                    "This game uses NO mouse.|You can use either your|keyboard or two joysticks.|You can change controls|with the 'Configuration'|section of the main menu.",
                    "Continue", null));
        }        // After 600 frames show an artwork-scene, the credits come after the last one
        else if (timer > 600) {
            // attractStep is global and persists between runs. Even values 0 to 28 each show one
            // poster and become odd; odd values fall to default, play the intro, and become even
            // again. So posters and the intro alternate: 0 gives poster az then 1, 1 gives the
            // intro then 2, and so on.
            switch (GameState.attractStep) {
                case 0:
                    GameState.attractStep++;
                    GameState.showScreen(new PosterScreen(new ScriptScene("extra", 113), "az", 15));
                    break;
                case 2:
                    // The sequence goes past the second poster only when save slot 0's world
                    // equals 99999; otherwise it restarts at step 0, looping two posters with
                    // intros between them.
                    if (GameState.saveSlots[0].world == 99999) {
                        GameState.attractStep++;
                    } else {
                        GameState.attractStep = 0;
                    }
                    GameState.showScreen(new PosterScreen(new ScriptScene("extra", 114), "wren", 15));
                    break;
                case 4:
                    GameState.attractStep++;
                    GameState.showScreen(new PosterScreen(new ScriptScene("extra", 115), "luc", 15));
                    break;
                case 6:
                    GameState.attractStep++;
                    GameState.showScreen(new PosterScreen(new ScriptScene("extra", 113), "tom", 15));
                    break;
                case 8:
                    GameState.attractStep++;
                    GameState.showScreen(new PosterScreen(new ScriptScene("extra", 114), "chai", 15));
                    break;
                case 10:
                    GameState.attractStep++;
                    GameState.showScreen(new PosterScreen(new ScriptScene("extra", 115), "puck", 15));
                    break;
                case 12:
                    GameState.attractStep++;
                    GameState.showScreen(new PosterScreen(new ScriptScene("extra", 113), "dor", 15));
                    break;
                case 14:
                    GameState.attractStep++;
                    GameState.showScreen(new PosterScreen(new ScriptScene("extra", 114), "mwa", 15));
                    break;
                case 16:
                    GameState.attractStep++;
                    GameState.showScreen(new PosterScreen(new ScriptScene("extra", 115), "sda", 15));
                    break;
                case 18:
                    GameState.attractStep++;
                    GameState.showScreen(new PosterScreen(new ScriptScene("extra", 113), "leo", 15));
                    break;
                case 20:
                    GameState.attractStep++;
                    GameState.showScreen(new PosterScreen(new ScriptScene("extra", 114), "strd", 15));
                    break;
                case 22:
                    GameState.attractStep++;
                    GameState.showScreen(new PosterScreen(new ScriptScene("extra", 115), "fau", 15));
                    break;
                case 24:
                    GameState.attractStep++;
                    GameState.showScreen(new PosterScreen(new ScriptScene("extra", 113), "dlrd", 15));
                    break;
                case 26:
                    GameState.attractStep++;
                    GameState.showScreen(new PosterScreen(new ScriptScene("extra", 114), "eva", 15));
                    break;
                case 28:
                    GameState.attractStep++;
                    GameState.showScreen(new PosterScreen(new ScriptScene("extra", 115), "stau", 15));
                    break;
                case 30:
                    // After the last poster the credits run and the sequence restarts. The
                    // gradient is built with a new SplashScene, which receives the screen
                    // afterwards.
                    GameState.attractStep = 0;
                    GameState.showScreen(new NovelScreen(new HueGradient(20, 0, 0, 0, 255, 255, 255,
                            new SplashScene()), "credits", false));
                    break;
                default:
                    GameState.attractStep++;
                    GameState.showSceneFaded(new IntroScene(), 0, null, null, null);
                    break;
            }
        } /* Open main menu if escape was pressed */
        else if (GameState.prevKeyCode == KeyEvent.VK_ESCAPE) {
            // Escape passes false, which skips the tutorial check and always opens the main menu.
            startGame(false);
            GameApplet.resetInput();
        } /* Open main menu or the tutorial on any other button */
        else {
            // Presses without any flag are consumed and ignored.
            Slot nextPress = GameState.takeNextPress();
            if (nextPress != null && nextPress.hasAnyFlag()) {
                startGame(true);
                GameState.resetInput();
            }
        }
    }

    public void reset() {
        /* Dispose the saved splash-image */
        splashImage = null;
    }

    /**
     * Resetting attractStep makes the next attract run start from the first poster.
     */
    private void startGame(boolean firstTime) {
        GameState.attractStep = 0;
        GameState.playAudioResource("gling");
        /* If no tutorial 'has been run' yet, show the tutor on player 1 */
        if (!GameState.flags[7] && GameState.hintsEnabled && firstTime) {
            GameState.characters[0].active = true;
            GameState.characters[0].selected = 0;
            GameState.characters[0].kind = GameState.randomInt(1);
            GameState.characters[0].palette = 0;
            GameState.characters[0].team = 1;
            GameState.characters[1].active = false;
            GameState.characters[1].team = 2;
            GameState.gameMode = 6;
            GameState.chapter = -1;

            String tutorialKey = "Script:10";
            IniFile tutorialScript = GameState.loadIni("extra");
            GameState.showSceneFaded(
                    new ScriptScene("extra", 10), 0, tutorialScript.getValue(tutorialKey,
                            "title"), tutorialScript.getValue(tutorialKey, "subtitle"), null);
        } /* run the mainMenu otherwise */
        else {
            GameState.showScreen(new MainMenu());
        }
        /* Set the flag once started (otherwise the tutorial comes
        up on every application-start */
        GameState.flags[7] = true;
    }
}

/*
 * Shows a chapter list read from a numbered INI section over a background image, lets the player
 * pick an entry, and launches its script scene, poster, coin setup or win cutscene. The
 * constructor fixes the keys, getResources names what must be loaded, init reads those stored
 * resources, works out the unlocked count from the save slots and game mode, and places the panel,
 * and step then draws, animates and handles input every frame. startMove and step share the start,
 * target, per-axis acceleration, tick and duration fields that slide the panel. When saveLocked is
 * false, the list is letterboxed and the selection launches itself on any flagged press or after 5
 * * getFps() waiting frames.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.Effect;
import com.tallerix.engine.GameApplet;
import com.tallerix.engine.IniFile;
import com.tallerix.engine.PixelSprite;
import com.tallerix.engine.Slot;
import java.awt.Color;
import java.awt.event.KeyEvent;

public class ChapterScreen implements Effect {

    final int marginX = 5;

    final int marginY = 5;

    final int bandHeight = 32;

    String sectionKey;

    String blockName;

    String dataName;

    PixelSprite blockImage;

    IniFile dataFile;

    int frameCount;

    float fadeAlpha;

    int selected;

    int blinkTick;

    int panelWidth;

    int panelHeight;

    int chapterCount;

    int unlockedCount;

    float posX;

    float posY;

    float startX;

    float startY;

    float targetX;

    float targetY;

    float velocityX;

    float velocityY;

    boolean arrived;

    int tick;

    int duration;

    /**
     * Keeps the current x and aims y so the selected row sits near mid-screen. Example:
     * canvasHeight 240, header 40, row 20, selected 2 gives 120 - 40 - 40 - 16 = 24.
     */
    private void moveToSelected(int frames)
    {
        startMove((int)posX, ((GameState.canvasHeight / 2) - GameState.guiForms[18].height) - (selected * GameState.guiForms[20].height) - 16, frames);
    }

    /**
     * Sets up a slide that covers the distance in exactly frames steps, using the formula position
     * = start + 0.5 * a * t².
     */
    private void startMove(int x, int y, int frames)
    {
        // If the target is already the requested point, a running slide is not restarted, so
        // repeated calls with the same target keep their progress.
        if ((targetX == x && targetY == y) || (posX == x && posY == y)) {
            return;
        }
        this.tick = 0;
        this.duration = frames;
        this.startX = this.posX;
        this.startY = this.posY;
        this.targetX = x;
        this.targetY = y;
        float dx = this.targetX - this.startX;
        float dy = this.targetY - this.startY;
        double angleRad;
        // Builds the direction angle in [0, 2π) case by case, handling zero components explicitly
        // and adding π or 2π so that atan's (-π/2, π/2) result lands in the right quadrant.
        if (dx == 0.0f) {
            if (dy == 0.0) {
                angleRad = 0.0;
            }
            else if (dy > 0.0) {
                angleRad = Math.PI / 2;
            }
            else {
                angleRad = Math.PI * 3 / 2;
            }
        }
        else if (dy == 0.0f) {
            if (dx > 0.0) {
                angleRad = 0.0;
            }
            else {
                angleRad = Math.PI;
            }
        }
        else if (dx < 0.0f) {
            angleRad = Math.atan(dy / dx) + Math.PI;
        }
        else if (dy < 0.0f) {
            angleRad = Math.atan(dy / dx) + 2 * Math.PI;
        }
        else {
            angleRad = Math.atan(dy / dx);
        }
        // Constant acceleration that covers the distance in the given number of frames
        float dist = GameApplet.distance(this.posX, this.posY, this.targetX, this.targetY);
        // The velocity fields actually hold acceleration a = 2 * dist / duration², so that 0.5 * a
        // * duration² equals dist. Example: dist 100, duration 10 gives a = 2, and at tick 10 the
        // offset is 0.5 * 2 * 100 = 100. Zero components are forced to 0 so that rounding in cos
        // or sin cannot drift the other axis.
        if (dx == 0.0f) {
            this.velocityX = 0.0f;
        }
        else {
            this.velocityX = (float)(Math.cos(angleRad) * (2.0f * dist / Math.pow(this.duration, 2.0)));
        }
        if (dy == 0.0f) {
            this.velocityY = 0.0f;
        }
        else {
            this.velocityY = (float)(Math.sin(angleRad) * (2.0f * dist / Math.pow(this.duration, 2.0)));
        }
        this.arrived = false;
    }

    /**
     * selectedIndex may be negative, which makes init slide the panel in from below the screen. An
     * index past the end is reset to 0 in init.
     */
    public ChapterScreen(String dataName, String sectionKey, String blockName, int selectedIndex) {

        this.sectionKey = sectionKey;
        this.blockName = blockName;
        this.dataName = dataName;
        this.selected = selectedIndex;

        // Mode 10 is switched to mode 0 here, before init or step read gameMode.
        if (GameState.gameMode == 10) {
            GameState.gameMode = 0;
        }
    }

    public String getName() {
        return "Chapter";
    }

    public int getFps() {
        return 30;
    }

    /**
     * These comma-separated keys are the same ones init later fetches with getStoredValue, plus
     * the music started at the end of init.
     */
    public String getResources() {
        return "image.block."+blockName+",data."+this.dataName+",audio.008";
    }

    public Effect getPauseScreen() {
        return new FocusLostScreen(null);
    }

    /**
     * Must run after the resources named by getResources are stored, because the casts below
     * assume those entries exist.
     */
    public void init() {

        fadeAlpha = 0.0f;
        blinkTick = 0;
        frameCount = 0;

        blockImage = (PixelSprite) GameState.getStoredValue("image.block."+blockName);
        dataFile = (IniFile) GameState.getStoredValue("data."+dataName);

        // Example for arcade mode without the full version: a slot level of 5 and a stageStarts[0]
        // of 3 give min(4, 3) = 3 unlocked entries.
        if (GameState.gameMode == 0) { // Arcade mode
            if (GameState.fullVersion) {
                unlockedCount = GameState.saveSlots[0].level - 1;
            }
            else {
                unlockedCount = Math.min(GameState.saveSlots[0].level - 1, GameState.stageStarts[0]);
            }
        }
        else if (GameState.gameMode == 1) { // Arena mode
            if (GameState.fullVersion) {
                unlockedCount = GameState.saveSlots[1].level - 1;
            }
            else {
                unlockedCount = Math.min(GameState.saveSlots[1].level - 1, GameState.stageStarts[1]);
            }
        }
        else if (GameState.gameMode == 9) { // Gallery Poster
            GameState.saveLocked = true;
            unlockedCount = 3;

            if (GameState.fullVersion) {
                // Both slots at world 99999 give 99999, which is capped to the chapter count
                // below.
                if (GameState.saveSlots[0].world == 99999 && GameState.saveSlots[1].world == 99999) {
                    unlockedCount = 99999;
                }
                else if (GameState.saveSlots[0].world == 99999) {
                    unlockedCount = 16;
                }
            }
        }
        else if (GameState.gameMode == 7) { // Coin Amount
            GameState.saveLocked = true;
            unlockedCount = 2;

            if (GameState.fullVersion) {
                // Example: two slots with one at world 99999 gives 3, and because 3 >= 2 it
                // becomes 4.
                for (int slot = 0; slot < GameState.saveSlots.length; slot++) {
                    if (GameState.saveSlots[slot].world == 99999) {
                        unlockedCount++;
                    }
                }
                if (unlockedCount >= GameState.saveSlots.length) {
                    unlockedCount++;
                }
            }
        }
        else if (GameState.gameMode == 8) { // Fight Show
            GameState.saveLocked = true;
            unlockedCount = 2;

            if (GameState.fullVersion) {
                if (GameState.saveSlots[0].world == 99999 && GameState.saveSlots[1].world == 99999) {
                    unlockedCount = 99999;
                }
                else if (GameState.saveSlots[0].world == 99999) {
                    unlockedCount = 19;
                }
            }
        }

        this.chapterCount = 0;
        // Counts consecutive keys "1", "2", … and stops at the first missing key. If keys 1 to 4
        // exist, chapterCount is 4, and a gap would hide every later entry.
        String line = dataFile.getValue(sectionKey, ""+(chapterCount + 1));

        while (line != null) {
            chapterCount ++;
            line = dataFile.getValue(sectionKey, ""+(chapterCount + 1));
        }

        if (unlockedCount > this.chapterCount) {
            unlockedCount = this.chapterCount;
        }

        if (this.selected >= this.chapterCount) {
            selected = 0;
        }

        // In the unlocked modes, the next entry after the cleared ones also becomes playable.
        // Example: level 3 gives 2 cleared entries plus 1, so 3 are selectable.
        if (!GameState.saveLocked) {
            this.unlockedCount ++;
        }
        this.panelWidth = GameState.guiForms[18].width;
        // The total panel height is the header, plus one row per chapter, plus the footer. The
        // panel is centred horizontally and never moves sideways.
        this.panelHeight = GameState.guiForms[18].height + (GameState.guiForms[20].height * chapterCount) + GameState.guiForms[21].height;
        this.posX = this.targetX = (GameState.canvasWidth / 2) - (this.panelWidth / 2);

        // A negative selection starts the panel just below the canvas and slides it up to row 0
        // over 5 frames.
        if (selected < 0) {
            selected = 0;
            this.posY = GameState.canvasHeight;
            moveToSelected(5);
        }
        else {
            if (GameState.saveLocked) {
                this.posY = this.targetY = ((GameState.canvasHeight / 2) - GameState.guiForms[18].height) - (selected * GameState.guiForms[20].height) - 16;
                this.arrived = true;
            }
            else {
                // The panel starts where row selected - 1 would sit, with an offset of -1 instead
                // of -16, which is 15 pixels plus one row height lower than the target. It then
                // rises into place over 10 frames.
                selected -= 1;
                this.posY = this.targetY = ((GameState.canvasHeight / 2) - GameState.guiForms[18].height) - (selected * GameState.guiForms[20].height) - 1;
                selected += 1;
                moveToSelected(10);
            }
        }

        GameState.playMusicResource("008");
        GameState.playMusic();
    }

    public void step() {

        // Each frame redraws everything from scratch: first the background, then the header with
        // its centred title, then one row per chapter, then the footer.
        blockImage.blit(GameState.backBuffer, 0, 0);

        int tx = (int)this.posX;
        int ty = (int)this.posY;

        GameState.guiForms[18].drawRunsClipped(GameState.backBuffer, tx, ty);

        String chapterTitle = dataFile.getValue(sectionKey, "title");
        GameState.fonts[3].drawTextClipped(GameState.backBuffer, tx + ((GameState.guiForms[18].width / 2) - (GameState.fonts[3].measure(chapterTitle) / 2)) - 2, ty + 18, chapterTitle);

        ty = ty + GameState.guiForms[18].height;

        String chapterLabel;
        int fontIndex;
        int index;

        for (index = 0; index < this.chapterCount; index ++) {

            fontIndex = 4;

            GameState.guiForms[20].drawRunsClipped(GameState.backBuffer, tx, ty);

            if (selected == index) {
                if (index < this.unlockedCount) {
                    // blinkTick only advances while the selected row is drawn, so (blinkTick / 10)
                    // & 1 shifts the cursor by one pixel every 10 frames. Locked rows use frame 6,
                    // drawn 4 pixels higher.
                    GameState.guiIconA.drawFrame(GameState.backBuffer, 1, tx + (19 + ((blinkTick++ / 10) & 1)), ty + 2);
                }
                else {
                    GameState.guiIconA.drawFrame(GameState.backBuffer, 6, tx + (19 + ((blinkTick++ / 10) & 1)), ty - 2);
                }
            }
            chapterTitle = GameState.padThreeDigits(index + 1)+".";
            // The number is right-aligned to end 6 pixels before x + 95, where the label text
            // starts.
            GameState.fonts[3].drawTextClipped(GameState.backBuffer, tx + 95 - GameState.fonts[3].measure(chapterTitle) - 6, ty + 5, chapterTitle);
            chapterLabel = chapterTitle;

            // Locked rows show a mode-specific placeholder in font 4. The full-version notice
            // appears only past the free stage limit, or, in modes 7 to 9, whenever the full
            // version is absent.
            if (index >= this.unlockedCount) { // Locked entry
                if (GameState.gameMode == 0) { // Arcade mode
                    if (!GameState.fullVersion && index >= GameState.stageStarts[0]) {
                        chapterLabel = "Full Version Only!";
                    }
                    else {
                        chapterLabel = "Locked Arcade Stage";
                    }
                }
                else if (GameState.gameMode == 1) { // Arena mode
                    if (!GameState.fullVersion && index >= GameState.stageStarts[1]) {
                        chapterLabel = "Full Version Only!";
                    }
                    else {
                        chapterLabel = "Locked Arena Stage";
                    }
                }
                else if (GameState.gameMode == 7) { // Coin Amount
                    if (!GameState.fullVersion) {
                        chapterLabel = "Full Version Only!";
                    }
                    else {
                        chapterLabel = "Locked Coin Amount";
                    }
                }
                else if (GameState.gameMode == 8) { // Fight Show
                    if (!GameState.fullVersion) {
                        chapterLabel = "Full Version Only!";
                    }
                    else {
                        chapterLabel  = "Locked Fight Show*";
                    }
                }
                else if (GameState.gameMode == 9) { // Gallery Poster
                    if (!GameState.fullVersion) {
                        chapterLabel = "Full Version Only!";
                    }
                    else {
                        chapterLabel  = "Locked Gallery Poster*";
                    }
                }
            }
            else {
                String chapterEntry = dataFile.getValue(sectionKey, ""+(index + 1));
                // An entry reads label|id. Example: "Cliff|12" shows "Cliff", and id 12 is used
                // when it is launched.
                chapterLabel = chapterEntry.substring(0, chapterEntry.lastIndexOf("|"));
                fontIndex = 2;
            }
            // A trailing '*' is dropped from the label and replaced by icon frame 16, drawn one
            // pixel after the measured text.
            if (chapterLabel.endsWith("*")) {
                chapterTitle = chapterLabel.substring(0, chapterLabel.length()-1);
                GameState.fonts[fontIndex].drawTextClipped(GameState.backBuffer, tx + 95, ty + 5, chapterTitle);
                GameState.guiIconA.drawFrame(GameState.backBuffer, 16, tx + 95 + 1 + GameState.fonts[fontIndex].measure(chapterTitle), ty + 1);
            }
            else {
                GameState.fonts[fontIndex].drawTextClipped(GameState.backBuffer, tx + 95, ty + 5, chapterLabel);
            }
            ty = ty + GameState.guiForms[20].height;
        }
        GameState.guiForms[21].drawRunsClipped(GameState.backBuffer, tx, ty);

        // Fades in from black by scaling brightness up by 0.1 per frame, so full brightness is
        // reached after about 10 frames. The value is clamped at 1.
        if (this.fadeAlpha < 1.0f) {
            GameState.backBuffer.scaleBrightness(this.fadeAlpha);
            this.fadeAlpha += 0.1f;

            if (this.fadeAlpha > 1.0f) {
                 this.fadeAlpha = 1.0f;
            }
        }
        // Slide the panel towards its target position
        if (this.tick <= this.duration && !this.arrived) {
            this.posX = this.startX + (float)(0.5 * this.velocityX * Math.pow(this.tick, 2.0));
            this.posY = this.startY + (float)(0.5 * this.velocityY * Math.pow(this.tick, 2.0));
            ++this.tick;
        }
        else {
            this.posX = this.targetX;
            this.posY = this.targetY;
            this.arrived = true;
        }

        int exitFlag;

        // Unlocked modes show no controls. Black bars cover everything outside a band around
        // mid-screen, each edged by gray, white and black lines. Example: with a height of 240,
        // the top bar fills rows 0 to 86 with lines at 87 to 89, and the bottom lines sit at 150
        // to 152.
        if (!GameState.saveLocked) {

            exitFlag = 0;
            index = (GameState.canvasHeight / 2) - 32;

            GameState.backBuffer.fillRect(Color.black.getRGB(), 0, 0, GameState.canvasWidth, index - 1);
            GameState.backBuffer.drawHLine(Color.gray.getRGB(), 0, index - 1, GameState.canvasWidth);
            GameState.backBuffer.drawHLine(Color.white.getRGB(), 0, index, GameState.canvasWidth);
            GameState.backBuffer.drawHLine(Color.black.getRGB(), 0, index + 1, GameState.canvasWidth);

            index = ((GameState.canvasHeight / 2) + 32) - 1;

            GameState.backBuffer.fillRect(Color.black.getRGB(), 0, index + 1, GameState.canvasWidth, (GameState.canvasHeight - index) - 1);
            GameState.backBuffer.drawHLine(Color.black.getRGB(), 0, index - 1, GameState.canvasWidth);
            GameState.backBuffer.drawHLine(Color.white.getRGB(), 0, index, GameState.canvasWidth);
            GameState.backBuffer.drawHLine(Color.gray.getRGB(), 0, index + 1, GameState.canvasWidth);

            // Process the player's input
            if (GameApplet.prevKeyCode == KeyEvent.VK_ESCAPE) {
                exitFlag = 1;
                GameApplet.clearKeyState();
            }
            else {
                Slot nextPress = GameState.takeNextPress();
                if (nextPress != null && nextPress.hasAnyFlag()) {
                    exitFlag = 1;
                }
            }
            // Only frames without a press advance frameCount. This returns every frame until
            // Escape, a flagged press, or 150 waiting frames at 30 fps.
            if (exitFlag == 0 && this.frameCount ++ < (5 * getFps())) return;

            // Launches the selected entry using the id after the '|'. Title and subtitle come from
            // the "Script:<id>" section of the same data file.
            String scriptResource = dataFile.getValue(sectionKey, ""+(selected + 1));
            String[] entryParts = GameApplet.splitTokens(scriptResource, "|");
            int scriptIndex = GameApplet.parseInt(entryParts[1]);
            String scriptKey = "Script:"+scriptIndex;
            GameState.chapter = (selected + 1);

            // Ending screen
            if (scriptIndex == 99999) {
                Effect cutsceneScreen = new NovelScreen(new MainMenu(), GameState.modeNames[GameState.gameMode]+"-win", true);
                GameState.showScreen(cutsceneScreen);
            }
            else {
                ScriptScene interactiveScreen = new ScriptScene(this.dataName, scriptIndex);
                GameState.showSceneFaded(interactiveScreen, 0, dataFile.getValue(scriptKey, "title"), dataFile.getValue(scriptKey, "subtitle"), null);
            }
        }
        else {
            // Locked-save modes take one press per frame. Escape goes to the main menu, and F1
            // stacks a help screen on top without leaving this one.
            if (GameApplet.prevKeyCode == KeyEvent.VK_ESCAPE) {
                GameState.showScreen(new MainMenu());
                GameApplet.clearKeyState();
            }
            else if (GameApplet.prevKeyCode == KeyEvent.VK_F1) {
                GameState.playAudioResource("blip");
                GameState.pushScreen(new HelpScreen("Chapter Controls", "Press UP and DOWN to go|down the list of chapters.|Press any button to run it.|Press ESCAPE to return to|the main menu.", "Select", null));
                GameApplet.clearKeyState();
            }
            else {
                Slot nextPress = GameState.takeNextPress();
                if (nextPress != null) {
                    if (nextPress.yAxis < 0) {
                        selected--;
                        if (selected < 0) {
                            // Up and down wrap around. Example: with 4 chapters, pressing up from
                            // 0 selects 3, and pressing down from 3 selects 0.
                            selected = chapterCount - 1;
                        }
                        GameState.playAudioResource("click");
                        moveToSelected(5);
                    }
                    else if (nextPress.yAxis > 0) {
                        selected++;
                        if (selected > chapterCount - 1) {
                            selected = 0;
                        }
                        GameState.playAudioResource("click");
                        moveToSelected(5);
                    }
                    else if (nextPress.hasAnyFlag()) {
                        GameState.playAudioResource("gling");
                        String scriptIdStr = dataFile.getValue(sectionKey, ""+(selected + 1));
                        String[] scriptParts = GameApplet.splitTokens(scriptIdStr, "|");

                        // The "gling" sound plays even for locked entries, which only open a
                        // dialog and leave the selection unchanged.
                        if (selected >= this.unlockedCount) { // Check locked status
                            GameState.pushScreen(new MessageDialog("Locked", "Win more modes to unlock ...", 75, 6));
                            return;
                        }
                        // Initiate the script interaction
                        if (GameState.gameMode == 0 || GameState.gameMode == 1) {
                            int scriptId = GameApplet.parseInt(scriptParts[1]);
                            String key = "Script:" + scriptId;

                            GameState.chapter = (selected + 1);
                            if (scriptId == 99999) { // Ending screen

                                Effect backdropScreen = null;
                                if (!GameState.saveLocked) {
                                    backdropScreen = new MainMenu();
                                }
                                else {
                                    // The cutscene returns to a fresh chapter list at the same
                                    // entry, since chapter - 1 equals selected.
                                    backdropScreen = new ChapterScreen(GameState.modeNames[GameState.gameMode], "Chapters", "sc-cliff-1a", GameState.chapter - 1);
                                }
                                Effect cutsceneScreen = new NovelScreen(backdropScreen, GameState.modeNames[GameState.gameMode]+"-win", true);
                                GameState.showScreen(cutsceneScreen);
                            }
                            else {
                                ScriptScene interactiveScreen = new ScriptScene(dataName, scriptId);
                                // Arcade fades straight into the script, while arena first goes
                                // through a SelectScreen that carries the same title and subtitle.
                                if (GameState.gameMode == 0) {
                                    GameState.showSceneFaded(interactiveScreen, 0, this.dataFile.getValue(key, "title"), dataFile.getValue(key, "subtitle"), null);
                                }
                                else {
                                    GameState.showScreen(new SelectScreen(interactiveScreen, this.dataFile.getValue(key, "title"), dataFile.getValue(key, "subtitle")));
                                }
                            }
                        }
                        else if (GameState.gameMode == 9) { // Gallery Poster
                            // The poster id is the text after the '|'. A new list at the same
                            // selection becomes the screen the poster returns to.
                            GameState.showScreen(new PosterScreen(new ChapterScreen(dataName, sectionKey, blockName, this.selected), scriptParts[1], 0));
                        }
                        else if (GameState.gameMode == 7) { // Coin Amount
                            // Gives every character the entry's coin amount, then always runs
                            // script 51. Its title comes from a freshly loaded copy of the data
                            // file.
                            for (int slot = 0; slot < GameState.characters.length; slot++) {
                                GameState.characters[slot].coins = GameApplet.parseInt(scriptParts[1]);
                            }
                            int scriptId = 51;
                            String key = "Script:" + scriptId;

                            IniFile chapterData = GameState.loadIni(dataName);
                            ScriptScene interactiveScreen = new ScriptScene(dataName, scriptId);
                            GameState.showScreen(new SelectScreen(interactiveScreen, chapterData.getValue(key, "title"), chapterData.getValue(key, "subtitle")));
                        }
                        else { // Other modes
                            GameState.chapter = (selected + 1);
                            int scriptId = GameApplet.parseInt(scriptParts[1]);
                            String key = "Script:" + scriptId;

                            // Every character is marked inactive before the script starts.
                            for (int slot = 0; slot < GameState.characters.length; slot++) {
                                GameState.characters[slot].active = false;
                            }
                            ScriptScene interactiveScreen = new ScriptScene(this.dataName, scriptId);
                            GameState.showSceneFaded(interactiveScreen, 0, this.dataFile.getValue(key, "title"), this.dataFile.getValue(key, "subtitle"), null);
                        }
                        // Runs after any launch in this branch, including the poster and coin
                        // paths.
                        GameState.resetInput();
                    }
                }
            }
        }
    }

    /**
     * Drops the references that init fetched and stops the music that init started, so init must
     * run again before step.
     */
    public void reset() {
        blockImage = null;
        dataFile = null;

        GameState.stopMusic();
    }

}

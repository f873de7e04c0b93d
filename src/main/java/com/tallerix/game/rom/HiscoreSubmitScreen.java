/*
 * Runs the screen shown after a hiscore: a skull background with a panel that slides in from
 * above, showing the mode, the score and a rank, and offering Local, World or None. step draws the
 * screen and reads input each frame. Picking an option pushes a text entry, dialog or question
 * screen with this object as the callback, and handleCommand receives their result strings. Names
 * arrive in handleCommand and are checked on the next step, which pushes dialogs whose callbacks
 * return as "Submit Local" or "Submit World" to show, record or post hiscores. init must run
 * before step, since it loads the background and starts the slide.
 */
package com.tallerix.game.rom;

import java.awt.event.KeyEvent;

import com.tallerix.engine.Effect;
import com.tallerix.engine.GameApplet;
import com.tallerix.engine.IdResolver;
import com.tallerix.engine.PixelSprite;
import com.tallerix.engine.Slot;

class HiscoreSubmitScreen implements Effect, IdResolver {
   /**
    * Counts draws of the selected label; it drives the marker wobble and is reset in init.
    */
   int frameCount;
   HiscoreSubmitScreen(){
      this.selectedOption = 0;
   }
   PixelSprite skullImage;
   
   /**
    * Draws a label, preceded by a marker icon when selected, with both centred vertically on the
    * height of guiForms[12]. frameCount / 10 & 1 gives 0 for counts 0-9 and 1 for 10-19, a third
    * of a second at 30 fps. frameCount advances only here, once per frame, because exactly one of
    * the three options is selected.
    */
   private void drawLabel(String label, int x, int y, boolean selected){
      int labelX = x + 10;
      if(selected){
         // the selection marker shifts by one pixel every ten frames
         GameState.guiIconA.drawFrameClipped(GameState.backBuffer, 1, labelX + (this.frameCount++ / 10 & 1), y + GameState.guiForms[12].height / 2 - GameState.guiIconA.maxY / 2);
      }

      GameState.fonts[3].drawTextClipped(GameState.backBuffer, labelX + GameState.guiIconA.maxX + 4, y + GameState.guiForms[12].height / 2 - GameState.fonts[3].charHeight / 2, label);
   }
   
   /**
    * Draws the panel centred on the canvas and shifted by the slide offset, so all the text moves
    * with it. Each call also refreshes score, which later submissions use.
    */
   void drawScreen(int offsetX, int offsetY){
      int panelX = offsetX + (GameState.canvasWidth / 2 - GameState.guiForms[17].width / 2);
      int panelY = offsetY + (GameState.canvasHeight / 2 - GameState.guiForms[17].height / 2);
      GameState.guiForms[17].drawRunsClipped(GameState.backBuffer, panelX, panelY);
      int centerX = panelX + GameState.guiForms[17].width / 2;
      int textY = panelY + 14;
      String text = GameState.modeNames[GameState.gameMode].toUpperCase() + " SUBMIT SCORE";
      int titleWidth = GameState.fonts[3].measure(text);
      GameState.fonts[3].drawTextClipped(GameState.backBuffer, panelX + GameState.guiForms[17].width / 2 - titleWidth / 2, textY, text);
      textY = textY + (GameState.fonts[3].charHeight + 17);
      text = "Congratulations, you have acheived a hiscore for " + GameState.modeNames[GameState.gameMode] + " mode!";
      GameState.fonts[1].drawTextClipped(GameState.backBuffer, centerX - GameState.fonts[1].measure(text) / 2, textY, text);
      textY = textY + (GameState.fonts[1].charHeight + 2);
      text = "You can submit your hiscore name locally only or to both locally";
      GameState.fonts[1].drawTextClipped(GameState.backBuffer, centerX - GameState.fonts[1].measure(text) / 2, textY, text);
      textY = textY + (GameState.fonts[1].charHeight + 2);
      text = "and the world using the internet.  Be competitive and try your";
      GameState.fonts[1].drawTextClipped(GameState.backBuffer, centerX - GameState.fonts[1].measure(text) / 2, textY, text);
      textY = textY + (GameState.fonts[1].charHeight + 2);
      text = "score against everyone else.  Who is the strongest fighter?";
      GameState.fonts[1].drawTextClipped(GameState.backBuffer, centerX - GameState.fonts[1].measure(text) / 2, textY, text);
      textY = textY + (GameState.fonts[1].charHeight * 2 + 2);
      // The two characters' scores are added, and the label reads Combined only when the second
      // one is positive: 1200 + 0 gives Final, while 1200 + 300 gives Combined with 1500.
      score = GameState.characters[0].score + GameState.characters[1].score;
      String scoreKind;
      if(GameState.characters[1].score > 0){
         scoreKind = "Combined";
      } else {
         scoreKind = "Final";
      }

      text = scoreKind + " Score: " + GameState.numberFormat.format(score);
      GameState.fonts[2].drawTextClipped(GameState.backBuffer, centerX - GameState.fonts[2].measure(text) / 2, textY, text);
      textY = textY + (GameState.fonts[2].charHeight + 2);
      String rankText = "Rank: ";
      int rank = 1;

      // the first rank whose threshold the score reaches is shown
      while(true){
         // Entries are looked up under rank-<mode> with keys 1, 2, 3 and so on, and each splits at
         // '|' into a name and a threshold. With thresholds 5000 then 2000, a score of 3000 fails
         // rank 1 and shows rank 2's name. If no entry matches before the lookup yields null, only
         // "Rank: " is drawn.
         String[] rankEntry = GameApplet.splitTokens(GameState.loadText("rank-" + GameState.modeNames[GameState.gameMode], "" + rank), "|");
         if(rankEntry == null){
            break;
         }

         int threshold = GameApplet.parseInt(rankEntry[1]);
         if(score >= threshold){
            rankText = rankText + rankEntry[0];
            break;
         }

         ++rank;
      }

      GameState.fonts[2].drawTextClipped(GameState.backBuffer, centerX - GameState.fonts[2].measure(rankText) / 2, textY, rankText);
      // The three options sit 128 pixels apart and 50 pixels above the panel's bottom edge;
      // selectedOption 0, 1 and 2 map to Local, World and None.
      this.drawLabel("Local", panelX, panelY + GameState.guiForms[17].height - 50, this.selectedOption == 0);
      this.drawLabel("World", panelX + 128, panelY + GameState.guiForms[17].height - 50, this.selectedOption == 1);
      this.drawLabel("None", panelX + 256, panelY + GameState.guiForms[17].height - 50, this.selectedOption == 2);
   }
   
   /**
    * Receives result strings from the screens this one pushed, and always returns 1. Name results
    * carry the entered text after '|'. When nothing follows, the name becomes empty, and step then
    * rejects it. Aborting resets attractStep and returns to the main menu.
    */
   public int handleCommand(String result){
      if(result.equals("Abort Hiscore")){
         GameState.attractStep = 0;
         GameState.stopMusic();
         GameState.showScreen(new MainMenu());
      } else if(result.startsWith("Local Hiscore Name")) {
         String[] parts = GameApplet.splitTokens(result, "|");
         if(parts.length == 1){
            localName = new String();
         } else {
            localName = parts[1];
         }
      } else if(result.startsWith("World Hiscore Name")){
         String[] parts = GameApplet.splitTokens(result, "|");
         if(parts.length == 1){
            worldNameInput = new String();
         } else {
            worldNameInput = parts[1];
         }
      } else if(result.equals("Submit Local")) {
         // Reached when the success dialog pushed in step calls back; the name was already
         // recorded there.
         GameState.showLocalHiscores(GameState.gameMode, savedLocalName);
      } else if(result.equals("Submit World")) {
         // A world submission records the score locally and also posts it under worldName, then
         // refreshes the world table.
         GameState.recordHiscore(GameState.modeNames[GameState.gameMode], worldName, score);
         GameState.postHiscore(GameState.modeNames[GameState.gameMode], worldName, score);
         GameState.fetchWorldHiscores(GameState.gameMode);
      }

      return 1;
   }

   /**
    * Holds a pending name from the world entry screen; while it is non-null, step handles it on
    * its next call.
    */
   String worldNameInput;
   int selectedOption;
   /**
    * These fields hold the panel offset. Together with the start, target, velocity and step
    * fields, they drive the slide set up in launchTo and advanced in step.
    */
   float posX;
   float posY;
   float startX;
   float startY;
   float targetX;
   float targetY;
   float velocityX;
   float velocityY;
   boolean arrived;
   int step;
   int totalSteps;
   int score;
   String localName;
   String savedLocalName;
   String worldName;

   // Starts an accelerated move from the current position to (x, y) over the given number of steps.
   private void launchTo(int x, int y, int steps){
      // Does nothing if the panel is already heading to (x, y) or already sits there. The velocity
      // fields hold a per-step acceleration a = 2 * length / steps^2, split along the angle, so
      // that 0.5 * a * steps^2 covers exactly length; with 10 steps, a is length / 50.
      if((this.targetX != x || this.targetY != y) && (this.posX != x || this.posY != y)){
         this.step = 0;
         this.totalSteps = steps;
         this.startX = this.posX;
         this.startY = this.posY;
         this.targetX = x;
         this.targetY = y;
         float deltaX = this.targetX - this.startX;
         float deltaY = this.targetY - this.startY;
         double angle;
         // The angle is the direction from start to target, in [0, 2pi). Axis-aligned cases are
         // set directly, before atan would divide by zero. In init the panel moves straight down,
         // which gives pi / 2, so only velocityY is nonzero.
         if(deltaX == 0.0F){
            if(deltaY == 0.0D){
               angle = 0.0D;
            } else if(deltaY > 0.0D){
               angle = Math.PI / 2.0D;
            } else {
               angle = Math.PI * 3.0D / 2.0D;
            }
         } else if(deltaY == 0.0F){
            if(deltaX > 0.0D){
               angle = 0.0D;
            } else {
               angle = Math.PI;
            }
         } else if(deltaX < 0.0F){
            angle = Math.atan(deltaY / deltaX) + Math.PI;
         } else if(deltaY < 0.0F){
            angle = Math.atan(deltaY / deltaX) + Math.PI * 2.0D;
         } else {
            angle = Math.atan(deltaY / deltaX);
         }

         float length = GameApplet.distance(this.posX, this.posY, this.targetX, this.targetY);
         if(deltaX == 0.0F){
            this.velocityX = 0.0F;
         } else {
            this.velocityX = (float)(Math.cos(angle) * (2.0F * length / Math.pow(this.totalSteps, 2.0D)));
         }

         if(deltaY == 0.0F){
            this.velocityY = 0.0F;
         } else {
            this.velocityY = (float)(Math.sin(angle) * (2.0F * length / Math.pow(this.totalSteps, 2.0D)));
         }

         this.arrived = false;
      }
   }

   public String getName(){
      return "Submit";
   }

   public int getFps(){
      return 30;
   }

   public String getResources(){
      return "image.block.bg-skull-1a,audio.005,audio.movestone";
   }

   public Effect getPauseScreen(){
      return new FocusLostScreen(null);
   }

   /**
    * Places the panel one canvas height above its resting spot and launches it to (0, 0) over 10
    * steps. Both pending names are cleared so that no earlier entry gets submitted.
    */
   public void init(){
      this.skullImage = (PixelSprite)GameState.getStoredValue("image.block.bg-skull-1a");
      this.frameCount = 0;
      GameState.stopMusic();
      GameState.playAudioResource("005");
      GameState.playAudioResource("movestone");
      this.targetX = 0.0F;
      this.posX = 0.0F;
      this.targetY = -GameState.canvasHeight;
      this.posY = this.targetY;
      this.worldNameInput = null;
      this.localName = null;
      this.launchTo(0, 0, 10);
   }

   /**
    * Each call does exactly one of three things: it handles a pending local name, handles a
    * pending world name, or draws the screen and reads input. Frames that handle a name draw
    * nothing. Each pending name is set back to null, so it is handled only once.
    */
   public void step(){
      if(this.localName != null){
         if(this.localName.length() == 0){
            GameState.pushScreen(new MessageDialog("Submit Local", "That name was not valid!", 50, 0));
         } else {
            this.savedLocalName = this.localName;
            GameState.recordHiscore(GameState.modeNames[GameState.gameMode], this.savedLocalName, this.score);
            GameState.pushScreen(new MessageDialog("Submit Local", "Your name was submitted!", 75, 0, this, "Submit Local"));
         }

         this.localName = null;
      } else if(this.worldNameInput != null){
         if(this.worldNameInput.length() == 0){
            GameState.pushScreen(new MessageDialog("Submit World", "That name was not valid!", 50, 0));
         } else {
            this.worldName = this.worldNameInput;
            // Posting waits for the loading dialog's "Submit World" callback, which handleCommand
            // handles.
            GameState.pushScreen(new LoadingDialog("Submit World", "Connecting to the internet...", 5, this, "Submit World"));
         }

         this.worldNameInput = null;
      } else {
         this.skullImage.blit(GameState.backBuffer, 0, 0);
         this.drawScreen((int)this.posX, (int)this.posY);
         // Positions follow start + 0.5 * a * step^2 for steps 0 through totalSteps, then snap to
         // the target. init's 10-step slide therefore moves over eleven frames, and arrived is set
         // on the twelfth.
         if(this.step <= this.totalSteps){
            this.posX = this.startX + (float)(0.5D * this.velocityX * Math.pow(this.step, 2.0D));
            this.posY = this.startY + (float)(0.5D * this.velocityY * Math.pow(this.step, 2.0D));
            ++this.step;
         } else {
            this.posX = this.targetX;
            this.posY = this.targetY;
            this.arrived = true;
         }

         // Escape and the None option both ask for confirmation, and "Yes" comes back as "Abort
         // Hiscore".
         if(GameState.prevKeyCode == KeyEvent.VK_ESCAPE){
            GameState.pushScreen(new QuestionDialog("Abort Hiscore", "Are you sure?", "Yes", "", this, "Abort Hiscore", null, null));
         } else {
            Slot press = GameState.takeNextPress();
            if(press != null){
               // Horizontal presses cycle through 0..2 with wrap-around, so pressing right from
               // None goes to Local. Any other flagged press confirms the current option.
               if(press.xAxis > 0){
                  ++this.selectedOption;
                  if(this.selectedOption > 2){
                     this.selectedOption = 0;
                  }

                  GameState.playAudioResource("click");
               } else if(press.xAxis < 0){
                  --this.selectedOption;
                  if(this.selectedOption < 0){
                     this.selectedOption = 2;
                  }

                  GameState.playAudioResource("click");
               } else if(press.hasAnyFlag()){
                  GameState.playAudioResource("gling");
                  if(this.selectedOption == 0){
                     // The entry screen reports back to handleCommand with results that start with
                     // "Local Hiscore Name".
                     GameState.pushScreen(new TextEntryScreen(null, this, "Local Hiscore Name", GameState.getParam("hiscore-name"), 11, 2, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.@+* \b\n"));
                  } else if(this.selectedOption == 1){
                     // World submission is offered only when the edition parameter equals "full".
                     if(!GameState.getParam("edition").equals("full")){
                        GameState.pushScreen(new MessageDialog("Submit World", "This is only in the full version!", 75, 0));
                     } else {
                        GameState.pushScreen(new TextEntryScreen(null, this, "World Hiscore Name", GameState.getParam("hiscore-name"), 11, 2, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.@+* \b\n"));
                     }
                  } else if(this.selectedOption == 2){
                     GameState.pushScreen(new QuestionDialog("Abort Hiscore", "Are you sure?", "Yes", "", this, "Abort Hiscore", null, null));
                  }
               }
            }
         }
      }
   }

   /**
    * Drops the background image; init fetches it again.
    */
   public void reset(){
      this.skullImage = null;
   }
}

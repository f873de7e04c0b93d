/*
 * Captures one key press to rebind a single slot of GameState.keymaps, drawn over a dimmed copy of
 * the previous screen. init snapshots the back buffer at 75% brightness, and each step restores
 * that copy, draws the prompt panel and reads the last key. Escape closes without any change, and
 * reserved keys show an error. Any other nonzero key is stored, saved for its whole row and shown
 * in the menu option's label before the screen closes.
 */
package com.tallerix.game.rom;

import java.awt.event.KeyEvent;

import com.tallerix.engine.Effect;
import com.tallerix.engine.PixelBuffer;

class KeyBindScreen implements Effect {
   String keyName;
   MenuOption binding;
   int row;
   int column;
   /**
    * Counts the frames left to show the rejection message; 45 is one and a half seconds at 30 fps.
    */
   int errorFrames;
   PixelBuffer overlay;
   KeyBindScreen(String keyName, MenuOption binding, int row, int column){
      this.keyName = keyName;
      this.binding = binding;
      this.row = row;
      this.column = column;
   }

   public String getName(){
      return "Key";
   }

   public int getFps(){
      return 30;
   }

   public String getResources(){
      return null;
   }

   public Effect getPauseScreen(){
      return new FocusLostScreen(null);
   }

   public void init(){
      this.overlay = new PixelBuffer(GameState.backBuffer);
      this.overlay.scaleBrightness(0.75F);
   }

   public void step(){
      // Restoring the snapshot each frame clears the previous frame's text.
      GameState.backBuffer.copyFrom(this.overlay);
      int x = GameState.canvasWidth / 2 - GameState.guiForms[10].width / 2;
      int y = GameState.canvasHeight / 2 - GameState.guiForms[10].height / 2;
      GameState.guiForms[10].drawRunsClipped(GameState.backBuffer, x, y);
      x += 17;
      y += 18;
      GameState.guiIconA.drawFrame(GameState.backBuffer, 2, x, y);
      GameState.fonts[2].drawTextClipped(GameState.backBuffer, x + GameState.guiIconA.maxX + 10, y + 2, "Press Any Key");
      if(this.errorFrames > 0){
         --this.errorFrames;
         GameState.fonts[1].drawTextClipped(GameState.backBuffer, x + GameState.guiIconA.maxX + 10, y + GameState.fonts[2].charHeight + 6, "Sorry that key is taken!");
      } else {
         GameState.fonts[1].drawTextClipped(GameState.backBuffer, x + GameState.guiIconA.maxX + 10, y + GameState.fonts[2].charHeight + 6, this.keyName);
      }

      int keyCode = GameState.getPrevKeyCode();
      if(keyCode == KeyEvent.VK_ESCAPE){
         GameState.popScreen();
      } else if(keyCode != KeyEvent.VK_ALT && keyCode != KeyEvent.VK_NUM_LOCK && keyCode != KeyEvent.VK_F10 && keyCode != KeyEvent.VK_F1 && keyCode != KeyEvent.VK_F12 && keyCode != KeyEvent.VK_SPACE && keyCode != KeyEvent.VK_ENTER){
         if(keyCode != 0){
            GameState.playAudioResource("gling");
            GameState.keymaps[this.row][this.column] = keyCode;
            String joined = "";

            // The row is saved as comma-joined codes: {37, 39} becomes "37,39" once the trailing
            // comma is cut.
            for(int index = 0; index < GameState.keymaps[this.row].length; ++index){
               joined = joined + GameState.keymaps[this.row][index] + ",";
            }

            String keymapText = joined.substring(0, joined.length() - 1);
            GameState.setKeymap(this.row, keymapText);
            // keep the label up to and including the ':' and append the new key
            MenuOption option = this.binding;
            // With the label "Left:X", labelEnd is 5. With no ':', it is 0, and the whole label
            // becomes the key's character.
            int labelEnd = option.label.indexOf(':') + 1;
            option.label = option.label.substring(0, labelEnd) + (char)GameState.keyMap[keyCode];
            GameState.popScreen();
         }
      } else {
         GameState.playAudioResource("error");
         this.errorFrames = 45;
      }

      // Input is cleared at the end of every frame, including the frame that closes the screen.
      GameState.resetInput();
   }

   public void reset(){
      this.overlay = null;
   }
}

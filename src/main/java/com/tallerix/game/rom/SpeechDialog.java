package com.tallerix.game.rom;

import com.tallerix.engine.GameApplet;
import com.tallerix.engine.IdResolver;
import com.tallerix.engine.Renderer;
import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.RleSprite;
import com.tallerix.engine.Style;

/**
 * Basic actor speech dialog with wavy arrow.
 * - set-arrow-on/off, is-same-actor, set-actor
 * 
 */
  
class SpeechDialog implements Renderer, IdResolver {
          
    Fighter speaker; //whose dialog to show
    int boxWidth; //pixel size of dialog frame
    int boxHeight;
    int side; //speaker's left/right location
    boolean arrowVisible;
    int frame; //wavy arrow animation frame

    int arrowOffset;
    Stage stage; //where to find actors
  
    /**
     * Slot 0 forces side 1 and slot 2 forces -1. Other slots keep the speaker's facing, or 0 with
     * no speaker.
     */
    public SpeechDialog(Fighter actor, int slot) { //constructor
        this.speaker = actor;
        arrowOffset = 316;
        if (this.speaker != null) {
            side = this.speaker.facing;
            stage = this.speaker.stage;
        } else {
            GameState.logStatus("mw_ImageDialog(): null actor speaking for #" + slot);
        }
        
        //side by speaker slot
        if (slot == 0) {
            side = 1;
        } else
        if (slot == 2) {
            side = -1;
        }
         
        boxWidth = GameState.dialogBox.width;
        boxHeight = GameState.dialogBox.height;
        arrowVisible = false;
    }
    
   //position the box from the style origin
    
   public void applyStyle(Style style) {
        style.left = style.originX; //x
        style.top = style.originY; //y

      //shift by the anchor given in width
      switch (style.anchor) {
         case 5:
          style.left -=  (boxWidth / 2); //x
             break;
         case 6:
          style.left -=  (boxWidth); //x
             break;
         case 3:
          style.top -=  (boxHeight / 2); //y (up)
             break;
         case 0:
          style.left -=  (boxWidth / 2); //x
          style.top -=  (boxHeight / 2); //y (up)
             break;
         case 7:
          style.left -=  (boxWidth); //x
          style.top -=  (boxHeight / 2); //y (up)
             break;
         case 2:
          style.top -=  boxHeight; //y (up)
             break;
         case 1:
          style.left -=  (boxWidth / 2); //x
          style.top -=  boxHeight; //y (up)
             break;
         case 8:
          style.left -=  (boxWidth); //x
          style.top -=  boxHeight; //y (up)
             break;
         default:
             //no change
             break;
       }

      //right edge
      style.right = style.left + boxWidth;
      
      //bottom edge
      style.bottom = style.top + boxHeight;
    }

    /**
     * Only an is-same-actor match returns 1; every other path returns 0. is-same-actor and
     * set-actor read buf[1], so they need an argument after "|".
     */
    public int handleCommand(String rule) {
        //executes a dialog command
        String[] buf = GameApplet.splitTokens(rule, "|"); //explode command

        //rules use commands [set-actor], etc
        String cmd = buf[0];

        if (cmd.equals("set-arrow-on")) {
            //show dialog arrow wave animation
            arrowVisible = true;
        } else
        if (cmd.equals("set-arrow-off")) {
            //hide dialog arrow wave animation
            arrowVisible = false;
        } else
        if (cmd.equals("is-same-actor")) {
            //ask actor
            if (speaker == null) {
               return 0;
            } else {
               if (buf[1].equals(speaker.tag)) {
                  return 1;
               }
               return 0;
            }
        } else
        if (cmd.equals("set-actor")) {
            //get actor instance from stage
            if (stage == null) {
               return 0;
            } else {
               // An unknown tag sets speaker to null but leaves side unchanged.
               speaker = stage.findActor(buf[1]);
               if (speaker != null) {
                  side = speaker.facing; //update location
               }
            }
        } else {
            GameState.fatalError("mw_ImageDialog bad run command [" + cmd + "]");
        }

        return 0;
    }
  
    public void drawWith(PixelBuffer dest, Style style) {
        //draw text to dest surface using position and params (screen-style: top-left x,y)

        int x = style.left; //screen-style x-location
        int y = style.top;

        //filled translucent 9-box
        dest.filterRectClipped(x + 2, y + 2, boxWidth - 4, boxHeight - 5);
    
        if (speaker != null) {
            //portrait
            //  last frame in sequence
            RleSprite portrait = speaker.renderer.sprites[speaker.renderer.sprites.length - 1];
            if (side == 1) {
                // The portrait is bottom-aligned in a 90-pixel area: an 80-pixel portrait starts
                // at y + 13.
                portrait.drawRunsClipped(dest, x + 2, y + 3 +(90 - portrait.height)); //x,y
            } else {
                portrait.drawRunsClippedReversed(dest, x + GameState.dialogBox.width - portrait.width - 2, y + 3 +(90 - portrait.height)); //x,y
            }

            //border frame next to speaker
            if (side == 1) {
                GameState.dialogBox.drawRunsClipped(dest, x, y);
            } else {
                GameState.dialogBox.drawRunsClippedReversed(dest, x, y);
            }
            
            //text start
            if (side == 1) {
                // Text starts at x + 97 for side 1 and at x + 6 otherwise, so arrowOffset is
                // measured from that point.
                x += 97; //snug up to edge of portrait
            } else {
                x += 6;
            }
        } else {
            GameState.logStatus("mw_ImageDialog: no actor to speak.");
        }

        //arrow
        if (arrowVisible) {
            // The arrow alternates between frames 0 and 1 every 10 draws, since frame advances
            // once per draw.
            GameState.arrows.frames[(frame / 10 &1)].drawRunsClipped(dest, x + arrowOffset, y + 90 - GameState.arrows.maxY - 1); //pad edge
        }
        frame ++;
    
        y += 5; //padding from frame top
        //name of character (left-align) 
        if (speaker != null) {
           GameState.fonts[0].drawTextClipped(dest, x, y, speaker.getDisplayName());
        } else {
           GameState.fonts[0].drawTextClipped(dest, x, y, "Narrator");
        }
        y += GameState.fonts[0].charHeight + 3; //skip to dialog body
    
        // A null or empty label draws only the box, portrait and name.
        if (style.label == null) {
            return;
        }
        if (style.label.length() == 0) {
            return;
        }
        //text body, drawn one character at a time; "|" starts a new line
        int tabSave = x;

        // Characters are drawn one at a time and advanced by their measured width, with no
        // automatic wrapping. "|" returns x to the text start and moves down charHeight - 1.
        for (int index = 0; index < style.label.length(); index++) {
            String word = style.label.substring(index, index + 1);

            if (word.equals("|")) {
                //<return> to change line
                x = tabSave;
                y += GameState.fonts[2].charHeight - 1;
            } else {
                GameState.fonts[2].drawTextClipped(dest, x, y, word);
                x += GameState.fonts[2].measure(word);
            }
        }
    }
}

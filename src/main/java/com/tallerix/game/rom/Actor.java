package com.tallerix.game.rom;

import java.awt.Color;
import com.tallerix.engine.AnimationDecoder;
import com.tallerix.engine.GameApplet;
import com.tallerix.engine.IntBitmap;
import com.tallerix.engine.RleSprite;
import com.tallerix.engine.Rect;

/**
 * The lowest-level image renderer (all stored animations are RLE compressed).
 * 
 */
  
class Actor {
   
  RleSprite[] sprites; //cache of actor's RLE compressed frames
  SpriteBounds[] bounds; //cache of robot frame boxes
  Rect[] frameRects; //cache of offset frames (aka ini@list)

  /**
   * Builds one RLE sprite, one SpriteBounds and one Rect per decoded frame. A tag starting with
   * "@" picks a palette style, any other non-null tag names a .col file used as the decode alias,
   * and a null tag decodes with no alias.
   */
  Actor(String category, String tag, CharacterDef list) {
    RleSprite rle; //rle version of sprite data
    String alias = null; //alias for decoding tint
      
    //cleanup and decode file into bitmap array
    if (tag != null) {
      // "@" tags pass no alias to the decoder; their recolour is applied to the palette after
      // decoding instead.
      if (tag.startsWith("@")) {
        alias = null; //palette style, no alias
      } else {
        alias = "resource/actor/" + tag + ".col"; //tint uses alias's palette as a filter
      }
    }
    //decode actor file into a frame buffer
    AnimationDecoder image = GameState.decodeSequence("resource/actor/" + category + ".spr", alias, 0);
        
    //build sprite set
    sprites = new RleSprite[image.frameCount];
    bounds = new SpriteBounds[image.frameCount];
    frameRects = new Rect[image.frameCount];

    //tint whole palette (by using tag as an alias)
    if (tag != null && tag.startsWith("@")) { //update palette before resizing frames
      //recolor entire palette to a predefined general style
      int style = GameApplet.parseInt(tag.substring(1)); //1, 2, etc
      
      // Entry 0 and the last 64 palette entries keep their colours. With a 256-entry palette only
      // entries 1 to 191 are changed.
      for (int n = 1; n < image.palette.length - 64; n++) {
        image.palette[n] = GameApplet.grayscaleColor(image.palette[n], 1); //don't boost brightness
        // A style other than 1 or 2 still gets the grayscale pass, just with no colour shift.
        if (style == 1) {
          image.palette[n] = GameApplet.addColor(image.palette[n], -8, -8, 48); //deepen navy shades
        } else
        if (style == 2) {
          image.palette[n] = GameApplet.addColor(image.palette[n], 48, -8, -8); //shift into red/brown
        }
      }
    }
      
      // The decoder buffer holds one frame at a time. Each frame is cropped and copied before
      // decodeFrame overwrites the buffer, so this order must stay.
      for (int i = 0; i < image.frameCount; i++) {
        //determine size of bounding box of all non-transparent pixels (default top-left origin)
        //if we can't find it in the ini, panic
        if (list == null) {
          frameRects[i] = image.buffer.findBounds(0); //find smallest affected rectangle
          // A null result means the finder found no bounds, so the whole buffer is kept. The Rect
          // is inclusive: a 320x200 buffer gives 0,0,319,199.
          if (frameRects[i] == null) frameRects[i] = new Rect(0, 0, image.buffer.width - 1, image.buffer.height - 1); //blank frame keeps its size
        } else
        if (list.bounds != null) {
          // list.bounds is indexed by frame, so it needs at least frameCount entries.
          frameRects[i] = list.bounds[i]; //read from ini
        } else {
          // A list with no bounds is treated as fatal rather than falling back to pixel scanning.
          GameState.fatalError("Bounds error on [" + category + "] resave INI?");
        }
        
        IntBitmap intmap = image.buffer.cropToBounds(frameRects[i]).toIntBitmap(); //make copy just for this frame
        // Every frame gets the same fixed 160, 200 and white arguments, whatever its size.
        bounds[i] = new SpriteBounds(frameRects[i], 160, 200, Color.white);

        //convert to RleSprite (re-encode IntBitmap)
        sprites[i] = new RleSprite(intmap, 0);
         
        //render next frame
        image.decodeFrame();
      }
      
      //log each frame we decode to console
      String way;
      if (tag != null) {
        way = "color [" + tag + "]";
      } else {
        way = "";
      }
      // Actors with zero frames are not logged.
      if (image.frameCount > 0) {
        GameState.logStatus("Actor: " + category + " images [" + image.frameCount + "] " + way);
      }
  }
    
  /**
   * After this, sprites and bounds are null, so every draw method on this actor would fail.
   */
  public void finalize() {
    //cleanup sprites and free up ram
    for (int i = 0; i < sprites.length; i++) {
      sprites[i] = null;
      bounds[i] = null;
    }
    sprites = null; //free up
    bounds = null;
  }
   
  /**
   * Positions are cast with (int), which truncates toward zero. z lifts the sprite: yPos 150,
   * topOffset 20 and z 10 draw at y 120. Dir 1 aligns with leftOffset; any other dir draws
   * mirrored and aligns with rightOffset.
   */
  void drawAt(int index, int dir, float xPos, float yPos, float z) {
    //draw whole frame at (xpos,ypos,height) (default top-left origin, y-up)
    int x = (int) xPos;
    int y = (int) yPos - bounds[index].topOffset - (int) z;

    //xpos(outside of bounds) -> xpos offset it so bounds are just inside matching side of screen
    if (dir == 1) {
      sprites[index].drawRunsClipped(GameState.backBuffer, x - bounds[index].leftOffset, y);
    } else {
      sprites[index].drawRunsClippedReversed(GameState.backBuffer, x - bounds[index].rightOffset, y);
    }
  }
  
  void drawTinted(int index, int dir, float xPos, float yPos, float z, float r, float g, float b) {
    //wrapper: draw actor with pixel tint effect
    int x = (int) xPos;
    int y = (int) yPos - bounds[index].topOffset - (int) z;
    
    if (dir == 1) {
       sprites[index].tintRunsClipped(GameState.backBuffer, x - bounds[index].leftOffset, y, (int) r, (int) g, (int) b);
    } else {
       sprites[index].tintRunsClippedReversed(GameState.backBuffer, x - bounds[index].rightOffset, y, (int) r, (int) g, (int) b);
    }
  } 
  void drawTintedAlpha(int index, int dir, float xPos, float yPos, float z, float r, float g, float b, float alpha) {
    //wrapper: draw actor with pixel tint+fade effect
    int x = (int) xPos;
    int y = (int) yPos - bounds[index].topOffset - (int) z;
    
    if (dir == 1) {
       sprites[index].fadeTintRunsClipped(GameState.backBuffer, x - bounds[index].leftOffset, y, (int) r, (int) g, (int) b, alpha);
    } else {
       sprites[index].fadeTintRunsClippedReversed(GameState.backBuffer, x - bounds[index].rightOffset, y, (int) r, (int) g, (int) b, alpha);
    }
  }
   
  void drawSilhouette(int index, int dir, float x, float y, float z) {
    //tint actor sprite with -255 on every channel
    drawTinted(index, dir, x, y, z, -255, -255, -255);
  }
  
  void drawFaded(int index, int dir, float xPos, float yPos, float z, float alpha) {
    //draw actor sprite faded by alpha
    if (alpha <= 0) {
       return;
    }
    
    int x = (int) xPos;
    int y=(int) yPos - bounds[index].topOffset - (int) z;

    //xpos(outside of bounds) -> xpos offset it so bounds are just inside matching side of screen
    if (dir == 1) {
      sprites[index].fadeRunsClipped(GameState.backBuffer, x - bounds[index].leftOffset, y, alpha);
    } else {
      sprites[index].fadeRunsClippedReversed(GameState.backBuffer, x - bounds[index].rightOffset, y, alpha);
    }
  }
  
  void drawShadow(int index, int dir, float xPos, float yPos, float alpha, Stage stage) {
    //blend frame against the stage background
    if (alpha == 1) {
      return;
    }
    
    int x = (int) xPos;
    int y = (int) yPos;

    if (dir == 1) {
      sprites[index].shadowRunsClipped(GameState.backBuffer, x - bounds[index].leftOffset, y, stage.background, (int) stage.cameraX, (int) (stage.floorLimit - stage.cameraY + 2), alpha);
    } else {
      sprites[index].shadowRunsClippedReversed(GameState.backBuffer, x - bounds[index].rightOffset, y, stage.background, (int) stage.cameraX, (int) (stage.floorLimit - stage.cameraY + 2), alpha);
    }
  }
  
  void drawBoundsImage(SpriteBounds bounds, int dir, float xPos, float yPos, float zPos) {
    //draw bounding image for frame
    if (bounds == null) {
       return;
    }
    int x = (int) xPos;
    int y = (int) yPos - bounds.topOffset - (int) zPos;
        
    //xpos(outside of bounds) -> xpos offset it so bounds are just inside matching side of screen
    x -= (dir == 1) ? bounds.leftOffset : bounds.rightOffset;
    GameState.backBuffer.drawRectOutlineClipped(bounds.color, x, y, bounds.width, bounds.height);
  }
}

package com.tallerix.game.rom;

import com.tallerix.engine.IniFile;

class ActorFrame { //layer data for one actor frame
    
    int layerIndex; //0-based
    int layerType; //type #
    float alpha; //0.0 - 1.0
    int[] offset; //pixel offsets
    
    /**
     * Frame numbers are 1-based; layerIndex stores them 0-based. Frame 1 becomes layer 0, with
     * full alpha and a 0,0 offset.
     */
    ActorFrame(int frame) {
      //default frame
      layerIndex = frame-1;
      layerType = 0;
      alpha = 1;
      offset = new int[2];
      offset[0] = 0; //x,y
      offset[1] = 0;
    }
    
    ActorFrame(IniFile ini, int frame, int layer) {
      //read the ini
      String label = "ActorFrame:" + frame;
      // INI layer numbers are 1-based as well. Missing alpha defaults to 1 and a missing xy
      // defaults to 0,0.
      layerIndex = ini.getInt(label, "layer" + layer) - 1;
      layerType = ini.getInt(label, "layer" + layer + "_type");
      alpha = ini.getFloatOr(label, "layer" + layer + "_alpha", 1f);
      //x,y offset, defaults to 0,0
      offset = ini.getIntArrayOr(label, "layer" + layer + "_xy", "0,0");
    }
}

package com.tallerix.game.rom;

import com.tallerix.engine.IniFile;

class ActorScript {
    String name,desc; String[] lines;
    ActorScript(IniFile scriptData,int section) {
        String s1="ActorScript:"+section;
        name=scriptData.getValue(s1,"name");
        desc=scriptData.getValue(s1,"desc");
        lines=new String[300];
        for(int j=0;j<300;j++) {
            lines[j]=scriptData.getValue(s1,"line"+(j+1));
        }
    }
}

/*
 * Loads the IniFile section "ActorScript:<section>": name, desc and keys line1 to line300, with
 * lines[j] holding line j+1.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.IniFile;

class ActorScript {
    String name,desc; String[] lines;
    ActorScript(IniFile scriptData,int section) {
        String key="ActorScript:"+section;
        name=scriptData.getValue(key,"name");
        desc=scriptData.getValue(key,"desc");
        lines=new String[300];
        for(int j=0;j<300;j++) {
            lines[j]=scriptData.getValue(key,"line"+(j+1));
        }
    }
}

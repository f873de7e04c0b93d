/*
 * Holds an ordered list of MenuOption entries for one menu level, with links to a parent group and
 * parent option; addItem also points each added option back at this group. Width and height start
 * at -1.
 */
package com.tallerix.game.rom;

import java.util.Vector;

class MenuGroup {
  String name;
  Vector items;
  MenuGroup parent;
  MenuOption parentItem;
  int parentIndex;
  int scrollX;
  int scrollY;
  int width;
  int height;

  MenuGroup()
  {
    this.name = null;
    this.items = new Vector();
    this.scrollX = (this.scrollY = 0);
    this.width = (this.height = -1);
    this.parent = null;
  }

  MenuGroup(String title) {
    this.name = title;
    this.items = new Vector();
    this.scrollX = (this.scrollY = 0);
    this.width = (this.height = -1);
    this.parent = null;
  }

  int getCount() {
    return this.items.size();
  }

  MenuOption getItem(int index) {
    return (MenuOption)this.items.elementAt(index);
  }

  void addItem(MenuOption option) {
    option.group = this;
    this.items.addElement(option);
  }
}

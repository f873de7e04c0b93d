package com.tallerix.game.rom;

import java.util.Vector;

class MenuGroup {
  String name;
  Vector items;
  MenuGroup parent;
  MenuOption selectedItem;
  int depth;
  int scrollX;
  int scrollY;
  int lastIndex;
  int lastSubIndex;

  MenuGroup()
  {
    this.name = null;
    this.items = new Vector();
    this.scrollX = (this.scrollY = 0);
    this.lastIndex = (this.lastSubIndex = -1);
    this.parent = null;
  }

  MenuGroup(String title) {
    this.name = title;
    this.items = new Vector();
    this.scrollX = (this.scrollY = 0);
    this.lastIndex = (this.lastSubIndex = -1);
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

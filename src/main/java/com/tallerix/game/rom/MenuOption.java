/*
 * Holds one menu entry: a label, either a kind number or a text value, an optional sub-page, and
 * position and expansion state.
 */
package com.tallerix.game.rom;

class MenuOption {
	String label;
	String text;
	String path;
	int kind;
	MenuGroup group;
	MenuGroup subPage;
	int column;
	int row;
	boolean expanded;

	MenuOption(String label, int kind, MenuGroup subPage) {
		this.label = label;
		text = null;
		this.kind = kind;
		this.subPage = subPage;
		expanded = false;
	}

	MenuOption(String label, String text, MenuGroup subPage) {
		this.label = label;
		this.text = text;
		kind = 0;
		expanded = false;
		this.subPage = subPage;
	}
}

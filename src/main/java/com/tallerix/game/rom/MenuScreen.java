/*
 * Runs a nested, slide-in menu as an effect that is stepped once per frame. init asks the subclass
 * hooks for a background and a root MenuGroup tree. layoutPage then places every subpage to the
 * right of the item that opens it, and buildPaths gives each item a slash-joined path of ancestor
 * labels. Each step draws the whole tree from the root, fades brightness in and advances an eased
 * slide that centres the current page. In state 0 it turns presses into selection changes, subpage
 * entry or exit, or onSelect calls; states 1 and 3 wait for a slide to end, then push
 * pendingScreen or pop this screen.
 */
package com.tallerix.game.rom;

import java.awt.event.KeyEvent;

import com.tallerix.engine.Effect;
import com.tallerix.engine.GameApplet;
import com.tallerix.engine.PixelSprite;
import com.tallerix.engine.Slot;

///A MenuScreen represents a complete collection
///of menu items and how they interact within their
///context
class MenuScreen implements Effect
{
	final int ROW_COUNT = 5;
	final int ROW_PLAIN = 0;
	final int ROW_SELECTED = 1;
	final int ROW_DISABLED = 2;
	final int ROW_HEADER = 3;

	int selectedIndex; ///Selected index of currently selected subordinate group
	/**
	 * Counts cursor draws; every ten increments the cursor icon shifts by one pixel, which gives
	 * the blink.
	 */
	int blinkTimer;

	MenuGroup rootPage; ///First menu page
	MenuGroup currentPage; ///Current menu page

	/**
	 * Offset at which the whole page tree is drawn; step moves it from startX/startY towards
	 * targetX/targetY.
	 */
	float posX, posY;
	float startX, startY; ///Starting position of the object
	float velocityX, velocityY; ///Velocity of the object
	float targetX, targetY;
	/**
	 * Set by step once frame passes duration and the position has snapped to the target; states 1
	 * and 3 wait on it.
	 */
	boolean arrived;
	int frame; ///Current frame this moving object is in
	int duration; ///Duration this moving object will execute for, frame based

	/**
	 * 0 handles input, 1 waits to push pendingScreen, 3 waits to pop this screen, and 2 plays a
	 * sound and goes back to 0.
	 */
	int state = 0;

	/**
	 * Brightness factor applied to each drawn frame; it starts at getStartAlpha and rises by 0.1
	 * per step up to 1.
	 */
	float fadeAlpha;
	PixelSprite background;

	///Target screen menu choice is spawning
	Effect pendingScreen;
	/**
	 * Position the menu slides to right after pendingScreen is pushed in state 1.
	 */
	int pendingX, pendingY;

	/**
	 * Recursively sets each group's scroll offset and size, and each item's column, its row
	 * relative to the group's top, its owning group and its subpage back-links. A null name uses
	 * header form 2, "{LOGO}" uses form 0 and any other name uses form 1. Items without text take
	 * form 3's height, items with text take form 4's, and form 7 is the footer. Must run before
	 * buildPaths, which reads the parentItem links set here.
	 */
	private void layoutPage(MenuGroup group, int x, int y)
	{
		int i, offset;
		MenuOption option;

		///Set the position of this group
		group.scrollX = x;
		group.scrollY = y;

		offset=0;
		if (group.name==null) {offset += GameState.guiForms[2].height;}
		else
			if (group.name.equals("{LOGO}")) {offset += GameState.guiForms[0].height;}
			else {offset += GameState.guiForms[1].height;}

			for (i = 0; i<group.getCount(); i++)
			{
				option = group.getItem(i);

				option.column = x;
				option.row = offset;
				option.group = group;

				if (option.subPage!=null) 
				{
					//Remember the index of the item leading to the subpage
					option.subPage.parentIndex = i;
					option.subPage.parent = group; ///Set the parent of this page
					option.subPage.parentItem = option;

					int subY = GameState.guiForms[ROW_SELECTED].height;
					if (option.subPage.name==null) {subY = GameState.guiForms[2].height;}
					else
						if (option.subPage.name.equals("{LOGO}")) {subY = GameState.guiForms[0].height;}
					// Places the subpage one item-width to the right, overlapping by 2 pixels, and
					// lifts it by its own header height so its first item lines up with the row
					// that opens it. Example: an item at offset 40 in a group at y 0, with a
					// subpage header 30 high, gives the subpage y 10, so its first item lands at
					// 40.
					layoutPage(option.subPage, x+GameState.guiForms[3].width-2, y+offset-subY);
				}

				if (option.text==null){offset += GameState.guiForms[3].height;}
				else {offset += GameState.guiForms[4].height;}
			}

			// Total height covers the header, all item rows and the footer from form 7.
			int subY = offset+GameState.guiForms[7].height;

			//Store the dimensions of this menu in the group
			group.width = GameState.guiForms[3].width; 
			group.height = subY;
	}

	/**
	 * Sets each item's path to its ancestors' labels followed by its own, joined by "/", by
	 * walking up the parentItem links, then recurses into subpages. An item "Sound" under a root
	 * item "Options" gets "Options/Sound"; root items keep just their label because the root has
	 * no parentItem.
	 */
	private void buildPaths(MenuGroup group)
	{
		int i;
		MenuOption item, it;

		i = 0;
		while (i<group.getCount())
		{
			item = group.getItem(i);
			it = group.parentItem; 

			item.path = item.label;
			while (it!=null) {item.path = it.label+"/"+item.path;it = it.group.parentItem;}
			if (item.subPage!=null) {buildPaths(item.subPage);}

			i++;
		}
	}

	public void prepare() {}

	public void release() {}

	public com.tallerix.engine.PixelSprite createBackground()
	{
		return null;
	}

	/**
	 * Relies on the paths that init builds; the search starts at the root page.
	 */
	MenuOption findItem(String path)
	{
		return findItemByPrefix(this.rootPage, path);
	}

	/**
	 * Depth-first search in item order that returns the first item without a subpage whose path
	 * starts with prefix, or null. Items that open subpages are never returned themselves, only
	 * searched into, so the prefix "Options" yields the first leaf under Options, such as
	 * "Options/Sound".
	 */
	private MenuOption findItemByPrefix(MenuGroup group, String prefix)
	{
		int i;
		MenuOption item, it;

		i = 0;
		while (i<group.getCount())
		{
			item = group.getItem(i);

			if (item.subPage!=null) {
				///Return whenever a subpath is found
				it = findItemByPrefix(item.subPage, prefix);
				if (it!=null) {return it;}
			}
			else {if (item.path.startsWith(prefix)) {return item;}}

			i++;
		}

		return null;
	}

	public MenuGroup createRootPage(){return null;}
	
	MenuGroup getCurrentPage() {return this.currentPage;}

	/**
	 * Starts an eased slide from the current position to (x, y) over duration frames, and does
	 * nothing if that target is already set or already reached. The quadrant checks yield the
	 * direction angle in [0, 2π). Each velocity component is that direction's share of
	 * 2*distance/duration², a constant acceleration that step applies as 0.5*v*frame², so the
	 * motion ends on the target at frame duration. Example: distance 100 over 5 frames gives 8,
	 * and 0.5*8*25 = 100.
	 */
	private void moveTo(int x, int y, int duration)
	{
		if (targetX==x && targetY==y) {return;}

		if (posX==x && posY==y) {return;}

		frame = 0;

		this.duration = duration;
		startX = posX; startY = posY;
		targetX = x; targetY = y;
		float deltaX = targetX-startX;
		float deltaY = targetY-startY;
		double angle;

		if (deltaX==0) {
			if (deltaY==0) {angle = 0;}
			else
				if (deltaY>0) {angle = Math.PI/2;}
				else
					angle = Math.PI*3/2;
		}
		else
			if (deltaY==0) {
				if (deltaX>0) {angle = 0;}
				else
					angle = Math.PI;
			}
			else
				if (deltaX<0) {angle = Math.atan(deltaY/deltaX)+Math.PI;}
				else
					if (deltaY<0) {angle = Math.atan(deltaY/deltaX)+2*Math.PI;}
					else
						angle = Math.atan(deltaY/deltaX);

		float distance = GameApplet.distance(posX, posY, targetX, targetY);

		if (deltaX==0) {velocityX = 0;} else {velocityX = (float)(Math.cos(angle)*(2*distance/Math.pow(this.duration, 2)));}
		if (deltaY==0) {velocityY = 0;} else {velocityY = (float)(Math.sin(angle)*(2*distance/Math.pow(this.duration, 2)));}

		arrived = false;
	}

	/**
	 * Draws a group at its scroll offset added to (x, y): header first, then each row, then the
	 * footer from form 7. An expanded item draws its subpage before the item's own row. It passes
	 * back the unshifted x and the original y, because the subpage's scroll offset is already in
	 * root coordinates.
	 */
	private void drawPage(MenuGroup group, int x, int y)
	{
		int i;
		int row;
		MenuOption item;
		int pageY = y;

		x += group.scrollX;
		y += group.scrollY;

		if (group.name==null) {
			GameState.guiForms[2].drawRunsClipped(GameState.backBuffer, x, y); 
			y += GameState.guiForms[2].height;
		}
		else
			if (group.name.equals("{LOGO}")) {
				GameState.guiForms[0].drawRunsClipped(GameState.backBuffer, x, y);
				y += GameState.guiForms[0].height;
			}
			else {
				GameState.guiForms[1].drawRunsClipped(GameState.backBuffer, x, y); 

				// Centres the title in the header form, shifted 2 pixels left; the same measured
				// width then places one icon on each side of the title.
				int textX = x+(GameState.guiForms[1].width/2-GameState.fonts[3].measure(group.name)/2)-2;
				GameState.fonts[3].drawTextClipped(GameState.backBuffer, textX, y+18, group.name);

				i = 0;
				//Displays a different symbol for the register page vs normal pages
				if (group.name.startsWith("REGISTER")) {i = 6;}

				GameState.guiIconA.drawFrameClipped(GameState.backBuffer, i, textX-GameState.guiIconA.maxX-6, y+12); 
				GameState.guiIconA.drawFrameClipped(GameState.backBuffer, i, textX+GameState.fonts[3].measure(group.name)+9, y+12);

				y += GameState.guiForms[1].height;
			}

		for (i = 0; i<group.getCount(); i++)
		{
			item = group.getItem(i);

			//An expanded item is one whose selection has been confirmed,
			//leading into a subpage
			if (item.expanded) {drawPage(item.subPage, x-group.scrollX, pageY);}

			// fontA draws the label and fontB the optional second text line, both indent pixels
			// from the row's left edge.
			int fontA = 0, fontB = 1, indent = 58; 

			// In the current page, the selected row uses fonts 2 and 0 with form 3/4 for leaves or
			// 6/24 for items with subpages, while other rows use font 4 with 3/4 or 5/23. In other
			// pages, only an expanded parent gets fonts 2 and 0 and form 5/23, and every other row
			// uses form 3/4 with font 4. The second form of each pair is for items with text.
			if (currentPage==group) 
			{
				if (selectedIndex==i) 
				{
					//can also be a parent in it's own group
					if (item.subPage==null) {if (item.text==null) {row = 3;}else {row = 4;}}
					else {if (item.text==null) {row = 6;}else {row = 24;}} 
					fontA = 2; fontB = 0;
				}
				else
				{
					if (item.subPage==null) {if (item.text==null) {row = 3;}else {row = 4;}} 
					//corresponds to the right arrow pattern image when drawn
					//in the non-selected dialog that is also a parent
					else {if (item.text==null) {row = 5;}else {row = 23;}} 
					fontA = 4;
				}
			}
			else
			{
				if (item.subPage!=null)//parent
				{
					if (item.expanded) {
						if (item.text==null) {row = 5;}else {row = 23;}
						fontA = 2; fontB = 0;
					}
					else
					{
						if (item.text==null) {row = 3;}else {row = 4;} 
						fontA = 4;
					}
				}
				else
				{
					if (item.text==null) {row = 3;}else {row = 4;} 
					fontA = 4;
				}
			}

			GameState.guiForms[row].drawRunsClipped(GameState.backBuffer, x, y);

			if (selectedIndex==i && currentPage==group) 
			{
				// (blinkTimer++/10)&1 alternates between 0 and 1 every ten draws, nudging the
				// cursor one pixel right and back.
				GameState.guiIconA.drawFrameClipped(GameState.backBuffer, 1, x+22+(blinkTimer++/10&1), y+2);
			}

			//Display the label
			int colonIndex = item.label.indexOf(':');
			if (colonIndex==-1) {
				GameState.fonts[fontA].drawTextClipped(GameState.backBuffer, x+indent, y+5, item.label);
			}
			else {
				String value = item.label.substring(colonIndex+1).trim();
				GameState.fonts[fontA].drawTextClipped(GameState.backBuffer, x+indent, y+5, item.label.substring(0, colonIndex+1));

				if (item.kind==0) {
					GameState.fonts[3].drawTextClipped(GameState.backBuffer, x+GameState.guiForms[3].width-GameState.fonts[3].measure(value)-16, y+5, value);
				} 
				else
					if (item.kind==1) {
						GameState.guiIconB.drawFrameClipped(GameState.backBuffer, 0, x+GameState.guiForms[3].width-GameState.guiIconB.maxX-16, y+1);
						GameState.fonts[3].drawTextClipped(GameState.backBuffer, x+GameState.guiForms[3].width-GameState.fonts[3].measure(value)/2-GameState.guiIconB.maxX/2-17, y+5, value);
				}
			}

			if (item.text!=null) 
			{
				// The second line sits one label-font height plus 3 pixels below the row top.
				GameState.fonts[fontB].drawTextClipped(GameState.backBuffer, x+indent, y+3+GameState.fonts[fontA].charHeight, item.text);
			}

			y += GameState.guiForms[row].height;
		}

		GameState.guiForms[7].drawRunsClipped(GameState.backBuffer, x, y);
	}

	public String getMenuResources() {return null;}

	/* Returns the name of this effect */
	public String getName() {return "Menu";}
	
	/**
	 * The background and page tree are drawn first, then the whole buffer is dimmed by fadeAlpha,
	 * and only then does the slide position advance, so each frame shows the position computed on
	 * the previous step. background is drawn unconditionally, so createBackground has to return a
	 * sprite.
	 */
	public void step()
	{
		//If this is the pause screen, then halt it
		if (isPaused()) {return;}

		background.blitClipped(GameState.backBuffer, 0, 0);

		//Render the menu pages
		drawPage(rootPage, (int)posX, (int)posY);

		if (fadeAlpha<1.0f) {
			GameState.backBuffer.scaleBrightness(fadeAlpha);
			//increase the brightness
			fadeAlpha +=0.1f;
			if (fadeAlpha>1.0f) {fadeAlpha = 1.0f;}
		}

		// Frames 0 through duration follow the eased curve; on the next step the position snaps
		// exactly to the target and arrived is set, so a 5-frame slide arrives on the seventh
		// step.
		if (frame<=duration) {
			posX = startX+(float)(0.5*velocityX*Math.pow(frame, 2));
			posY = startY+(float)(0.5*velocityY*Math.pow(frame, 2));
			frame++;
		}
		else {
			posX = targetX; posY = targetY;
			arrived = true;
		}

		if (state==0) 
		{
			Slot slot = GameState.takeNextPress();
			if (slot!=null) 
			{
				// Up and down wrap around: up from index 0 selects the last item, and down from
				// the last item selects 0.
				if (slot.yAxis<0) 
				{
					selectedIndex--;
					if (selectedIndex<0) {selectedIndex = currentPage.getCount()-1;}
					GameState.playAudioResource("click");
				}
				else
					if (slot.yAxis>0) 
					{
						selectedIndex++;
						if (selectedIndex>=currentPage.getCount()) {selectedIndex = 0;}
						GameState.playAudioResource("click");
					}
					else
						if (slot.xAxis<0 && currentPage.parent!=null) 
						{
							//set the selected page to not expanded when going
							//back
							selectedIndex = currentPage.parentIndex;
							// Going back restores the parent's selection to the item that opened
							// the page being left, collapses that item, and slides the parent to
							// the canvas centre. The target subtracts scrollX/scrollY because
							// drawPage adds them back.
							currentPage = currentPage.parent;
							currentPage.getItem(selectedIndex).expanded = false;
							//don't change the selected index when going back
							//the parent group
							moveTo(-currentPage.scrollX+GameState.canvasWidth/2-currentPage.width/2, 
									-currentPage.scrollY+GameState.canvasHeight/2-currentPage.height/2, 5);
							GameState.playAudioResource("movestone");
						}
						else
							//Enter the subpage, or select the item
							if (slot.hasAnyFlag() || slot.xAxis>0) 
							{if (currentPage.getItem(selectedIndex).subPage!=null) 
							{
								// The centring target cancels the subpage's scroll offset and then
								// centres its width and height on the canvas. The opening item is
								// marked expanded, so drawPage keeps drawing the subpage beside
								// its parent.
								MenuGroup menu = currentPage.getItem(selectedIndex).subPage;
								moveTo(-menu.scrollX+GameState.canvasWidth/2-menu.width/2, 
										-menu.scrollY+GameState.canvasHeight/2-menu.height/2, 5);
								currentPage.getItem(selectedIndex).expanded = true;
								currentPage = menu;
								selectedIndex = 0; 
								GameState.playAudioResource("movestone");
								GameState.resetInput();
							}
							else 
							if (slot.hasAnyFlag())
							{onSelect(currentPage.getItem(selectedIndex), slot.index);
							GameState.playAudioResource("gling");
							GameState.resetInput();}}}
			else
				if (GameState.prevKeyCode==KeyEvent.VK_ESCAPE && currentPage.parent!=null) 
				{
					// Escape is checked only when no press was queued, and it backs out the same
					// way a left press does.
					selectedIndex = currentPage.parentIndex;
					currentPage = currentPage.parent;
					currentPage.getItem(selectedIndex).expanded = false;
					//don't change the selected index when going back
					//the parent group
					moveTo(-currentPage.scrollX+GameState.canvasWidth/2-currentPage.width/2, 
							-currentPage.scrollY+GameState.canvasHeight/2-currentPage.height/2, 5);
					GameState.playAudioResource("movestone");
					GameState.resetInput();
				}}
		else
			//New screen is being hopped to
			if (state==1) 
			{
				// State 1 waits for the current slide to end, pushes the pending screen, then
				// starts sliding to pendingX/pendingY.
				if (arrived) 
				{
					GameState.pushScreen(pendingScreen);
					
					this.moveTo(pendingX, pendingY, 5);
					
					this.pendingScreen = null;
					this.state = 2;
				}
			}
			else
			//Back screen
			if (state==3) 
			{
				if (arrived) 
				{
					// State 3 waits for the slide to end and then pops this screen.
					GameState.popScreen();
					
					this.pendingScreen = null;
					this.state = 2;
				}
			}
			else 
				if (state==2) 
				{
					// State 2 lasts one step: it plays the sound and returns to input handling.
					GameState.playAudioResource("movestone");

					this.pendingScreen = null;
					this.state = 0;
				}
	}

	public void onSelect(MenuOption item, int buttonNumber) {}

	/**
	 * Calls release and drops both page references; init must run again before step, because step
	 * reads rootPage and currentPage.
	 */
	public void reset() 
	{
		this.release();

		this.rootPage = null;
		this.currentPage = null;
	}

	/**
	 * prepare runs before createBackground and createRootPage. layoutPage must precede buildPaths
	 * and the position setup, which reads the root's computed width and height. The menu starts
	 * centred horizontally, one pixel above the canvas top, and slides down to the vertical centre
	 * over 5 frames.
	 */
	public void init()
	{
		fadeAlpha = this.getStartAlpha();

		this.prepare();

		background = createBackground();

		selectedIndex = 0;

		blinkTimer = 0;

		rootPage = this.createRootPage();
		layoutPage(rootPage, 0, 0);
		buildPaths(rootPage);

		currentPage = rootPage;

		posX = targetX = GameState.canvasWidth/2-rootPage.width/2;
		posY = -rootPage.height-1;

		///Initialize the page movement so it slides to the correct position when activated
		GameState.playAudioResource("movestone");
		moveTo((int)posX, GameState.canvasHeight/2-rootPage.height/2, 5);
	}

	public float getStartAlpha() {return 0.0f;}

	public boolean isPaused() {return false;}

	public int getFps() {return 30;}

	public String getResources() {return getMenuResources();}

	public Effect getPauseScreen() {return new FocusLostScreen(null);}
}

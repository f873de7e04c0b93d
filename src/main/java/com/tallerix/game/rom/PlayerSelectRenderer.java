/*
 * Draws one player's half of a selection screen, chosen by the MenuState's page. Page 0 is a
 * column of three character portraits with stats; page 1 is a grid of bonus and ally slots with
 * coin, status and description text. applyStyle must run first so the Style's left and top are
 * derived from its origin and anchor; drawWith reads them and advances a tick counter that drives
 * every blinking cursor and pointer. Player index 0 lays content out rightward from left, while
 * index 1 mirrors it so text and grids end at left, using reversed sprite draws. The drawing
 * methods also count down the MenuState's values entries while their labels are on screen.
 */
package com.tallerix.game.rom;

import java.awt.Color;
import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.Renderer;
import com.tallerix.engine.Style;

class PlayerSelectRenderer implements Renderer
{
    /**
     * Near-black colour used for the silhouette and tint draws of slots or portraits that cannot
     * be picked.
     */
    private final int dimColor;
    private final int spacing = 6;
    MenuState player;
    SelectScreen screen;
    /**
     * The box is half the canvas wide and the full canvas tall, so two renderers fit side by side.
     */
    int boxWidth;
    int boxHeight;
    /**
     * Counts drawWith calls; animTick / 6 & 1 flips between 0 and 1 every six draws (ticks 0 to 5
     * give 0, ticks 6 to 11 give 1) to pick blink frames.
     */
    int animTick;
    
    public PlayerSelectRenderer(final MenuState player, final SelectScreen screen) {
        this.dimColor = new Color(16, 16, 16).getRGB();
        this.player = player;
        this.boxWidth = GameState.canvasWidth / 2;
        this.boxHeight = GameState.canvasHeight;
        this.screen = screen;
    }
    
    
    public int handleCommand(final String entityName) {
        return -1;
    }
    
    
    /**
     * Turns the origin into a box according to the anchor. Anchor 0 centres the box on the origin;
     * 1 puts the origin at bottom centre, 2 at bottom left, 3 at left middle, 5 at top centre, 6
     * at top right, 7 at right middle and 8 at bottom right. Any other value, 4 included, leaves
     * the origin as the top-left corner. For a 320 by 240 box at origin (400, 300) with anchor 8,
     * left becomes 80 and top 60, so right is 400 and bottom 300.
     */
    public void applyStyle(final Style style) {
        style.left = style.originX;
        style.top = style.originY;
        switch (style.anchor) {
            case 0: {
                style.left -= this.boxWidth / 2;
                style.top -= this.boxHeight / 2;
                break;
            }
            case 1: {
                style.left -= this.boxWidth / 2;
                style.top -= this.boxHeight;
                break;
            }
            case 2: {
                style.top -= this.boxHeight;
                break;
            }
            case 3: {
                style.top -= this.boxHeight / 2;
                break;
            }
            case 5: {
                style.left -= this.boxWidth / 2;
                break;
            }
            case 6: {
                style.left -= this.boxWidth;
                break;
            }
            case 7: {
                style.left -= this.boxWidth;
                style.top -= this.boxHeight / 2;
                break;
            }
            case 8: {
                style.left -= this.boxWidth;
                style.top -= this.boxHeight;
                break;
            }
        }
        style.right = style.left + this.boxWidth;
        style.bottom = style.top + this.boxHeight;
    }
    
    
    public void drawWith(final PixelBuffer dest, final Style style) {
        int x = style.left;
        int y = style.top;
        // A page other than 0 or 1 draws nothing, but the tick still advances.
        if (this.player.page == 0) {
            this.drawCharacterPanel(dest, x, y);
        }
        else if (this.player.page == 1) {
            this.drawJoinedPanel(dest, x, y);
        }
        ++this.animTick;
    }
    
    private void drawText(final PixelBuffer dest, final String text, final int fontIndex, final int x, final int y, final boolean cursor) {
        // For player 1 the text is moved left by its measured width, so x is its left edge for
        // player 0 and its right edge for player 1.
        GameState.fonts[fontIndex].drawTextClipped(GameState.backBuffer, x - ((this.player.index == 1) ? GameState.fonts[fontIndex].measure(text) : 0), y, text);
        // The pointer sits before x, its full width plus two pixels, for player 0; for player 1 it
        // is drawn mirrored two pixels past x.
        if (cursor) {
            if (this.player.index == 0) {
                this.screen.pointer.drawFrame(dest, this.animTick / 6 & 0x1, x - this.screen.pointer.maxX - 2, y + 2);
            }
            else {
                this.screen.pointer.drawFrameReversed(dest, this.animTick / 6 & 0x1, x + 2, y + 2);
            }
        }
    }
    
    private void drawJoinedPanel(final PixelBuffer dest, int x, final int y) {
        // Cells are spaced maxX - 1 apart, so neighbouring frames overlap by one pixel. For player
        // 1 the seven-cell row is shifted left by its full width so it ends at x. With maxX 29 the
        // pitch is 28 and the offset 196, which puts column 0 at x - 196 and column 6 at x - 28.
        int mirrorOffset = 0;
        if (this.player.index == 1) {
            mirrorOffset = 7 * (this.screen.slotFrames.maxX - 1);
        }
        this.drawText(dest, new StringBuffer().append("PLAYER ").append(this.player.index + 1).toString(), 2, x, y, false);
        // The status lines start two pixels less than the heading font's height below the heading.
        final int textSpacing = GameState.fonts[2].charHeight - 2;
        int statY = y + textSpacing;
        // An inactive player gets a join prompt instead of the three status lines; in both cases
        // statY then moves past the block.
        if (!this.player.active) {
            this.drawText(dest, "Press Any Button", 0, x, statY, false);
            statY += GameState.fonts[0].charHeight + 1;
            this.drawText(dest, "Using Any Controller", 0, x, statY, false);
        }
        else {
            String charLine = new StringBuffer().append(GameState.characterNames[this.player.kind]).append(" ").toString();
            // A positive items[6] is shown as an "L" prefix: a value of 3 adds "L3 " between the
            // character name and class.
            if (this.player.items[6] > 0) {
                charLine = new StringBuffer().append(charLine).append("L").append(this.player.items[6]).append(" ").toString();
            }
            charLine = new StringBuffer().append(charLine).append(GameState.characterClasses[this.player.kind]).toString();
            this.drawText(dest, charLine, 0, x, statY, false);
            statY += GameState.fonts[0].charHeight + 1;
            String coinLine = new StringBuffer().append("Coins: ").append(this.player.coins).append("/").append(this.player.coinTotal).toString();
            // Score is appended unless gameMode is 5 or saves are locked; the wins and losses
            // suffix is added only in mode 7.
            if (GameState.gameMode != 5 && !GameState.saveLocked) {
                coinLine = new StringBuffer().append(coinLine).append(", Score: ").append(this.player.score).toString();
            }
            this.drawText(dest, coinLine, 0, x, statY, false);
            statY += GameState.fonts[0].charHeight + 1;
            String allyLine = new StringBuffer().append("Allies: ").append(this.player.allyCount).append("/").append(GameState.allyLimit).toString();
            if (GameState.gameMode == 7) {
                allyLine = new StringBuffer().append(allyLine).append(", Wins: ").append(this.player.wins).append(", Loss: ").append(this.player.losses).toString();
            }
            this.drawText(dest, allyLine, 0, x, statY, false);
        }
        statY += GameState.fonts[0].charHeight + 10;
        // The top row holds slots 0 to 6, indexed by column, and is selected by player.row 0.
        for (int col = 0; col < 7; ++col) {
            final int cellX = x + col * (this.screen.slotFrames.maxX - 1) - mirrorOffset;
            final int cellY = statY;
            // Darkens the 24 by 23 interior before layering the art: frame 5 behind, frame 6 when
            // owned, then the icon, then frame 7 on top, and for owned slots the count plus frame
            // 9.
            dest.filterRectClipped(cellX + 2, cellY + 3, 24, 23);
            this.screen.slotFrames.drawFrame(dest, 5, cellX, cellY);
            if (this.player.items[col] > 0) {
                this.screen.slotFrames.drawFrame(dest, 6, cellX, cellY);
            }
            // An icon counts as available when it is not hidden and the player's coins cover its
            // cost, or when it is already owned. Available icons draw in full under the cursor or
            // when owned, otherwise blended. Unavailable icons draw as a dimColor silhouette under
            // the cursor and dim-tinted elsewhere. With 5 coins, an unowned visible slot costing 8
            // takes the dim branches.
            if ((!GameState.itemHidden[col] && this.player.coins - GameState.itemCosts[col] >= 0) || this.player.items[col] > 0) {
                if ((this.player.row == 0 && this.player.column == col) || this.player.items[col] > 0) {
                    this.screen.itemIcons.drawFrame(dest, col, cellX + 2, cellY + 3);
                }
                else {
                    this.screen.itemIcons.drawFrameBlended(dest, col, cellX + 2, cellY + 3);
                }
            }
            else if ((this.player.row == 0 && this.player.column == col) || this.player.items[col] > 0) {
                this.screen.itemIcons.drawFrameFilled(dest, col, cellX + 2, cellY + 3, this.dimColor);
            }
            else {
                this.screen.itemIcons.drawFrameColorBlended(dest, col, cellX + 2, cellY + 3, this.dimColor);
            }
            this.screen.slotFrames.drawFrame(dest, 7, cellX, cellY);
            if (this.player.items[col] > 0) {
                final String levelText = new StringBuffer().append("").append(this.player.items[col]).toString();
                // The count is right-aligned one pixel inside the 24-pixel cell, one text line
                // plus four pixels above the frame's bottom.
                GameState.fonts[0].drawTextClipped(dest, cellX + 24 - GameState.fonts[0].measure(levelText) - 1, cellY + this.screen.slotFrames.maxY - GameState.fonts[0].charHeight - 4, levelText);
                this.screen.slotFrames.drawFrame(dest, 9, cellX, cellY);
            }
        }
        // The cursor highlight alternates frames 8 and 9 over the selected column; the pointer
        // goes left of the row for player 0 and right of x, mirrored, for player 1.
        if (this.player.row == 0 && this.player.active) {
            this.screen.slotFrames.drawFrame(dest, 8 + (this.animTick / 6 & 0x1), x + this.player.column * (this.screen.slotFrames.maxX - 1) - mirrorOffset, statY);
            if (this.player.index == 0) {
                this.screen.pointer.drawFrame(dest, this.animTick / 6 & 0x1, x - this.screen.pointer.maxX - 2, statY + 6);
            }
            else {
                this.screen.pointer.drawFrameReversed(dest, this.animTick / 6 & 0x1, x + 2, statY + 6);
            }
        }
        statY += this.screen.slotFrames.maxY + 2;
        this.drawText(dest, "Choose Your Bonuses", 0, x, statY, false);
        statY += GameState.fonts[0].charHeight + 2;
        // A positive values[0] shows labels[0] in font 5 and drops by one per draw, so the message
        // lasts that many frames before the selected slot's description returns.
        if (this.player.values[0] > 0) {
            this.drawText(dest, this.player.labels[0], 5, x, statY, false);
            --this.player.values[0];
        }
        else if (this.player.row == 0) {
            // The description is the optional unlock name, a space, the item name, " = ", the cost
            // and " Coins"; a null unlock name leaves only the item name.
            final String unlockLabel = GameState.unlockNames[this.player.column];
            String unlockInfo;
            if (unlockLabel == null) {
                unlockInfo = GameState.itemNames[this.player.column];
            }
            else {
                unlockInfo = new StringBuffer().append(unlockLabel).append(" ").append(GameState.itemNames[this.player.column]).toString();
            }
            this.drawText(dest, new StringBuffer().append(unlockInfo).append(" = ").append(GameState.itemCosts[this.player.column]).append(" Coins").toString(), 1, x, statY, false);
        }
        else {
            this.drawText(dest, "Nothing Selected", 1, x, statY, false);
        }
        statY += GameState.fonts[1].charHeight + 9;
        // The four grid rows cover slots 7 to 34 in row-major order. Loop row r matches player.row
        // r + 1, so row 1 column 0 is slot 7 and row 4 column 6 is slot 34.
        int itemSlot = 7;
        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 7; ++col) {
                final int itemX = x + col * (this.screen.slotFrames.maxX - 1) - mirrorOffset;
                final int itemY = statY + row * (this.screen.slotFrames.maxY - 1);
                // Uses the same layering and availability rules as the top row, with frames 0, 1,
                // 2 and 4 in place of 5, 6, 7 and 9.
                dest.filterRectClipped(itemX + 2, itemY + 3, 24, 23);
                this.screen.slotFrames.drawFrame(dest, 0, itemX, itemY);
                if (this.player.items[itemSlot] > 0) {
                    this.screen.slotFrames.drawFrame(dest, 1, itemX, itemY);
                }
                if ((!GameState.itemHidden[itemSlot] && this.player.coins - GameState.itemCosts[itemSlot] >= 0) || this.player.items[itemSlot] > 0) {
                    if ((this.player.row == row + 1 && this.player.column == col) || this.player.items[itemSlot] > 0) {
                        this.screen.itemIcons.drawFrame(dest, itemSlot, itemX + 2, itemY + 3);
                    }
                    else {
                        this.screen.itemIcons.drawFrameBlended(dest, itemSlot, itemX + 2, itemY + 3);
                    }
                }
                else if ((this.player.row == row + 1 && this.player.column == col) || this.player.items[itemSlot] > 0) {
                    this.screen.itemIcons.drawFrameFilled(dest, itemSlot, itemX + 2, itemY + 3, this.dimColor);
                }
                else {
                    this.screen.itemIcons.drawFrameColorBlended(dest, itemSlot, itemX + 2, itemY + 3, this.dimColor);
                }
                this.screen.slotFrames.drawFrame(dest, 2, itemX, itemY);
                if (this.player.items[itemSlot] > 0) {
                    final String countText = new StringBuffer().append("").append(this.player.items[itemSlot]).toString();
                    GameState.fonts[0].drawTextClipped(dest, itemX + 24 - GameState.fonts[0].measure(countText) - 1, itemY + this.screen.slotFrames.maxY - GameState.fonts[0].charHeight - 4, countText);
                    this.screen.slotFrames.drawFrame(dest, 4, itemX, itemY);
                }
                ++itemSlot;
            }
        }
        // The grid cursor alternates frames 3 and 4 at the selected cell; rows 1 to 4 map to
        // vertical offsets of 0 to 3 cell pitches.
        if (this.player.row >= 1 && this.player.row <= 4 && this.player.active) {
            this.screen.slotFrames.drawFrame(GameState.backBuffer, 3 + (this.animTick / 6 & 0x1), x + this.player.column * (this.screen.slotFrames.maxX - 1) - mirrorOffset, statY + (this.player.row - 1) * (this.screen.slotFrames.maxY - 1));
            if (this.player.index == 0) {
                this.screen.pointer.drawFrame(dest, 2 + this.animTick / 6 & 0x1, x - this.screen.pointer.maxX - 2, statY + 6 + (this.player.row - 1) * (this.screen.slotFrames.maxY - 1));
            }
            else {
                this.screen.pointer.drawFrameReversed(dest, 2 + this.animTick / 6 & 0x1, x + 2, statY + 6 + (this.player.row - 1) * (this.screen.slotFrames.maxY - 1));
            }
        }
        // Moves past the four grid rows, each maxY - 1 tall, plus three pixels.
        statY += (this.screen.slotFrames.maxY - 1) * 4 + 3;
        this.drawText(dest, "Choose Your Allies", 0, x, statY, false);
        statY += GameState.fonts[0].charHeight + 2;
        if (this.player.values[1] > 0) {
            this.drawText(dest, this.player.labels[1], 5, x, statY, false);
            --this.player.values[1];
        }
        else {
            // Flattens the cursor into a slot index, and subtracting 7 keeps only rows 1 to 4. Row
            // 2 column 3 gives 17, which passes; row 0, or row 5 at index 35 or more, falls to
            // "Nothing Selected".
            int unitIndex = this.player.column + this.player.row * 7;
            if (unitIndex - 7 >= 0 && unitIndex - 7 < 28) {
                if (GameState.itemHidden[unitIndex]) {
                    this.drawText(dest, "Hidden Character", 1, x, statY, false);
                }
                else if (this.player.row > 0 && this.player.row <= 4) {
                    String unitLabel = GameState.unlockNames[unitIndex];
                    String unitInfo;
                    if (unitLabel == null) {
                        // The level prefix goes before the item name when there is no unlock name,
                        // and after the unlock name otherwise.
                        if (this.player.items[6] > 0) {
                            unitInfo = new StringBuffer().append("L").append(this.player.items[6]).append(" ").append(GameState.itemNames[unitIndex]).toString();
                        }
                        else {
                            unitInfo = GameState.itemNames[unitIndex];
                        }
                    }
                    else {
                        if (this.player.items[6] > 0) {
                            unitLabel = new StringBuffer().append(unitLabel).append(" L").append(this.player.items[6]).toString();
                        }
                        unitInfo = new StringBuffer().append(unitLabel).append(" ").append(GameState.itemNames[unitIndex]).toString();
                    }
                    this.drawText(dest, new StringBuffer().append(unitInfo).append(" = ").append(GameState.itemCosts[unitIndex]).append(" Coins").toString(), 1, x, statY, false);
                }
            }
            else {
                this.drawText(dest, "Nothing Selected", 1, x, statY, false);
            }
        }
        statY += GameState.fonts[1].charHeight + 9;
        // Row 5 is the FINISHED entry. While not finished it uses font 2 and shows the pointer
        // when selected and active; once finished it switches to font 3 with no pointer.
        if (!this.player.finished) {
            this.drawText(dest, "FINISHED", 2, x, statY, this.player.row == 5 && this.player.active);
        }
        else {
            this.drawText(dest, "FINISHED", 3, x, statY, false);
        }
    }
    
    /**
     * Stacks three portraits, for character kinds 0 to 2, at a pitch of maxY - 1, with name,
     * class, weapon and four stat lines beside each. player.row is the highlighted portrait and
     * player.kind the chosen one.
     */
    private void drawCharacterPanel(final PixelBuffer dest, int x, final int y) {
        this.drawText(dest, new StringBuffer().append("PLAYER ").append(this.player.index + 1).toString(), 2, x, y, false);
        int panelY = y + GameState.fonts[2].charHeight;
        final int panelTop = panelY;
        // Player 1's column is shifted left by one portrait width so it ends at x.
        if (this.player.index == 1) {
            x -= this.screen.portraitFrames.maxX - 1;
        }
        for (int idx = 0; idx < 3; ++idx) {
            dest.filterRectClipped(x + 2, panelY + 3, this.screen.portraitFrames.maxX - 4, this.screen.portraitFrames.maxY - 6);
            this.screen.portraitFrames.drawFrame(dest, 0, x, panelY);
            if (this.player.kind == idx && this.player.active) {
                this.screen.portraitFrames.drawFrame(dest, 2, x, panelY);
            }
            // Portrait 2 takes the dim styles whenever the first save slot's world is not 99999,
            // and every portrait does when the player is inactive. A dim portrait under an active
            // cursor becomes a dimColor silhouette; the others are tinted.
            if ((GameState.saveSlots[0].world != 99999 && idx == 2) || !this.player.active) {
                if (this.player.row == idx && this.player.active) {
                    if (this.player.index == 0) {
                        this.screen.portraits.drawFrameFilled(dest, idx, x + 3, panelY + 3, this.dimColor);
                    }
                    else {
                        this.screen.portraits.drawFrameFilledReversed(dest, idx, x + 2, panelY + 3, this.dimColor);
                    }
                }
                else if (this.player.index == 0) {
                    this.screen.portraits.drawFrameColorBlended(dest, idx, x + 3, panelY + 3, this.dimColor);
                }
                else {
                    this.screen.portraits.drawFrameColorBlendedReversed(dest, idx, x + 2, panelY + 3, this.dimColor);
                }
            }
            else if (this.player.row == idx) {
                if (this.player.index == 0) {
                    this.screen.portraits.drawFrame(dest, idx, x + 3, panelY + 3);
                }
                else {
                    this.screen.portraits.drawFrameReversed(dest, idx, x + 2, panelY + 3);
                }
            }
            else if (this.player.index == 0) {
                this.screen.portraits.drawFrameBlended(dest, idx, x + 3, panelY + 3);
            }
            else {
                this.screen.portraits.drawFrameBlendedReversed(dest, idx, x + 2, panelY + 3);
            }
            this.screen.portraitFrames.drawFrame(dest, 1, x, panelY);
            if (this.player.row == idx && this.player.active) {
                if (this.player.index == 0) {
                    // The pointer is vertically centred on the portrait, outside its left edge for
                    // player 0 and past its right edge for player 1.
                    this.screen.pointer.drawFrame(dest, this.animTick / 6 & 0x1, x - this.screen.pointer.maxX - 2, panelY + this.screen.portraitFrames.maxY / 2 - this.screen.pointer.maxY / 2);
                }
                else {
                    this.screen.pointer.drawFrameReversed(dest, this.animTick / 6 & 0x1, x + this.screen.portraitFrames.maxX + 2, panelY + this.screen.portraitFrames.maxY / 2 - this.screen.pointer.maxY / 2);
                }
                // labels[2] appears only on portrait 2 while the cursor is there, and values[2]
                // drops by one per draw. Player 0 centres the label on the portrait; player 1
                // passes an x that drawText treats as the right edge.
                if (idx == 2 && this.player.values[2] > 0) {
                    int labelX = x;
                    if (this.player.index == 0) {
                        labelX += this.screen.portraitFrames.maxX / 2 - GameState.fonts[0].measure(this.player.labels[2]) / 2;
                    }
                    else {
                        labelX += (this.screen.portraitFrames.maxX - 1) / 2 + 21;
                    }
                    this.drawText(dest, this.player.labels[2], 5, labelX, panelY + this.screen.portraitFrames.maxY / 2 - this.screen.pointer.maxY / 2, false);
                    --this.player.values[2];
                }
            }
            int infoX = x;
            int infoY = panelY + 8;
            // Info text starts five pixels right of the portrait for player 0; for player 1 each
            // line is right-aligned to end six pixels left of it.
            if (this.player.index == 0) {
                infoX += this.screen.portraitFrames.maxX + 5;
            }
            else {
                infoX -= 6;
            }
            // Name, class and weapon lines use font 0; the four stat lines follow four pixels
            // lower in font 1.
            String statLine = GameState.characterNames[idx];
            GameState.fonts[0].drawTextClipped(dest, infoX - ((this.player.index == 1) ? GameState.fonts[0].measure(statLine) : 0), infoY, statLine);
            infoY += GameState.fonts[0].charHeight;
            if (this.player.items[6] > 0) {
                statLine = new StringBuffer().append("L").append(this.player.items[6]).append(" ").append(GameState.characterClasses[idx]).toString();
            }
            else {
                statLine = GameState.characterClasses[idx];
            }
            GameState.fonts[0].drawTextClipped(dest, infoX - ((this.player.index == 1) ? GameState.fonts[0].measure(statLine) : 0), infoY, statLine);
            infoY += GameState.fonts[0].charHeight;
            statLine = GameState.characterWeapons[idx];
            GameState.fonts[0].drawTextClipped(dest, infoX - ((this.player.index == 1) ? GameState.fonts[0].measure(statLine) : 0), infoY, statLine);
            infoY += GameState.fonts[0].charHeight + 4;
            statLine = new StringBuffer().append("Stamina: ").append(GameState.characterHealth[idx]).toString();
            GameState.fonts[1].drawTextClipped(dest, infoX - ((this.player.index == 1) ? GameState.fonts[0].measure(statLine) : 0), infoY, statLine);
            infoY += GameState.fonts[1].charHeight;
            statLine = new StringBuffer().append("Strength: ").append(GameState.characterPower[idx]).toString();
            GameState.fonts[1].drawTextClipped(dest, infoX - ((this.player.index == 1) ? GameState.fonts[0].measure(statLine) : 0), infoY, statLine);
            infoY += GameState.fonts[1].charHeight;
            statLine = new StringBuffer().append("Magic: ").append(GameState.characterSpeed[idx]).toString();
            GameState.fonts[1].drawTextClipped(dest, infoX - ((this.player.index == 1) ? GameState.fonts[0].measure(statLine) : 0), infoY, statLine);
            infoY += GameState.fonts[1].charHeight;
            statLine = new StringBuffer().append("Speed: ").append(GameState.characterReach[idx]).toString();
            GameState.fonts[1].drawTextClipped(dest, infoX - ((this.player.index == 1) ? GameState.fonts[0].measure(statLine) : 0), infoY, statLine);
            infoY += GameState.fonts[1].charHeight;
            panelY += this.screen.portraitFrames.maxY - 1;
        }
        // The selection frame alternates 3 and 4 over the portrait that lies row pitches below the
        // first.
        if (this.player.active) {
            this.screen.portraitFrames.drawFrame(dest, 3 + (this.animTick / 6 & 0x1), x, panelTop + (this.screen.portraitFrames.maxY - 1) * this.player.row);
        }
    }
}

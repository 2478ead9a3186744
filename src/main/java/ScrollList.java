/*
 * Stacks its children in one vertical column and scrolls them inside a viewport inset by the style
 * margins, with an optional scroll bar. setSize lays the children out: it first tries to fit them,
 * and otherwise reserves room for the bar and marks the list as overflowing. Scrolling only
 * changes scrollOffset; paint later shifts every child's bounds.y by the difference from
 * contentOffset, so a child's content position is always its bounds.y plus contentOffset. Up and
 * down keys, and their timed repeats from update, go through scroll. scroll moves focus to the
 * next focusable child when that child is, or can soon be, in view, and otherwise scrolls by
 * scrollStep.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollList extends ItemContainer {
    private int pendingFlag = 0;
    /**
     * When true, setSize first tries to fit every child into the viewport height before it falls
     * back to an unbounded layout.
     */
    private boolean layoutFirst = true;
    private ScrollBar scrollBar = null;
    /**
     * Sum of the children's heights from the last layout.
     */
    private int contentHeight = 0;
    /**
     * Requested scroll position in content pixels, kept between 0 and contentHeight minus the
     * viewport height by the clamps below.
     */
    private int scrollOffset = 0;
    /**
     * The scrollOffset value already applied to the children's bounds; paint brings it up to
     * scrollOffset.
     */
    private int contentOffset = 0;
    private boolean circular = false;
    /**
     * True when the children did not fit, which is when the scroll bar is painted.
     */
    private boolean overflowing = false;
    private int scrollStep = 30;
    /**
     * Visible content area in this widget's coordinates; its x and y are the style's left and top
     * margins.
     */
    private Rect viewport;
    private boolean ready = false;
    /**
     * Key bits last pressed; update repeats the scroll while they contain a repeat key, and
     * setting this to 0 stops the repeat.
     */
    private int lastKeyCode;
    /**
     * Milliseconds toward the next repeat; negative values are the initial delay.
     */
    private int pendingTime;

    /**
     * The list is focusable from the start; its sizes come later from setSize.
     */
    public ScrollList(int width, int height, boolean circular, boolean horizontal) {
    	super(-1, -1);
		layoutFirst = true;
		this.circular = false;
        this.focusable = true;
    }

    public final void setScrollBar(ScrollBar s) {
        this.scrollBar = s;
    }

    /**
     * When the list regains focus, the selected child keeps focus only if it still intersects the
     * viewport; otherwise the selection is cleared and saved as lastSelected, so the next key
     * searches from there.
     */
    public final void setFocused(boolean focused) {
        super.setFocused(focused);

        if (super.selectedIndex != -1) {
            Widget item = (Widget)super.items.elementAt(super.selectedIndex);
        
            if (focused) {
                // drop the selection when the selected item is outside the viewport
                if (viewport != null && !viewport.intersects(item.getBounds(), true)) {
                    selectIndex(-1);
                } else {
                    item.setFocused(focused);
                }
            }
            else {
                item.setFocused(focused);
            }
        }

        if (super.focusable) {
        	super.setState(3);
        }
    }
   
    /**
     * The selected child sees the key first, and any result other than 1 means the child used it,
     * which also cancels key repeat. Bit 2 scrolls up and bit 64 scrolls down. The method returns
     * 0 when something moved and 1, the value Widget.handleKey returns by default, when the key
     * was not used.
     */
    public final int handleKey(int keys, int repeatCount) {
        this.setLastKey(keys);

        if (super.selectedIndex != -1) {
            if (this.itemAt(super.selectedIndex).handleKey(keys, repeatCount) != 1) {
                this.lastKeyCode = 0;
                return 0;
            }

            // Bit 256 is reported as used once the child has passed on the key, and it never
            // scrolls the list.
            if ((keys & 256) != 0) {
            	
            	this.lastKeyCode = 0;
            	
            	return 0;
            }
            
        }

        if ((keys & 2) != 0) {
        	
        	this.setLastKey(keys);
        	

            if (this.scroll(false)) {
            	
                return 0;
            }

            return 1;
        }

        if ((keys & 64) != 0) {
            this.setLastKey(keys);
            if (this.scroll(true)) {
                return 0;
            }

            return 1;
        }

        this.lastKeyCode = 0;

        return 1;
	}

    private void setLastKey(int keys) {
        // Starting at -400, the first repeat in update comes after 500 ms, because a repeat needs
        // at least 100 accumulated.
        this.pendingTime = -400;
        this.lastKeyCode = keys;
    }

    public final boolean scroll(boolean down) {
        int idx = 0;
        boolean wrapped = false;
        boolean moved;
        boolean scrolled;
        boolean visible;
        Rect rect;
        int focusIndex;

        if (this.circular) {
            // at either end of a circular list, jump to the other end
            if (down) {
                if ((this.selectedIndex == -1 || this.lastFocusable() == this.selectedIndex)
                        && this.contentHeight - this.viewport.height == this.scrollOffset) {
                    this.scrollOffset = 0;
                    idx = this.firstFocusable();
                    wrapped = true;
                }
            } else if ((this.selectedIndex == -1 || this.firstFocusable() == this.selectedIndex)
                    && this.scrollOffset == 0) {
                this.scrollOffset = this.contentHeight - this.viewport.height;
                idx = this.lastFocusable();
                wrapped = true;
            }
        }

        if (wrapped) {
            if (idx != -1) {
                rect = this.itemAt(idx).getBounds();
                // The item's bounds are shifted by contentOffset - scrollOffset, which gives its
                // position after the pending scroll, and by the viewport origin so it can be
                // tested against the viewport.
                visible = this.viewport.intersects(rect.x + this.viewport.x,
                        rect.y + this.viewport.y + this.contentOffset - this.scrollOffset,
                        rect.width, rect.height, true);
                if (visible) {
                    this.moveSelection(idx, -1, -1);
                } else {
                    this.moveSelection(-1, -1, -1);
                }
            } else {
                this.moveSelection(-1, -1, -1);
            }
            moved = true;
        } else {

            if (down) {
                focusIndex = this.nextFocusable(0);
            } else {
                focusIndex = this.previousFocusable(0);
            }

            // No focusable child lies in that direction, so the content scrolls one step and the
            // current selection is kept only while it stays visible.
            if (focusIndex == -1) {

                scrolled = this.scrollContent(down ? this.scrollStep : -this.scrollStep);
                if (!scrolled || this.selectedIndex == -1) {
                    moved = scrolled;
                } else {
                    rect = this.itemAt(this.selectedIndex).getBounds();
                    visible = this.viewport.intersects(rect.x + this.viewport.x,
                            rect.y + this.contentOffset - this.scrollOffset + this.viewport.y,
                            rect.width, rect.height, true);
                    if (visible) {
                        this.moveSelection(this.selectedIndex, -1, -1);
                    } else {
                        this.moveSelection(-1, -1, -1);
                    }
                    moved = true;
                }
            } else {
                rect = this.itemAt(focusIndex).getBounds();
                // fits is true when the item is no larger than the viewport.
                boolean fits = this.viewport.contains(0, 0, rect.width, rect.height, false);
                boolean fullyVisible = this.viewport.contains(rect.x + this.viewport.x,
                        rect.y + this.contentOffset - this.scrollOffset + this.viewport.y, rect.width, rect.height, true);
                boolean partlyVisible = fullyVisible
                        || this.viewport.intersects(rect.x + this.viewport.x,
                        rect.y + this.contentOffset - this.scrollOffset + this.viewport.y, rect.width, rect.height, true);

                if (fullyVisible) {
                    this.moveSelection(focusIndex, -1, -1);
                } else if (partlyVisible) {
                    // A fitting item is aligned to the viewport edge it enters through: its bottom
                    // when moving down, its top when moving up. A taller item shows its top when
                    // moving down and its bottom when moving up. Example: viewport 100 and a
                    // fitting item at content y 150, height 40, moving down: y = 150 + 40 - 100 =
                    // 90.
                    int y;
                    if (fits) {
                        if (!down)
                            y = rect.y + this.contentOffset;
                        else
                            y = rect.y + this.contentOffset + rect.height - this.viewport.height;
                    } else if (down) {
                        y = rect.y + this.contentOffset;
                    } else {
                        y = rect.y + this.contentOffset + rect.height - this.viewport.height;
                    }

                    // The clamp keeps the view from scrolling past either end of the content.
                    if (y < 0) {
                        y = 0;
                    } else if (y > this.contentHeight - this.viewport.height) {
                        y = this.contentHeight - this.viewport.height;
                    }

                    this.scrollOffset = y;
                    this.moveSelection(focusIndex, -1, -1);
                } else {
                    // scrollTarget is the same alignment used for a partly visible item.
                    // itemTarget is the offset for the opposite edge, and it decides when a
                    // step-by-step approach is close enough for the item to be selected.
                    int itemTarget;
                    int scrollTarget;
                    if (fits) {
                        if (!down) {
                            itemTarget = rect.y + this.contentOffset + rect.height - this.viewport.height;
                            scrollTarget = rect.y + this.contentOffset;
                        } else {
                            itemTarget = rect.y + this.contentOffset;
                            scrollTarget = rect.y + this.contentOffset + rect.height - this.viewport.height;
                        }
                    } else if (down) {
                        itemTarget = rect.y + this.contentOffset + rect.height - this.viewport.height;
                        scrollTarget = rect.y + this.contentOffset;
                    } else {
                        itemTarget = rect.y + this.contentOffset;
                        scrollTarget = rect.y + this.contentOffset + rect.height - this.viewport.height;
                    }

                    // an item behind the scroll direction only moves the view by one step
                    if (down) {
                        if (scrollTarget < this.contentOffset) {
                            scrollTarget = this.contentOffset + this.scrollStep;
                            if (scrollTarget > this.contentHeight - this.viewport.height) {
                                scrollTarget = this.contentHeight - this.viewport.height;
                            }
                        }
                    } else if (scrollTarget > this.contentOffset) {
                        scrollTarget = this.contentOffset - this.scrollStep;
                        if (scrollTarget < 0) {
                            scrollTarget = 0;
                        }
                    }

                    // Example with viewport 100, offset 0 and step 30: a fitting item at content y
                    // 400, height 40, moving down gives scrollTarget 340, more than a viewport
                    // away. The view moves only to 30, and since itemTarget 400 is still 370 away,
                    // the item is not selected yet.
                    if (Math.abs(scrollTarget - this.scrollOffset) <= this.viewport.height) {
                        this.scrollOffset = scrollTarget;
                        this.moveSelection(focusIndex, -1, -1);
                    } else {
                        this.scrollOffset += down ? this.scrollStep : -this.scrollStep;

                        if (this.scrollOffset < 0) this.scrollOffset = 0;
                        else if (this.scrollOffset > this.contentHeight - this.viewport.height)
                            this.scrollOffset = this.contentHeight - this.viewport.height;

                        if (Math.abs(itemTarget - this.scrollOffset) <= this.viewport.height) {
                            this.moveSelection(focusIndex, -1, -1);
                        } else if (this.selectedIndex != -1) {
                            Rect ir = this.itemAt(this.selectedIndex).getBounds();
                            visible = this.viewport.intersects(ir.x + this.viewport.x,
                                    ir.y + this.contentOffset - this.scrollOffset + this.viewport.y,
                                    ir.width, ir.height, true);
                            if (!visible) {
                                this.moveSelection(-1, -1, -1);
                            }
                        } else {
                            this.moveSelection(-1, -1, -1);
                        }
                    }
                }
                moved = true;
            }
        }

        // State 3 makes the next paint redraw every child at the new offset.
        if (moved) {
            setState(3);
        }

        return moved;
	}
    
    /**
     * The check skips reselecting the current index, which in selectIndex would focus and then
     * unfocus the same child.
     */
    private void moveSelection(int index, int x, int y) {
    	
    	if(super.selectedIndex != index) {
    		this.selectIndex(index);
    	}
    	
    }

	public final void setStep(int step) {
        this.scrollStep = step;
    }

    /**
     * Moves the view directly, then keeps the current selection if that child is focusable and
     * fully visible at the new offset; otherwise it looks for another such child and clears the
     * selection when there is none.
     */
    public final void scrollBy(int delta) {
        int selIndex = 0;
        boolean stop = false;

        this.scrollOffset += delta;

        if (this.scrollOffset < 0) {
        	this.scrollOffset = 0;
        } else if (this.scrollOffset > this.contentHeight - this.viewport.height) {
        	this.scrollOffset = this.contentHeight - this.viewport.height;
        }

        selIndex = super.selectedIndex;

        // With no selection, the check starts from item 0.
        if (super.selectedIndex == -1) selIndex = 0;
        
        int candidate;
        int lastIndex;
        boolean valid;
        lastIndex = super.items.size() - 1;
        Rect ir = itemAt(selIndex).getBounds();
        valid = (itemAt(selIndex).isFocusable() && this.viewport.contains(ir.x + this.viewport.x,
        		ir.y + this.contentOffset - this.scrollOffset + this.viewport.y, ir.width, ir.height, true));
        if (!valid) {
            // walk backwards (wrapping) to the nearest fully visible focusable item
            for (candidate = (selIndex + lastIndex) % super.items.size();
                     candidate != selIndex; candidate = (candidate + lastIndex) % super.items.size()) {
                ir = itemAt(candidate).getBounds();
                valid = (itemAt(candidate).isFocusable() && this.viewport.contains(ir.x + this.viewport.x, 
                		ir.y + this.contentOffset - this.scrollOffset + this.viewport.y, ir.width, ir.height, true));
                if (valid) {
                    if (candidate != super.selectedIndex)  moveSelection(candidate, -1, -1);

                    stop = true;
                    break;
                }

            }

            if (!stop && super.selectedIndex != -1) {
            	moveSelection(-1, -1, -1);
            } 
        } else {
            if (selIndex != super.selectedIndex) moveSelection(selIndex, -1, -1);
        }

        super.setState(3);
    }

    /**
     * Returns false when the content fits the viewport or when the clamped offset equals the
     * current one. Example: content 300, viewport 100 and offset 190 with +30 clamps to 200 and
     * returns true, and a second call returns false. In circular mode, an offset already at one
     * end wraps to the other.
     */
    private boolean scrollContent(int offset) {

    	int newOffset;
    	boolean valid;

        if (this.contentHeight <= this.viewport.height) {
            valid = false;
        } else {
            newOffset = this.scrollOffset + offset;
            if (newOffset < 0) {
                if (this.circular && this.scrollOffset == 0) {
                    newOffset = this.contentHeight - this.viewport.height;
                } else {
                    newOffset = 0;
                }
            } else if (newOffset > this.contentHeight - this.viewport.height) {
                if (this.circular && this.scrollOffset == this.contentHeight - this.viewport.height) {
                    newOffset = 0;
                } else {
                    newOffset = this.contentHeight - this.viewport.height;
                }
            }
            
            if (this.scrollOffset == newOffset) {
                valid = false;
            } else {
                scrollOffset = newOffset;

                valid = true;
            }

        }
        
        return valid;
    }

    /**
     * Returns the lowest index of a focusable child, or -1 when there is none; lastFocusable does
     * the same from the end.
     */
    private int firstFocusable() {
        int i = 0;

        for(i = 0; i < super.items.size(); ++i)
             if (((Widget)super.items.elementAt(i)).isFocusable()) return i;

        i = -1;

        return i;
    }
    
	private int lastFocusable() {
        int i = 0;

        for(i = super.items.size(); --i >= 0;)
             if (((Widget)super.items.elementAt(i)).isFocusable()) return i;

        i = -1;

        return i;
    }
    
	public final void paint(Graphics g) {
	    int i = 0;
	
	    int translateY;
	    // The pending scroll is applied by shifting each child's bounds, which getBounds returns
	    // by reference; for example, contentOffset 0 and scrollOffset 30 move every child up 30
	    // pixels.
	    if (this.contentOffset != this.scrollOffset) {
	
	        translateY = this.contentOffset - this.scrollOffset;
	
	        for(i = 0; i < super.items.size(); ++i) {
	
	             Rect ir = ((Widget)super.items.elementAt(i)).getBounds();
	             ir.y += translateY;
	        }
	
	        this.contentOffset = this.scrollOffset;
	    }
	
	    super.paint(g);
	    if (this.overflowing && this.scrollBar != null) {
	
	        // The bar is drawn at the right edge inside the right margin and clipped to its own
	        // bounds; the caller's clip and origin are restored afterwards.
	        g.translate(this.bounds.width - super.style.right - this.scrollBar.getBarWidth(), super.style.top);
	        Rect r = Rect.fromClip(g);
	        g.setClip(0, 0, this.scrollBar.bounds.width, this.scrollBar.bounds.height);
	        this.scrollBar.paintBar(g, this.contentHeight, this.scrollOffset, this.viewport.height);
	        r.applyClip(g);
	        g.translate(-(this.bounds.width - super.style.right - this.scrollBar.getBarWidth()), -super.style.top);
	    }
	}

	public final void update(long dt, long realDT) {
	    int mult = 0;
	
	    super.update(dt, realDT);
	
	    // a held scroll key repeats after an initial delay, once per 100 ms
	    if ((Constants.REPEAT_KEY_MASK & this.lastKeyCode) != 0) {
	    	this.pendingTime = (int)(this.pendingTime + dt);
	
	        // Example with dt 250: pendingTime goes -400, -150, 100, which fires one step and
	        // leaves 0; the next 250 ms give mult 2, so one scroll of twice scrollStep is made and
	        // 50 is left.
	        if (this.pendingTime > 0 && (mult = this.pendingTime / 100) > 0) {
	            this.pendingTime -= mult * 100;
	            int oldStep = this.scrollStep;
	            this.scrollStep *= mult;
	            if ((this.lastKeyCode & 2) != 0) this.scroll(false);
	            else if ((this.lastKeyCode & 64) != 0) 
	            	this.scroll(true);
	            
	            // Restoring the step keeps later key presses at the normal distance.
	            this.scrollStep = oldStep;
	        }
	    }
	}
	
	public final void setSize(int width, int height) {
	    // Scroll state is reset because the layout rewrites every child's position starting from
	    // 0.
	    this.scrollOffset = 0;
	    this.contentOffset = 0;
	    this.bounds.width = width;
	    this.bounds.height = height;
	    this.viewport = new Rect(style.left, style.top, 
	            width - style.left - style.right, height - style.top - style.bottom);
	    boolean fitted = false;
	    this.overflowing = false;
	    if (this.layoutFirst) {
	        fitted = this.layoutItems(this.viewport.width, 
	        		this.viewport.height);
	    }
	    
	    // When fitting fails, the bar's width is taken from the viewport and the children are laid
	    // out with unlimited height.
	    if (!fitted) {
	        this.viewport.width = this.scrollBar == null ? 
	        		this.viewport.width : 
	        			this.viewport.width - this.scrollBar.getBarWidth();
	        this.layoutItems(this.viewport.width, Integer.MAX_VALUE);
	        this.overflowing = true;
	    }
	
	    // clipArea.height holds contentHeight until setRange has read it, and is cut to the
	    // viewport height at the end.
	    this.clipArea = new Rect(super.style.left, super.style.top, width - super.style.left - super.style.right, this.contentHeight);
	    // A list shorter than its bounds shrinks to its content: height 200 with 10-pixel top and
	    // bottom margins and content 120 becomes 140 tall, with a 120-pixel viewport.
	    if (this.bounds.height > this.contentHeight + super.style.top + super.style.bottom) {
	        this.bounds.height = this.contentHeight + super.style.top + this.style.bottom;
	        this.viewport.height = this.contentHeight;
	    }
	
	    if (this.scrollBar != null) {
	        this.scrollBar.setRange(0, this.viewport.height, this.clipArea.height, 
	        		this.viewport.height);
	        this.scrollBar.bounds.x = this.clipArea.width - this.scrollBar.getBarWidth();
	    }
	
	    this.clipArea.height = this.viewport.height;
	}
	
	/**
	 * Places each child below the previous one, centred horizontally, and sizes it with the height
	 * still left; it returns false as soon as that height goes negative. Example: h 100 with
	 * heights 40, 40 and 30 leaves 60, then 20, then -10, so it fails.
	 */
	private boolean layoutItems(int w, int h) {
		
	    this.contentHeight = 0;
	
	    for(int i = 0; i < super.items.size(); ++i) {
	
	         Widget item = (Widget)super.items.elementAt(i);
	         item.setSize(w, h);
	
	         Rect ir = item.getBounds();
	         ir.y = this.contentHeight;
	         ir.x = (w - ir.width) / 2;
	         this.contentHeight += ir.height;
	         h -= ir.height;
	         if (h < 0) return false;
	    }
	
	    return true;
	}

	/**
	 * Selects the child containing the target, then scrolls so that the target's bounds come
	 * inside clipArea. An item taller than the viewport is aligned by its top, or by its bottom when
	 * that is above the viewport's bottom.
	 */
	public final boolean focusItem(Widget item) {
	    boolean found = false;
	
	    for(int i = 0; i < super.items.size(); ++i) {
	         boolean matched = ((Widget) super.items.elementAt(i)).focusItem(item);
	         found |= matched;
	         if (matched) {
	            super.selectedIndex = i;
	            Rect ir = item.getBounds();
	            // Example: a clipArea height of 100 and a target at y 90 with height 30 raise
	            // scrollOffset by 90 + 30 - 100 = 20.
	            if (this.viewport.height > ir.height) {
	
	                if (ir.y + ir.height > this.clipArea.height) 
	                	this.scrollOffset = ir.y + this.scrollOffset + ir.height - this.clipArea.height;
	                
	                else if (ir.y < 0) 
	                	this.scrollOffset = ir.y + this.scrollOffset;
	            } else if (ir.y > 0) this.scrollOffset = ir.y + this.scrollOffset;
	            else if (ir.y + ir.height < this.clipArea.height) 
	            	this.scrollOffset = ir.y + this.scrollOffset + ir.height - this.clipArea.height;
	         }
	    }
	
	    if (found) {
	        if (!super.focused) this.setFocused(true);	
	    } else if (super.focused) {
	        this.setFocused(false);
	    }
	
	    return found;
	}

}

/*
 * Holds an ordered Vector of child widgets and tracks which child is selected, so subclasses can
 * lay them out and route focus among them. addItem selects the first focusable child added.
 * selectIndex moves focus and, when the selection is cleared, remembers the old index, which
 * nextFocusable and previousFocusable then start from. Child paint states are merged into the
 * container through raiseState during update and selectIndex. paint then redraws, clipped to their
 * bounds, the children whose state is nonzero, and resets each visited child to 0.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class ItemContainer extends Widget {
   /**
    * Children in display order; each element is cast to Widget on access, so only Widget instances
    * belong here.
    */
   public Vector items = null;
   /**
    * Position in items of the focused child, or -1 when none is selected.
    */
   public int selectedIndex = -1;
   /**
    * Previous selectedIndex, saved when selectIndex(-1) clears the selection so the focus search
    * can resume from there.
    */
   private int lastSelected = -1;

   public ItemContainer(int w, int h) {
      super(w, h);
      this.items = new Vector();
   }

   /**
    * The id is stored on the item through setIndex and is independent of the item's position in
    * items.
    */
   public final void addItem(Widget item, int id) { 
      this.items.addElement(item);
      item.setIndex(id);
      // Only the first focusable child added becomes selected and focused; later ones leave the
      // selection alone, and the container becomes focusable once it holds a focusable child.
      if(this.selectedIndex == -1 && item.isFocusable()) {
         this.selectedIndex = this.items.size() - 1;
         item.setFocused(true);
         this.focusable = true;
      }
   }

   public final Widget itemAt(int index) { return (Widget)this.items.elementAt(index); }

   /**
    * States 2 and 3 request a full redraw that marks every child with state 2; state 1 repaints
    * only the children whose own state is nonzero; state 0 paints nothing.
    */
   public void paint(Graphics g){
      int fullRedraw = 0;
      
      if(this.getState() != 0) {
    	  
         if (this.getState() != 2 && this.getState() != 3) {
        	 fullRedraw = 0;
         } else {
        	 fullRedraw = 1;
         }
         
         if (fullRedraw != 0) {
        	 super.paint(g);
         }
         
         // Children's bounds are relative to clipArea's origin, so the origin moves there before
         // the current clip is read.
         g.translate(this.clipArea.x, this.clipArea.y);
         Rect cr = Rect.fromClip(g);
         // intersect the current clip with the container area in local coordinates
         int left = cr.x > 0 ? cr.x : 0;
         int top = cr.y > 0 ? cr.y : 0;
         // Example: a clipArea of 100x50 and a clip of (-10, 20, 60, 40) give left 0, top 20,
         // width min(100, 50) - 0 = 50 and height min(50, 60) - 20 = 30.
         int visibleWidth = (this.clipArea.width < cr.x + cr.width ? this.clipArea.width : cr.x + cr.width) - left;
         int visibleHeight = (this.clipArea.height < cr.y + cr.height ? this.clipArea.height : cr.y + cr.height) - top;
         // An empty intersection leaves r null; then no child is painted and no child state is
         // reset.
         Rect r = visibleWidth > 0 && visibleHeight > 0 ? new Rect(left, top, visibleWidth, visibleHeight) : null;
         if(r != null) {
        	 
            Rect ir = null;
            Widget item = null;
            
            for(int idx = 0; idx < this.items.size(); ++idx) {
            	
               item = this.itemAt(idx);
               ir = item.getBounds();
               
               if (fullRedraw != 0) {
            	   
                  item.setState(2);
                  
               }

               int st = item.getState();
               if(st != 0){ 
            	   
                  // Painting happens only when r.clipTo returns true for the item's bounds; the
                  // item draws in its own coordinates, so the translation is undone right after.
                  if(r.clipTo(g, ir, true)) {
                     g.translate(ir.x, ir.y);
                     item.paint(g);
                     g.translate(-ir.x, -ir.y);
                  }

               }

               // Each visited child is reset to 0 whether it painted or not, so it is drawn again
               // only after update raises its state.
               item.setState(0);
            }
         }

         // Restoring the saved clip and origin keeps the caller's later drawing unaffected.
         cr.applyClip(g);
         g.translate(-this.clipArea.x, -this.clipArea.y);
         this.setState(0);
      }
   }

   /**
    * Only children whose bounds intersect clipArea receive update calls, so children scrolled out
    * of view are not advanced; each updated child's state is merged upward through raiseState.
    */
   public void update(long dt, long realDT) {
      Rect ir = null;

      for(int i = 0; i < this.items.size(); ++i) {
         Widget item = this.itemAt(i);
         ir = item.getBounds();
         if(this.clipArea.intersects(ir, false)) {
            item.update(dt, realDT);
            this.raiseState(item.getState());
         }
      }

   }

   /**
    * Example: w = 100 with left and right margins of 5 gives a clipArea 90 wide starting at x = 5.
    */
   public void setSize(int w, int h) {
      this.bounds.width = w;
      this.bounds.height = h;
      this.clipArea = new Rect(
           super.style.left,
           super.style.top,
           w - super.style.left - super.style.right,
           h - super.style.top - super.style.bottom);
   }

   /**
    * Example with focusable items at 0, 2 and 5: a selectedIndex of 2 returns 5; with no selection
    * and lastSelected 2, the search includes 2 itself and returns 2. Returns -1 when neither index
    * is set or no focusable item lies ahead.
    */
   public final int nextFocusable(int flags) {
      if (this.lastSelected != -1 || this.selectedIndex != -1) {
         int found = -1;
         int start;
         if ((start = this.selectedIndex) == -1) {
            start = this.lastSelected;
         }

         for (int n = this.selectedIndex == -1 ? start : start + 1; n < this.items.size(); ++n) {
            if (((Widget) this.items.elementAt(n)).isFocusable()) {
               found = n;
               break;
            }
         }

         if (this.selectedIndex != -1 && found == start) {
            return -1;
         }

         return found;
      }

      return -1;
   }

   /**
    * Mirrors nextFocusable toward the front: it searches from selectedIndex - 1, or from
    * lastSelected inclusive when nothing is selected, and returns -1 when it runs past index 0.
    */
   public final int previousFocusable(int flags) {
      if (this.lastSelected != -1 || this.selectedIndex != -1) {
         int found = -1;
         int start;
         if ((start = this.selectedIndex) == -1) {
            start = this.lastSelected;
         }

         for (int n = this.selectedIndex == -1 ? start : start - 1; n >= 0; --n) {
            if (((Widget) this.items.elementAt(n)).isFocusable()) {
               found = n;
               break;
            }
         }

         if (this.selectedIndex != -1 && found == start) {
            return -1;
         }

         return found;
      }

      return -1;
   }

   /**
    * The new item is focused before the old one is unfocused, so passing the current index leaves
    * that item unfocused; ScrollList.moveSelection skips that case. Both children's states are
    * merged into the container so the change gets repainted.
    */
   public final void selectIndex(int index) {
      Widget w;
      if(index != -1) {
         w = (Widget)this.items.elementAt(index);
         w.setFocused(true);
         this.raiseState(w.getState());
      }

      if(this.selectedIndex != -1) {
         w = (Widget)this.items.elementAt(this.selectedIndex);
         w.setFocused(false);
         this.raiseState(w.getState());
         if(index == -1) {
            this.lastSelected = this.selectedIndex;
         }
      }

      this.selectedIndex = index;
   }

   /**
    * Child states 1 and 2 raise the container only to 1, while 3 passes through unchanged, and the
    * container's state never drops here. Example: container 0 with child 2 becomes 1; container 1
    * with child 3 becomes 3; container 3 with child 2 stays 3.
    */
   public final void raiseState(int otherState) {
      if(otherState != 0) {
         int raisedState = 0;
         int currentState = this.getState();
         if(otherState > currentState) {
            switch(otherState) {
            case 1:
            case 2:
               raisedState = 1;
               break;
            case 3:
               raisedState = 3;
            }
         }

         if(raisedState > currentState) {
            this.setState(raisedState);
         }

      }
   }

   /**
    * The mode is passed to every child; the container's own state is left as it is.
    */
   public final void setMode(int mode) {
      for(int i = 0; i < this.items.size(); ++i) {
         ((Widget)this.items.elementAt(i)).setMode(mode);
      }
   }
   
   /**
    * Every child is asked, so non-matching leaves unfocus themselves through Widget.focusItem. The
    * last matching child becomes selectedIndex, and selectedIndex is left unchanged when no child
    * matches. The container's own focus then follows whether any child matched.
    */
   public boolean focusItem(Widget target) {
		boolean found = false;

	      boolean matched;
	      for(int i = 0; i < this.items.size(); ++i) {
	         matched = ((Widget)this.items.elementAt(i)).focusItem(target);
	         if(matched) {
	            this.selectedIndex = i;
	         }

	         found |= matched;
	      }

	      if(found) {
	         if(!this.focused) {
	            this.setFocused(true);
	         }
	      } else if(this.focused) {
	         this.setFocused(false);
	      }

	      return found;
	}
}

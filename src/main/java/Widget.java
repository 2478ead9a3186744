/*
 * Base for every on-screen element. It holds position and size in bounds, style margins, a paint
 * state clamped to 0–3 and focus flags, while containers call paint, update and handleKey on it.
 * Focus changes take effect only when focusable is set.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Widget {
   public Parent parent = null;
   /**
    * getBounds hands out this same Rect, so callers that edit it, as ScrollList does while
    * scrolling, move the widget.
    */
   public Rect bounds = new Rect();
   public Rect clipArea = null;
   public Listener listener = null;
   private int state = 0;
   public boolean focusable = false;
   public boolean focused = false;
   public int width = -1;
   public int height = -1;
   private int index = 0;
   /**
    * Shared by every widget until setStyle replaces it.
    */
   public static final Margin DEFAULT_STYLE = new Margin();
   public Margin style;

   public Widget(int w, int h) {
      this.style = DEFAULT_STYLE;
      this.width = w;
      this.height = h;
   }

   public final int getIndex() {
      return this.index;
   }

   public final void setIndex(int id) {
      this.index = id;
   }

   public final void setStyle(Margin style) {
      this.style = style;
   }

   /**
    * Out-of-range values are clamped, so 5 is stored as 3 and -1 as 0.
    */
   public final void setState(int st) {
      this.state = st;
      if(this.state < 0) {
         this.state = 0;
      }

      if(this.state > 3) {
         this.state = 3;
      }

   }

   public final int getState() {
      return this.state;
   }

   public final boolean isFocusable() {
      return this.focusable;
   }

   /**
    * A widget that is not focusable ignores this call, so its focused flag is never changed here.
    */
   public void setFocused(boolean focus) {
      if(this.focusable) {
         this.focused = focus;
      }

   }

   public abstract void setSize(int width, int height);

   public void paint(Graphics g) {
   }

   public void update(long dt, long realDT) {
   }

   public int handleKey(int keys, int repeatCount) {
      return 1;
   }

   public final void setPosition(int x, int y) {
      this.bounds.x = x;
      this.bounds.y = y;
   }

   public final Rect getBounds() {
      return this.bounds;
   }

	public void setMode(int value) {}

	 /**
	  * Returns whether this widget is the target and sets its focus to match; ItemContainer and
	  * ScrollList override it to search their children.
	  */
	 public boolean focusItem(Widget target) {
	      if(target == this) {
	         if(!this.focused) {
	            this.setFocused(true);
	         }

	         return true;
	      } else {
	         if(this.focused) {
	            this.setFocused(false);
	         }

	         return false;
	      }
	   }

}

/*
 * A widget layered over another: openChild hides and remembers the given widget, and close shows
 * it again. Tapping key 8192 closes the screen.
 */
package unnamed;

public class Screen extends Widget {
   public DragState owner;
   public Widget parentScreen;

   public void update() {
      if(GameCanvas.isKeyTapped(8192)) {
         this.close();
      }

   }

   public void paint(Painter g) {
   }

   public void close() {
      this.scene.removeScreen(this);
      if(this.parentScreen != null) {
         this.parentScreen.setVisible(true);
      }

   }

   /**
    * With null, the screen is added without hiding anything.
    */
   public void openChild(Widget screen) {
      if(screen != null) {
         this.parentScreen = screen;
         screen.setVisible(false);
      }

      this.scene.addScreen(this);
   }

   public void show(boolean show) {
      this.setVisible(show);
   }

   public boolean onLeftEdge(int row, int unused) {
      return false;
   }

   public boolean onRightEdge(int row, int unused) {
      return false;
   }
}

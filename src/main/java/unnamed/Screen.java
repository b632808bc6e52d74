package unnamed;

public class Screen extends Widget {
   public DragState owner;
   public Widget childScreen;

   public void update() {
      // Tapping key 8192 closes the screen.
      if(GameCanvas.isKeyTapped(8192)) {
         this.close();
      }

   }

   public void paint(Painter g) {
   }

   /**
    * Re-shows the scene that openChild hid.
    */
   public void close() {
      this.canvas.removeScreen(this);
      if(this.childScreen != null) {
         this.childScreen.setVisible(true);
      }

   }

   public void openChild(Widget screen) {
      if(screen != null) {
         this.childScreen = screen;
         screen.setVisible(false);
      }

      this.canvas.addScreen(this);
   }

   public void show(boolean show) {
      this.setVisible(show);
   }

   public boolean onKeyPressed(int keyCode, int repeatCount) {
      return false;
   }

   public boolean onPointerDragged(int x, int y) {
      return false;
   }
}

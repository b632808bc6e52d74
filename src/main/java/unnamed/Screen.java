package unnamed;

public class Screen extends Scene {
   public DragState owner;
   public Scene childScreen;

   public void update() {
      // Tapping key 8192 closes the screen.
      if(Hud.isKeyTapped(8192)) {
         this.close();
      }

   }

   public void draw(Graphics2 g) {
   }

   /**
    * Re-shows the scene that openChild hid.
    */
   public void close() {
      this.hud.removeScreen(this);
      if(this.childScreen != null) {
         this.childScreen.setVisible(true);
      }

   }

   public void openChild(Scene screen) {
      if(screen != null) {
         this.childScreen = screen;
         screen.setVisible(false);
      }

      this.hud.addScreen(this);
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

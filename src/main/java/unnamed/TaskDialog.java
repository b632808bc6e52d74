/*
 * Fills the centred window with a list of tasks. A tap in mask 20480 opens a MenuScreen for the
 * selected task.
 */
package unnamed;

import java.util.Vector;

/**
 * Lists the tasks from GameData.questLog, fetched once when the dialog is built.
 */
public final class TaskDialog extends Screen {
  private ListView listView;
  private Vector tasks;

  public TaskDialog() {
    this.layout.setFrame(10);
    this.layout.setPosition(GameConfig.centerX, GameConfig.centerY);
    this.setBounds(this.layout.getLeft(0), this.layout.getTop(0), this.layout.getWidth(0), this.layout.getHeight(0));
    this.listView = new ListView();
    this.listView.setBounds(this.x, this.y + 2, this.width, this.height);
    this.tasks = GameData.questLog.getTasks();
    this.listView.setItems(this.tasks);
    this.listView.selectedIndex = 0;
  }

  public final void update() {
    super.update();
    // An empty list is neither updated nor drawn, so the key is ignored and selectedIndex 0 never
    // indexes it.
    if(this.tasks.size() > 0) {
      this.listView.update();
      if(GameCanvas.isKeyTapped(20480)) {
        // Each element of the task vector must be a MenuModel.
        new MenuScreen((MenuModel)this.tasks.elementAt(this.listView.selectedIndex), true).openChild(this);
      }

    }
  }

  public final void paint(Painter g) {
    this.layout.setFrame(10);
    this.layout.setPosition(GameConfig.centerX, GameConfig.centerY);
    WindowUtil.drawFrame(g);
    g.drawText("\u4efb\u52a1", this.layout.getAnchorX(0), this.layout.getAnchorY(0) - 3, 17, 16776960, 0);
    if(this.tasks.size() <= 0) {
      return;
    } else {
      this.listView.draw(g);
    }
  }
}

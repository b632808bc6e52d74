/*
 * Holds one quest and moves it through states. The quest is at 0 until offer sets 1; take sets 2,
 * checkObjectives sets 3 once all objectives are complete, finish sets 4, and abandon returns it
 * to 0. Each step also sets status and updates questLog, plus the EventList entries and icon
 * indexes of the actors startId and npcId in the current scene. Objectives are started on take,
 * notified through notifyObjective while in state 1 or 2, and reset by cleanup.
 */
package unnamed;

public final class MenuModel extends MenuItem {

    public short startId;
    public short npcId;
    public byte state = 0;
    public Objective[] objectives;
    public short typeId;
    public short[] targetTypes;
    public Item[] rewardItems;
    public short rewardGold;
    public Font2 description;
    public short successEvent;
    public short takeMessage;
    public short finishFlag;
    public short rewardMsg;
    public short nextQuest;
    public short level;
    public short giveUpLevel;

    public MenuModel() {
    }

    public MenuModel(String data) {
        super(1, data);
        count = 1;
    }

    public final void take() {
        // A quest without objectives is complete at once. It never enters questLog or any actor's
        // list.
        if (objectives == null) {
            state = 3;
            status = 1;
            return;
        }
        status = 6;
        for (int i = 0; i < objectives.length; i++)
            objectives[i].start();
        GameData.questLog.addQuest(this);
        // The quest moves from the startId actor to the npcId actor, each with its icon changed.
        // An id of 0 or less skips that actor.
        if (startId > 0) {
            ((EventList)GameCanvas.scene.findActor(startId)).removeItem(this);
            GameCanvas.scene.findActor(startId).iconIndex = -1;
        }
        if (npcId > 0) {
            ((EventList)GameCanvas.scene.findActor(npcId)).addItem(this);
            GameCanvas.scene.findActor(npcId).iconIndex = 6;
        }
        // If state is already 3 here, the quest stays complete: status 1, npcId's icon changes
        // from 6 to 1, and state is not set to 2.
        if (state == 3) {
            status = 1;
            GameCanvas.scene.findActor(npcId).iconIndex = 1;
            return;
        }
        // state != 2 makes takeMessage show only on the first call that reaches here.
        if (takeMessage > 0 && state != 2)
            GameCanvas.scene.showMessage(takeMessage, "miss");
        state = 2;
    }

    public final void offer() {
        // A quest can be offered only from state 0. abandon returns it there so it can be
        // offered again.
        if (state != 0) return;
        status = 2;
        state = 1;
        GameCanvas.scene.findActor(startId).iconIndex = 2;
        ((EventList)GameCanvas.scene.findActor(startId)).addItem(this);
    }

    public final void abandon() {
        // state is reset first, so a later offer is accepted.
        state = 0;
        System.out.println("放弃任务！");
        cleanup();
    }

    public final void finish() {
        // state is set before rewards. nextQuest is offered only if it is still in state 0.
        state = 4;
        // cleanup runs before the rewards, so the quest leaves questLog and the npcId actor before
        // the next quest is offered.
        cleanup();
        if (rewardGold > 0)
            GameConfig.gold += rewardGold;
        if (finishFlag > 0)
            GameData.progress.setFlag(finishFlag, true);
        if (rewardItems != null)
            for (int i = 0; i < rewardItems.length; i++) 
                GameData.inventory.addItem(rewardItems[i].id, 1);
        if (nextQuest > 0) 
            GameData.questLog.getQuest(nextQuest).offer();
        if (successEvent > 0) 
            GameCanvas.scene.showMessage(successEvent, "miss");
    }

    private final void cleanup() {
        if (objectives != null)
            for (int i = 0; i < objectives.length; i++)
                objectives[i].reset();
        GameData.questLog.removeQuest(this);
        if (npcId > 0) {
            ((EventList)GameCanvas.scene.findActor(npcId)).removeItem(this);
            GameCanvas.scene.findActor(npcId).iconIndex = -1;
        }
    }

    public final void checkObjectives() {
        // An empty objectives array counts as complete, since 0 >= 0.
        int done = 0;
        for (int i = 0; i < objectives.length; i++)
            if (objectives[i].completed) done++;
        if (done >= objectives.length) {
            state = 3;
            status = 1;
            GameCanvas.scene.findActor(npcId).iconIndex = 1;
        }
    }

    public final void notifyObjective(Object target) {
        if (objectives != null)
            for (int i = 0; i < objectives.length; i++)
                switch (objectives[i].state) {
                    case 1:
                    case 2:
                        objectives[i].notify(target);
                }
    }

    public final void paint(Painter g, int x, int y) {
        super.paint(g, x, y);
    }

    public final void run(Object data) {
        // Opens a MenuScreen for this quest on top of the scene's current screen.
        new MenuScreen(this).openChild(GameCanvas.scene.getCurrent());
    }
}

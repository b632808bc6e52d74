/*
 * Loads every quest definition from a packed script file when constructed, keeps the list of
 * quests the player has taken, passes battle results to their objectives, and saves and restores
 * each quest's progress. The constructor reads the definitions. offerStartQuests runs for a new
 * game, reportKills runs after a won battle, and refreshMarks sets the NPC icons. write and read
 * must walk the same quest list in the same order. read rebuilds the taken list and the NPC
 * attachments from the stored states.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Every quest of /res/script/quest.dat (quest id = index + 1) and the ones the player has taken.
 * A quest's state: 0 not offered, 1 offered by its start NPC, 2 taken, 3 done and ready to hand
 * in, 4 finished.
 */
public final class QuestLog {
    /**
     * Indexed by quest id minus one; it is an empty array when the quest count itself cannot be
     * read.
     */
    private final MenuModel[] quests;
    /**
     * Parallel to quests: true where the start NPC offers that quest at a new game.
     */
    private boolean[] offered = new boolean[0];
    /**
     * Taken quests in the order they were added; addQuest keeps duplicates out.
     */
    private final Vector tasks = new Vector(2, 1);

    public QuestLog() {
        DataInputStream in = Util.openStream(Util.loadData(Util.resource((byte) 5, "quest", (byte) 2)));
        MenuModel[] list = new MenuModel[0];
        try {
            // Record layout: a short quest count, then each quest's fields in exactly the order
            // read below.
            list = new MenuModel[in.readShort()];
            offered = new boolean[list.length];
            for (int i = 0; i < list.length; i++) {
                MenuModel quest = list[i] = new MenuModel(in.readUTF());
                quest.description = new Font2(in.readUTF());
                quest.startId = in.readShort();
                quest.npcId = in.readShort();
                quest.typeId = in.readShort();
                quest.targetTypes = new short[in.readByte()];
                for (int j = 0; j < quest.targetTypes.length; j++)
                    quest.targetTypes[j] = in.readShort();
                int count = in.readByte();
                // A quest with no objectives keeps null, so reportKills, write and read all test
                // objectives before looping over it.
                quest.objectives = count > 0 ? new Objective[count] : null;
                for (int j = 0; j < count; j++)
                    quest.objectives[j] = new Objective(in.readByte(), in.readShort(), in.readShort());
                count = in.readByte();
                quest.rewardItems = count > 0 ? new Item[count] : null;
                for (int j = 0; j < count; j++)
                    quest.rewardItems[j] = Inventory.findItemById(in.readShort());
                quest.rewardGold = in.readShort();
                quest.successEvent = in.readShort();
                quest.takeMessage = in.readShort();
                quest.finishFlag = in.readShort();
                quest.nextQuest = in.readShort();
                quest.level = in.readShort();
                offered[i] = in.readBoolean();
            }
        } catch (IOException e) {
            // The error is printed and construction goes on with the list as it stands.
            e.printStackTrace();
        }
        quests = list;
    }

    /** The start NPCs offer the quests marked for a new game. */
    public final void offerStartQuests() {
        for (int i = 0; i < quests.length; i++)
            if (offered[i])
                quests[i].offer();
    }

    public final void addQuest(MenuModel quest) {
        if (!tasks.contains(quest))
            tasks.addElement(quest);
    }

    public final void removeQuest(MenuModel quest) {
        tasks.removeElement(quest);
    }

    public final MenuModel getQuest(int id) {
        // Ids start at 1, so id 0 or an id above the count throws ArrayIndexOutOfBoundsException.
        return quests[id - 1];
    }

    public final Vector getTasks() {
        return tasks;
    }

    /** Counts the monsters a won battle defeated, and the bag, for the quests in progress. */
    public final void reportKills(int[] monsterIds) {
        for (int i = 0; i < tasks.size(); i++) {
            MenuModel quest = (MenuModel) tasks.elementAt(i);
            // Only quests in state 2 count progress; a state-3 quest is already done and is
            // skipped.
            if (quest.state != 2)
                continue;
            // Each defeated monster is reported on its own, so two kills of the same id count
            // twice for a kill objective, capped at needed.
            for (int j = 0; j < monsterIds.length; j++)
                quest.notifyObjective(new Integer(monsterIds[j]));
            // The bag is passed after the kills so item objectives recount from scratch.
            quest.notifyObjective(GameData.inventory);
            if (quest.objectives != null)
                quest.checkObjectives();
        }
    }

    /** The quest marks over the NPCs; a map's release clears them. */
    public final void refreshMarks() {
        for (int i = 0; i < quests.length; i++) {
            MenuModel quest = quests[i];
            // In state 1 the mark goes on the start NPC, otherwise on the hand-in NPC; states 0
            // and 4 leave the actor's icon as it is.
            BattleActor npc = GameCanvas.scene.findActor(quest.state == 1 ? quest.startId : quest.npcId);
            if (npc != null && quest.state >= 1 && quest.state <= 3)
                npc.iconIndex = quest.status;
        }
    }

    public final void write(DataOutputStream out) throws IOException {
        // For each quest: byte state, byte status, then a short count and a byte state per
        // objective, with no header, so read depends on the same quest list.
        for (int i = 0; i < quests.length; i++) {
            out.writeByte(quests[i].state);
            out.writeByte(quests[i].status);
            for (int j = 0; quests[i].objectives != null && j < quests[i].objectives.length; j++) {
                out.writeShort(quests[i].objectives[j].count);
                out.writeByte(quests[i].objectives[j].state);
            }
        }
    }

    /** Restores the states and puts each quest back on the NPC that holds it. */
    public final void read(DataInputStream in) throws IOException {
        // Tasks are rebuilt from the saved states, so quests taken before loading do not linger.
        tasks.removeAllElements();
        for (int i = 0; i < quests.length; i++) {
            MenuModel quest = quests[i];
            quest.state = in.readByte();
            quest.status = in.readByte();
            for (int j = 0; quest.objectives != null && j < quest.objectives.length; j++) {
                Objective objective = quest.objectives[j];
                objective.count = in.readShort();
                objective.state = in.readByte();
                // A restored objective is complete only if it was active and its saved count
                // reaches needed; item counts are not recounted from the bag here.
                objective.completed = objective.state != 0 && objective.count >= objective.needed;
            }
            // The quest is removed from both NPCs first, so loading over a running game cannot
            // leave it on two actors at once.
            detach(quest.startId, quest);
            detach(quest.npcId, quest);
            if (quest.state == 1) {
                attach(quest.startId, quest);
            } else if (quest.state == 2 || quest.state == 3) {
                attach(quest.npcId, quest);
                tasks.addElement(quest);
            }
        }
    }

    private static final void detach(int actorId, MenuModel quest) {
        BattleActor npc = GameCanvas.scene.findActor(actorId);
        if (npc instanceof EventList) {
            ((EventList) npc).removeItem(quest);
            // The icon is cleared here; refreshMarks sets it again.
            npc.iconIndex = -1;
        }
    }

    private static final void attach(int actorId, MenuModel quest) {
        BattleActor npc = GameCanvas.scene.findActor(actorId);
        // An actor that is absent or is not an EventList is skipped.
        if (npc instanceof EventList)
            ((EventList) npc).addItem(quest);
    }
}

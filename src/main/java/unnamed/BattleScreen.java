/*
 * Runs a turn-based battle as a state machine stepped by update(). State 0 hands control to the
 * HUD. State 2 either steps a boss script or lets side-2 units pick actions. States 5 and 6 apply
 * per-round HP and MP regeneration, state 3 lets the units in battleField.units take their turns
 * in order, and state 4 closes the round; state -2 waits for all effect lists to empty and then
 * moves to nextState. The interpreter calls back through matches and call, and result dialogs
 * report back through onMessage, which chains the revive prompt and reward payout. The static
 * fields are shared with other classes and reset in release().
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class BattleScreen extends Widget implements NativeFunction {
    /**
     * Set from GameData.field in the constructor and set to null in release(), so the static
     * helpers such as addUnitFromCmd work only while a battle exists.
     */
    public static BattleField battleField;
    /**
     * Drawn above the units in drawLayers; isIdle also waits for this list to be empty.
     */
    public static final EffectList hitEffects = new EffectList();
    /**
     * Drawn below the units in drawLayers and counted by isIdle like hitEffects.
     */
    public static final EffectList skillEffects = new EffectList();
    public static BattleHud hud;
    /**
     * While true, states 5 and 6 skip regeneration. It is cleared after the first full pass of
     * state 3 and by a paid revive.
     */
    private boolean firstRound = true;
    /**
     * Starts at 1 and goes up by one in state 4. Script command 106 returns it, and payOutRewards
     * turns it into bonus points.
     */
    public int turnCount = 1;
    private Interpreter scriptRunner;
    private Vector scriptLines;
    /**
     * Shared interpreter state for script steps. State 5 clears it, along with scriptIndex, so
     * that the next pass of state 2 starts the script from its first line.
     */
    private static final ObjectList scriptState = new ObjectList();
    /**
     * Index of the next entry in scriptLines; Interpreter.step returns the index that replaces it.
     */
    public int scriptIndex = 0;
    /**
     * Set by the dialog commands to end the stepping loop in state 2, then cleared there.
     */
    private boolean actionDone;
    private boolean won;
    /**
     * 0 means no dialog, 1 means a battle result is shown, 2 means the revive prompt is open and 3
     * means the not-enough-gold notice is open.
     */
    private byte dialogState;
    /**
     * Each entry is an int array whose first element is the reward type; addRewardRecord fills it
     * and payOutRewards reads it.
     */
    private final ObjectList rewardRecords = new ObjectList();
    /**
     * Bit value 8 makes onMessage leave for GameScreen with no revive prompt. Boss
     * battles set this to 4, and script command 105 can overwrite it.
     */
    public int fightFlags = 6;
    /**
     * Current phase for update(): -2, or 0 to 6.
     */
    public byte state = 0;
    /**
     * Phase that resumeState() switches to once state -2 sees isIdle() return true.
     */
    public byte nextState;
    /**
     * Each entry is a {template, level} pair that init passes to battleField.addUnit for side 2.
     */
    private static int[][] spawns;
    private static int bossLevel;
    /**
     * Position in battleField.units during state 3. It moves on only when that unit's stepTurn
     * returns true, and it is reset to 0 when the round ends or the party is revived.
     */
    private int unitIndex = 0;
    /**
     * Indexed by the typeIndex given to addEffect, so the order built in init is part of that
     * contract.
     */
    private static Image[] figureImages;
    /**
     * Loaded once when the class loads. Each addEffect call builds a new animation from it.
     */
    private static FrameAnimation numberTemplate = new FrameAnimation(Util.loadData(Util.resource((byte) 1, "numberSpeci", (byte) 1)), null);
    /**
     * Floating value popups drawn by drawEffects; each popup removes itself when its frames end.
     */
    private static final Vector effects = new Vector(1, 1);
    public static Image selectLevelImage;
    public static Image selectHongImage;
    public static FrameAnimation figSelectSprite;
    public Image fightImage;
    
    public BattleScreen() {
        // Forwards the pending event stored in GameConfig to onMessage before the field is taken
        // from GameData.
        onMessage(GameConfig.eventCode, GameConfig.eventArg);
        battleField = GameData.field;
        turnCount = 1;
        GameConfig.battleRunning = true;
    }
    
    /**
     * Grows the array by one slot per call. The points are used only by init when
     * bossLevel is 0, and release() clears them.
     */
    public static final void addSpawnPoint(int template, int level) {
        if (spawns == null) {
            spawns = new int[][] { { template, level } };
            return;
        }
        // After this call the last slot is empty, and the next line fills it.
        spawns = Util.resize(spawns, 1);
        spawns[spawns.length - 1] = new int[] { template, level };
    }
    
    /**
     * A value above 0 makes init load the boss script from entry `level` of the pack.
     * release() resets it to 0.
     */
    public static final void setBossLevel(int level) {
        bossLevel = level;
    }
    
    public final void update() {
        // A result or revive dialog is open, so the battle stays paused until onMessage
        // sets dialogState back to 0.
        if (dialogState > 0)
            return;
        else
            switch (state) {
            // Holds here until every effect list is empty, so each phase's animations finish
            // before the next phase begins.
            case -2:
                if (isIdle())
                    resumeState();
                break;
            case 0:
                // Moves straight on to state 1, so the HUD mode is set only once per round.
                state = 1;
                hud.setMode((byte) 5);
                System.out.println("等待玩家输入指令");
                break;
            case 1:
                hud.refresh();
                break;
            case 2:
                // Preset so that a script which switches to state -2 through command 100 resumes
                // at the regeneration phase.
                nextState = 5;
                if (scriptRunner != null) {
                    int size = scriptLines.size();
                    // The script has run out for this round. Units are reordered by speed before
                    // the turn phases.
                    if (scriptIndex >= size) {
                        state = 5;
                        battleField.sortBySpeed();
                        break;
                    }
                    Frame frame  = null;
                    try {
                        // Executes script lines until a native command (showMessage, showUnitDialog)
                        // sets actionDone, so at most one such command runs per update.
                        do {
                            // Running out of lines inside the loop leaves state at 2, and the
                            // check above moves to state 5 on the next update.
                            if (scriptIndex >= size) {
                                return;
                            }
                            frame = (Frame) scriptLines.elementAt(scriptIndex);
                            scriptIndex = scriptRunner.step(scriptState,
                                                            frame, scriptIndex);
                        } while (!actionDone);
                        actionDone = false;
                    } catch (Exception ex) {
                        // Logs the line number of the frame that failed; update carries on.
                        System.out.println(new StringBuffer().append("行号:").append(frame.line).append(",").append(ex.getMessage()).toString());
                        ex.printStackTrace();
                    }

                    break;
                } else {
                    // Without a script, side-2 units choose their own actions before the speed
                    // sort.
                    state = 5;
                    actAllUnits();
                    battleField.sortBySpeed();
                    break;
                }
            case 3:
                // The battle-end check runs only after a unit has finished its turn, which happens
                // one unit per call.
                if (battleField.units[unitIndex].stepTurn()) {
                    checkBattleEnd();
                    unitIndex = unitIndex + 1;
                }
                // After the last unit the round closes and state 4 runs next.
                if (unitIndex >= battleField.units.length) {
                    firstRound = false;
                    System.gc();
                    state = 4;
                    unitIndex = 0;
                    break;
                }
                break;
            case 4:
                // Closes the old round and prepares the new one before checking whether the battle
                // is over.
                turnCount = turnCount + 1;
                battleField.endRound();
                battleField.prepareRound();
                checkBattleEnd();
                // When the script's function 1001 returns true, this branch leaves state
                // unchanged. Otherwise the next round starts at state 0.
                if (scriptRunner != null
                    && scriptRunner.runFunction(1001)) {
                    break;
                } else {
                    state = 0;
                    break;
                }
            case 5:
                scriptState.clear();
                scriptIndex = 0;
                // No regeneration happens before the first round is complete.
                if (!firstRound) {
                    for (int index = 0; index < battleField.units.length; index++) {
                        int hpRegen = battleField.units[index].character
                            .getStat("huihp");
                        // Units with actionState 3 get no bonus. Characters of type 2 gain 10 MP every
                        // round.
                        if (battleField.units[index].actionState != 3
                            && battleField.units[index].character.type == 2)
                            battleField.units[index].character
                                .addMp(10);
                        // A nonzero HP stat is applied as an HP change and ends the unit's action
                        // display. Units with actionState 3 are skipped.
                        if (hpRegen != 0
                            && battleField.units[index].actionState != 3) {
                            battleField.units[index]
                                .changeHp(hpRegen);
                            battleField.units[index]
                                .endAction(false);
                        }
                    }
                    // HP changes can defeat a side, so the end check follows the loop.
                    checkBattleEnd();
                }
                state = -2;
                nextState = 6;
                break;
            case 6:
                // Same rules as state 5, but the MP stat goes through applyHeal.
                if (!firstRound) {
                    for (int index = 0; index < battleField.units.length; index++) {
                        int mpRegen;
                        if ((mpRegen = battleField.units[index].character
                             .getStat("huimp")) != 0
                            && battleField.units[index].actionState != 3)
                            battleField.units[index]
                                .applyHeal(mpRegen);
                    }
                }
                state = -2;
                // After the effects finish, the unit turn phase (state 3) starts with unitIndex at
                // 0.
                nextState = 3;
                break;
            }
    }
    
    /**
     * Script command 501 calls this with true, and false does nothing. It gives every side-2 unit
     * actionState 3 and then checks for the end of the battle.
     */
    public final void releaseUnits(boolean condition) {
        if (condition) {
            Hero list[] = battleField.getUnits((byte) 2);
            for (int i = 0; i < list.length; i++) {
                list[i].setActionState((byte) 3);
            }
            checkBattleEnd();
        }
    }
    
    private final void showResult(boolean victory) {
        won = victory;
        ItemInfoScreen dialog;
        if (victory) {
            // Only a victory clears battleRunning here.
            GameConfig.battleRunning = false;
            dialog = new ItemInfoScreen(this, "战斗胜利");
        } else {
            dialog = new ItemInfoScreen(this, "战斗失败");
        }
        // dialogState 1 makes update() pause and makes the next onMessage call act on the
        // stored outcome.
        dialogState = (byte) 1;
        dialog.openChild(this);
    }
    
    private final void checkBattleEnd() {
        // Side 2 is checked first, so if both sides are eliminated at once the battle counts as a
        // victory.
        if (battleField.isSideEliminated((byte) 2)) {
            showResult(true);
            return;
        }
        if (battleField.isSideEliminated((byte) 1))
            showResult(false);
    }
    
    public final void onMessage(byte eventCode, int choiceIndex) {
        // Event code -10 is ignored entirely.
        if (eventCode == -10)
            return;
        if ((fightFlags & 8) != 0) {
            if (scene.getCurrent().shown)
                scene.getCurrent().setVisible(true);
            scene.open(new GameScreen(), true);
            return;
        }
        Hero heros[] = battleField.getUnits((byte) 1);
        byte level = 1;
        // The revive price uses the highest level among side-1 heroes, starting from 1. For
        // example, a reliveGold of 50 and a top level of 12 give a cost of 600.
        for (int index = 0; index < heros.length; index++) {
            level = (byte) (level > heros[index].character.level ? level : heros[index].character.level);
        }
        int reliveCost = GameConfig.getInt("reliveGold") * level;
        switch (dialogState) {
        default:
            break;
        case 1:
            // After a victory, the result dialog's answer leads to the reward payout. After a
            // defeat it opens the revive prompt, and dialogState 2 marks that prompt as open.
            if (won) {
                payOutRewards();
                return;
            }
            new ItemInfoScreen(this, new StringBuffer().append("是否买活?需要").append(reliveCost).append("金币!").toString(), new String[] { "买活", "不买" }).openChild(this);
            dialogState = (byte) 2;
            break;
        case 2:
            switch (choiceIndex) {
            default:
                break;
            // Choice 0 buys the revive. Without enough gold it opens a notice whose answer, in
            // state 3, closes the scene.
            case 0:
                if (GameConfig.gold < reliveCost) {
                    new ItemInfoScreen(this, "余额不足！").openChild(this);
                    dialogState = (byte) 3;
                    return;
                }
                // A paid revive restores every side-1 hero and restarts the round at state 0 with
                // no first-round exemption.
                dialogState = (byte) 0;
                GameConfig.gold -= reliveCost;
                for (int index = 0; index < heros.length; index++) {
                    heros[index].revive(true);
                }
                battleField.prepareRound();
                unitIndex = 0;
                firstRound = false;
                state = 0;
                break;
            case 1:
                // Declining the revive closes the scene.
                scene.close();
                break;
            }
            break;
        case 3:
            scene.close();
            break;
        }
    }
    
    /**
     * Pays out the battle result: roster, points, and the rewards collected in rewardRecords.
     */
    private final void payOutRewards() {
        Hero list[];
        // The monster ids of side-2 units go to the quest log as kills.
        int ids[] = new int[(list = battleField
                             .getUnits((byte) 2)).length];
        for (int index = 0; index < list.length; index++)
            ids[index] = list[index].character.monsterId;
        
        GameData.questLog.reportKills(ids);
        GameConfig.points++;
        // One point plus one for every five turns. For example, turnCount 12 adds 1 + 2 = 3
        // points.
        GameConfig.points += turnCount / 5;
        GameData.loot.clear();
        // -1 in slot 0 marks that no reputation reward was given. Gold and experience also start
        // at 0, since records only set them when present.
        GameData.rewardReputation[0] = -1;
        GameData.rewardGold = 0;
        GameData.rewardExp = 0;
        for (int j = 0; j < rewardRecords.size; j++) {
            int[] record = (int[]) rewardRecords.get(j);
            switch (record[0]) {
            case 0:
                // Type 0 adds a copy of the item with its stack count taken from the record's
                // third element.
                Item item = Inventory.findItemById(record[1]).copy();
                item.stackCount = (byte) record[2];
                GameData.loot.add(item);
                break;
            case 1:
                // Gold and experience records have already been merged by addRewardRecord, so a
                // single assignment is enough. Experience is multiplied by the exptime setting.
                GameData.rewardGold = record[1];
                break;
            case 2:
                GameData.rewardExp = record[1] * GameConfig.getInt("exptime");
                break;
            case 3:
                GameData.rewardReputation[0] = record[1];
                GameData.rewardReputation[1] = record[2];
                break;
            case 4:
                Item[] items;
                // Type 4 adds a copy of one randomly chosen item that matches the two flag values.
                // It adds nothing when no item matches.
                if ((items = Inventory
                     .findItemsByFlags(record[1], record[2])) != null
                    && items.length > 0)
                    GameData.loot
                        .add(items[Util.randomInt(items.length - 1)].copy());
                break;
            }
        }
        if (GameData.loot.size > 0) {
            // When items were won, a popup of kind 4 is shown first, and its close() opens
            // RewardScreen. Otherwise RewardScreen opens at once.
            Request popup  = new Request((byte) 4) {

                    public final void close() {
                        super.close();
                        new RewardScreen(BattleScreen.this);
                    }
                };
            popup.openChild(this);
            return;
        }
        new RewardScreen(this);
    }
    
    private final void drawLayers(Painter painter) {
        // Draws from the bottom layer up: background, skill effects, units, then hit effects.
        painter.drawImage(fightImage, 0, 0, 20);
        skillEffects.draw(painter);
        battleField.draw(painter);
        hitEffects.draw(painter);
    }
    
    /**
     * Resets the shared static state, including spawn points and boss level, so that the next
     * battle starts empty. battleField.clear() runs before the reference is dropped.
     */
    public final void release() {
        GameConfig.battleRunning = false;
        hud = null;
        selectLevelImage = null;
        bossLevel = 0;
        selectHongImage = null;
        figureImages = null;
        figSelectSprite = null;
        effects.removeAllElements();
        fightImage = null;
        battleField.clear();
        hitEffects.clear();
        skillEffects.clear();
        spawns = null;
        battleField = null;
        GameCanvas.stopMusic();
    }
    
    public final void init() {
        GameCanvas.playMusic(Util
                              .resource((byte) 0, "fight", (byte) 3));
        String path = Util.resource((byte) 1, "selectlv",
                                    (byte) 0);
        selectLevelImage = Util.loadImage(path);
        path = Util.resource((byte) 1, "selectHong", (byte) 0);
        selectHongImage = Util.loadImage(path);
        // The selection sprite is built only while the field is null, which release() restores.
        if (figSelectSprite == null) {
            path = Util.resource((byte) 1, "figSelect", (byte) 1);
            figSelectSprite = new FrameAnimation(Util.loadData(path),
                                                 selectLevelImage);
        }
        GameConfig.setProgress(10);
        path = Util.resource((byte) 0, "fight", (byte) 0);
        fightImage = Util.loadImage(path);
        Image image1 = Util.loadImage(Util.resource((byte) 1, "fignum1", (byte) 0));
        Image image2 = Util.loadImage(Util.resource((byte) 1, "fignum2", (byte) 0));
        Image image3 = Util.loadImage(Util.resource((byte) 1, "fignum3", (byte) 0));
        Image image4 = Util.loadImage(Util.resource((byte) 1, "wrod", (byte) 0));
        Image image5 = Util.loadImage(Util.resource((byte) 1, "fignum4", (byte) 0));
        // The order here sets the typeIndex values used by addEffect.
        figureImages = new Image[] { image1, image2, image3, image4, image5 };
        GameConfig.setProgress(50);
        battleField.setup();
        GameConfig.setProgress(70);
        // A boss battle ignores the spawn points. It registers this screen for native commands,
        // loads entry bossLevel of the boss pack, exposes the instructions to state 2 and runs
        // script function 1000.
        if (bossLevel > 0) {
            fightFlags = 4;
            String bossPath = Util.resource((byte) 5, "boss", (byte) 2);
            scriptRunner = new Interpreter();
            scriptRunner.addNative(this);
            scriptIndex = 0;
            BossLookup pack;
            (pack = new BossLookup()).load(bossPath);
            scriptRunner.load(pack.openStream(bossLevel));
            scriptLines = scriptRunner.instructions;
            scriptRunner.runFunction(1000);
        } else if (spawns != null) {
            // Spawned units go to side 2 with the active flag set, before their drop tables are
            // rolled.
            for (int i = 0; i < spawns.length; i++)
                battleField.addUnit((byte) 2, spawns[i][0],
                                    spawns[i][1], true);
            Hero list[] = battleField.getUnits((byte) 2);

            for (int index = 0; index < list.length; index++) {
                short drops[][];
                if ((drops = list[index].character.dropTable) != null) {
                    // Rolls each side-2 unit's drop table into reward records, with the unit's
                    // level as scale. Only types 0 and 4 use column 3, as a chance. For example,
                    // type 1 with value 100, extra 5 and level 10 adds 150.
                    for (int j = 0; j < drops.length; j++)
                        if (drops[j][0] != 0
                            && drops[j][0] != 4)
                            addRewardRecord(drops[j][0],
                                             drops[j][1], drops[j][2], 0,
                                             list[index].character.level);
                        else
                            addRewardRecord(drops[j][0],
                                             drops[j][1], drops[j][2], drops[j][3],
                                             list[index].character.level);
                }
            }
        }
        GameConfig.setProgress(95);
        // The field starts only after all units exist, and the HUD is created last because paint
        // and update use it.
        battleField.start();
        hud = new BattleHud(this);
        GameConfig.setProgress(100);
    }
    
    private static final void drawEffects(Painter painter) {
        if (effects.size() == 0)
            return;
        for (int index = 0; index < effects.size(); index++) {
            ((FrameAnimation) effects.elementAt(index)).draw(painter);
        }
    }
    
    /**
     * Each popup copies numberTemplate and captures typeIndex and value. Type 3 draws a piece of
     * the image with half its height through drawFrame, passing the value. The other types pass
     * the value to WindowUtil.drawTiled. When normalize is true, toggleMirror is called on the
     * popup.
     */
    public static final void addEffect(int value, int x, int y, boolean normalize, int typeIndex) {
        FrameAnimation frame;
        (frame = new FrameAnimation(numberTemplate) {
                private final int type = typeIndex;
                private final int shownValue = value;
                
                public final void paintPiece(Painter painter,
                                             Image image,
                                             int srcX, int srcY, int srcW, int srcH,
                                             int flags, int x, int y) {
                    if (type == 3) {
                        painter.drawFrame(getFigureImages()[type], x, y,
                                          getFigureImages()[type].getWidth(),
                                          getFigureImages()[type]
                                          .getHeight() / 2,
                                          0, shownValue, 3);
                        return;
                    }
                    WindowUtil.drawTiled(painter,
                                         getFigureImages()[type],
                                         shownValue,
                                         x, y, 3);
                }
                
                public final void onFrameEnd() {
                    // Removes the popup from the shared list as soon as its animation ends. That
                    // removal is what lets isIdle() become true again.
                    getEffects().removeElement(this);
                }
            }).setPosition(x, y);
        if (normalize)
            frame.toggleMirror();
        effects.addElement(frame);
    }
    
    public final void paint(Painter painter) {
        drawLayers(painter);
        drawEffects(painter);
        hud.draw(painter);
    }
    
    /**
     * Looks up the first record of the same type. Types 1 and 2 add value + extra × scale to one
     * merged record. Type 3 keeps the first value and sums extra: {3, 2, 10} followed by an extra
     * of 5 becomes {3, 2, 15}. Types 0 and 4 add a separate record on each successful chance roll.
     */
    private final void addRewardRecord(int type, int value,
                                        int extra, int chance, int scale) {
        int[] record = null;
        for (int index = 0; index < rewardRecords.size; index++)
            if (((int[]) rewardRecords.get(index))[0] == type) {
                record = (int[]) rewardRecords
                    .get(index);
                break;
            }
        switch (type) {
        default:
            break;
        case 1:
        case 2:
            if (record == null) {
                rewardRecords.add(new int[] { type, value + extra * scale });
                return;
            }
            record[1] = record[1] + value + extra * scale;
            return;
        case 3:
            if (record == null) {
                rewardRecords.add(new int[] { type, value, extra });
                return;
            }
            record[2] += extra;
            return;
        case 0:
        case 4:
            if (Util.chance(chance))
                rewardRecords.add(new int[] { type, value, extra });
            break;
        }
    }
    
    private final void actUnit(Hero hero) {
        int trickIndex = 0;
        // A unit that is out, cannot act or has already moved only gets marked as moved.
        if (hero.actionState == 3 || hero.cannotAct() || hero.moved) {
            hero.moved = true;
            return;
        }
        ObjectList tricks = hero.skills;
        Hero targets[] = null;
        Skill chosenTrick = null;
        int chance = 0;
        // The skill chance comes from the setting for the current difficulty. Any other difficulty
        // value leaves it at 0, so such units never use a skill.
        switch (GameData.difficulty) {
        case 0:
            chance = GameConfig.getInt("simpUserTrick");
            break;
        case 1:
            chance = GameConfig.getInt("normalUserTrick");
            break;
        case 2:
            chance = GameConfig.getInt("hardUserTrick");
            break;
        }
        if (Util.chance(chance) && tricks.size > 0) {
            Skill trick;
            // Picks the first skill in list order whose cooldown is 0. When every skill is cooling
            // down, no skill is chosen.
            for (trick = (Skill) tricks.get(0); trick.cooldown > 0; trick = (Skill) tricks.get(trickIndex)) {
                trickIndex++;
                if (trickIndex >= tricks.size) {
                    trick = null;
                    break;
                }
            }
            chosenTrick = trick;
        }
        byte targetNo = 0;
        if (chosenTrick != null) {
            targets = battleField.findTargets(chosenTrick.targetType,
                                              hero);
            targetNo = targets[Util.randomInt(0,
                                            targets.length - 1)].heroNo;
        }
        // Without a skill, the unit targets a random unit of the opposing camp with a null skill.
        if (targets == null) {
            Hero[] pool = battleField.getUnits((byte) (hero.camp == 1 ? 2 : 1));
            hero.setSkill(pool[Util.randomInt(0, pool.length - 1)].heroNo, null);
            return;
        }
        hero.setSkill(targetNo, chosenTrick);
    }
    
    /**
     * Only side-2 units choose actions automatically.
     */
    private final void actAllUnits() {
        Hero list[] = battleField.getUnits((byte) 2);
        for (int index = 0; index < list.length; index++)
            actUnit(list[index]);
    }
    
    public static final boolean isIdle() {
        if (effects.size() == 0 && hitEffects.size == 0
            && skillEffects.size == 0)
            return true;
        return false;
    }
    
    /**
     * Accepts 501, 207 and 100 to 149. Ids that call does not handle return null.
     */
    public final boolean matches(int id) {
        if (id == 501 || id == 207)
            return true;
        if (id >= 100 && id < 150)
            return true;
        return false;
    }
    
    public final Object call(Vector args, int cmd) {
        // Commands that produce a value return it, mostly wrapped in ScriptValue. Every other
        // command returns null.
        switch (cmd) {
        case 100:
            applyState(args);
            break;
        case 101:
            return addUnitFromCmd(args);
        case 102:
            showUnitDialog(args);
            break;
        case 103:
            return getUnitAttr(args);
        case 104:
            setUnitAttr(args);
            break;
        case 105:
            fightFlags = ((ScriptValue) Interpreter.popLast(args)).value;
            break;
        case 106:
            return new ScriptValue(turnCount);
        case 107:
            addRewardFromCmd(args);
            break;
        case 108:
            setUnitTrick(args);
            break;
        case 109:
            actAllUnits();
            break;
        case 110:
            return new ScriptValue(GameData.difficulty);
        case 111:
            applyUnitAttr(args);
            break;
        case 112:
                Object resultArg;
                // A missing argument counts as a victory.
                showResult((resultArg = Interpreter.popLast(args)) == null ? true : ((ScriptValue) resultArg).flag);
                break;
        case 114:
            return unitAction(args, false);
        case 113:
            unitAction(args, true);
            break;
        case 115:
            return maxUnitLevel();
        case 501:
            releaseUnits(true);
            break;
        case 207:
            showMessage(args);
            break;
        }
        return null;
    }
    
    public final void resumeState() {
        state = nextState;
    }
    
    private final void applyState(Vector args) {
        // The script can set any phase directly. setVisible(true) is called after the new state is
        // set.
        state = (byte) ((ScriptValue) Interpreter.popLast(args)).value;
        setVisible(true);
    }
    
    private final void showMessage(Vector args) {
        String title = Interpreter.popLast(args).toString();
        Object bodyArg;
        if ((bodyArg = Interpreter.popLast(args)) != null) {
            // With a second argument, the message opens in a child ItemInfoScreen. Otherwise
            // GameData.showDialog shows the title alone. Either way, stepping pauses until the
            // next update.
            new ItemInfoScreen(title, bodyArg.toString()).openChild(
                                                                          this);
        } else
            GameData.showDialog(this, title);
        actionDone = true;
    }
    
    private final Object unitAction(Vector args, boolean condition) {
        Hero unit;
        // Script unit numbers are 1-based. A missing unit answers false.
        if ((unit = battleField
             .getUnit(((ScriptValue) Interpreter.popLast(args)).value - 1)) == null)
            return new ScriptValue(false);
        int idx = ((ScriptValue) Interpreter.popLast(args)).value;
        Object flag;
        // Command 114 (condition false) queries the unit's actionHandler, and command 113
        // (condition true) acts. A true flag chooses isSet or react; otherwise getValue or advance
        // is used.
        if ((flag = Interpreter.popLast(args)) != null && ((ScriptValue) flag).flag) {
            if (!condition)
                return new ScriptValue(unit.actionHandler
                               .isSet(idx));
            unit.react(idx);
        } else {
            if (!condition)
                return new ScriptValue(unit.actionHandler.getValue
                               (idx));
            unit.advance(idx);
        }
        return null;
    }
    
    private final void setUnitTrick(Vector args) {
        Hero unit;
        // Unit numbers are 1-based. A missing unit ends the command without reading the remaining
        // arguments.
        if ((unit = battleField
             .getUnit(((ScriptValue) Interpreter.popLast(args)).value - 1)) == null)
            return;
        int targetNo;
        // A target number of 0 marks the unit as moved, so actUnit then skips it.
        if ((targetNo = ((ScriptValue) Interpreter.popLast(args)).value) == 0) {
            unit.moved = true;
            return;
        }
        Object skillArg;
        Skill trick = (skillArg = Interpreter.popLast(args)) == null ? null : unit.findSkill(((ScriptValue) skillArg).value);
        // A positive number selects unit targetNo - 1. A negative number picks at random through
        // Util.randomInt(2). A missing skill id passes a null skill.
        if (targetNo > 0)
            unit.setSkill(targetNo - 1, trick);
        else
            unit.setSkill(Util.randomInt(2), trick);
    }
    
    private final void applyUnitAttr(Vector args) {
        // A missing unit returns before the other five arguments are read.
        int idx = ((ScriptValue) Interpreter.popLast(args)).value - 1;
        Hero unit;
        if ((unit = battleField.getUnit(idx)) == null)
            return;
        int effectType = ((ScriptValue) Interpreter.popLast(args)).value;
        int amount = ((ScriptValue) Interpreter.popLast(args)).value;
        boolean lasting = ((ScriptValue) Interpreter.popLast(args)).flag;
        int value = ((ScriptValue) Interpreter.popLast(args)).value;
        int direction = ((ScriptValue) Interpreter.popLast(args)).value;
        // The argument order from the script (unit, type, amount, lasting, value, direction)
        // differs from the order createEffect takes.
        unit.character.addEffect(GameData.createEffect(effectType, value, direction, amount, lasting));
    }
    
    /**
     * Adds a unit of the given camp, template and level and returns addUnit's result to the
     * script. The level defaults to 0 and the active flag defaults to true.
     */
    public static final Object addUnitFromCmd(Vector args) {
        byte camp;
        // Arguments are read in the order camp, template, level, active.
        camp = (byte) ((ScriptValue) Interpreter.popLast(args)).value;
        Object levelArg, activeArg;
        int template = ((ScriptValue) Interpreter.popLast(args)).value;
        int level = (levelArg = Interpreter.popLast(args)) == null ? 0 : ((ScriptValue) levelArg).value;
        boolean active = (activeArg = Interpreter.popLast(args)) == null ? true : ((ScriptValue) activeArg).flag;
        return battleField.addUnit(camp, template, level, active);
    }
    
    private final void showUnitDialog(Vector args) {
        // Reads the text first, then optional portrait, hero index and camp.
        String text = Interpreter.popLast(args).toString();
        Object portraitArg = Interpreter.popLast(args);
        int heroIdx = 1;
        int portrait = 1;
        int camp = 1;
        if (portraitArg != null) {
            portrait = ((ScriptValue) portraitArg).value;
            Object heroIdxArg;
            // camp is read only when the third argument is 0 or less. Omitted arguments stay
            // at 1.
            if ((heroIdxArg = Interpreter.popLast(args)) != null
                && (heroIdx = ((ScriptValue) heroIdxArg).value) <= 0)
                camp = ((ScriptValue) Interpreter.popLast(args)).value;
        }
        GameData.showDialog(this, text, portrait, camp, heroIdx,
                            true);
        // Pauses script stepping until the next update, like showMessage.
        actionDone = true;
    }
    
    private final Object getUnitAttr(Vector args) {
        Hero unit;
        // A missing unit answers 0. Otherwise the stat named by the next argument is returned.
        if ((unit = battleField
             .getUnit(((ScriptValue) Interpreter.popLast(args)).value - 1)) == null)
            return new ScriptValue(0);
        return new ScriptValue(unit.character.getStat(
                                               Interpreter.popLast(args)
                                               .toString()));
    }
    
    private final void setUnitAttr(Vector args) {
        // Writes the named stat of the 1-based unit. A missing unit is ignored.
        Hero unit = battleField
            .getUnit(((ScriptValue) Interpreter.popLast(args)).value - 1);
        if (unit == null)
            return;
        String key = Interpreter.popLast(args).toString();
        int value = ((ScriptValue) Interpreter.popLast(args)).value;
        unit.character.setStat(key, value);
    }
    
    private final void addRewardFromCmd(Vector args) {
        int rewardType = ((ScriptValue) Interpreter.popLast(args)).value;
        int value = ((ScriptValue) Interpreter.popLast(args)).value;
        // Script rewards pass a scale of 0, so extra counts only for type 3. Gold and experience
        // merge with drop rewards: 150 from drops plus a script value of 200 gives 350.
        switch (rewardType) {
        default:
            break;
        case 1:
        case 2:
            addRewardRecord(rewardType, value, 0, 0, 0);
            return;
        case 3:
            addRewardRecord(rewardType, value, ((ScriptValue) Interpreter.popLast(args)).value, 0, 0);
            break;
        case 0:
        case 4:
            // Types 0 and 4 read extra first and then the chance.
            addRewardRecord(rewardType, value, ((ScriptValue) Interpreter.popLast(args)).value, ((ScriptValue) Interpreter.popLast(args)).value, 0);
            break;
        }
    }
    
    private final Object maxUnitLevel() {
        // Returns the highest level among the party's active characters, or 0 when none are
        // active.
        Character party[] = GameData.party
            .getActiveCharacters();
        byte maxVal = 0;
        for (int index = 0; index < party.length; index++)
            if (maxVal < party[index].level)
                maxVal = (byte) party[index].level;

        return new ScriptValue(maxVal);
    }
            
    /**
     * Used by the popup class built in addEffect to reach the shared images.
     */
    public static final Image[] getFigureImages() {
        return figureImages;
    }
    /**
     * Used by the popups built in addEffect to remove themselves from the shared list.
     */
    public static final Vector getEffects() {
        return effects;
    }
}

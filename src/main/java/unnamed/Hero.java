/*
 * Binds a character's data to a frame animation on the battle grid, runs one turn at a time and
 * settles hits between heroes. Callers poll stepTurn. At step 2 planAction checks status blocks,
 * then starts a worker thread that uses up items, picks targets through the battle field, runs the
 * skill once per target to store each target's actionType, charges cooldown and MP, and switches
 * to action state 1. setActionState drives the animation and fills savedAction, which finish and
 * cancel replay; onHitStep and onArrive lead to resolveHit on the targets. startRecovery waits on
 * its own thread for the screen to go idle, sends the frame home and sets turnStep to 4. The
 * caller's thread and these worker threads both write turnStep, targets and actionState.
 */
package unnamed;

import java.util.Vector;

/**
 * 英雄实体类。代表战场上的角色实体，
 * 维护角色的位置、行动状态、技能、效果和UI状态。
 */
public final class Hero implements AnimationListener, EffectTarget, Marker {

    /** 网格X坐标 */
    public short gridX;

    /** 网格Y坐标 */
    public short gridY;

    /** 英雄编号 */
    public byte heroNo;

    /** 角色种类 */
    public byte kind;

    /** 关联的角色数据 */
    public Character character;

    /** 连击数，大于0时受击会震屏 */
    public short combo;

    /** 是否绘制 */
    public boolean active = true;

    /** 阵营 */
    public byte camp;

    /** 是否显示血条 */
    public static boolean showBars;

    /** 保存的动作状态（恢复用） */
    private byte savedAction;

    /** 当前动作状态 */
    public byte actionState;

    /** 目标是否与自身同阵营 */
    private boolean sameCampTarget;

    /** 选定目标的编号 */
    private byte targetNo;

    /** 是否有待替换的帧 */
    private boolean cellPending;

    /** 是否选中 */
    private boolean selected;

    /** 本回合是否已行动 */
    public boolean acted;

    /** 本回合是否已移动 */
    public boolean moved;

    /** 是否正在攻击 */
    private boolean attacking;

    /** 当前目标列表 */
    private Hero[] targets;

    /** 行动处理器 */
    public ActionHandler actionHandler;

    /** 当前帧 */
    private FrameAnimation cell;

    /** 待替换的帧 */
    private FrameAnimation pendingCell;

    /** 原始帧 */
    private FrameAnimation homeCell;

    /** 自引用 */
    private Hero self;

    /** 基础技能 */
    private static final Skill basicSkill;

    /** 当前技能 */
    private Skill skill;

    /** 属于本英雄的记录列表 */
    public Vector candidates;

    /** 已学技能列表 */
    public ObjectList skills;

    /** 已装备物品列表 */
    public ObjectList items;

    /** 当前使用的物品索引 */
    public int itemIndex = -1;

    /** 战场 */
    private BattleField battleField;

    /** 回合步骤 */
    private byte turnStep;

    /** 行动次数 */
    public byte actionCount = 1;

    /** 攻击本英雄的英雄 */
    public Hero attacker;

    /** 额外伤害值 */
    public int extraHp;

    /** 额外效果ID */
    public int extraEffectId;

    /** 行动类型 */
    private byte actionType = -1;

    /** 伤害值 */
    public int damage;

    /** 前层特效列表（绘制在角色之后） */
    private final EffectList frontEffects;

    /** 后层特效列表（绘制在角色之前） */
    private final EffectList backEffects;

    /** 获取基础技能 */
    public final Skill getBasicSkill() {
        // Every hero starts with this one static instance, loaded once in the static block. So the
        // cooldown that planAction writes onto it is seen by every hero that falls back to the
        // basic skill.
        return basicSkill;
    }

    /** 构造函数 */
    public Hero() {
        // The battle field is read from BattleScreen once, here. A hero built before that static
        // is set keeps whatever value it held then.
        frontEffects = new EffectList();
        backEffects = new EffectList();
        battleField = BattleScreen.battleField;
        skill = basicSkill;
    }

    /** 初始化英雄 */
    public final void setup(FrameAnimation frame, Character ch, int x, int y) {
        // Must run before the hero is used, and camp should already be set, because attachTo reads
        // camp to choose the frame mode. attachTo runs before actionHandler exists, which works
        // because its moved=true path never reaches the handler.
        gridX = (short) x;
        gridY = (short) y;
        character = ch;
        skills = ch.getLearnedSkills();
        items = ch.getActiveItems();
        attachTo(frame);
        // homeCell is the frame restoreCell falls back to when no replacement frame is queued.
        homeCell = frame;
        actionHandler = new ActionHandler(this);
        self = this;
    }

    /** 附加到帧 */
    public final void attachTo(FrameAnimation frame) {
        // Passing moved=true makes attachTo derive the action state from hp instead of restoring
        // savedAction.
        attachTo(frame, true);
    }

    /** 附加到帧 */
    public final void attachTo(FrameAnimation frame, boolean moved) {
        // Camp 2 gives frame mode 1 and every other camp gives mode 2. The frame is reset to
        // action 0 and placed on the hero's grid cell. With moved false, attacker must be
        // non-null. savedAction is restored only when the hero is its own attacker; otherwise the
        // state is left as it was.
        frame.owner = this;
        frame.setMode(camp == 2 ? (byte) 1 : (byte) 2);
        frame.setAction((byte) 0);
        frame.setPosition(gridX, gridY);
        cell = frame;
        if (moved) {
            setActionState(getStartState());
        } else if (attacker.equals(this)) {
            setActionState(savedAction);
        }
        // Re-anchors the attached effects, since the new frame may have a different centre, top
        // and foot.
        updateEffects();
    }

    /** 设置待替换的帧 */
    public final void queueFrame(int spriteId) {
        // The new frame is only queued. resolveHit swaps it in through attachTo(frame, false), or
        // restoreCell takes it directly.
        pendingCell = GameData.spritePool.createFrame(spriteId);
        cellPending = true;
    }

    /** 恢复原始帧 */
    public final void restoreCell() {
        // A queued frame takes priority over homeCell. This path assigns the frame without
        // attachTo, so its owner, mode and position are left as the frame already has them.
        if (pendingCell != null) {
            cell = pendingCell;
            pendingCell = null;
            cellPending = false;
        } else {
            cell = homeCell;
        }
        setActionState(getStartState());
        updateEffects();
    }

    /** 接受动作 */
    public final boolean acceptMove(AttackResult result) {
        // These three methods only forward to actionHandler, which setup creates, so none of them
        // may run before setup.
        return actionHandler.accepts(result);
    }

    /** 推进动作 */
    public final void advance(int type) {
        actionHandler.advance(type);
    }

    /** 被动触发 */
    public final void react(int ruleId) {
        actionHandler.react(ruleId);
    }

    /** 移动到指定位置 */
    public final void moveTo(int x, int y) {
        // Only the frame is moved. Attached effects keep their old anchors until updateEffects
        // runs.
        gridX = (short) x;
        gridY = (short) y;
        cell.setPosition(gridX, gridY);
    }

    /** 回合冷却 */
    public final void tickCooldowns() {
        // Each learned skill and each item's linked skill loses one turn of cooldown, with a floor
        // of zero: 2 becomes 1, and 0 becomes -1, which is reset to 0. Every item needs a non-null
        // linkedSkill.
        int i;
        Skill s;
        for (i = 0; i < skills.size; i++) {
            s = (Skill) skills.get(i);
            // The pre-decrement writes first, so this check only clamps values that went to zero
            // or below.
            if (--s.cooldown <= 0) s.cooldown = 0;
        }
        for (i = 0; i < items.size; i++) {
            s = ((Item) items.get(i)).linkedSkill;
            if (--s.cooldown <= 0) s.cooldown = 0;
        }
        // Handler ticks come after the cooldowns, once per call.
        actionHandler.tick();
    }

    /** 重置所有冷却时间 */
    public final void resetCooldowns() {
        // Clears the same skills that tickCooldowns counts down, but does not tick actionHandler.
        int i;
        Skill s;
        for (i = 0; i < skills.size; i++) {
            s = (Skill) skills.get(i);
            s.cooldown = 0;
        }
        for (i = 0; i < items.size; i++) {
            s = ((Item) items.get(i)).linkedSkill;
            s.cooldown = 0;
        }
    }

    /** 设置选中状态 */
    public final void setSelected(boolean selected) {
        // figSelectSprite is one static sprite shared by every hero. Selecting a hero picks the
        // image by camp and moves the sprite to the hero's centre x, 5 pixels above the foot.
        // Deselecting only clears the flag that draw checks.
        this.selected = selected;
        if (selected) {
            if (camp == 2) {
                BattleScreen.figSelectSprite.image = BattleScreen.selectHongImage;
            } else {
                BattleScreen.figSelectSprite.image = BattleScreen.selectLevelImage;
            }
            BattleScreen.figSelectSprite.setPosition(getCenterX(), getFootY() - 5);
        }
    }

    /** 设置当前技能 */
    public final void setSkill(int targetNo, Skill skill) {
        // A null skill falls back to the basic skill. targetNo is cut to a byte, and a negative
        // value later makes cannotAct end the turn.
        this.targetNo = (byte) targetNo;
        if (skill == null) {
            this.skill = basicSkill;
        } else {
            this.skill = skill;
        }
    }

    /** 重置回合状态 */
    public final void reset() {
        // targetNo goes back to 0, not -1, so cannotAct does not block by target alone. itemIndex
        // and attacking are left untouched.
        targetNo = 0;
        turnStep = 0;
        actionType = -1;
        this.skill = basicSkill;
        acted = false;
        moved = false;
    }

    /** 加载属于本英雄的记录 */
    public final void loadRecords(Vector vector) {
        // Reuses the existing vector, emptied, or creates one. Only byte[] records whose third
        // byte equals heroNo are kept; with heroNo 3, a record {a, b, 3} is kept and {a, b, 1} is
        // skipped.
        if (candidates == null) {
            candidates = new Vector(2, 1);
        } else {
            clearRecords();
        }
        for (int i = 0; i < vector.size(); i++) {
            byte[] record = (byte[]) vector.elementAt(i);
            if (record[2] == heroNo) {
                candidates.addElement(record);
            }
        }
    }

    /** 清除记录 */
    private final void clearRecords() {
        candidates.removeAllElements();
    }

    /** 回合步骤推进 */
    public final boolean stepTurn() {
        // A dead hero (state 3) skips to the end. Steps 0 and 1 only spend one poll each. Step 2
        // moves to 3 before planAction, so a check there that sets 4 overrides it. Step 3 falls to
        // default and keeps returning false until the worker, endAction(true) or the recovery
        // thread writes 4.
        if (actionState == 3) turnStep = 4;
        switch (turnStep) {
            case 0:
                turnStep++;
                return false;
            case 1:
                turnStep++;
                return false;
            case 2:
                turnStep++;
                planAction();
                return false;
            case 4:
                attacking = false;
                targetNo = -1;
                // Step 4 returns true once and resets to step 0, so the next poll starts a new
                // turn.
                turnStep = 0;
                System.out.println("(英雄" + heroNo + "):结束战斗！");
                return true;
            default:
                return false;
        }
    }

    /** 计划行动 */
    private final void planAction() {
        // Each early exit writes turnStep 4 and does nothing else, so no item, MP or cooldown is
        // spent.
        if (moved || acted) {
            turnStep = 4;
            return;
        }
        // cannotAct returns true when targetNo is negative or a status pair is set. Together with
        // !attacking, that ends the turn here.
        if (!attacking && cannotAct()) {
            turnStep = 4;
            return;
        }
        // The attack-type and hit-count checks test the character's status fields against the
        // chosen skill; see isSkillTypeBlocked and isHitTypeBlocked.
        if (isSkillTypeBlocked(skill.getAttackType())) {
            turnStep = 4;
            return;
        }
        if (isHitTypeBlocked(skill.getHitCount())) {
            turnStep = 4;
            return;
        }
        // The plan runs on its own thread. planAction returns at once with turnStep already at 3.
        new Thread() {
            private final Hero hero;

            {
                hero = Hero.this;
            }

            public final void run() {
                try {
                    // The start time lets the thread pad the whole step to at least 300 ms before
                    // the animation starts.
                    long startTime = System.currentTimeMillis();
                    // Items are spent only when the chosen skill is not the basic one. itemIndex
                    // >= 0 marks an item use; its stack drops by one, and a type 1 item at zero is
                    // removed and unequipped. itemIndex goes back to -1 either way.
                    if (!getSkill(hero).equals(getDefaultSkill())) {
                        if (hero.itemIndex >= 0) {
                            Item item = (Item) hero.items.get(hero.itemIndex);
                            item.stackCount--;
                            if (item.type == 1 && item.stackCount <= 0) {
                                hero.items.remove(item);
                                hero.character.unequipItem(item);
                            }
                        }
                        hero.itemIndex = -1;
                    }
                    if (getSkill(hero).type == -1) {
                        getSkill(hero).target = getSelf(hero);
                        // A skill with type -1 uses the caster as its target and
                        // picks no targets. An execute() result of 4 ends the turn at once.
                        if (getSkill(hero).execute() == 4) {
                            setTurnStep(hero, (byte) 4);
                            return;
                        }
                    } else {
                        // Target type 4 targets only the caster. Any other type asks the battle
                        // field, using the target type, targetNo and the skill's damage type.
                        // targets is nulled first, so a null result ends the turn with no stale
                        // list.
                        if (getSkill(hero).targetType == 4) {
                            setTargets(hero, new Hero[]{getSelf(hero)});
                        } else {
                            setTargets(hero, null);
                            setTargets(hero, BattleScreen.battleField.findTargets(
                                    getSelf(hero), getSkill(hero).targetType,
                                    getTargetNo(hero), getSkill(hero).getDamageType()));
                        }
                        if (getTargets(hero) == null) {
                            setTurnStep(hero, (byte) 4);
                            return;
                        }
                        // A dead first target has its own turnStep set to 4.
                        if (getTargets(hero)[0].actionState == 3) {
                            setTurnStep(getTargets(hero)[0], (byte) 4);
                        }
                        // hud.current marks the first target. State 7 checks it, so only that
                        // target applies counter effects.
                        BattleScreen.hud.current = getTargets(hero)[0];
                        // Skill id 1, the same id the basic skill is loaded with, also applies the
                        // caster's group 2 effects to the caster.
                        if (getSkill(hero).id == 1) {
                            hero.character.applyEffects((byte) 2, getSelf(hero));
                        }
                        for (int i = 0; i < getTargets(hero).length; i++) {
                            Hero target = getTargets(hero)[i];
                            getSkill(hero).target = target;
                            target.attacker = getSelf(hero);
                            // Each target stores this skill's execute() result as its own
                            // actionType. Its resolveHit later switches on that value, and -1
                            // means nothing is pending.
                            setActionType(target, (byte) getSkill(hero).execute());
                            if (getSkill(hero).power > 0) {
                                SpellEffect effect = createEffect(
                                        getSkill(hero).power, 1, getSelf(hero), target);
                                // These effects are created disabled. onHitStep enables every
                                // battle effect once the skill's power is above zero.
                                effect.setEnabled(false);
                                target.addEffect(effect);
                            }
                        }
                    }
                    // The cooldown is range + 1. A range of 2 gives 3, which tickCooldowns counts
                    // down as 2, 1, 0. The MP cost is then taken once, however many targets were
                    // hit.
                    getSkill(hero).cooldown = (byte) (getSkill(hero).getRange() + 1);
                    hero.character.addMp(-getSkill(hero).cost);
                    long elapsed = System.currentTimeMillis() - startTime;
                    System.out.println("攻击流程运算耗时:" + elapsed + "毫秒");
                    // If the work took 120 ms, the thread sleeps 180 ms more before the attack
                    // animation.
                    if (elapsed < 300L) {
                        Thread.sleep(300L - elapsed);
                    }
                    // State 1 starts the attack animation and sets savedAction 6 for the later
                    // finish or cancel.
                    hero.setActionState((byte) 1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /** 可选回满生命并恢复初始状态 */
    public final void revive(boolean refillHp) {
        // Hp is only refilled when asked. The state is then derived from hp, so without a refill a
        // hero at 0 hp stays in state 3.
        if (refillHp) {
            character.setHp(character.getMaxHp());
        }
        setActionState(getStartState());
    }

    /** 提交伤害 */
    public final void changeHp(int damage) {
        // Shows the value at once, not deferred: style 1 when negative, style 0 otherwise. The
        // value goes to addHp as given.
        showDamage(damage, false);
    }

    /** 回复 */
    public final void applyHeal(int amount) {
        // Only type 1 characters react. The amount is shown with style 4 and added to MP.
        if (character.type == 1) {
            showEffect(amount, 4);
            character.addMp(amount);
        }
    }

    /** 显示伤害 */
    public final void showDamage(int damage, boolean deferred) {
        // Deferred display, chosen in resolveHit when the attacker's actionCount is above 1, uses
        // style 2 whatever the sign. The same amount is passed to addHp in every branch.
        if (deferred) {
            showEffect(damage, 2);
        } else if (damage < 0) {
            showEffect(damage, 1);
        } else {
            showEffect(damage, 0);
        }
        character.addHp(damage);
    }

    /**
     * Screen geometry comes from the current frame, so it follows queued-frame swaps and the move
     * onto a target during an attack. getX and getY return the centre.
     */
    public final int getCenterX() { return cell.getCenterX(); }
    public final int getTopY() { return cell.getTop(); }
    public final int getFootY() { return cell.y; }
    public final int getOffsetX() { return cell.offsetX(0) + cell.x; }
    public final int getCenterY() { return cell.y + cell.offsetY(1); }
    public final int getX() { return getCenterX(); }
    public final int getY() { return getCenterY(); }

    /** 生命值不大于0时为死亡状态(3)，否则为待机状态(0) */
    public final byte getStartState() {
        if (character.hp <= 0) return 3;
        return 0;
    }

    /**
     * Camps 1 and 2 swap to 2 and 1. Any other camp gives 0.
     */
    public final byte kind() {
        if (camp == 1) return 2;
        if (camp == 2) return 1;
        return 0;
    }

    public final boolean hasBonus() {
        if (character.faceId > 0) return true;
        return false;
    }

    /**
     * Delegates to the character.
     */
    public final int getSpeed() { return character.getSpeed(); }

    /** 查找技能 */
    public final Skill findSkill(int skillId) {
        // Searches only the learned skills, not items' linked skills. It returns null when the
        // list is absent or no id matches, and the first match if ids repeat.
        Skill skill;
        if (skills == null) return null;
        for (int i = 0; i < skills.size; i++) {
            skill = (Skill) skills.get(i);
            if (skill.id == skillId) return skill;
        }
        return null;
    }

    /** 设置动作状态 */
    public final void setActionState(byte actionState) {
        // savedAction names the state that finish or cancel will apply next. The chains are 1→6→0,
        // 5→7 and 3→4.
        this.actionState = actionState;
        switch (this.actionState) {
            case 0:
                cell.setAction((byte) 0);
                savedAction = 0;
                break;
            case 1: {
                // Only hit count 1 moves the frame: effects are hidden, the hero is registered
                // with the battle field and the frame jumps onto the first target's cell. targets
                // must be non-empty here.
                if (skill.getHitCount() == 1) {
                    frontEffects.visible = false;
                    backEffects.visible = false;
                    battleField.register(this);
                    // For a same-camp target the frame is cleared first, and sameCampTarget tells the
                    // recovery thread to clear it again.
                    if (targets[0].camp == camp) {
                        cell.toggleMirror();
                        sameCampTarget = true;
                    }
                    cell.setPosition(targets[0].gridX, targets[0].gridY);
                }
                savedAction = 6;
                // setAction returns -1 when the splash layer is not applied. Then the layer falls
                // back to 5 for a hit count of 2, otherwise 4.
                if (cell.setAction(skill.getSplash()) != -1) break;
                cell.setAction((byte) (skill.getHitCount() == 2 ? 5 : 4));
                break;
            }
            // Forcing hp to 0 keeps getStartState at 3. The death animation plays action 2 and
            // then 3.
            case 3:
                character.setHp(0);
                savedAction = 4;
                cell.playAction((byte) 2, (byte) 3);
                break;
            case 4:
                // State 4 is never stored: it turns back into 3 and cancels the pending handler
                // work.
                this.actionState = 3;
                actionHandler.cancel();
                break;
            // Hit reaction. savedAction 7 makes finish apply counter effects afterwards.
            case 5:
                savedAction = 7;
                cell.setAction((byte) 1);
                break;
            case 6:
                savedAction = 0;
                // attacking guards against a second recovery thread. Only stepTurn's step 4 clears
                // it.
                if (attacking) break;
                attacking = true;
                startRecovery();
                break;
            case 7: {
                savedAction = 0;
                // Counter effects run only when the attacker used a hit count 1 skill and this
                // hero is the first target. Either way attacker is cleared below, so it must be
                // non-null on entry.
                if (attacker.skill.getHitCount() == 1 && BattleScreen.hud.current.equals(this)) {
                    character.applyEffects((byte) 3, this);
                    if (extraHp > 0) {
                        // extraHp is passed negated, so showDamage uses style 1 and the target's
                        // hp changes by -extraHp.
                        attacker.changeHp(-extraHp);
                        if (extraEffectId > 0) {
                            SpellEffect effect = createEffect(extraEffectId, 1, self, attacker);
                            effect.setEnabled(false);
                            attacker.addEffect(effect);
                            attacker.cell.setAction((byte) 1);
                        }
                        extraHp = 0;
                    }
                }
                endAction(false);
                attacker = null;
                break;
            }
        }
    }

    /** 启动受击恢复线程 */
    private final void startRecovery() {
        // Polls every 200 ms until the screen is idle, then undoes the mirror, clears the battle
        // field, sends the frame home, restarts the handler and shows effects again.
        // endAction(true) then writes turnStep 4 so stepTurn can finish.
        new Thread() {
            private final Hero hero;

            {
                hero = Hero.this;
            }

            public final void run() {
                try {
                    do {
                        Thread.sleep(200L);
                    } while (!BattleScreen.isIdle());
                    if (hasSameCampTarget(hero)) {
                        getCell(hero).toggleMirror();
                        setSameCampTarget(hero, false);
                    }
                    if (getTargets(hero) != null) {
                        getBattleField(hero).clear();
                        getCell(hero).setPosition(getSelf(hero).gridX, getSelf(hero).gridY);
                    }
                    hero.actionHandler.begin();
                    getFrontEffects(hero).visible = true;
                    getBackEffects(hero).visible = true;
                    hero.endAction(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // The caller's thread drops to idle at once, before the recovery thread wakes.
        setActionState((byte) 0);
    }

    /** 结束动作 */
    public final void endAction(boolean endTurn) {
        // State comes from hp, so a hero at 0 hp goes to 3. endTurn additionally ends the turn.
        setActionState(getStartState());
        if (endTurn) turnStep = 4;
    }

    /** 检查是否有指定效果 */
    public final boolean hasEffect(int effectId) {
        // Only characters with rank above 0 are checked, against their group 8 effects. The first
        // effect whose id matches returns true.
        if (character.rank > 0) {
            Effect2 effect;
            ObjectList effects = character.findEffects((byte) 8);
            for (int i = 0; i < effects.size; i++) {
                effect = (Effect2) effects.get(i);
                if (effect.matchesId(effectId)) return true;
            }
        }
        return false;
    }

    /** 检查是否对指定攻击有效果 */
    public final boolean hasEffectOn(AttackResult result) {
        // The check reads the character's camp field, not the hero's camp, before scanning the
        // same group 8 effects for matching flags.
        if (self.character.camp > 0) {
            Effect2 effect;
            ObjectList list = character.findEffects((byte) 8);
            for (int i = 0; i < list.size; i++) {
                effect = (Effect2) list.get(i);
                if (effect.matchesFlags(result)) return true;
            }
        }
        return false;
    }

    /** 当前状态是否使本回合无法行动 */
    public final boolean cannotAct() {
        // Stance 1 with race 1 blocks, as does sex 1 with job 1; race 1 alone does not.
        if (targetNo < 0) return true;
        if (character.stance > 0 && character.race > 0 || character.sex > 0 && character.job > 0) return true;
        return false;
    }

    /** 当前状态是否禁止使用该命中类型的技能 */
    public final boolean isHitTypeBlocked(int hitCount) {
        // A character with job above 0 cannot use hit count 1 skills.
        if (character.job > 0 && hitCount == 1) return true;
        return false;
    }

    /** 当前状态是否禁止使用该类型的技能 */
    public final boolean isSkillTypeBlocked(int statusRate) {
        // A character with race above 0 cannot use attack type 2.
        if (character.race > 0 && statusRate == 2) return true;
        return false;
    }

    /** 使用技能 */
    public final void onHitStep() {
        System.out.println("触发施法或攻击行为！当前技能特效ID为：" + skill.power);
        // Without power, each target is resolved right away while attacking. With power, the
        // disabled effects queued in planAction are all switched on instead, and onArrive is the
        // other path into resolveHit.
        if (actionState == 1 && skill.power <= 0) {
            for (int i = 0; i < targets.length; i++) {
                targets[i].resolveHit();
            }
        }
        if (skill.power > 0) {
            for (int i = 0; i < BattleScreen.hitEffects.size; i++) {
                SpellEffect effect = (SpellEffect) BattleScreen.hitEffects.get(i);
                effect.setEnabled(true);
            }
            for (int i = 0; i < BattleScreen.skillEffects.size; i++) {
                SpellEffect effect = (SpellEffect) BattleScreen.skillEffects.get(i);
                effect.setEnabled(true);
            }
        }
    }

    /** 执行攻击 */
    private final void resolveHit() {
        // Runs on the target, and attacker must be set.
        System.out.println("(英雄" + attacker.heroNo + ")使用技能ID：" + attacker.skill.id
                + " 攻击(英雄" + heroNo + ")");
        // A queued frame is swapped in with moved false, so the saved action is restored only when
        // the hero is its own attacker.
        if (cellPending) {
            attachTo(pendingCell, false);
            pendingCell = null;
            cellPending = false;
        }
        actionHandler.begin();
        switch (actionType) {
            case 0: {
                // Damage is scaled by a percent from config, chosen by difficulty and by whether
                // the attacker is camp 1: 200 damage at 150 gives 300. Integer division truncates,
                // and a difficulty outside 0 to 2 leaves damage unchanged.
                if (attacker.camp == 1) {
                    switch (GameData.difficulty) {
                        case 0: damage = damage * GameConfig.getInt("simpHurt") / 100; break;
                        case 1: damage = damage * GameConfig.getInt("normalHurt") / 100; break;
                        case 2: damage = damage * GameConfig.getInt("hardHurt") / 100; break;
                    }
                } else {
                    switch (GameData.difficulty) {
                        case 0: damage = damage * GameConfig.getInt("simpByHurt") / 100; break;
                        case 1: damage = damage * GameConfig.getInt("normalByHurt") / 100; break;
                        case 2: damage = damage * GameConfig.getInt("hardByHurt") / 100; break;
                    }
                }
                showDamage(damage, attacker.actionCount > 1);
                if (combo > 0) {
                    GameCanvas.startShake(true, combo);
                }
                // The attacker's extraHp heals the attacker here. Their effect is queued disabled
                // on the battle lists.
                if (attacker.extraHp > 0) {
                    attacker.changeHp(attacker.extraHp);
                    if (attacker.extraEffectId > 0) {
                        SpellEffect effect = createEffect(attacker.extraEffectId, 1, attacker, self);
                        effect.setEnabled(false);
                        addEffect(effect);
                    }
                }
                // Type 0 characters on either side gain 10 MP per hit.
                if (attacker.character.type == 0) attacker.character.addMp(10);
                if (character.type == 0) character.addMp(10);
                actionHandler.finish();
                // State 5 plays the hit reaction. Its savedAction 7 later runs the counter step.
                setActionState((byte) 5);
                break;
            }
            case 5: {
                applyHeal(damage);
                break;
            }
            case 1: {
                if (character.type == 2) character.addMp(15);
                showEffect(1, 3);
                break;
            }
            case 2: {
                showEffect(0, 3);
                break;
            }
            case 3: {
                changeHp(damage);
                // Self-targeted damage leaves the state alone; otherwise the state is recomputed
                // from hp.
                if (!attacker.equals(this)) endAction(false);
                break;
            }
            case 6: {
                if (character.type == 0 || character.type == 2) {
                    showEffect(damage, 4);
                    character.addMp(damage);
                }
                break;
            }
        }
        // Attack bookkeeping is cleared on both sides, so the next exchange starts with actionType
        // -1, actionCount 1 and no extra hp.
        combo = 0;
        actionType = -1;
        attacker.actionType = -1;
        attacker.actionCount = 1;
        attacker.extraHp = 0;
        attacker.extraEffectId = 0;
    }

    /** 恢复状态 */
    public final void finish() { setActionState(savedAction); }
    public final void cancel() { setActionState(savedAction); }

    /** 触发攻击 */
    public final void onArrive() { resolveHit(); }

    /** 创建特效 */
    public static final SpellEffect createEffect(int effectId, int type, Hero source, EffectTarget callback) {
        // The effect's state picks its layer and anchor when it is added. It starts at the
        // source's offset x and top y, and the callback is the hero it should reach.
        SpellEffect effect = GameData.spritePool.createController(effectId);
        effect.setState(type);
        effect.followTo(source.getOffsetX(), source.getTopY());
        effect.setTarget(callback);
        return effect;
    }

    /** 更新所有特效位置 */
    public final void updateEffects() {
        // A dead hero's effects are not moved. Effects of an unknown type sit in the front list
        // but are not re-anchored here.
        if (actionState == 3) return;
        for (int i = 0; i < frontEffects.size; i++) {
            SpellEffect effect = (SpellEffect) frontEffects.get(i);
            switch (effect.state) {
                case 1: effect.moveSprite(getCenterX(), getCenterY()); break;
                case 2: effect.moveSprite(getCenterX(), getTopY()); break;
                case 4: effect.moveSprite(getCenterX(), getFootY()); break;
            }
        }
        for (int i = 0; i < backEffects.size; i++) {
            SpellEffect effect = (SpellEffect) backEffects.get(i);
            switch (effect.state) {
                case 3: effect.moveSprite(getCenterX(), getTopY()); break;
                case 5: effect.moveSprite(getCenterX(), getFootY()); break;
            }
        }
    }

    /** 显示效果 */
    public final void showEffect(int value, int style) {
        // camp == 1 is passed as a flag, so the display can tell camp 1 apart from the others.
        BattleScreen.addEffect(value, getCenterX(), getCenterY(), camp == 1, style);
    }

    /** 添加到自身特效列表 */
    public final void addOwnEffect(SpellEffect effect) {
        // The hero's own lists are drawn in draw. addEffect instead uses the screen-wide lists
        // that onHitStep enables.
        addEffectTo(frontEffects, backEffects, effect);
    }

    /** 添加到战场特效列表 */
    public final void addEffect(SpellEffect effect) {
        addEffectTo(BattleScreen.hitEffects, BattleScreen.skillEffects, effect);
    }

    /** 按类型添加特效 */
    private final void addEffectTo(EffectList front, EffectList back, SpellEffect effect) {
        // Types 1, 2, 4 and any unknown type go to the front list, 3 and 5 to the back. Types 2
        // and 3 anchor at the top, 1 at the centre, and the rest at getFootY().
        switch (effect.state) {
            case 1:
                effect.moveSprite(getCenterX(), getCenterY());
                front.add(effect);
                break;
            case 2:
                effect.moveSprite(getCenterX(), getTopY());
                front.add(effect);
                break;
            case 3:
                effect.moveSprite(getCenterX(), getTopY());
                back.add(effect);
                break;
            case 4:
                effect.moveSprite(getCenterX(), getFootY());
                front.add(effect);
                break;
            case 5:
                effect.moveSprite(getCenterX(), getFootY());
                back.add(effect);
                break;
            default:
                effect.moveSprite(getCenterX(), getFootY());
                front.add(effect);
                break;
        }
    }

    /** 绘制 */
    public final void draw(Painter g) {
        // Drawing order is back effects with bars, then the frame, then the selection sprite, then
        // front effects. While effects are hidden for an attack, the bars and back effects are
        // skipped too.
        if (!active) return;
        if (backEffects.visible) {
            if (showBars && actionState != 3) {
                // The bars are 30 pixels wide, centred on the hero. Their filled length comes from
                // Util.clamp, scaled against the maximum.
                int hpBarLen = Util.clamp(30, character.getMaxHp(), character.hp);
                g.setColor(0);
                g.fillRect(getCenterX() - 15, getCenterY() - 8, 30, 3);
                g.setColor(5309187);
                g.fillRect(getCenterX() - 15, getCenterY() - 7, 30, 1);
                g.setColor(16711680);
                g.fillRect(getCenterX() - 15, getCenterY() - 7, hpBarLen, 1);
                if (character.type == 1) {
                    int mpBarLen = Util.clamp(30, character.getMaxMpLimit(), character.mp);
                    g.setColor(0);
                    g.fillRect(getCenterX() - 15, getCenterY() - 6, 30, 3);
                    g.setColor(5309187);
                    g.fillRect(getCenterX() - 15, getCenterY() - 5, 30, 1);
                    g.setColor(255);
                    g.fillRect(getCenterX() - 15, getCenterY() - 5, mpBarLen, 1);
                }
            }
            backEffects.draw(g);
        }
        cell.draw(g);
        if (selected) {
            BattleScreen.figSelectSprite.draw(g);
        }
        frontEffects.draw(g);
    }

    // 供内部线程使用的访问方法
    public static final Skill getDefaultSkill() { return basicSkill; }
    public static final Skill getSkill(Hero hero) { return hero.skill; }
    public static final Hero getSelf(Hero hero) { return hero.self; }
    public static final byte setTurnStep(Hero hero, byte value) { return hero.turnStep = value; }
    public static final Hero[] setTargets(Hero hero, Hero[] value) { return hero.targets = value; }
    public static final byte getTargetNo(Hero hero) { return hero.targetNo; }
    public static final Hero[] getTargets(Hero hero) { return hero.targets; }
    public static final byte setActionType(Hero hero, byte value) { return hero.actionType = value; }
    public static final boolean hasSameCampTarget(Hero hero) { return hero.sameCampTarget; }
    public static final FrameAnimation getCell(Hero hero) { return hero.cell; }
    public static final boolean setSameCampTarget(Hero hero, boolean value) { return hero.sameCampTarget = value; }
    public static final BattleField getBattleField(Hero hero) { return hero.battleField; }
    public static final EffectList getFrontEffects(Hero hero) { return hero.frontEffects; }
    public static final EffectList getBackEffects(Hero hero) { return hero.backEffects; }

    static {
        // Loaded once when the class loads, so GameData must already hold skill 1.
        basicSkill = GameData.getSkill(1);
    }
}

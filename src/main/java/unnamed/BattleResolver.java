/*
 * Turns a skill script's native calls into combat results. start clears the result fields, stores
 * the skill and runs the script. Handlers pop their arguments with popLast, so the last argument
 * in the Vector is read first. Results land mostly on state: 0 for a hit, 1 for a miss, 2 when the
 * target already has the attack type's effect, 3 for an HP change, 4 when startEffect finds no
 * hero, and 5 or 6 from setDamage. After a miss, setDamage, applyBonus and castSkill do nothing
 * for the rest of the run.
 */
package unnamed;

import java.util.Vector;

/**
 * Native-function handler for its own Interpreter: it serves opcodes 19 to 31 and 209, and
 * reports results through the public state, damage and skillPhase fields. The caller reads these
 * after start returns.
 */
public final class BattleResolver implements NativeFunction {
   /**
    * The constructor registers this handler with the interpreter, so the script's opcodes 19 to 31
    * and 209 come back to call.
    */
   private final Interpreter interpreter;
   private Skill skill;
   public int state;
   public int damage;
   public int skillPhase;

   public BattleResolver() {
      this.interpreter = new Interpreter();
      this.interpreter.addNative(this);
   }

   public final void start(Skill skill, ObjectList script, Vector args) throws Exception {
      // Cleared before every run so results never carry over from the previous skill.
      this.state = -1;
      this.skillPhase = 0;
      this.damage = 0;
      this.skill = skill;
      this.interpreter.execute(script, args, 0);
   }

   public final boolean matches(int s) {
      return s == 209 ? true : s >= 19 && s <= 31;
   }

   /**
    * Only opcode 19 returns a value; every other handler works through side effects and returns
    * null. Opcode 27 is ignored once the skill is marked executed.
    */
   public final Object call(Vector args, int opcode) {
      switch(opcode) {
      case 19:
         return this.lookupByName(args);
      case 20:
         this.attack(args);
         break;
      case 21:
         this.changeHp(args);
         break;
      case 22:
         this.setMaxCombo(args);
         break;
      case 23:
         this.applyBonus(args);
         break;
      case 24:
         this.addFlags(args);
         break;
      case 25:
         this.resetAll();
         break;
      case 26:
         this.queueFrame(args);
         break;
      case 27:
         if(!this.skill.executed) {
            this.addEffect(args);
         }
         break;
      case 28:
         this.startEffect(args);
         break;
      case 29:
         this.castSkill(args);
         break;
      case 30:
         this.setDamage(args, 5);
         break;
      case 31:
         this.setDamage(args, 6);
         break;
      case 209:
         // Sets the target's combo directly from one popped number.
         int combo = ((ScriptValue)this.interpreter.popLast(args)).value;
         this.skill.target.combo = (short)combo;
      }

      return null;
   }

   /**
    * Reads a stat by name from the skill's owner and wraps it for the script.
    */
   private final Object lookupByName(Vector args) {
      String name = this.interpreter.popLast(args).toString();
      return new ScriptValue(this.skill.owner.getStat(name));
   }

   private final void addEffect(Vector args) {
      // Pop order is type, value, direction and amount, then an optional duration that becomes 0
      // when it pops as null.
      int type = ((ScriptValue)this.interpreter.popLast(args)).value;
      int value = ((ScriptValue)this.interpreter.popLast(args)).value;
      int direction = ((ScriptValue)this.interpreter.popLast(args)).value;
      int amount = ((ScriptValue)this.interpreter.popLast(args)).value;
      ScriptValue durationArg = (ScriptValue)this.interpreter.popLast(args);
      int duration = durationArg == null?0:durationArg.value;
      Effect2 effect = new Effect2();
      effect.type = (byte)type;
      effect.value = value;
      effect.direction = direction;
      effect.amount = amount;
      effect.duration = (short)duration;
      this.skill.addEffect(effect);
   }

   /**
    * Only newState 5 pops the extra boolean. When it is true, amount is a percent of the attacker's
    * attack: amount 150 with attack 40 gives damage 60. A miss (state 1) leaves both damage and
    * state untouched.
    */
   private final void setDamage(Vector args, int newState) {
      int amount = ((ScriptValue)this.interpreter.popLast(args)).value;
      boolean isPercent = false;
      if(newState == 5) {
         isPercent = ((ScriptValue)this.interpreter.popLast(args)).flag;
      }

      if(this.state != 1) {
         if(isPercent) {
            // The stat comes from skill.target.character, the character attack treats as the
            // defender.
            this.damage = amount * this.skill.target.character.getStat("act") / 100;
         } else {
            this.damage = amount;
         }

         this.state = newState;
      }
   }

   /**
    * Pops base damage, the bonus flag and the percent flag and always ends with state 3, even
    * after a miss. Percent mode takes a share of the target's max HP: 25 with max HP 200 gives 50.
    * The flat bonus: base 30, hurt 9, range 2 give 30 + 9 * 3 / 3 = 39; beilv 20 scales it to
    * about 46.8 before fixed-point truncation.
    */
   private final void changeHp(Vector args) {
      int baseDamage = ((ScriptValue)this.interpreter.popLast(args)).value;
      boolean applyBonus = ((ScriptValue)this.interpreter.popLast(args)).flag;
      boolean isPercent = ((ScriptValue)this.interpreter.popLast(args)).flag;
      Character caster = this.skill.target.attacker.character;
      if(isPercent) {
         this.damage = this.skill.target.character.getMaxHp() * baseDamage / 100;
      } else {
         this.damage = baseDamage;
         if(applyBonus) {
            int hurt = caster.getStat("hurt");
            int rate = caster.getStat("beilv");
            // fixed-point: (base + hurt * (range + 1) / 3) * (100 + rate) / 100
            this.damage = Util.nonNegative(FixedMath.shiftRight(FixedMath.multiply(FixedMath.shiftLeft(baseDamage + hurt * (this.skill.getRange() + 1) / 3), FixedMath.divide(FixedMath.shiftLeft(100 + rate), FixedMath.shiftLeft(100)))));
         }
      }

      this.state = 3;
   }

   /**
    * Pops the formula flag, base damage and the always-hit flag. Type 1 calls Util.chance on 8
    * plus the defender's miss rate minus the attacker's mingzhong, and type 2 does the same with
    * evasion and chuantou. A true result is a miss. Other types skip both the roll and the formula
    * and keep the base damage.
    */
   private final void attack(Vector args) {
      boolean useFormula = ((ScriptValue)this.interpreter.popLast(args)).flag;
      int baseDamage = ((ScriptValue)this.interpreter.popLast(args)).value;
      boolean alwaysHit = ((ScriptValue)this.interpreter.popLast(args)).flag;
      byte status = this.skill.getAttackType();
      if(this.skill.target.hasEffect(status)) {
         this.state = 2;
      } else {
         int dmg = baseDamage;
         Character defender = this.skill.target.character;
         Character attacker = this.skill.target.attacker.character;
         switch(this.skill.getAttackType()) {
         case 1:
            if(!alwaysHit) {
               System.out.println("物理命中几率：" + (8 + defender.getMissRate() - attacker.getStat("mingzhong")));
               if(Util.chance(8 + defender.getMissRate() - attacker.getStat("mingzhong"))) {
                  this.state = 1;
                  return;
               }
            }

            if(useFormula) {
               int attack = attacker.getStat("act");
               int defense = defender.getStat("def");
               int hurtFactor = GameConfig.getInt("hurtfactor");
               int defFactor = GameConfig.getInt("deffactor");
               // Defense reduces the attack through deffactor and hurtfactor: act 50, base 10, def
               // 20, deffactor 100 and hurtfactor 80 give 60 - 50 * 20 / (20 + 80) = 50.
               dmg = attack + baseDamage - attack * defFactor / 100 * defense / (Math.abs(defense) + hurtFactor);
            }
            break;
         case 2:
            if(!alwaysHit) {
               System.out.println("法术命中几率：" + (8 + defender.getEvasion() - attacker.getStat("chuantou")));
               if(Util.chance(8 + defender.getEvasion() - attacker.getStat("chuantou"))) {
                  this.state = 1;
                  return;
               }
            }

            if(useFormula) {
               int hurt = attacker.getStat("hurt");
               int rate = attacker.getStat("beilv");
               int resist = defender.getStat("kangxing");
               // Uses changeHp's bonus scaling with the defender's kangxing taken off the rate:
               // beilv 20 and kangxing 5 multiply by 1.15.
               int fixedBase = FixedMath.shiftLeft(baseDamage + hurt * (this.skill.getRange() + 1) / 3);
               int fixedRate = FixedMath.shiftLeft(100 + rate - resist);
               int factor = FixedMath.divide(fixedRate, FixedMath.shiftLeft(100));
               int product = FixedMath.multiply(fixedBase, factor);
               dmg = FixedMath.shiftRight(product);
            }
         }

         // A base damage of -1 leaves damage and state untouched. Otherwise a target that has
         // already acted takes two thirds, and negatives clamp to zero. The result is then
         // multiplied by the attacker's action count and stored as a negative: 50 with two actions
         // gives -100.
         if(baseDamage != -1) {
            if(this.skill.target.acted) {
               dmg = dmg * 2 / 3;
            }

            dmg = Util.nonNegative(dmg);
            this.damage = -(dmg * this.skill.target.attacker.actionCount);
            this.state = 0;
         }
      }

   }

   /**
    * Pops the combo size, then the chance. The action count only ever rises, and the chance is
    * rolled even when the combo would not raise it.
    */
   private final void setMaxCombo(Vector args) {
      int combo = ((ScriptValue)this.interpreter.popLast(args)).value;
      int rate = ((ScriptValue)this.interpreter.popLast(args)).value;
      if(Util.chance(rate) && combo > this.skill.target.attacker.actionCount) {
         this.skill.target.attacker.actionCount = (byte)combo;
      }

   }

   /**
    * Percent mode overwrites extraHp with the negated share of the current damage: damage -40
    * with bonus 50 gives 20. Flat mode adds to it. Both are skipped after a miss.
    */
   private final void applyBonus(Vector args) {
      int bonus = ((ScriptValue)this.interpreter.popLast(args)).value;
      boolean isPercent = ((ScriptValue)this.interpreter.popLast(args)).flag;
      if(this.state != 1) {
         if(isPercent) {
            this.skill.target.attacker.extraHp = -(this.damage * bonus / 100);
         } else {
            this.skill.target.attacker.extraHp += bonus;
         }

      }
   }

   /**
    * Pops one comma-separated string and passes each part, as an int, to the target's react in
    * order.
    */
   private final void addFlags(Vector args) {
      String[] parts = Util.split(((ScriptValue)this.interpreter.popLast(args)).toString(), ',');

      for(int i = 0; i < parts.length; ++i) {
         this.skill.target.react(Util.toInt(parts[i]));
      }

   }

   private final void queueFrame(Vector args) {
      int skillId = ((ScriptValue)this.interpreter.popLast(args)).value;
      this.skill.target.queueFrame(skillId);
   }

   /**
    * Pops a hero id and an optional index (null gives 0) and searches the target's camp. No match
    * sets state 4; a match with skill power 0 or less does nothing. Otherwise a disabled spell
    * aimed at the hero is attached to it, and its arrival marks the hero active.
    */
   private final void startEffect(Vector args) {
      int cid = ((ScriptValue)this.interpreter.popLast(args)).value;
      ScriptValue arg = (ScriptValue)this.interpreter.popLast(args);
      int index = arg == null?0:arg.value;
      final Hero found = GameData.field.find(this.skill.target.camp, cid, index, false);
      if(found != null) {
         if(this.skill.power <= 0) {
            return;
         }

         EffectTarget target = new EffectTarget() {
            private final Hero actor = found;

            public final byte kind() {
               return 0;
            }

            public final void onArrive() {
               this.actor.active = true;
            }

            public final int getX() {
               return this.actor.getCenterX();
            }

            public final int getY() {
               return this.actor.getTopY();
            }

            public final void cancel() {
            }
         };
         SpellEffect spell = Hero.createEffect(this.skill.power, 1, this.skill.target, target);
         spell.setEnabled(false);
         found.addEffect(spell);
      } else {
         this.state = 4;
      }

   }

   /**
    * skillPhase starts at 0, becomes 1 after the first pass, and becomes -1 once the target
    * refuses a move, which ends casting for this run, as a miss does. A repeating skill's first
    * pass rolls 100 minus the target's yizhi, floored at 0, and a failed roll keeps phase 0. Each
    * call then rolls the drop rate; a failure returns with the other five arguments still in args.
    */
   private final void castSkill(Vector args) {
      if(this.skillPhase != -1 && this.state != 1) {
         if(this.skillPhase == 0) {
            if(!this.skill.isRepeating()) {
               this.skillPhase = 1;
            } else {
               int blockRate = 100 - this.skill.target.character.getStat("yizhi");
               if(blockRate <= 0) {
                  blockRate = 0;
               }

               if(!Util.chance(blockRate)) {
                  return;
               }

               this.skillPhase = 1;
            }
         }

         int dropRate = ((ScriptValue)this.interpreter.popLast(args)).value;
         if(!Util.chance(dropRate)) {
            return;
         }

         // Remaining pop order: group id, delay, parabolic flag, flag, then attribute.
         int groupId = ((ScriptValue)this.interpreter.popLast(args)).value;
         int delay = ((ScriptValue)this.interpreter.popLast(args)).value;
         boolean parabolic = ((ScriptValue)this.interpreter.popLast(args)).flag;
         int flag = ((ScriptValue)this.interpreter.popLast(args)).value;
         int attr = ((ScriptValue)this.interpreter.popLast(args)).value;
         AttackResult action = GameData.createAction(groupId, flag, attr, delay, parabolic);
         boolean accepted = this.skill.target.acceptMove(action);
         if(!accepted) {
            this.skillPhase = -1;
         }
      }

   }

   private final void resetAll() {
      this.skill.target.resetCooldowns();
   }
}

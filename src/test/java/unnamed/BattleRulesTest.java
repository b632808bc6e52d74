/*
 * Checks the rules beneath the battle keys: basic-attack damage, skill results, unit order and
 * numbering, target choice once units fall, the command flow past fallen units, status effects, a
 * queued frame and the hp bar. Every test starts a new game through BattleTest.newGame. Most then
 * open a fight with BattleTest.fight, set stats on the units and call the game's methods directly
 * instead of tapping keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The rules under the battle: damage, targets, acting order, who gives commands. */
public class BattleRulesTest {
    @Before
    public void newGame() {
        new BattleTest().newGame();
    }

    /** The basic attack's damage to the defender, as the attacker's script computes it. */
    static int hit(Hero attacker, Hero defender) {
        // Both links are set, the skill's target and the defender's attacker, because the script
        // reads the pair. A result of 0 is asserted before the damage is read back.
        Skill attack = attacker.getBasicSkill();
        attack.target = defender;
        defender.attacker = attacker;
        assertEquals(0, attack.execute());
        return defender.damage;
    }

    @Test
    public void damageIsAttackLessDefenceAndTwoThirdsOnceActed() {
        BattleTest.fight(11, 1);
        Hero knight = BattleTest.unit(0), wolf = BattleTest.unit(2);
        BattleTest.setStat(knight, "act", 50);
        BattleTest.setStat(wolf, "def", 20);
        // With miss at -100 every hit is expected to land; the next test sets 200 to get a miss
        // instead.
        BattleTest.setStat(wolf, "miss", -100);
        // 50 + 0 - 50 * 50 / 100 * 20 / (20 + 80), with deffactor 50 and hurtfactor 80
        assertEquals(-45, hit(knight, wolf));
        // A negative def turns the term around: 25 * -20 / 100 is -5, so 50 + 5 gives -55.
        BattleTest.setStat(wolf, "def", -20);
        assertEquals(-55, hit(knight, wolf));
        BattleTest.setStat(wolf, "def", 20);
        // Once the wolf has acted, the same 45 falls to two thirds, 30.
        wolf.acted = true;
        assertEquals(-30, hit(knight, wolf));
    }

    @Test
    public void aSkillScriptMissesOrHealsThroughTheResolver() {
        BattleTest.fight(11, 1);
        Hero knight = BattleTest.unit(0), mage = BattleTest.unit(1), wolf = BattleTest.unit(2);
        BattleTest.setStat(wolf, "miss", 200);
        Skill attack = knight.getBasicSkill();
        attack.target = wolf;
        wolf.attacker = knight;
        // execute returns 1 when the attack misses.
        assertEquals(1, attack.execute());
        Skill heal = mage.findSkill(3);
        heal.target = knight;
        knight.attacker = mage;
        // The heal script returns 3 and leaves its amount in knight.damage: 20 plus twice the
        // mage's "zhili".
        assertEquals(3, heal.execute());
        assertEquals(20 + 2 * mage.character.getStat("zhili"), knight.damage);
    }

    @Test
    public void unitsActFastestFirstAndKeepTheirNumbers() {
        BattleTest.fight(13, 1);
        Hero[] units = GameData.field.units;
        // The array holds the units in acting order, here the reverse of their numbers. Each unit
        // keeps its heroNo, so getUnit(2) finds the unit at index 0.
        assertEquals(2, units[0].heroNo);
        assertEquals(1, units[1].heroNo);
        assertEquals(0, units[2].heroNo);
        assertEquals(units[0], GameData.field.getUnit(2));
        // No unit is numbered 3, so getUnit returns null.
        assertEquals(null, GameData.field.getUnit(3));
    }

    @Test
    public void aFallenTargetGivesWayToTheNextLivingEnemy() {
        // This spawn point is queued before fight's own, so unit 2 comes from template 11 and unit
        // 3 from template 12.
        BattleScreen.addSpawnPoint(11, 1);
        BattleTest.fight(12, 1);
        Hero knight = BattleTest.unit(0), wolf = BattleTest.unit(2), boar = BattleTest.unit(3);
        // Action state 3 marks a fallen unit, and findTargets then moves past the wolf to the
        // boar.
        wolf.setActionState((byte) 3);
        assertEquals(boar, GameData.field.findTargets(knight, (short) 0, wolf.heroNo, (byte) 2)[0]);
        assertEquals(knight, GameData.field.findTargets(knight, (short) 2, boar.heroNo, (byte) 1)[0]);
        assertEquals(1, GameData.field.findTargets((short) 1, knight).length);
        boar.setActionState((byte) 3);
        // With both enemies down there is no target left, and side 2 counts as eliminated.
        assertEquals(null, GameData.field.findTargets(knight, (short) 1, wolf.heroNo, (byte) 2));
        assertTrue(GameData.field.isSideEliminated((byte) 2));
    }

    @Test
    public void aFallenHeroGivesNoCommandAndTheCursorSkipsFallenEnemies() {
        BattleScreen.addSpawnPoint(11, 1);
        BattleTest.fight(11, 1);
        Hero mage = BattleTest.unit(1), first = BattleTest.unit(2), second = BattleTest.unit(3);
        // Both enemies are stunned so neither acts. With the knight and the first enemy fallen,
        // only the mage gives a command and the cursor can only land on the second enemy.
        BattleTest.stun(first);
        BattleTest.stun(second);
        BattleTest.setStat(second, "miss", -100);
        BattleTest.unit(0).setActionState((byte) 3);
        first.setActionState((byte) 3);
        int hp = second.character.hp;
        assertTrue(BattleTest.await(BattleTest.COMMANDS));
        TestGame.tap(BattleTest.FIRE);
        // The first FIRE keeps the screen in state 1, the command phase; the second FIRE ends it.
        assertEquals(1, BattleTest.battle.state);
        TestGame.tap(BattleTest.FIRE);
        assertTrue(BattleTest.battle.state != 1);
        assertEquals(second, BattleScreen.hud.current);
        assertEquals(second.heroNo, Hero.getTargetNo(mage));
        assertTrue(BattleTest.await(BattleTest.COMMANDS));
        assertTrue(second.character.hp < hp);
    }

    @Test
    public void aStatusEffectUndoesWhatItApplied() {
        Character hero = GameData.party.getActiveCharacters()[0];
        int camp = hero.camp, rank = hero.rank, job = hero.job, sex = hero.sex;
        // Effects 8 and 9 raise camp and job by one each. Removing them must restore the exact
        // earlier values and leave rank and sex unchanged.
        Effect2 camps = GameData.createEffect(8, -1, -1, 0, false), jobs = GameData.createEffect(9, -1, -1, 0, false);
        hero.addEffect(camps);
        hero.addEffect(jobs);
        assertEquals(camp + 1, hero.camp);
        assertEquals(job + 1, hero.job);
        hero.removeEffect(camps);
        hero.removeEffect(jobs);
        assertEquals(camp, hero.camp);
        assertEquals(rank, hero.rank);
        assertEquals(job, hero.job);
        assertEquals(sex, hero.sex);
    }

    @Test
    public void aQueuedFrameTakenBackLeavesTheNextHitOnTheCurrentFrame() {
        BattleTest.fight(11, 1);
        Hero knight = BattleTest.unit(0), wolf = BattleTest.unit(2);
        BattleTest.setStat(wolf, "miss", -100);
        // A frame is queued and then taken back by restoreCell. The hit delivered through
        // setActionType and onArrive must still lower hp on the current frame.
        wolf.queueFrame(12);
        wolf.restoreCell();
        int hp = wolf.character.hp;
        hit(knight, wolf);
        Hero.setActionType(wolf, (byte) 0); // the hit's result, as the attacker's turn stores it
        wolf.onArrive();
        assertTrue(wolf.character.hp < hp);
    }

    @Test
    public void aHerosHpBarShowsOverItsBacking() {
        BattleTest.fight(11, 1);
        Hero knight = BattleTest.unit(0);
        Image image = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
        // showBars is static, so it is reset right after drawing so that it does not leak into
        // other tests.
        Hero.showBars = true;
        knight.draw(new Painter(image));
        Hero.showBars = false;
        // A pixel left of and above the centre must be pure red, the bar itself rather than its
        // backing.
        assertEquals(0xFF0000, SpriteTest.pixel(image, knight.getCenterX() - 15, knight.getCenterY() - 7));
    }
}

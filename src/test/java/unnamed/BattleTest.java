/*
 * Plays battles by sending key codes to the game and stepping frames through TestGame until a
 * condition holds. fight queues a spawn point and opens a BattleScreen, which it keeps in the
 * static battle that await and round poll. top reads the scene's private screen stack by
 * reflection to see dialogs, loot lists and reward screens. The tests build on these helpers to
 * win, lose, escape, heal, use items and beat a boss, then check gold, exp and hp.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** Battles played through the keys, as the player gives commands. */
public class BattleTest {
    /**
     * The key codes TestGame.tap sends for the arrows, fire and back.
     */
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, BACK = -7;
    /**
     * The conditions await can wait for.
     */
    static final int COMMANDS = 0, DIALOG = 1, FIELD = 2;
    static BattleScreen battle;

    @Before
    public void newGame() {
        TestGame.start();
        GameData.newGame();
        GameCanvas.scene.open(new GameScreen(), true);
    }

    static BattleScreen fight(int template, int level) {
        // Spawn points are queued before the BattleScreen opens; extra addSpawnPoint calls before
        // fight add more enemies the same way.
        BattleScreen.addSpawnPoint(template, level);
        GameCanvas.scene.open(battle = new BattleScreen(), true);
        return battle;
    }

    /** The screen over the scene (a dialog, the loot list, the rewards), or null. */
    static Object top() {
        try {
            // getDeclaredField finds only fields declared on GameData itself, and the scene object
            // is read through that field.
            java.lang.reflect.Field f = GameData.class.getDeclaredField("screens");
            f.setAccessible(true);
            Vector screens = (Vector) f.get(GameCanvas.scene);
            // The last element is the top screen; an empty stack means nothing covers the scene.
            return screens.isEmpty() ? null : screens.lastElement();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String dialogText() {
        return top() instanceof ItemInfoScreen ? ((ItemInfoScreen) top()).text : null;
    }

    /** Frames until the HUD takes commands, a dialog shows, or the field is back. */
    static boolean await(final int what) {
        return TestGame.until(new TestGame.Condition() {
            public boolean holds() {
                Object current = GameCanvas.scene.getCurrent();
                if (what == DIALOG)
                    return top() instanceof ItemInfoScreen;
                if (what == FIELD)
                    return current instanceof GameScreen && top() == null;
                // COMMANDS holds only when the battle is current, in state 1 and uncovered, so a
                // pending dialog keeps the wait going.
                return current == battle && battle.state == 1 && top() == null;
            }
        }, 3000);
    }

    static void keys(int[] codes) {
        for (int i = 0; i < codes.length; i++)
            TestGame.tap(codes[i]);
    }

    /** Gives the commands of one round and waits until the next round (or a dialog). */
    static void round(int[] codes) {
        assertTrue(await(COMMANDS));
        keys(codes);
        // The first wait, up to 100 frames, lets the screen leave states 1 and 2. Without it, the
        // second wait could stop at once on the round just commanded. The second wait then runs
        // until the next command phase or until any overlay, such as the end-of-battle dialog,
        // appears.
        TestGame.until(new TestGame.Condition() {
            public boolean holds() {
                return battle.state != 1 && battle.state != 2;
            }
        }, 100);
        TestGame.until(new TestGame.Condition() {
            public boolean holds() {
                return battle.state == 1 || top() != null;
            }
        }, 3000);
    }

    static Hero unit(int heroNo) {
        return GameData.field.getUnit(heroNo);
    }

    static void setStat(Hero unit, String name, int value) {
        unit.character.getAttribute(name).setValue(value);
    }

    /** A unit that never acts. */
    static void stun(Hero unit) {
        unit.character.stance = unit.character.race = 1;
    }

    /**
     * Two FIRE taps command one party member, so join(ATTACK, ATTACK) gives both members their
     * commands for a round.
     */
    static final int[] ATTACK = { FIRE, FIRE };

    static int[] join(int[] a, int[] b) {
        int[] all = new int[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** A wolf fought and beaten, the loot and the rewards taken, back on the field. */
    static void winOverAWolf() {
        fight(11, 1);
        // Runs up to 20 rounds of both members attacking, and stops early once a dialog shows.
        for (int i = 0; i < 20 && !(top() instanceof ItemInfoScreen); i++)
            round(join(ATTACK, ATTACK));
        assertEquals("\u6218\u6597\u80dc\u5229", dialogText());
        TestGame.tap(FIRE);
        // A Request shows only when there is loot. FIRE then BACK takes it and closes the list
        // before the reward screen.
        if (top() instanceof Request)
            keys(new int[] { FIRE, BACK });
        assertTrue(top() instanceof RewardScreen);
        TestGame.tap(FIRE);
        assertTrue(await(FIELD));
    }

    @Test
    public void aWonBattleEndsOnTheFieldWithItsRewards() {
        Character[] party = GameData.party.getActiveCharacters();
        int gold = GameConfig.gold, exp = party[0].exp + party[1].exp;
        winOverAWolf();
        assertTrue(GameConfig.gold > gold);
        // Either the total exp rose or the first member has passed level 1.
        assertTrue(party[0].exp + party[1].exp > exp || party[0].level > 1);
        // The static battleField is cleared once the battle is over.
        assertEquals(null, BattleScreen.battleField);
    }

    @Test
    public void aHealSkillRaisesHpAndADamageSkillLowersIt() {
        fight(12, 3);
        Hero boar = unit(2), knight = unit(0), mage = unit(1);
        // The boar is stunned and its miss set to 200, so it never acts and the first round's
        // attack leaves its hp unchanged.
        stun(boar);
        setStat(boar, "miss", 200);
        setStat(boar, "huomian", -100);
        knight.character.setHp(30);
        int boarHp = boar.character.hp;
        // The mage's extra keys pick the heal and aim it at the knight: 30 + 20 + 2 * "zhili".
        round(join(ATTACK, new int[] { DOWN, FIRE, RIGHT, FIRE, FIRE }));
        assertEquals(30 + 20 + 2 * mage.character.getStat("zhili"), knight.character.hp);
        assertEquals(boarHp, boar.character.hp);
        int mp = mage.character.mp;
        // This time the mage's skill goes to the boar, so the boar's hp falls and the mage pays
        // mp.
        round(join(ATTACK, new int[] { DOWN, FIRE, FIRE, FIRE }));
        assertTrue(boar.character.hp < boarHp);
        assertTrue(mage.character.mp < mp);
    }

    @Test
    public void anItemUsedInBattleHealsAndLeavesTheStack() {
        Character mage = GameData.party.getActiveCharacters()[1];
        Item potion = Inventory.findItemById(1).copy();
        potion.stackCount = 2;
        // Two potions sit in the mage's equipment slot 6, and in battle they show up as
        // unit(1).items.
        mage.equipSlots[6].setItem(potion);
        fight(11, 1);
        stun(unit(2));
        setStat(unit(2), "miss", 200);
        int[] usePotion = { DOWN, DOWN, FIRE, FIRE, DOWN, FIRE };
        mage.setHp(30);
        round(join(ATTACK, usePotion));
        // Each potion takes the mage from 30 hp to 80.
        assertEquals(80, mage.hp);
        assertEquals(1, potion.stackCount);
        mage.setHp(30);
        round(join(ATTACK, usePotion));
        assertEquals(80, mage.hp);
        // After the second use the stack is gone from the unit's item list and from the slot.
        assertEquals(0, unit(1).items.size);
        assertEquals(null, mage.equipSlots[6].item);
    }

    @Test
    public void theEnemiesStrikeBack() {
        fight(12, 3);
        setStat(unit(2), "miss", 200);
        int hp = unit(0).character.hp + unit(1).character.hp;
        // Stops as soon as the party's total hp drops, or after 5 rounds.
        for (int i = 0; i < 5 && unit(0).character.hp + unit(1).character.hp == hp; i++)
            round(join(ATTACK, ATTACK));
        assertTrue(unit(0).character.hp + unit(1).character.hp < hp);
    }

    @Test
    public void escapingSucceedsOrLosesTheRound() {
        boolean failed = false, escaped = false;
        int gold = GameConfig.gold;
        // An escape may succeed or fail, so up to 30 tries run until both outcomes have been seen.
        // A new fight opens whenever the previous one ended or is not taking commands.
        for (int i = 0; i < 30 && !(failed && escaped); i++) {
            if (GameCanvas.scene.getCurrent() != battle || battle.state != 1) {
                fight(11, 1);
                stun(unit(2));
            }
            int wolfHp = unit(2).character.hp;
            assertTrue(await(COMMANDS));
            // UP then FIRE picks escape.
            keys(new int[] { UP, FIRE });
            if (GameCanvas.scene.getCurrent() instanceof GameScreen) {
                escaped = true;
                // An escape neither costs nor earns gold.
                assertEquals(gold, GameConfig.gold);
                continue;
            }
            assertEquals("\u9003\u8dd1\u5931\u8d25\uff01", dialogText());
            TestGame.tap(FIRE);
            assertTrue(await(COMMANDS));
            // A failed escape uses up the round, so no attack was made and the wolf's hp is
            // unchanged.
            assertEquals(wolfHp, unit(2).character.hp);
            failed = true;
        }
        assertTrue(failed && escaped);
    }

    /** The party at 1 hp against three wolves that never miss, until the battle is lost. */
    static void lose() {
        // Two extra spawn points plus fight's own give three wolves.
        BattleScreen.addSpawnPoint(11, 1);
        BattleScreen.addSpawnPoint(11, 1);
        fight(11, 1);
        for (int i = 0; i < 2; i++) {
            unit(i).character.setHp(1);
            // Each member is set to 1 hp and miss -100, so any wolf attack lands and knocks that
            // member out.
            setStat(unit(i), "miss", -100);
        }
        for (int i = 0; i < 10 && dialogText() == null; i++)
            round(join(ATTACK, ATTACK));
        assertEquals("\u6218\u6597\u5931\u8d25", dialogText());
        TestGame.tap(FIRE);
    }

    @Test
    public void aLostBattleCanBeBoughtBack() {
        GameData.party.getActiveCharacters()[1].setLevel(4);
        lose();
        // After this offer, FIRE pays. The new game's 200 gold drops to 0, the knight returns at
        // full hp and the mage's action state is 0 again.
        assertEquals("\u662f\u5426\u4e70\u6d3b?\u9700\u8981200\u91d1\u5e01!", dialogText());
        TestGame.tap(FIRE);
        assertEquals(0, GameConfig.gold);
        assertTrue(await(COMMANDS));
        assertEquals(unit(0).character.getMaxHp(), unit(0).character.hp);
        assertEquals(0, unit(1).actionState);
    }

    @Test
    public void withTooLittleGoldTheGameGoesBackToTheTitle() {
        // With 49 gold the second FIRE shows a message, and the game goes back to the title with
        // the gold untouched.
        GameConfig.gold = 49;
        lose();
        TestGame.tap(FIRE);
        assertEquals("\u4f59\u989d\u4e0d\u8db3\uff01", dialogText());
        TestGame.tap(FIRE);
        assertTrue(GameCanvas.scene.getCurrent() instanceof MainMenuScreen);
        assertEquals(49, GameConfig.gold);
    }

    @Test
    public void refusingToPayGoesBackToTheTitle() {
        lose();
        // BACK turns the offer down, so the 200 gold stays.
        TestGame.tap(BACK);
        assertTrue(GameCanvas.scene.getCurrent() instanceof MainMenuScreen);
        assertEquals(200, GameConfig.gold);
    }

    @Test
    public void theBossFightRunsToItsRewards() {
        Character[] party = GameData.party.getActiveCharacters();
        party[0].setLevel(12);
        party[1].setLevel(12);
        // setBossLevel takes the place of a spawn point. The battle opens with the boss's dialog
        // and ends up with fightFlags 4.
        BattleScreen.setBossLevel(1);
        GameCanvas.scene.open(battle = new BattleScreen(), true);
        assertEquals("\u60f3\u8fc7\u53bb\uff1f\u5148\u8d62\u4e86\u6211\u518d\u8bf4\uff01", dialogText());
        TestGame.tap(FIRE);
        assertEquals(4, battle.fightFlags);
        assertTrue(await(COMMANDS));
        // In this fight, UP then FIRE only shows a message instead of escaping.
        keys(new int[] { UP, FIRE });
        assertEquals("\u6ca1\u6709\u53ef\u7528\u7684\u7269\u54c1", dialogText());
        keys(new int[] { FIRE, DOWN });
        // Unit 2 is the boss, monsterId 20.
        assertEquals(20, unit(2).character.monsterId);
        int gold = GameConfig.gold;
        for (int i = 0; i < 30 && dialogText() == null; i++)
            round(join(ATTACK, ATTACK));
        assertEquals("\u6218\u6597\u80dc\u5229", dialogText());
        TestGame.tap(FIRE);
        assertTrue(top() instanceof Request);
        int free = GameData.inventory.countEmpty();
        keys(new int[] { FIRE, BACK });
        // Taking the loot fills one empty slot.
        assertEquals(free - 1, GameData.inventory.countEmpty());
        TestGame.tap(FIRE);
        assertTrue(await(FIELD));
        // The boss fight pays 120 gold.
        assertEquals(gold + 120, GameConfig.gold);
    }
}

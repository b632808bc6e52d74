/*
 * Hand-assembles scripts in the byte layout Interpreter.load reads, runs them, and checks both
 * results and native calls through Recorder's log. frame() and variable() write into the shared
 * static stream out, so a test must assign out before calling them. The second test loads a boss
 * record from a resource pack through BossLookup and runs its setup body and two numbered
 * functions.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.util.*;

import org.junit.*;

/** Scripts in the interpreter's byte layout and the shipped boss record, through Interpreter. */
public class ScriptTest {
    /** Token codes by symbol; precedence 1 for * / %, 2 for -, 3 for +, else 0. */
    static final java.util.List<String> TOKENS = java.util.Arrays.asList("?", "+", "-", "*", "/", ">", "<", "%", ">=", "<=", "!=", "!", "&&", "||", "(", ")", "==");

    /** Records each call as id(args in the order the native pops them); 78 returns its argument / 2. */
    static final class Recorder implements NativeFunction {
        /**
         * Accumulates across calls; tests clear it with setLength(0) between runs.
         */
        final StringBuffer log = new StringBuffer();

        /**
         * Claims every id, so each native call in a script reaches this recorder.
         */
        public boolean matches(int id) { return true; }

        public Object call(Vector args, int id) {
            log.append(id).append('(');
            int half = 0;
            // Pops arguments until null, adding a comma unless the last logged character is '(';
            // half ends as the last popped value / 2, e.g. 78(34) returns 17.
            for (Object a; (a = Interpreter.popLast(args)) != null;) {
                log.append(log.charAt(log.length() - 1) == '(' ? "" : ",").append(a);
                half = ((ScriptValue) a).value / 2;
            }
            log.append(") ");
            return id == 78 ? new ScriptValue(half) : null;
        }
    }

    static DataOutputStream out;

    static void variable(String v) throws IOException {
        // An 'L' name writes kind 1, any other prefix kind 6, then the index as a short and a
        // trailing zero byte.
        out.writeByte(v.charAt(0) == 'L' ? 1 : 6); out.writeShort(Integer.parseInt(v.substring(1))); out.writeByte(0);
    }

    /** A Frame: type, index, target (or null), sub-frame count (they follow), then one
     * TokenList per argument from space-separated terms: ints, "text", true/false, L<n>, G<n>,
     * #<sub-frame>, operators. */
    static void frame(int type, int index, String target, int subs, String... args) throws IOException {
        out.writeByte(type); out.writeShort(index); out.writeShort(0);
        if (target != null)
            variable(target);
        out.writeByte(args.length);
        for (String a : args) {
            // The token count is the number of space-separated terms, so each term must be
            // separated by exactly one space.
            out.writeByte(a.split(" ").length);
            for (String t : a.split(" ")) {
                int code = TOKENS.indexOf(t);
                // Operators write tag 0, their TOKENS index and a precedence: "+" (index 1) gets
                // 3, "*" (index 3) gets 1.
                if (code > 0) {
                    out.writeByte(0); out.writeByte(code); out.writeByte(code == 1 ? 3 : code == 2 ? 2 : code == 3 || code == 4 || code == 7 ? 1 : 0);
                } else if (t.charAt(0) == 'L' || t.charAt(0) == 'G') {
                    variable(t);
                } else if (t.charAt(0) == '#') {
                    out.writeByte(4); out.writeShort(Integer.parseInt(t.substring(1)));
                } else if (t.charAt(0) == '"') {
                    out.writeByte(3); out.writeUTF(t.substring(1, t.length() - 1));
                } else if (t.equals("true") || t.equals("false")) {
                    out.writeByte(5); out.writeBoolean(t.equals("true"));
                } else {
                    // Any other term is parsed as an int and written as tag 2 with four bytes.
                    out.writeByte(2); out.writeInt(Integer.parseInt(t));
                }
            }
        }
        // Only the count is written; the sub-frames follow as separate frame calls, as frame 7's
        // single sub-frame does.
        out.writeByte(subs);
    }

    @BeforeClass
    public static void setUp() {
        TestGame.start();
    }

    @Test
    public void anAuthoredScriptComputesBranchesKeepsVariablesAndCallsNatives() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        // No function table, then an instruction count of 8, matching the eight frame calls and
        // the size assert.
        out.writeByte(0); // no functions
        out.writeShort(8);
        frame(2, 0, "L0", 0, "( 2 + 3 ) * 4 - 6 / 2");           // 0: var L0 = 17
        frame(3, 0, "G0", 0, "L0 * 2");                          // 1: G0 = 34
        frame(0, 4, null, 0, "L0 > 15");                         // 2: unless L0 > 15 goto 4
        frame(3, 0, "L0", 0, "L0 - 4 - 6");                      // 3: L0 = 7, left to right
        frame(4, 77, null, 0, "L0", "\"x\"", "G0 + 1", "true"); // 4: 77(L0, "x", G0 + 1, true)
        frame(0, 7, null, 0, "L0 == 17");                        // 5: unless L0 == 17 goto 7
        frame(4, 77, null, 0, "0");                              // 6: skipped
        frame(1, 0, null, 1, "L0 + #0");                         // 7: return L0 + 78(G0)
        frame(4, 78, null, 0, "G0");
        Interpreter script = new Interpreter();
        Recorder natives = new Recorder();
        script.addNative(natives);
        script.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(8, script.instructions.size());

        ScriptValue result = (ScriptValue) script.execute(new ObjectList(), script.instructions, 0);
        // Trace: L0 is 17 > 15, so frame 2 falls through and frame 3 sets L0 to 7; G0 stays 34,
        // giving 35; L0 == 17 is now false, so frame 6 is skipped; 78(34) returns 17, and 7 + 17 =
        // 24.
        assertEquals("77(7,x,35,true) 78(34) ", natives.log.toString());
        assertEquals(7 + 17, result.value);
    }

    @Test
    public void theBossRecordSpawnsTheBossRunsTheAiEachRoundAndEndsTheRound() throws Exception {
        BossLookup pack = new BossLookup();
        pack.load(Util.resource((byte) 5, "boss", (byte) 2));
        Interpreter boss = new Interpreter();
        Recorder natives = new Recorder();
        boss.addNative(natives);
        boss.load(pack.openStream(1));

        // runFunction must report success, and the setup function's first native call must be 101
        // with these arguments.
        assertTrue(boss.runFunction(1000));
        assertTrue(natives.log.toString(), natives.log.toString().startsWith("101(2,20,2,true) "));
        natives.log.setLength(0);
        // The record's main body, started at instruction 0, must make exactly one native call.
        boss.execute(new ObjectList(), boss.instructions, 0);
        assertEquals("109() ", natives.log.toString());
        natives.log.setLength(0);
        assertTrue(boss.runFunction(1001));
        assertEquals("100(0) ", natives.log.toString());
    }
}

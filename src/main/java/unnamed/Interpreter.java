/*
 * Runs a compiled script made of Frames and ActionLists read from a stream. load fills the
 * function table and the top-level instruction list. execute walks a Vector of Frames by position:
 * type 0 jumps when its condition is false, 1 returns, 2 and 3 assign, 4 calls and 5 jumps. Each
 * expression goes through evalTerm, which resolves variables and nested calls via resolveArgs and
 * then folds the tokens by arithmetic, string joining, or comparison and logic. Locals live in a
 * per-call ObjectList and type 6 variables in the shared globals. A call falls back to the
 * registered natives when no script function matches.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Interpreter {

    /**
     * Top-level Frames filled by load in stream order; no method of this class reads it.
     */
    public final Vector instructions = new Vector();
    /**
     * ActionLists searched by stageId in findFunction, where the first match wins.
     */
    private final Vector functions = new Vector();
    /**
     * Holds type 6 variables; unlike the per-call stack, it is shared by every execution on this
     * interpreter.
     */
    private final ObjectList globals = new ObjectList();
    /**
     * NativeFunctions tried in insertion order, only when no script function has the called index.
     */
    private final Vector natives = new Vector();

    /**
     * A single Builtins instance is shared by every Interpreter.
     */
    private final static Builtins builtins = new Builtins();

    public Interpreter() {
        // Registered first, so it is asked before any native added later.
        addNative(builtins);
    }

    /**
     * 添加对外部函数的支持
     */
    public final void addNative(NativeFunction nf) {
        natives.addElement(nf);
    }

    /**
     * Reads a signed byte count of functions, then a signed short count of instructions, and each
     * element reads its own body. A count of zero or a negative count reads nothing. An
     * IOException is printed and swallowed, which keeps the elements read so far.
     */
    public final void load(DataInputStream dis) {
        try {
            byte fns = dis.readByte();
            for (int i = 0; i < fns; i++) {
                ActionList action = new ActionList();
                action.read(dis);
                functions.addElement(action);
            }
            short ins = dis.readShort();
            for (int i = 0; i < ins; i++) {
                Frame in = new Frame();
                in.read(dis);
                instructions.addElement(in);
            }
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs codes from start until a type 1 frame returns or the end is reached. Jump targets are
     * absolute positions in the same vector. Any exception is printed and turned into a null
     * result, so null means both "no return" and "failed".
     */
    public final Object execute(ObjectList stack, Vector codes, int start) throws Exception {
        int pos = start;
        Frame in = null;
        while (pos < codes.size()) {
            try {
                in = (Frame) codes.elementAt(pos);
                switch (in.type) {
                    case 0: {
                        // jump when the condition is false
                        ScriptValue v = (ScriptValue) evalFirstArg(in, stack);
                        if (!v.flag) {
                            // continue skips the pos++ below, so execution resumes exactly at
                            // index.
                            pos = in.index;
                            continue;
                        }
                        break;
                    }
                    case 1: {
                        // Ends only this execute call and yields the first argument's value, or
                        // null when the frame has no arguments.
                        return evalFirstArg(in, stack);
                    }
                    // Types 2 and 3 share assign, which itself checks for type 2 to declare a new
                    // slot first.
                    case 2: {
                        assign(in, stack);
                        break;
                    }
                    case 3: {
                        assign(in, stack);
                        break;
                    }
                    case 4: {
                        // The call's result is discarded; only its side effects matter here.
                        callFunction(in, stack);
                        break;
                    }
                    case 5: {
                        // unconditional jump
                        pos = in.index;
                        continue;
                    }
                }
                // Frame types outside 0 to 5 match no case and are simply skipped.
                pos++;
            } catch (Exception e) {
                // Returns null instead of rethrowing, so an error inside a frame never reaches the
                // caller as an exception.
                System.out.println("\u884c\u53f7:" + in.line + "," + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Executes one frame and returns the next position, leaving the loop to the caller. A false
     * type 0 condition at pos 3 with index 9 returns 9, and a true one returns 4. Type 1 is not
     * handled, so a return frame only advances. Unlike execute, exceptions propagate.
     */
    public final int step(ObjectList stack, Frame in, int pos) throws Exception {
        switch (in.type) {
            case 0: {
                ScriptValue v = (ScriptValue) evalFirstArg(in, stack);
                if (!v.flag) {
                    return in.index;
                }
                break;
            }
            case 2: {
                assign(in, stack);
                break;
            }
            case 3: {
                assign(in, stack);
                break;
            }
            case 4: {
                callFunction(in, stack);
                break;
            }
            case 5: {
                return in.index;
            }
        }
        pos++;
        return pos;
    }

    /**
     * Runs the function with a fresh, empty local stack.
     */
    public final boolean runFunction(int id) {
        return invokeFunction(id, new ObjectList());
    }

    /**
     * Returns false only when no function has this stageId. The function's return value is
     * dropped, and since execute catches script errors itself, a failing function still yields
     * true.
     */
    public final boolean invokeFunction(int id, ObjectList stack) {
        ActionList fn;
        if ((fn = findFunction(id)) != null) {
            try {
                execute(stack, fn.actions, 0);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Empties terms and leaves a single string value made of every token that is not type 0, in
     * order. Type 0 tokens such as operators are skipped, so everything else is simply joined.
     */
    private final static void concatStrings(Vector terms) {
        StringBuffer sb = new StringBuffer();
        ScriptValue v;
        while (terms.size() > 0) {
            v = (ScriptValue) popFirst(terms);
            if (v.type != 0) {
                sb.append(v.toString());
            }
        }
        pushFront(terms, new ScriptValue(sb.toString()));
    }

    /**
     * Performs one reduction step at the front of terms; evalTerm calls it until one value
     * remains. When the front cannot be reduced yet, the rest is reduced first through recursion
     * and the front is retried. popFirst returning null lets the lookahead run past the end.
     */
    private final static void foldArithmetic(Vector terms) {
        if (terms.size() == 1) {
            return;
        } else {
            ScriptValue v1 = (ScriptValue) popFirst(terms);
            if (v1.type == 0) {
                switch (v1.value) {
                    // A type 0 token of value 1 at the front is dropped and folding continues with
                    // the rest.
                    case 1: {
                        foldArithmetic(terms);
                        return;
                    }
                    case 2: {
                        // unary minus
                        ScriptValue v2 = (ScriptValue) popFirst(terms);
                        // When a number follows, it is negated in place, so [2, 5, ...] with a
                        // leading value-2 token becomes [-5, ...]. Otherwise the tail is reduced
                        // one step and the minus is put back to try again.
                        if (v2.type == 2) {
                            pushFront(terms, new ScriptValue(-v2.value));
                        } else {
                            pushFront(terms, v2);
                            foldArithmetic(terms);
                            pushFront(terms, v1);
                            foldArithmetic(terms);
                        }
                        return;
                    }
                    case 14: {
                        // opening parenthesis
                        foldArithmetic(terms);
                        ScriptValue v2 = (ScriptValue) popFirst(terms);
                        ScriptValue v3 = (ScriptValue) popFirst(terms);
                        if (v3.value != 15) {
                            pushFront(terms, v3);
                            pushFront(terms, v2);
                            pushFront(terms, v1);
                            foldArithmetic(terms);
                        } else {
                            pushFront(terms, v2);
                        }
                        return;
                    }
                    // Any other type 0 token at the front has already been popped, so it is
                    // discarded.
                    default: {
                        return;
                    }
                }
            }
            if (v1.type == 2) {
                ScriptValue v2 = (ScriptValue) popFirst(terms);
                ScriptValue v3 = (ScriptValue) popFirst(terms);
                boolean fold = false;
                // A larger precedence number binds more loosely. For precedence 2 to 5, v1 v2 v3
                // is folded only when the next token has an equal or larger number, is 15, or is
                // absent. Otherwise the right side is reduced first. With v2 at 2 and the next
                // operator at 2 or 3, v1 and v3 fold now; with v2 at 3 and the next at 2, the
                // right side goes first.
                switch (v2.precedence) {
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        // fold only when the next operator does not bind tighter
                        if (v3.type == 2) {
                            if (terms.size() == 0) {
                                fold = true;
                            } else {
                                ScriptValue v4 = (ScriptValue) popFirst(terms);
                                // v4 is only a lookahead and is pushed back whatever the decision.
                                if (v4 != null) {
                                    if (v4.precedence >= v2.precedence || v4.value == 15) {
                                        fold = true;
                                    }
                                    pushFront(terms, v4);
                                }
                            }
                        }
                        if (fold) {
                            // compute receives the two raw ints, and its single result replaces
                            // the three tokens v1, v2 and v3.
                            pushFront(terms, new ScriptValue(v2.compute(v1.value, v3.value)));
                        } else {
                            // The tail from v3 on is reduced one step, then v1 and v2 are restored
                            // and the whole list retried. This repeats until the lookahead allows
                            // v1 and v2 to fold.
                            pushFront(terms, v3);
                            foldArithmetic(terms);
                            pushFront(terms, v2);
                            pushFront(terms, v1);
                            foldArithmetic(terms);
                        }
                        break;
                    }
                    // Precedence 1 folds as soon as the right operand is a number, without
                    // checking the operator after it.
                    case 1: {
                        if (v3.type == 2) {
                            pushFront(terms, new ScriptValue(v2.compute(v1.value, v3.value)));
                        } else {
                            pushFront(terms, v3);
                            foldArithmetic(terms);
                            pushFront(terms, v2);
                            pushFront(terms, v1);
                            foldArithmetic(terms);
                        }
                        break;
                    }

                }
                // When v2 has value 15, v1, v2 and any v3 are pushed back in that order, so the 15
                // still follows v1 for the enclosing 14 case to match. v3 is null when nothing
                // followed.
                if (v2.value == 15) {
                    if (v3 != null) {
                        pushFront(terms, v3);
                    }
                    pushFront(terms, v2);
                    pushFront(terms, v1);
                }
            }
            return;
        }
    }

    /**
     * Runs the same one-step reduction as foldArithmetic on comparison and logic tokens. Numbers
     * are compared into booleans, 11 negates, 12 combines with and, 13 with or, and 14 and 15
     * group. The 13 case looks ahead so that 12 binds tighter.
     */
    private final static void foldLogic(Vector terms) {
        if (terms.size() == 1) {
            return;
        } else {
            ScriptValue v1 = (ScriptValue) popFirst(terms);
            if (v1.type == 0) {
                // The 14 group is handled as in foldArithmetic, except that the closing token must
                // also be type 0.
                if (v1.value == 14) {
                    foldLogic(terms);
                    ScriptValue v2 = (ScriptValue) popFirst(terms);
                    ScriptValue v3 = (ScriptValue) popFirst(terms);
                    if (v3.type != 0 || v3.value != 15) {
                        pushFront(terms, v3);
                        pushFront(terms, v2);
                        pushFront(terms, v1);
                        foldLogic(terms);
                    } else {
                        pushFront(terms, v2);
                    }
                    return;
                } else if (v1.value == 11) {
                    // logical not
                    ScriptValue v2 = (ScriptValue) popFirst(terms);
                    // A following boolean is negated directly, so [11, true] becomes [false].
                    // Otherwise the tail is reduced first and the 11 is retried.
                    if (v2.type == 5) {
                        pushFront(terms, new ScriptValue(!v2.flag));
                    } else {
                        pushFront(terms, v2);
                        foldLogic(terms);
                        pushFront(terms, v1);
                        foldLogic(terms);
                    }
                    return;
                }
            }
            if (v1.type == 2) {
                // integer comparison
                int v1v = v1.value;
                ScriptValue v2 = (ScriptValue) popFirst(terms);
                ScriptValue v3 = (ScriptValue) popFirst(terms);
                boolean flag = false;
                int v3v = v3.value;
                // Values 5, 6, 8, 9, 10 and 16 map to >, <, >=, <=, != and ==, and any other v2
                // gives false. [3, 5, 2] becomes [true]. v3 is read as an int whatever its type.
                switch (v2.value) {
                    case 5:
                        flag = v1v > v3v;
                        break;
                    case 6:
                        flag = v1v < v3v;
                        break;
                    case 8:
                        flag = v1v >= v3v;
                        break;
                    case 9:
                        flag = v1v <= v3v;
                        break;
                    case 10:
                        flag = v1v != v3v;
                        break;
                    case 16:
                        flag = v1v == v3v;
                        break;
                }
                pushFront(terms, new ScriptValue(flag));
            } else if (v1.type == 5) {
                ScriptValue v2 = (ScriptValue) popFirst(terms);
                ScriptValue v3 = (ScriptValue) popFirst(terms);
                boolean fold = false;
                switch (v2.value) {
                    // And folds as soon as the right side is a boolean; otherwise the right side
                    // is reduced one step and the step is retried.
                    case 12:
                        if (v3.type != 5) {
                            pushFront(terms, v3);
                            foldLogic(terms);
                            pushFront(terms, v2);
                            pushFront(terms, v1);
                            foldLogic(terms);
                        } else {
                            pushFront(terms, new ScriptValue(v1.flag && v3.flag));
                        }
                        break;
                    case 13:
                        // fold only when no "and" follows
                        if (v3.type == 5) {
                            if (terms.size() == 0) {
                                fold = true;
                            } else {
                                ScriptValue v4 = (ScriptValue) popFirst(terms);
                                // Only a type 0 lookahead other than 12 permits the fold. [true,
                                // 13, false, 12, false] first reduces false and false to false,
                                // then true or false to true.
                                if (v4.type == 0) {
                                    if (v4.value != 12) {
                                        fold = true;
                                    }
                                }
                                pushFront(terms, v4);
                            }
                        }
                        if (fold) {
                            pushFront(terms, new ScriptValue(v1.flag || v3.flag));
                        } else {
                            pushFront(terms, v3);
                            foldLogic(terms);
                            pushFront(terms, v2);
                            pushFront(terms, v1);
                            foldLogic(terms);
                        }
                        break;
                }
                // As in foldArithmetic, a 15 after v1 puts the tokens back for the enclosing 14
                // case.
                if (v2.value == 15) {
                    if (v3 != null) {
                        pushFront(terms, v3);
                    }
                    pushFront(terms, v2);
                    pushFront(terms, v1);
                }
            }
        }
    }

    /**
     * Evaluates only the first TokenList of the frame and returns null when the frame has none.
     */
    private final Object evalFirstArg(Frame in, ObjectList stack) throws Exception {
        Object op = null;
        Vector args = in.args;
        if (args.size() > 0) {
            op = evalTerm(in, (TokenList) args.elementAt(0), stack);
        }
        return op;
    }

    /**
     * Resolves the tokens, sets one VALTYPE bit per kind seen, and picks a mode. Mode 1 has only
     * ints. Mode 2 has strings with no operator or other values. Mode 4 has booleans or operators
     * and no strings, arrays or other values. Mode 8 has only arrays, and mode 32 only other
     * values. An empty list or any other mix throws. A null from a variable lookup counts as
     * VALTYPE_OTHER.
     */
    private final Object evalTerm(Frame in, TokenList args, ObjectList stack) throws Exception {
        Object op = null;
        Vector terms = resolveArgs(in, args, stack);
        short types = 0;
        Object e;
        for (int p = 0; p < terms.size(); p++) {
            e = terms.elementAt(p);
            if (isScriptValue(e)) {
                ScriptValue sv = (ScriptValue) e;
                switch (sv.type) {
                    case 2:
                        types |= VALTYPE_INT;
                        break;
                    case 5:
                        types |= VALTYPE_BOOL;
                        break;
                    case 3:
                        types |= VALTYPE_STR;
                        break;
                    case 0:
                        // Only type 0 tokens whose isOperator() holds set VALTYPE_OP, so mode 1
                        // can still contain type 0 tokens for which it is false.
                        if (sv.isOperator())
                            types |= VALTYPE_OP;
                        break;
                }
            } else if (isArray(e)) {
                types |= VALTYPE_ARRAY;
            } else {
                types |= VALTYPE_OTHER;
            }
        }
        int code = 0;
        if ((types & VALTYPE_INT) != 0 && (types & VALTYPE_STR) == 0 && (types & VALTYPE_ARRAY) == 0 && (types & VALTYPE_BOOL) == 0 && (types & VALTYPE_OP) == 0 && (types & VALTYPE_OTHER) == 0) {
            code = 1;
        } else if ((types & VALTYPE_STR) != 0 && (types & VALTYPE_OP) == 0 && (types & VALTYPE_OTHER) == 0) {
            code = 2;
        } else if (((types & VALTYPE_BOOL) != 0 || (types & VALTYPE_OP) != 0) && (types & VALTYPE_STR) == 0 && (types & VALTYPE_ARRAY) == 0 && (types & VALTYPE_OTHER) == 0) {
            code = 4;
        } else if ((types & VALTYPE_ARRAY) != 0 && (types & VALTYPE_STR) == 0 && (types & VALTYPE_INT) == 0 && (types & VALTYPE_BOOL) == 0 && (types & VALTYPE_OP) == 0 && (types & VALTYPE_OTHER) == 0) {
            code = 8;
        } else if ((types & VALTYPE_OTHER) != 0 && (types & VALTYPE_ARRAY) == 0 && (types & VALTYPE_STR) == 0 && (types & VALTYPE_INT) == 0 && (types & VALTYPE_BOOL) == 0 && (types & VALTYPE_OP) == 0) {
            code = 32;
        } else {
            throw new Exception("\u7c7b\u578b\u9519\u8bef\uff01");
        }
        switch (code) {
            case 1: {
                // Each call reduces one step, so the loop runs until a single value remains.
                while (terms.size() > 1) {
                    foldArithmetic(terms);
                }
                op = popLast(terms);
                break;
            }
            case 2: {
                concatStrings(terms);
                op = popLast(terms);
                break;
            }
            // Mode 4 handles each token for which isComparison() holds. The run before it, back to the
            // previous operator or unmatched 14, is folded arithmetically to one value. The run
            // after it, up to the next operator or unmatched 15, is folded the same way. depth
            // tracks paren depth.
            case 4: {
                // arithmetic sub-expressions around each prefix operator are folded first
                Vector folds = new Vector();
                // Scratch list for the operand run currently being collected on either side of a
                // comparison.
                Vector temps = new Vector();
                while (terms.size() > 0) {
                    ScriptValue t = (ScriptValue) popFirst(terms);
                    temps.removeAllElements();
                    if (t.type == 0 && t.isComparison()) {
                        int depth = 0;
                        // Walks back over folds to collect the left operand. A 15 raises depth so
                        // its matching 14 comes along. The scan stops at an operator or at a 14
                        // with depth 0, which goes back onto folds.
                        while (folds.size() > 0) {
                            e = popLast(folds);
                            ScriptValue t2 = (ScriptValue) e;
                            if (t2.type == 0) {
                                if (t2.value == 15) {
                                    depth++;
                                }
                                if (t2.isOperator() || t2.value == 14 && depth == 0) {
                                    pushBack(folds, t2);
                                    break;
                                } else if (t2.value == 14) {
                                    depth--;
                                }
                            }
                            pushFront(temps, e);
                        }
                        // The collected left run is reduced to one value and appended back onto
                        // folds before the comparison token.
                        while (temps.size() > 1) {
                            foldArithmetic(temps);
                        }
                        if (temps.size() > 0) {
                            pushBack(folds, popFirst(temps));
                        }
                    }
                    // Every token joins folds, whether it is a comparison, a boolean, a number, a
                    // paren or a logic operator.
                    pushBack(folds, t);
                    temps.removeAllElements();
                    if (t.type == 0 && t.isComparison()) {
                        int depth = 0;
                        // Mirrors the backward scan. A 14 raises depth, and the scan stops at an
                        // operator or an unmatched 15, which is pushed back onto terms for the
                        // outer loop.
                        while (terms.size() > 0) {
                            e = popFirst(terms);
                            ScriptValue t2 = (ScriptValue) e;
                            if (t2.type == 0) {
                                byte v = (byte) t2.value;
                                if (v == 14) {
                                    depth++;
                                }
                                if (t2.isOperator() || v == 15 && depth == 0) {
                                    pushFront(terms, t2);
                                    break;
                                } else if (v == 15) {
                                    depth--;
                                }
                            }
                            pushBack(temps, e);
                        }
                        while (temps.size() > 1) {
                            foldArithmetic(temps);
                        }
                        if (temps.size() > 0) {
                            pushBack(folds, popFirst(temps));
                        }
                    }
                }
                // By now each comparison has single values on both sides, so foldLogic can reduce
                // the whole list to one value.
                while (folds.size() > 1) {
                    foldLogic(folds);
                }
                op = popLast(folds);
                break;
            }
            // With several arrays or other values, only the last one is returned.
            case 8: {
                op = popLast(terms);
                break;
            }
            case 32: {
                op = popLast(terms);
                break;
            }
        }
        return op;
    }

    /**
     * Returns one entry per token, in the same order. Literals of types 0, 2, 3 and 5 pass through
     * unchanged. Types 1 and 6 are read as local and global variables. Type 4 runs a nested call
     * through the frame that in.getFrame gives for the token's value, and any other type becomes
     * null.
     */
    private final Vector resolveArgs(Frame in, TokenList tl, ObjectList stack) throws Exception {
        Object value = null;
        Vector vals = new Vector();
        Vector argv = tl.items;
        ScriptValue sv;
        for (int i = 0; i < argv.size(); i++) {
            value = null;
            sv = (ScriptValue) argv.elementAt(i);
            switch (sv.type) {
                case 0:
                case 2:
                case 3:
                case 5:
                    value = sv;
                    break;
                case 1:
                case 6:
                    value = evalValue(sv, stack);
                    break;
                case 4:
                    value = callFunction(in.getFrame(sv.value), stack);
                    break;
            }
            pushBack(vals, value);
        }
        return vals;
    }

    private final ActionList findFunction(int id) {
        ActionList fn = null;
        if (functions == null) {
            return null;
        }
        for (int i = 0; i < functions.size(); i++) {
            fn = (ActionList) functions.elementAt(i);
            if (fn.stageId == id) {
                return fn;
            }
        }
        return null;
    }

    /**
     * Evaluates each argument and drops null results, so later arguments shift down. pushFront
     * reverses them: arguments a, b, c give argv [c, b, a], and popLast then feeds a, b, c to the
     * new stack in order. If repeatCount exceeds the count, nulls fill the rest. Natives receive
     * the reversed argv.
     */
    private final Object callFunction(Frame in, ObjectList stack) throws Exception {
        Vector args = in.args;
        Vector argv = new Vector();
        Object v;
        if (args.size() > 0) {
            for (int i = 0; i < args.size(); i++) {
                if ((v = evalTerm(in, (TokenList) args.elementAt(i), stack)) != null) {
                    pushFront(argv, v);
                }
            }
        }
        ActionList fn;
        // Script functions are searched before natives, so a stageId equal to a native's index
        // takes precedence.
        if ((fn = findFunction(in.index)) != null) {
            ObjectList stk = new ObjectList();
            if (argv.size() > 0) {
                for (int i = 0; i < fn.repeatCount; i++) {
                    stk.add(popLast(argv));
                }
            }
            return execute(stk, fn.actions, 0);
        } else {
            NativeFunction nf;
            for (int i = 0; i < natives.size(); i++) {
                if ((nf = (NativeFunction) natives.elementAt(i)).matches(in.index)) {
                    return nf.call(argv, in.index);
                }
            }
        }

        // Reached when neither a script function nor a native accepts the index.
        throw new Exception("\u627e\u4e0d\u5230\u51fd\u6570\u53f7:" + in.index);
    }

    private final Object evalValue(ScriptValue v, ObjectList stack) throws Exception {
        return evalValue(v, stack, false);
    }

    /**
     * Type 6 reads globals and everything else the local stack. The Integer that assign stores on
     * declaration marks an unset variable: reading it throws unless define is true. Null comes
     * back when the slot holds nothing.
     */
    private final Object evalValue(ScriptValue v, ObjectList stack, boolean define) throws Exception {
        Object op = null;
        int varId = v.value;
        if (v.type == 6) {
            op = globals.get(varId);
        } else {
            op = stack.get(varId);
        }
        if (op != null) {
            if (define == true) {
                return op;
            }
            if (op instanceof Integer) {
                throw new Exception("\u6ca1\u627e\u5230\u53d8\u91cf\uff01");
            }
            return op;
        }
        return null;
    }

    /**
     * Each index comes from execute started at position i of exprs and running until a return
     * frame, so two return frames yielding 3 and 4 give {3, 4}.
     */
    private final int[] evalIndices(ObjectList stack, Vector exprs) throws Exception {
        int[] dims = new int[exprs.size()];
        for (int i = 0; i < dims.length; i++) {
            dims[i] = ((ScriptValue) execute(stack, exprs, i)).value;
        }
        return dims;
    }

    /**
     * A type 2 frame first declares by appending an Integer placeholder, or a new ArrayValue when
     * indices are given. Then, if there is an expression, its non-null value is stored: into the
     * array element when indices exist and the target holds a value, otherwise into slot
     * var.value.
     */
    private final void assign(Frame in, ObjectList stack) throws Exception {
        ScriptValue var = in.target;
        int[] dims = null;
        Vector indices;
        if ((indices = var.indices).size() > 0) {
            dims = evalIndices(stack, indices);
        }
        // Type 6 targets live in globals and all others in the caller's local stack.
        ObjectList curStack = var.type == 6 ? globals : stack;

        // Only var can declare
        if (in.type == 2) {
            ArrayValue arrNew = null;
            if (dims != null) {
                arrNew = new ArrayValue(dims);
            }
            if (arrNew == null) {
                curStack.add(new Integer(0));
            } else {
                curStack.add(arrNew);
            }
        }

        if (in.args.size() > 0) {
            int varId = var.value;
            // For a declaration define is true, so the placeholder just added is returned instead
            // of rejected. For type 3, a target still holding the Integer placeholder makes
            // evalValue throw.
            Object arrOld = evalValue(var, stack, in.type == 2);
            Object op;
            // A null result leaves the target unchanged.
            if ((op = evalFirstArg(in, stack)) != null) {
                if (arrOld != null) {
                    if (dims != null) {
                        ((ArrayValue) arrOld).set(dims, op);
                    } else {
                        curStack.put(varId, op);
                    }
                } else {
                    curStack.put(varId, op);
                }
            }
        }
    }

    private static final boolean isArray(Object o) {
        if (o instanceof ArrayValue) {
            return true;
        }
        return false;
    }

    private static final boolean isScriptValue(Object o) {
        if (o instanceof ScriptValue) {
            return true;
        }
        return false;
    }

    /**
     * Returns null on an empty vector instead of throwing, which the folding lookahead depends on.
     */
    private static final Object popFirst(Vector v) {
        if (v.size() <= 0) {
            return null;
        }
        Object o = v.firstElement();
        if (v.size() > 0) {
            v.removeElementAt(0);
        }
        return o;
    }

    /**
     * Same contract as popFirst, taking from the end.
     */
    public static final Object popLast(Vector v) {
        if (v.size() <= 0) {
            return null;
        }
        Object o = v.lastElement();
        if (v.size() > 0) {
            v.removeElementAt(v.size() - 1);
        }
        return o;
    }

    private static final void pushFront(Vector v, Object o) {
        v.insertElementAt(o, 0);
    }

    private static final void pushBack(Vector v, Object o) {
        v.addElement(o);
    }

    /**
     * One bit per value kind, so evalTerm can OR the kinds found and test each one with a mask.
     */
    private final static byte VALTYPE_OP = 0x01 << 4;
    private final static byte VALTYPE_ARRAY = 0x01 << 3;
    private final static byte VALTYPE_BOOL = 0x01 << 2;
    private final static byte VALTYPE_STR = 0x01 << 1;
    private final static byte VALTYPE_INT = 0x01;
    private final static byte VALTYPE_OTHER = 0x01 << 5;

}

/*
 * Rewrites a list of ops in place so that moves (type 8) end up after every other op. transformAll
 * finds the last move that has a non-move after it and hands that pair to shiftPair, splitAndShift
 * or insertAndShift, chosen by the second op's type. Each of these adjusts start and count, swaps
 * or replaces the two ops, and may split the second op into pieces taken from the shared OpPool or
 * return dropped ops to it. For a move, start is its source and count its target.
 */
package unnamed;

import java.util.List;
import unnamed.OpHelper.Op;

public class OpTransformer {
    public interface OpPool {
        Op create(int type, int start, int len, Object data);

        void recycle(Op op);
    }

    public final OpPool opPool;

    public OpTransformer(OpPool pool) {
        opPool = pool;
    }

    // index of the last move op (type 8) that is followed by a non-move op, or -1
    private int findSplitIndex(List<Op> history) {
        // Scanning backwards, the first move met after any non-move is returned, so the op after
        // the returned index is never a move.
        boolean foundNonMove = false;
        for (int i = history.size() - 1; i >= 0; --i) {
            Op op = history.get(i);
            if (op.type == 8) {
                if (foundNonMove)
                    return i;
            } else {
                foundNonMove = true;
            }
        }

        return -1;
    }

    private void shiftPair(List<Op> opList, int i1, Op op1, int i2, Op op2) {
        // Example: move 2→5 before a type-1 op at 1 with count 3 gives offset 0, the move becomes
        // 5→8 and the ops are swapped.
        int offset = op1.count < op2.start ? -1 : 0;
        if (op1.start < op2.start)
            ++offset;
        if (op2.start <= op1.start) op1.start += op2.count;
        if (op2.start <= op1.count) op1.count += op2.count;
        op2.start += offset;
        opList.set(i1, op2);
        opList.set(i2, op1);
    }

    private void transformPair(List<Op> opList, int i1, int i2) {
        Op op1 = opList.get(i1);
        Op op2 = opList.get(i2);

        switch (op2.type) {
            case 1:
                shiftPair(opList, i1, op1, i2, op2);
                break;
            case 2:
                splitAndShift(opList, i1, op1, i2, op2);
                break;
            case 4:
                insertAndShift(opList, i1, op1, i2, op2);
                break;
        }
    }

    public void transformAll(List<Op> opList) {
        // The loop ends only when findSplitIndex finds no move followed by a non-move.
        while (true) {
            int i = findSplitIndex(opList);
            if (i == -1)
                break;
            transformPair(opList, i, i + 1);
        }
    }

    public void splitAndShift(List<Op> opList, int i1, Op op1, int i2, Op op2) {
        boolean revert = false;
        boolean moveIsBackwards;
        // revert is set when the removal covers exactly the span the move crosses; the move is
        // then dropped and only the adjusted removal is kept.
        if (op1.start < op1.count) {
            moveIsBackwards = false;
            if (op2.start == op1.start && op2.count == op1.count - op1.start)
                revert = true;
        } else {
            moveIsBackwards = true;
            if (op2.start == op1.count + 1 && op2.count == op1.start - op1.count)
                revert = true;
        }

        // Example: move 3→6 against removal at 5, count 4: the target lies inside, so the removal
        // shrinks to 3 and the move becomes a one-element removal at 3.
        if (op1.count < op2.start)
            op2.start--;
        else if (op1.count < op2.start + op2.count) {
            // the move target lies inside the removed range
            op2.count--;
            op1.type = 2;
            op1.count = 1;
            if (op2.count == 0) {
                opList.remove(i2);
                opPool.recycle(op2);
            }
            return;
        }

        Op opTrans2 = null;
        // Example: move 6→1 against removal at 4, count 5: the start first drops to 3, then a tail
        // removal at 7, count 2 is split off and the removal keeps 3..5.
        if (op1.start <= op2.start)
            op2.start++;
        else if (op1.start < op2.start + op2.count) {
            int len = op2.start + op2.count - op1.start;
            opTrans2 = opPool.create(2, op1.start + 1, len, null);
            op2.count = op1.start - op2.start;
        }

        if (revert) {
            opList.set(i1, op2);
            opList.remove(i2);
            opPool.recycle(op1);
            return;
        }

        if (moveIsBackwards) {
            if (opTrans2 != null) {
                if (op1.start > opTrans2.start)
                    op1.start -= opTrans2.count;
                if (op1.count > opTrans2.start)
                    op1.count -= opTrans2.count;
            }
            if (op1.start > op2.start)
                op1.start -= op2.count;
            if (op1.count > op2.start)
                op1.count -= op2.count;
        } else {
            // Forward moves compare with >= and backward ones with >, because their source and
            // target order differs.
            if (opTrans2 != null) {
                if (op1.start >= opTrans2.start)
                    op1.start -= opTrans2.count;
                if (op1.count >= opTrans2.start)
                    op1.count -= opTrans2.count;
            }
            if (op1.start >= op2.start)
                op1.start -= op2.count;
            if (op1.count >= op2.start)
                op1.count -= op2.count;
        }

        opList.set(i1, op2);
        // A move whose source equals its target does nothing and is dropped.
        if (op1.start != op1.count)
            opList.set(i2, op1);
        else
            opList.remove(i2);

        // The split-off tail lies above the trimmed removal, so putting it first leaves the
        // trimmed removal's positions valid.
        if (opTrans2 != null)
            opList.add(i1, opTrans2);
    }

    public void insertAndShift(List<Op> opList, int i1, Op op1, int i2, Op op2) {
        Op opTrans1 = null;
        Op opTrans2 = null;

        // Each piece split from a type-4 op copies its payload, so one payload can end up in up to
        // three ops.
        if (op1.count < op2.start)
            op2.start--;
        else if (op1.count < op2.start + op2.count) {
            op2.count--;
            opTrans1 = opPool.create(4, op1.start, 1, op2.payload);
        }

        if (op1.start <= op2.start)
            op2.start++;
        else if (op1.start < op2.start + op2.count) {
            int len = op2.start + op2.count - op1.start;
            opTrans2 = opPool.create(4, op1.start + 1, len, op2.payload);
            op2.count -= len;
        }

        opList.set(i2, op1);

        if (op2.count > 0)
            opList.set(i1, op2);
        else {
            opList.remove(i1);
            opPool.recycle(op2);
        }

        if (opTrans1 != null)
            opList.add(i1, opTrans1);

        // Added at i1 after opTrans1, so the final order is opTrans2, opTrans1, the trimmed op2 if
        // any, then op1.
        if (opTrans2 != null)
            opList.add(i1, opTrans2);
    }
}

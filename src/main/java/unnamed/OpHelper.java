/*
 * A free list of Op objects. create reuses the op recycled most recently, or allocates a new one,
 * and overwrites all four fields. recycle clears the payload and pushes the op back onto the list.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Hands out the ops OpTransformer makes and takes back the ones it drops, reusing them.
 */
public class OpHelper implements OpTransformer.OpPool {
    private final ArrayList<Op> pool = new ArrayList<>();

    @Override
    public Op create(int type, int start, int len, Object data) {
        // Taking from the end makes the removal constant-time.
        Op op = pool.isEmpty() ? new Op() : pool.remove(pool.size() - 1);
        op.type = type;
        op.start = start;
        op.count = len;
        op.payload = data;
        return op;
    }

    @Override
    public void recycle(Op op) {
        // Clearing the payload keeps the pool from holding that object alive.
        op.payload = null;
        pool.add(op);
    }

    /**
     * type: 1 add, 2 remove, 4 update, 8 move. A move goes from start to count; the others cover
     * count items from start.
     */
    public static class Op {
        public int type;
        public int start;
        public int count;
        public Object payload;
    }
}

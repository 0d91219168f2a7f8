/*
 * Checks OpTransformer.transformAll on short op lists, where every expected result has its moves
 * after the other ops, with starts and counts rewritten and emptied ops handed back to the pool.
 * Each case builds ops from number triples through a recording pool, runs the transform in place,
 * then compares a text form of the list and of the recycled ops. Update ops must still hold the
 * same payload object afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import unnamed.OpHelper.Op;

// Ops are written type(start,count): 1 add, 2 remove, 4 update, 8 move (start → count); ops
// handed back to the pool follow a "|". Expected lists are worked out by hand from OpTransformer's rules.
public class OpTransformerTest
{
    private final List<Op> recycled = new ArrayList<>();
    /**
     * Pool subclass that records every op handed back before passing it on to the normal recycle,
     * so a test can see which ops transformAll gave up and in what order.
     */
    private final OpHelper pool = new OpHelper()
    {
        @Override
        public void recycle(Op op) {
            recycled.add(op);
            super.recycle(op);
        }
    };
    /**
     * The transformer shares this pool, so the ops it recycles are the ones recorded above.
     */
    private final OpTransformer transformer = new OpTransformer(pool);
    private final Object payload = "p";

    /**
     * Reads the numbers as (type, start, count) triples. A length that is not a multiple of three
     * throws ArrayIndexOutOfBoundsException at v[i + 1] or v[i + 2]. Only type 4 gets the payload;
     * every other type gets null.
     */
    private List<Op> ops(int... v) {
        List<Op> list = new ArrayList<>();
        for (int i = 0; i < v.length; i += 3)
            list.add(pool.create(v[i], v[i + 1], v[i + 2], v[i] == 4 ? payload : null));
        return list;
    }

    private static String str(List<Op> list) {
        StringBuilder sb = new StringBuilder();
        for (Op op : list)
            sb.append(sb.length() == 0 ? "" : " ").append(op.type).append('(').append(op.start).append(',')
                    .append(op.count).append(')');
        return sb.toString();
    }

    /**
     * The record is cleared after the ops are built, so the part after " | " lists only ops
     * recycled during transformAll. Any update left in the list must still hold the very same
     * payload object, checked by identity.
     */
    private String transform(int... v) {
        List<Op> list = ops(v);
        recycled.clear();
        transformer.transformAll(list);
        for (Op op : list)
            if (op.type == 4)
                assertSame(payload, op.payload);
        // With nothing recycled the result is the list alone, e.g. "1(2,2) 8(8,1)". Otherwise it
        // looks like "2(3,3) | 8(2,5)".
        return str(list) + (recycled.isEmpty() ? "" : " | " + str(recycled));
    }

    @Test
    public void transformAllPutsEveryMoveLast() {
        // Uses transformAll directly rather than the helper, so recycled ops are neither cleared
        // nor checked here.
        List<Op> list = ops(1, 0, 1, 8, 6, 1, 4, 4, 2, 8, 0, 3, 2, 0, 1);
        transformer.transformAll(list);
        // 8(0,3) passes 2(0,1); 8(6,1) passes 4(4,2), then its target falls inside the shifted
        // 2(1,1), which turns it into 2(6,1) and empties the remove; the add ahead stays.
        assertEquals("1(0,1) 4(3,2) 2(6,1) 8(0,2)", str(list));
    }

    @Test
    public void moveThenAdd() {
        assertEquals("1(2,2) 8(8,1)", transform(8, 6, 1, 1, 3, 2));
        assertEquals("1(4,2) 8(1,7)", transform(8, 1, 5, 1, 3, 2));
    }

    @Test
    public void moveThenRemove() {
        // the remove covers exactly what the move shifted: the move goes back to the pool
        assertEquals("2(3,3) | 8(2,5)", transform(8, 2, 5, 2, 2, 3));
        assertEquals("2(1,5) | 8(6,1)", transform(8, 6, 1, 2, 2, 5));
        // the target lies inside the remove, which keeps the rest
        assertEquals("2(2,1) 2(4,2)", transform(8, 2, 5, 2, 4, 3));
        // the remove spans the source: split around it
        assertEquals("2(7,1) 2(2,4) 8(2,1)", transform(8, 6, 1, 2, 3, 5));
    }

    @Test
    public void moveThenUpdate() {
        // The last case also shows that a recycled op keeps whatever start and count it was left
        // with, here 4(1,0).
        assertEquals("4(4,2) 8(1,6)", transform(8, 1, 6, 4, 3, 2));
        // the moved item is updated: one more update at the source
        assertEquals("4(2,1) 4(5,2) 8(2,5)", transform(8, 2, 5, 4, 4, 3));
        // the update spans the source: split around it
        assertEquals("4(7,1) 4(2,4) 8(6,1)", transform(8, 6, 1, 4, 3, 5));
        // only the moved item was updated: the update is replaced
        assertEquals("4(6,1) 8(6,1) | 4(1,0)", transform(8, 6, 1, 4, 1, 1));
    }
}

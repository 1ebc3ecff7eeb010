package tornetro.lib;

/**
 * A map for a little number of objects, which compares keys by their references
 * instead of the virtual method <tt>equals</tt>.
 * The most recently put key is kept first, so that it is found immediately.
 */
public class ALittleObjectsMap {
    public Object[] pairs;
    public int count;

    public ALittleObjectsMap() {
        this(256);
    }

    public ALittleObjectsMap(int capacity) {
        // Math.max keeps at least one pair, so pairs[0] and pairs[1] always exist for the front
        // checks.
        pairs = new Object[2 * Math.max(capacity, 1)];
    }

    public void put(Object key, Object value) {
        if (pairs[0] == key) {
            pairs[1] = value;
            return;
        }
        int index = getIndex(key);
        if (index == -1) {
            index = count;
            // Doubles the array when full: capacity 256 gives 512 slots, then 1024.
            if (2 * count >= pairs.length) {
                Object[] pairsNew = new Object[2 * pairs.length];
                System.arraycopy(pairs, 0, pairsNew, 0, pairs.length);
                pairs = pairsNew;
            }
            count++;
        }
        // The descending loop moves pairs 0..index-1 one slot later, over the found slot. For
        // example, a key at index 2 of 3 goes first, and old pairs 0 and 1 become 1 and 2.
        for (int k = 2 * index + 1; k >= 2; k--) {
            pairs[k] = pairs[k - 2];
        }
        pairs[0] = key;
        pairs[1] = value;
    }

    public void remove(Object key) {
        int index = getIndex(key);
        if (index == -1) {
            return;
        }
        count--;
        for (int k = 2 * index; k < 2 * count; k++) {
            pairs[k] = pairs[k + 2];
        }
        // Nulls the vacated last pair so the array holds no reference to it.
        pairs[2 * count] = pairs[2 * count + 1] = null;
    }

    public Object get(Object key) {
        if (pairs[0] == key) {
            return pairs[1];
        }
        int index = getIndex(key);
        return index == -1 ? null : pairs[2 * index + 1];
    }

    protected int getIndex(Object key) {
        for (int k = 0; k < count; k++) {
            if (pairs[2 * k] == key) {
                return k;
            }
        }
        return -1;
    }
}

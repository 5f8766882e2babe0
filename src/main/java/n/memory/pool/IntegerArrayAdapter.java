/*
 * Adapts int[] to the array-pool contract with four bytes per element, so a 100-element array
 * counts as 400 bytes.
 */
package n.memory.pool;

public final class IntegerArrayAdapter implements ArrayAdapter<int[]> {

    @Override
    public int getSize(int[] ints) {
        return ints.length;
    }

    @Override
    public int[] newArray(int size) {
        return new int[size];
    }

    @Override
    public int getElementSize() {
        return 4;
    }

    @Override
    public String getPoolName() {
        return "IntegerArrayPool";
    }
}

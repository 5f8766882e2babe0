/*
 * Adapts byte[] to the array-pool contract with one byte per element, so an array's byte size
 * equals its length.
 */
package n.memory.pool;

public final class ByteArrayAdapter implements ArrayAdapter<byte[]> {

    @Override
    public int getSize(byte[] bytes) {
        return bytes.length;
    }

    @Override
    public byte[] newArray(int size) {
        return new byte[size];
    }

    @Override
    public int getElementSize() {
        return 1;
    }

    @Override
    public String getPoolName() {
        return "ByteArrayPool";
    }
}

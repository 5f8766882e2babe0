/*
 * Abstracts one primitive array type for pooling: name, length, bytes per element and allocation.
 */
package n.memory.pool;

public interface ArrayAdapter<T> {

    String getPoolName();

    int getSize(T array);

    int getElementSize();

    T newArray(int length);
}

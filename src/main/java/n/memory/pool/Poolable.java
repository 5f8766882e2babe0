/*
 * Contract for objects that hand themselves back to their pool through release.
 */
package n.memory.pool;

public interface Poolable {
    void release();
}

/*
 * Base for object pools, holding free instances in an ArrayDeque with initial capacity 20.
 */
package n.memory.pool;

import java.util.ArrayDeque;
import java.util.Queue;

public abstract class PoolBase<T extends Poolable> {

    public final Queue<T> queue = new ArrayDeque<>(20);

}

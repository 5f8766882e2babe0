/*
 * Groups values under pooled keys in a circular doubly linked list anchored by a sentinel head,
 * with a hash map for lookup by key. put appends the value to its key's group, creating that group
 * at the tail on first use, and Group.pollLast takes values back out newest first.
 */
package n.memory.pool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkedGroupMap<K extends Poolable, V> {
    /**
     * Sentinel with a null key; an empty list is the head linked to itself, and toString walks
     * from head.next until it comes back here.
     */
    public final Group<K, V> head = new Group<>(null);
    public final Map<K, Group<K, V>> keyToGroup = new HashMap<>();

    public void put(K key, V value) {
        Group<K, V> group = this.keyToGroup.get(key);
        if (group == null) {
            group = new Group<>(key);
            // unlink the new group and insert it just before the head
            group.prev.next = group.next;
            group.next.prev = group.prev;
            group.prev = this.head.prev;
            group.next = this.head;
            this.head.prev = group;
            group.prev.next = group;
            this.keyToGroup.put(key, group);
        } else {
            // The map already holds an equal key, so the caller's duplicate is handed back to its
            // pool rather than kept.
            key.release();
        }
        if (group.values == null) {
            group.values = new ArrayList<>();
        }
        group.values.add(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GroupedLinkedMap( ");

        boolean firstGroupSeen = false;
        for (Group<K, V> current = this.head.next; !current.equals(this.head); current = current.next) {
            firstGroupSeen = true;
            sb.append('{').append(current.key).append(':')
                    .append(current.values != null ? current.values.size() : 0).append("}, ");
        }

        if (firstGroupSeen) {
            // Drops the trailing ", " after the last group, e.g. "{a:2}, {b:1}, " becomes "{a:2},
            // {b:1}".
            sb.delete(sb.length() - 2, sb.length());
        }

        sb.append(" )");
        return sb.toString();
    }

    public static class Group<K, V> {
        public final K key;
        public Group<K, V> next;
        public Group<K, V> prev;
        public List<V> values;

        public Group() {
            this(null);
        }

        public Group(K key) {
            this.next = this;
            this.prev = this;
            this.key = key;
        }

        public V pollLast() {
            int valueSize = this.values != null ? this.values.size() : 0;
            return valueSize > 0 ? this.values.remove(valueSize - 1) : null;
        }
    }
}

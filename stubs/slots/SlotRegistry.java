package slots;

import java.util.HashMap;
import java.util.HashSet;

/** Stand-in for the work scheduler's slot registry: pending and active slots, and slots by key. */
public class SlotRegistry {
    public final HashSet<TaskSlot> pending = new HashSet<>();
    public final HashSet<TaskSlot> active = new HashSet<>();
    public final HashMap<Object, Object> byKey = new HashMap<>();

    public void refresh(TaskSlot slot) {
    }
}

// Stand-in for the platform's CardEntry: the card-style control of an entry (mobile).
package kd.bos.form.cardentry;

import java.util.HashMap;
import java.util.Map;

public class CardEntry extends kd.bos.form.control.EntryGrid {
    /** Child controls hidden on a row: row -> child key -> visible. */
    private final Map<Integer, Map<String, Boolean>> childVisible = new HashMap<>();

    public void setChildVisible(boolean visible, int row, String... keys) {
        for (String key : keys) {
            childVisible.computeIfAbsent(row, r -> new HashMap<>()).put(key, visible);
        }
    }

    public boolean isChildVisible(int row, String key) {
        Map<Integer, Map<String, Boolean>> rows = childVisible;
        return !rows.containsKey(row) || rows.get(row).getOrDefault(key, true);
    }

    private final java.util.Set<String> deletedControls = new java.util.HashSet<>();

    /** Removes child controls of the card rows. */
    public void deleteControls(String... keys) {
        deletedControls.addAll(java.util.Arrays.asList(keys));
    }

    public java.util.Set<String> getDeletedControls() {
        return deletedControls;
    }
}

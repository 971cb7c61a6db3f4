package app.priority;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Set;

import com.google.android.datatransport.Priority;

/** Converts between {@code Priority} and integer representation. */
public abstract class PriorityMapping {

  /**
   * The two maps must stay exact inverses; every priority needs a unique integer.
   */
  private static SparseArray valueToPriority = new SparseArray<>();
  private static HashMap priorityToValue = new HashMap<>();

  static {
    priorityToValue.put(Priority.DEFAULT, 0);
    priorityToValue.put(Priority.VERY_LOW, 1);
    priorityToValue.put(Priority.HIGHEST, 2);
    // Create a sparse array from the above mappings by reversing its entries.
    for (Priority key : (Set<Priority>) priorityToValue.keySet()) {
      // append still works with unsorted keys, which matters because HashMap iteration order is
      // arbitrary. A duplicate value would keep only one priority.
      valueToPriority.append((Integer) priorityToValue.get(key), key);
    }
  }

  /** Returns the value of the priority, or throws IllegalStateException(). */
  public static int getValue(Priority priority) {
    // A Priority missing from the static block throws here.
    Integer value = (Integer) priorityToValue.get(priority);
    if (value == null) {
      throw new IllegalStateException(
          "PriorityMapping is missing known Priority value " + priority);
    }
    return value;
  }

  /** Returns the priority mapped to a value, or throws IllegalArgumentException() */
  public static Priority getPriority(int value) {
    // Only 0, 1 and 2 resolve; for example, 3 throws.
    Priority priority = (Priority) valueToPriority.get(value);
    if (priority == null) {
      throw new IllegalArgumentException("Unknown Priority for value " + value);
    }
    return priority;
  }
}

/*
 * Checks that PriorityMapping turns every datatransport Priority into an int and back unchanged,
 * that HIGHEST maps to 2, and that an int with no Priority, such as 3, is refused with
 * IllegalArgumentException.
 */
package app.priority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.android.datatransport.Priority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriorityMappingTest {

    @Test
    public void mapsBothWays() {
        for (Priority priority : Priority.values()) {
            assertEquals(priority, PriorityMapping.getPriority(PriorityMapping.getValue(priority)));
        }
        assertEquals(2, PriorityMapping.getValue(Priority.HIGHEST));
        assertThrows(IllegalArgumentException.class, () -> PriorityMapping.getPriority(3));
    }
}

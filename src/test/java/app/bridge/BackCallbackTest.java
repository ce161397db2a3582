/*
 * Tests of a FragmentManager's kind-1 BackCallback cancelling the back-stack transition in g.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.a_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackCallbackTest {

    /**
     * A new manager and record for each test, because a_2.c throws if the same record is committed
     * twice.
     */
    private final FragmentManager manager = new FragmentManager();
    private final a_2 record = new a_2(manager);

    @Before
    public void commitRecordOntoBackStack() {
        // Commit queues the record, h moves it onto the back stack, and k then enables the
        // callback. If k ran before h, it would see an empty stack and leave the callback
        // disabled.
        record.c(false);
        manager.h(false);
        manager.k();
    }

    @Test
    public void cancelRecommitsAndExecutesTheTransitionOnce() {
        // Marks the record's transition as in flight, which is the state a cancelled back gesture
        // finds.
        manager.g = record;
        manager.onBackPressedCallback.handleOnBackCancelled();
        assertTrue(record.r);
        // The count is incremented by n_2's runnable. A value of 1 shows that the cancel ran it
        // exactly once.
        assertEquals(1, manager.cancelledBackStackChanges);
        assertNull(manager.g);
        assertFalse(manager.h);
        // The record is still on the back stack, so the callback stays enabled.
        assertTrue(manager.onBackPressedCallback.enabled);
    }

    @Test
    public void cancelWithoutTransitionChangesNothing() {
        // g is null here, so the cancel finds no transition and the count stays at 0.
        manager.onBackPressedCallback.handleOnBackCancelled();
        assertTrue(record.r);
        assertEquals(0, manager.cancelledBackStackChanges);
        assertNull(manager.g);
        assertTrue(manager.onBackPressedCallback.enabled);
    }
}

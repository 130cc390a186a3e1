package com.pf.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdRunnableQueueTest {
    @Test
    public void runsNewestFirstAndRemovesById() {
        final List<String> ran = new ArrayList<>();
        IdRunnableQueue queue = new IdRunnableQueue();
        queue.enqueue(() -> ran.add("a"));
        int b = queue.enqueue(() -> ran.add("b"));
        queue.enqueue(() -> ran.add("c"));

        assertTrue(queue.removeById(b));
        assertFalse(queue.removeById(b));
        queue.runLast();
        queue.runLast();
        assertEquals(java.util.Arrays.asList("c", "a"), ran);
        assertTrue(queue.isEmpty());
    }

    @Test(expected = NoSuchElementException.class)
    public void runLastOnEmptyQueueThrows() {
        new IdRunnableQueue().runLast();
    }
}

/*
 * Uses a bare BaseObject with one integer property and one event, both declared on an owner
 * interface that the object implements. The first test checks that setProperty reports a change
 * only when the value differs and that the listener sees the old and new values once. The second
 * test checks that a removed handler is skipped on the next raise while the other handler still
 * runs.
 */
package com.htc.camera.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Properties and events of BaseObject reach their call-backs by key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseObjectTest
{
    public interface ITestOwner
    {
        /**
         * The property was never set before the test, so the listener's first old value, 0, comes
         * from this key.
         */
        PropertyKey<Integer> PROPERTY_COUNT = new PropertyKey<>("Count", Integer.class, ITestOwner.class, 0);
        EventKey<EventArgs> EVENT_TICK = new EventKey<>("Tick", EventArgs.class, ITestOwner.class);
    }

    static final class TestObject extends BaseObject implements ITestOwner
    {}

    @Test
    public void propertyChangeReachesListener()
    {
        TestObject obj = new TestObject();
        final List<Integer> values = new ArrayList<>();
        obj.addPropertyChangedCallback(ITestOwner.PROPERTY_COUNT, (sender, key, e) -> {
            values.add(e.oldValue);
            values.add(e.newValue);
        });
        assertTrue(obj.setProperty(ITestOwner.PROPERTY_COUNT, 5));
        // Setting the same 5 again returns false and adds nothing to values, so the list holds
        // exactly 0 and 5.
        assertFalse(obj.setProperty(ITestOwner.PROPERTY_COUNT, 5));
        assertEquals(Arrays.asList(0, 5), values);
        assertEquals(Integer.valueOf(5), obj.getProperty(ITestOwner.PROPERTY_COUNT));
    }

    @Test
    public void raisedEventSkipsRemovedHandler()
    {
        TestObject obj = new TestObject();
        final int[] calls = new int[2];
        EventHandler<EventArgs> first = (sender, key, e) -> calls[0]++;
        EventHandler<EventArgs> second = (sender, key, e) -> calls[1]++;
        obj.addEventHandler(ITestOwner.EVENT_TICK, first);
        obj.addEventHandler(ITestOwner.EVENT_TICK, second);
        obj.raiseEvent(ITestOwner.EVENT_TICK, EventArgs.EMPTY);
        obj.removeEventHandler(ITestOwner.EVENT_TICK, first);
        obj.raiseEvent(ITestOwner.EVENT_TICK, EventArgs.EMPTY);
        // first ran only on the first raise, and second ran on both.
        assertEquals(1, calls[0]);
        assertEquals(2, calls[1]);
    }
}

/*
 * Checks that the stored Uuid outlives one PushData instance.
 */
package com.example.library;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushDataTest {
    @Test
    public void guidIsKeptAcrossInstances() {
        Context context = RuntimeEnvironment.getApplication();
        // Different hosts, same context: both read one SharedPreferences entry.
        assertEquals(new PushData(context, "http://a").getGuid(), new PushData(context, "http://b").getGuid());
    }
}

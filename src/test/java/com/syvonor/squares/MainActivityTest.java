package com.syvonor.squares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnLevelOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("1", ((Button) activity.findViewById(R.id.btLevelNumber)).getText().toString());
        assertFalse(activity.findViewById(R.id.Undo).isEnabled());
        assertFalse(activity.findViewById(R.id.Reset).isEnabled());
    }
}

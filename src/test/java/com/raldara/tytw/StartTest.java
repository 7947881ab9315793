/*
 * Builds MainActivity through its full lifecycle and checks its three tabs. It also checks that
 * the bottom image shows only on the home tab, and that the categories end up in the static
 * Constants data.
 */
package com.raldara.tytw;

import android.view.View;
import android.widget.TabHost;

import com.raldara.tytw.controller.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Start: the application initialises and MainActivity shows its three tabs. */
public class StartTest extends AppTest {

    @Test
    public void startsWithThreeTabsAndLoadsTheCategories() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabHost = main.getTabHost();
        for (String tag : new String[]{"home", "join", "mine"}) {
            assertNotNull(shadowOf(tabHost).getSpecByTag(tag));
        }
        System.out.println("MainActivity is up with tabs: home, join, mine");

        View bottomImage = main.findViewById(R.id.bottomImage);
        // Home is selected last, so the VISIBLE check follows a real change back from a hidden
        // state rather than the initial one.
        tabHost.setCurrentTabByTag("join");
        assertEquals(View.INVISIBLE, bottomImage.getVisibility());
        tabHost.setCurrentTabByTag("mine");
        assertEquals(View.INVISIBLE, bottomImage.getVisibility());
        tabHost.setCurrentTabByTag("home");
        assertEquals(View.VISIBLE, bottomImage.getVisibility());

        // The categories are filled in later than setup, so the static field is polled before its
        // first entry is read.
        waitFor(() -> Constants.CONSTANTS_DATA.CATEGORY != null);
        assertNotNull(Constants.CONSTANTS_DATA.CATEGORY.get(0).getName());
    }
}

package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talrerel.osmose.android.drawer.model.NavigationItem;
import com.talrerel.osmose.android.medley.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A menu activity shows the drawer entries NavigationItem.build gives, and a click opens the entry's screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static final class MenuScreen extends BaseActivity {
    }

    @Test
    public void drawerListsTheBuiltEntriesAndOpensSettings() {
        final MenuScreen activity = Robolectric.buildActivity(MenuScreen.class).setup().get();
        final RecyclerView drawer = activity.findViewById(R.id.activity_base_drawer_list);

        final List<NavigationItem> expected = NavigationItem.build(activity);
        java.util.Collections.sort(expected);
        assertEquals(expected.size(), drawer.getAdapter().getItemCount());
        final int last = expected.size() - 1;
        assertEquals(NavigationItem.Type.SETTINGS, expected.get(last).getType());

        // The last row is the settings entry, titled from its item.
        drawer.measure(0, 0);
        drawer.layout(0, 0, 1000, 4000);
        final RecyclerView.ViewHolder row = drawer.findViewHolderForAdapterPosition(last);
        final TextView title = row.itemView.findViewById(R.id.item_drawer_title);
        assertEquals(activity.getString(R.string.title_activity_settings), title.getText().toString());

        row.itemView.performClick();
        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getComponent().getClassName().endsWith(".SettingsActivity"));
    }
}

package com.syrevan.xianka.find;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.syrevan.xianka.R;
import com.syrevan.xianka.ui.find.FindFastHireActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The fast hire map (FindFastHireActivity). Nothing in the app starts it; the manifest declares it. AMap's map
 * view draws through its native renderer, which the JVM cannot load: the map never reports itself loaded, so it
 * stays empty (no demo markers, no cluster layer) and the location fix fails; the tabs and the city picker work.
 */
public class FastHireMapTest extends FindTestCase {

    @Test
    public void mapScreenHasItsGameTabsAndPicksACityAfterAskingForLocation() {
        loggedIn("13800000012", "123456", "1");
        FindFastHireActivity hire = Robolectric.buildActivity(FindFastHireActivity.class).setup().get();
        assertTrue(hire.findViewById(R.id.map) instanceof MapView);

        withText(hire.findViewById(R.id.tabLayout), "王者荣耀").performClick();
        assertEquals("王者荣耀", ShadowToast.getTextOfLatestToast());

        hire.findViewById(R.id.tv_location).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(hire).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ask.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        hire.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        idleUntil(() -> picker(hire) != null && withText(picker(hire), "广州") != null);
        withText(picker(hire), "广州").performClick();
        assertEquals("广州", ((TextView) hire.findViewById(R.id.tv_location)).getText().toString());
    }

    /** The city picker's window, once it shows. */
    private static View picker(FindFastHireActivity hire) {
        DialogFragment picker = (DialogFragment) hire.getSupportFragmentManager().findFragmentByTag("CityPicker");
        return picker == null || picker.getDialog() == null ? null : picker.getDialog().getWindow().getDecorView();
    }
}

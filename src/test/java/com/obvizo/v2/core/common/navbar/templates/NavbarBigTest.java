package com.obvizo.v2.core.common.navbar.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.obvizo.snipable.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavbarBigTest {

    private static SplashscreenActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (link != null) {
            intent.setData(Uri.parse(link));
        }
        return Robolectric.buildActivity(SplashscreenActivity.class, intent).setup().get();
    }

    private static String title(SplashscreenActivity activity) {
        return ((TextView) activity.findViewById(R.id.template_navbar_title)).getText().toString();
    }

    private static NavbarBig navbar(SplashscreenActivity activity) {
        return (NavbarBig) activity.findViewById(R.id.containerNavBar).getParent();
    }

    @Test
    public void showsTheFirstSectionsNavbarWithoutLink() {
        SplashscreenActivity activity = open(null);
        TextView title = activity.findViewById(R.id.template_navbar_title);
        assertEquals("Snipable Music", title.getText().toString());
        assertNotNull(title.getPaint().getShader());
        TextView baseline = activity.findViewById(R.id.template_navbar_baseline);
        assertEquals(View.VISIBLE, baseline.getVisibility());
        assertEquals("Fresh tracks every day", baseline.getText().toString());
        BitmapDrawable banner = (BitmapDrawable) ((android.widget.ImageView) activity.findViewById(R.id.template_navbar_banner)).getDrawable();
        assertEquals(640, banner.getBitmap().getWidth());
        assertEquals(88, banner.getBitmap().getHeight());
        View border = activity.findViewById(R.id.bottom_border);
        assertEquals(4, border.getLayoutParams().height);
        assertEquals(Color.parseColor("#FFB300"), ((ColorDrawable) border.getBackground()).getColor());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.navbar_height), navbar(activity).getHeight());
    }
}

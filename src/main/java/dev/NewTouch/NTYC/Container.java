/*
 * Hosts one information fragment, chosen by the int extra "tag": 1 about the app, 2 about the
 * university, 3 the guide, 4 contact info. A missing extra reads as 0, and 0 closes the activity.
 * All four fragments are created each time, but at most one is added to fl_fragcontainer.
 */
package dev.NewTouch.NTYC;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.AboutAppFragment;
import app.fragments.AboutUniversityFragment;
import app.fragments.ContactInfoFragment;
import app.fragments.GuideFragment;

import dev.NewTouch.NTYC.AlYemenia.R;

public class Container extends AppCompatActivity {
    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);     // contain fragment

        final AboutUniversityFragment aboutUniver = new AboutUniversityFragment();
        final AboutAppFragment aboutApp = new AboutAppFragment();
        final GuideFragment guideApp = new GuideFragment();
        final ContactInfoFragment contactInfoFragment = new ContactInfoFragment();

        // Any value outside 0 to 4 adds no fragment and leaves the container empty.
        int tag = getIntent().getIntExtra("tag", 0);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        switch (tag) {
            case 0:
                this.finish();
                break;
            case 1:
                ft.replace(R.id.fl_fragcontainer, aboutApp);
                break;
            case 2:
                ft.replace(R.id.fl_fragcontainer, aboutUniver);
                break;
            case 3:
                ft.replace(R.id.fl_fragcontainer, guideApp);
                break;
            case 4:
                ft.replace(R.id.fl_fragcontainer, contactInfoFragment);
                break;

        }
        // Also runs for tag 0 after finish(); with no operations queued, the commit changes
        // nothing.
        ft.commit();
    }

}

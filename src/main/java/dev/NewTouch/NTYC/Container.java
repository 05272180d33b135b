package dev.NewTouch.NTYC;

import android.os.Bundle;

import b.b.k.j;
import b.l.a.k;
import b.l.a.s;

import app.fragments.AboutAppFragment;
import app.fragments.AboutUniversityFragment;
import app.fragments.ContactInfoFragment;
import app.fragments.GuideFragment;

import dev.NewTouch.NTYC.AlYemenia.R;

/**
 * Hosts a single info fragment chosen by the "tag" extra.
 */
public class Container extends j {
    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);     // contain fragment

        final AboutUniversityFragment aboutUniver = new AboutUniversityFragment();
        final AboutAppFragment aboutApp = new AboutAppFragment();
        final GuideFragment guideApp = new GuideFragment();
        final ContactInfoFragment contactInfoFragment = new ContactInfoFragment();

        // A missing extra gives 0, which closes the screen; values outside 0 to 4 leave the
        // container empty.
        int x = getIntent().getIntExtra("tag", 0);

        k manager = (k) n();
        s ft = new b.l.a.a_2(manager);

        switch (x) {
            case 0:
                this.finish();
                break;
            case 1:
                ft.e(R.id.fl_fragcontainer, aboutApp);
                break;
            case 2:
                ft.e(R.id.fl_fragcontainer, aboutUniver);
                break;
            case 3:
                ft.e(R.id.fl_fragcontainer, guideApp);
                break;
            case 4:
                ft.e(R.id.fl_fragcontainer, contactInfoFragment);
                break;

        }
        // The transaction is committed even for 0, after finish has already been requested.
        ft.c();
    }

}

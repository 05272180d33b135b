/*
 * Shows one swipeable page per row from getStudents; each page is a PlaceholderFragment that reads
 * its student by a 1-based section number and fills a grid of active fields through an adapter
 * given that student's id. Pull-to-refresh starts a notes download through SyncManager, and the
 * static downloadState records whether one is running; calling setDownloadFinished hides the
 * spinner. The outer fragment, each page and each grid adapter hold separate AccountDatabase
 * handles, each closed in its own teardown step.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.adapters.DownloadState;
import app.data.AccountDatabase;
import app.data.GradeCursorAdapter;
import app.data.SyncManager;

import dev.NewTouch.NTYC.AlYemenia.R;
import dev.NewTouch.NTYC.SettingsMy;

public class MainFragment extends Fragment {

    /**
     * Read only by openSection, which copies it into a section_number argument.
     */
    public static int sectionNumber;

    /**
     * Static so that setDownloadFinished can reach it from outside. It is replaced each time
     * onCreateView runs, so only the newest view's listener is notified; onDestroyView drops it.
     */
    public static DownloadState downloadState;
    /**
     * Any exception is logged and swallowed, so a call made before onCreateView has created
     * downloadState ends in a caught NullPointerException and changes nothing.
     */
    public static void setDownloadFinished(boolean isDownloadNotesFinished)
    {
        try
        {
            downloadState.setDownloadFinished(isDownloadNotesFinished);
        }catch (Exception ex)
        {
            Log.d("LogTag","Exception changeisDownloadNotesFinish(b)***********");
        }
    }
    /**
     * Opened in onCreate and closed in onDestroy; SectionsPagerAdapter.getCount queries it, so it
     * must stay open while the pager is attached.
     */
    public AccountDatabase db ;

    public SyncManager syncTask;
    public SectionsPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public SwipeRefreshLayout swipeRefresh;

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.closeDatabase();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener captures this view's swipeRefresh, so clearing it keeps a late
        // setDownloadFinished call from touching a destroyed layout; the flag itself is kept.
        downloadState.listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        try
        {
            // Makes the pager ask getCount again, so the pages follow students added or removed
            // while this fragment was in the background.
            pagerAdapter.notifyDataSetChanged();
        }catch (Exception ex){
            Log.d("LogTag", ex.toString());
        }
    }

    public void openSection()
    {
        viewPager.setAdapter(pagerAdapter);

        int section = sectionNumber;

        Fragment fragment = new PlaceholderFragment() ;

        Bundle args = new Bundle();
        args.putInt("section_number", section );
        fragment.setArguments(args);
    }

    /**
     * One pager page: onCreateView opens its own database, reads its student's row and sets the
     * name and lock icon; onResume swaps in a fresh grid adapter, and closeSubjects releases the
     * previous one.
     */
    public static class PlaceholderFragment extends Fragment {

        public GridView gridView ;
        public TextView userNameView;
        public String studentId;
        public AccountDatabase db;

        @Override
        public void onResume() {
            super.onResume();
            try
            {
                final String sid=studentId;
                // The previous adapter's cursor and database are closed first, so repeated resumes
                // don't leave one open per visit.
                closeSubjects();
                Cursor msgcursor = db.getActiveFields();
                msgcursor.moveToFirst();
                GradeCursorAdapter subjectAdapter = new GradeCursorAdapter(getActivity(), msgcursor, false, sid);
                gridView.setAdapter(subjectAdapter);

                // The listener keeps this fragment so it can read the clicked row from gridView
                // and start the next screen.
                gridView.setOnItemClickListener(new StudentItemClickListener(this, sid));

           }catch (Exception ex)
            {
               Log.d("LogTag", "Exception  FragmentJaner onResume displayListView "+ex.getMessage());
            }
        }

        /** Closes the shown subjects' cursor and the database their adapter counts with. */
        public void closeSubjects() {
            // getAdapter is null until the first onResume has set an adapter, hence the null
            // check.
            GradeCursorAdapter shown = (GradeCursorAdapter) gridView.getAdapter();
            if (shown != null) {
                shown.getCursor().close();
                shown.dbHelper.closeDatabase();
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // The adapter's cursor and database are released with the view; the next onResume
            // after a new view builds a fresh adapter.
            closeSubjects();
            db.closeDatabase();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // This is a separate database handle from the outer fragment's, closed with the view.
            db = new AccountDatabase(getActivity());
            db.open();
            Cursor cursor = db.getStudents();
            cursor.moveToFirst();


            View rootView = inflater.inflate(R.layout.fragment_janers, container, false);
            gridView =(GridView) rootView.findViewById(R.id.gv_janers);

            userNameView = (TextView) rootView.findViewById(R.id.tv_UserName);
            ImageView ivLock = (ImageView) rootView.findViewById(R.id.ivLock);

            // section_number is 1-based (getItem stores position + 1), so page 0 reads row 0; a
            // number past the row count leaves the cursor beyond its end and getString throws.
            int position = getArguments().getInt("section_number");
            cursor.moveToPosition(position-1);
             studentId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            String userName = cursor.getString(cursor.getColumnIndexOrThrow("k_s_AR_NAME1"));
            userNameView.setText(userName);

            String schoolUserPass = cursor.getString(cursor.getColumnIndexOrThrow("k_s_pass8"));
            String school_code = cursor.getString(cursor.getColumnIndexOrThrow("k_t_acadimic9"));
            // The lock icon appears only when both columns hold equal text, both null included;
            // tapping it opens SettingsMy for this student.
            if (TextUtils.equals(school_code,schoolUserPass))
                ivLock.setVisibility(View.VISIBLE);
            else
                ivLock.setVisibility(View.GONE);

            ivLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(),SettingsMy.class);
                    intent.putExtra("sid",studentId);
                    startActivity(intent);
                }
            });

            ProgressBar pb_progress = (ProgressBar)rootView.findViewById(R.id.progressBarDownload);
            // The cursor is closed only after all its strings have been read into the views.
            cursor.close();
            return rootView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new AccountDatabase(getActivity());
        db.open();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public View  onCreateView(final LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState)
    {

        // The child fragment manager nests the page fragments under this one, so they are torn
        // down with it.
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // A fresh DownloadState per view starts with downloadFinished true, so the first swipe on
        // a new view may always start a download.
        downloadState = new DownloadState();

        View rootView = inflater.inflate(R.layout.fragment_janers_main, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.container);
        requireActivity().setTitle(getString(R.string.app_name));
        viewPager.setAdapter(pagerAdapter);



        swipeRefresh  = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeContainer);
        swipeRefresh.setNestedScrollingEnabled(true);
         downloadState.listener = new DownloadState.OnDownloadChangeListener() {
            @Override
            public void onDownloadChanged() {
                Log.d("Logtg","isDownloadNotesFinish.setValueChangeListener---------------");
                swipeRefresh.setRefreshing(false);
            }
        };


        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A swipe starts a download only if none is running; otherwise the spinner is just
                // hidden. Because setDownloadFinished(false) also fires the listener, the spinner
                // is hidden as soon as the download starts.
                if (downloadState.downloadFinished) {
                    downloadState.setDownloadFinished(false);
                    syncTask = new SyncManager(requireContext());
                    syncTask.downloadTypeNotes();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        return rootView;
    }

    /**
     * The second constructor argument, 1, is is FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {


        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm , 1);
        }



        @Override
        public int getCount() {

            // The student table is queried on every call; any failure yields a single page so the
            // pager still has something to show.
            try {
                Cursor c = db.getStudents();
                c.moveToFirst();
                int count =  c.getCount();
                c.close();
                return count;
            }catch (Exception ex) {
                return 1;
            }

        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // Positions are 0-based and section numbers 1-based: position 2 becomes section 3,
            // which PlaceholderFragment maps back to row 2.
            args.putInt("section_number", position + 1);
            fragment.setArguments(args);
            return fragment;
        }
    }
}

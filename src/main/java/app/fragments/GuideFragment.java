/*
 * Shows a guide page: an HTML string read from the local account database is rendered in a
 * zoomable WebView. The database handle lives from onCreate to onDestroy, so it outlasts any
 * recreation of the view.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.data.AccountDatabase;

import dev.NewTouch.NTYC.AlYemenia.R;

public class GuideFragment extends Fragment  {

    public AccountDatabase db;

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.closeDatabase();
    }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database is opened here, before onCreateView uses it, and closed in onDestroy.
        db = new AccountDatabase(getActivity().getBaseContext());
        db.open();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container , Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_student_g, container, false);
        WebView stdguidWebView = (WebView)rootView.findViewById(R.id.wv_stud_guide);
        WebSettings settings = stdguidWebView.getSettings();
        // Pinch zoom is on with the on-screen buttons hidden; wide viewport plus overview mode
        // start the page zoomed out to fit its width.
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // With a null base URL, relative links in the HTML resolve against about:blank; the string
        // is passed as UTF-8 HTML.
        stdguidWebView.loadDataWithBaseURL(null, db.getCompanyStudManual(), "text/html", "utf-8", null);


        return rootView;
    }
}

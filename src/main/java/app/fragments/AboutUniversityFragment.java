/*
 * Shows the company's about text as HTML in a zoomable WebView. The database helper is opened in
 * onCreate, read in onCreateView and closed in onDestroy. It therefore stays open for the
 * fragment's whole life, and onCreateView relies on onCreate having run first.
 */
package app.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.data.AccountDatabase;
import dev.NewTouch.NTYC.AlYemenia.R;

public class AboutUniversityFragment extends Fragment {
    public AccountDatabase dbHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new AccountDatabase(getActivity().getBaseContext());
        dbHelper.open();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about_univ, container, false);
        WebView contactWebView = root.findViewById(R.id.wv_about_univ);
        final String mimeType = "text/html";
        final String encoding = "utf-8";
        try {
            // With a null base URL the HTML loads as about:blank, so relative links in it have no
            // base to resolve against.
            contactWebView.loadDataWithBaseURL(null,
                    dbHelper.getCompanyAbout(), mimeType, encoding, null);
            WebSettings settings = contactWebView.getSettings();
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            settings.setDisplayZoomControls(false);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            // TEXT_AUTOSIZING is only available from API 19, hence the version check.
            if (Build.VERSION.SDK_INT >= 19) {
                contactWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            }
        } catch (Exception ex) {
            // Any failure while loading or configuring is only logged, so the WebView may stay
            // empty or partly configured.
            ex.printStackTrace();
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dbHelper.closeDatabase();
    }
}

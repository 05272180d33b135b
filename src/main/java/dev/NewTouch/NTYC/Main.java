/*
 * Hosts the student portal's main screen: a toolbar, a navigation drawer whose header shows the
 * university name, a motto from company_table and a list of stored accounts, and a container that
 * shows MainFragment first. Drawer entries are hidden when their stored text is missing, and
 * selecting an entry either swaps the fragment in the container or starts another activity.
 * onCreate also schedules two repeating alarms that start DownloadService. A refresh menu item
 * runs a sync through SyncManager, and the static syncState listener hides the spinner and reopens
 * the main section when that sync finishes. An account tapped in the header list opens an options
 * dialog that acts on the stored student.
 */
package dev.NewTouch.NTYC;

import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import app.data.AccountCursorAdapter;
import app.data.AccountDatabase;
import app.data.NavigateToLoginListener;
import app.data.PanelSwapListener;
import app.data.PanelSwapReverseListener;
import app.data.SyncManager;
import app.fragments.AboutAppFragment;
import app.fragments.AboutUniversityFragment;
import app.fragments.GuideFragment;
import app.fragments.MainFragment;
import app.adapters.DownloadState;

import dev.NewTouch.NTYC.AlYemenia.R;
import dev.NewTouch.NTYC.Utils.DownloadService;

@SuppressWarnings("deprecation")
public class Main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public AccountDatabase accountManager;
    /**
     * Static and replaced in each onCreate; the refresh item and the listener below both read it.
     */
    public static DownloadState syncState;
    /**
     * True between onStart and onStop; being static, it tells other code whether a Main screen is
     * in the foreground.
     */
    public static boolean isVisible;
    /**
     * Set by a tap in the account list and read later by optionsListener, so the dialog acts on
     * the row last tapped.
     */
    public String selectedStuId;
    public ProgressBar progressBar;
    public String selectedName;
    public NavigationView navigationView;

    // fragments
    public MainFragment mainFragment;
    public GuideFragment guideFragment;
    public AboutUniversityFragment aboutUniversityFragment;
    public AboutAppFragment aboutAppFragment;


    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        syncState = new DownloadState();

        progressBar = findViewById(R.id.progressBarMain);

        setTitle(getString(R.string.studentGate));

        // The listener does nothing until downloadFinished is true; then it hides the refresh
        // spinner and asks the main fragment to open its section.
        syncState.listener = new DownloadState.OnDownloadChangeListener() {
            @Override
            public void onDownloadChanged() {
                if (syncState.downloadFinished) {
                    progressBar.setVisibility(View.INVISIBLE);
                    mainFragment.openSection();
                }
            }
        };

        accountManager = new AccountDatabase(this);
        accountManager.open();

        navigationView = (NavigationView) findViewById(R.id.nav_view);

        View header =  navigationView.getHeaderView(0);
        TextView tv_UnivName = (TextView) header.findViewById(R.id.tv_UnivName);
        TextView tv_UnivShiar = (TextView) header.findViewById(R.id.tv_UnivShi3ar);
        ImageView imageView = header.findViewById(R.id.imageView);

        ImageView iv_accounts  = (ImageView)header.findViewById(R.id.iv_accounts);
        ImageView iv_back = (ImageView)header.findViewById(R.id.iv_back);
        ImageView iv_add_account = (ImageView)header.findViewById(R.id.iv_add_account);
        RelativeLayout rl_appInfo = (RelativeLayout) header.findViewById(R.id.rl_appInfo);
        LinearLayout ll_accounts = (LinearLayout) header.findViewById(R.id.ll_accounts);
        // The header starts on the app info panel with the account panel hidden; the icons below
        // receive both panels to switch between them.
        ll_accounts.setVisibility(View.GONE);
        rl_appInfo.setVisibility(View.VISIBLE);
        displayListView(header);
        iv_add_account.setOnClickListener(new NavigateToLoginListener(Main.this));
        iv_accounts.  setOnClickListener(new PanelSwapListener(this, rl_appInfo, ll_accounts));
        iv_back.setOnClickListener(new PanelSwapReverseListener(this, ll_accounts, rl_appInfo));

        String univName = getString(R.string.app_name);
        String univShiar;
        // Only the first row's single column is read; an empty table or an empty value falls back
        // to the motto string resource.
        Cursor c = accountManager.database.query("company_table", new String[]{"k_c_AR_NAME_FOR3"}, null, null, null, null, null, null);

        if (c.moveToFirst()){
            univShiar = c.getString(0);
        } else
            univShiar = "";
        c.close();
        if(TextUtils.isEmpty(univShiar))
            univShiar = getString(R.string.yushe3ar);
        imageView.setImageResource(R.drawable.white);
        tv_UnivName.setText(univName);
        tv_UnivShiar.setText(univShiar);

        Menu m = navigationView.getMenu();
        MenuItem item = m.findItem(R.id.nav_about_univ);
        String value = accountManager.getCompanyAbout();
        String title = accountManager.getCompanyAboutTitle();
        // Each of the three drawer entries is hidden when its stored value or its title is empty
        // or is the literal text "null"; otherwise the stored title replaces the menu text. For
        // example, a title "About" with value "null" hides the entry.
        if(TextUtils.isEmpty(value) || TextUtils.isEmpty(title) || TextUtils.equals(value, "null") || TextUtils.equals(title, "null")){
            item.setVisible(false);
        } else {
            item.setTitle(title);
        }
        item = m.findItem(R.id.nav_stud_manual);
        value = accountManager.getCompanyStudManual();
        title = accountManager.getCompanyStudManualTitle();
        if(TextUtils.isEmpty(value) || TextUtils.isEmpty(title) || TextUtils.equals(value, "null") || TextUtils.equals(title, "null")){
            item.setVisible(false);
        } else {
            item.setTitle(title);
        }
        item = m.findItem(R.id.nav_website);
        value = accountManager.getCompanyLink1();
        title = accountManager.getCompanyLink1Title();
        if(TextUtils.isEmpty(value) || TextUtils.isEmpty(title) || TextUtils.equals(value, "null") || TextUtils.equals(title, "null")){
            item.setVisible(false);
        } else {
            item.setTitle(title);
        }

        Intent intent = getIntent();
        String stuId = intent.getStringExtra("stu_id");
        intent.getStringExtra("resource");

        // Two repeating alarms start DownloadService now and then repeatedly: code 1 every 100000
        // ms (100 seconds) and code 2 every 3600000 ms (one hour). The distinct request codes 112
        // and 229 keep the two PendingIntents apart, because intents that differ only in extras
        // would otherwise match. Scheduling again with an equal PendingIntent replaces the earlier
        // alarm, so repeated onCreate calls do not pile up alarms.
        Intent download = new Intent(getApplicationContext(), DownloadService.class);
        download.putExtra("code", 1);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pintent = PendingIntent.getService(this, 112, download, 0);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 100000, pintent);

        Intent company = new Intent(getApplicationContext(), DownloadService.class);
        company.putExtra("code", 2);
        PendingIntent pintent2 = PendingIntent.getService(this, 229, company, 0);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 3600000, pintent2);

        // All four fragments are created once per onCreate and reused by the drawer, so switching
        // sections brings back the same instances; only mainFragment receives the student id,
        // under "sid".
        guideFragment = new GuideFragment();
        aboutUniversityFragment = new AboutUniversityFragment();
        aboutAppFragment = new AboutAppFragment();
        mainFragment = new MainFragment();
        Bundle data = new Bundle();
        data.putString("sid", stuId);
        mainFragment.setArguments(data);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_continer, mainFragment);
        transaction.commit();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer; its syncState() call is the
        // toggle's own method, unrelated to the syncState field.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

    }

    /**
     * Fills the header's account list from getStudents(); the adapter keeps the cursor, which
     * onDestroy closes.
     */
    public void displayListView(View header) {

        Cursor c = accountManager.getStudents();

        c.moveToFirst();
        AccountCursorAdapter adapterAccounts;
        adapterAccounts = new AccountCursorAdapter(getBaseContext(), c, true);

        ListView gvAccounts = (ListView) header.findViewById(R.id.lv_accounts);
        gvAccounts.setAdapter(adapterAccounts);

        gvAccounts.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> listView, View view,
                                            int position, long id) {
                        // Get the cursor, positioned to the corresponding row in the result set
                        Cursor cursor = (Cursor) listView.getItemAtPosition(position);

                        // Remember the selected student's id and name.
                        selectedStuId = cursor.
                                getString(cursor.
                                        getColumnIndexOrThrow("_id"));
                        // These column names must exist in the cursor from getStudents, or
                        // getColumnIndexOrThrow throws IllegalArgumentException.
                        selectedName = cursor.
                                getString(cursor.
                                        getColumnIndexOrThrow("k_s_AR_NAME1"));
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Main.this);
                        // optionsListener receives the tapped position in R.array.options, so the
                        // array's order must match switch cases 0, 1 and 2.
                        dialogBuilder.setItems(getResources().getStringArray(R.array.options), optionsListener);
                        dialogBuilder.create().show();
                    }
                });
    }

    /**
     * Acts on selectedStuId and selectedName as captured by the last account list tap.
     */
    public DialogInterface.OnClickListener optionsListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dilog, int index) {
            switch (index) {
                case 0:
                    accountManager.markNotificationsSeen(selectedStuId);
                    dilog.dismiss();
                    break;
                case 1:
                    Intent intent = new Intent(Main.this, SettingsMy.class);
                    intent.putExtra("sid", selectedStuId);
                    // Scene transition options need API 21 (Lollipop); older devices start the
                    // activity without them.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(Main.this).toBundle());
                    else
                        startActivity(intent);
                    break;
                case 2:
                    AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
                    builder.setMessage(getString(R.string.del) +
                            " " + selectedName).setTitle(R.string.w);
                    // Main finishes only when deleteStudent returns true; on false the dialog
                    // closes and Main stays open.
                    builder.setNeutralButton(R.string.dele, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (accountManager.deleteStudent(selectedStuId))
                                Main.this.finish();
                        }
                    });
                    // The positive button only dismisses the dialog and deletes nothing.
                    builder.setPositiveButton(R.string.ca, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // A back press first closes an open drawer; only a closed drawer lets the activity handle
        // back.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Fragment entries replace the container's content; the website and accounts entries start
        // activities and leave fragment null.
        Fragment fragment = null;
        if (id == R.id.nav_home) {
            fragment = mainFragment;
        } else if (id == R.id.nav_stud_manual) {
            fragment = guideFragment;
        } else if (id == R.id.nav_about_univ) {
            fragment = aboutUniversityFragment;
        } else if (id == R.id.nav_about_app) {
            fragment = aboutAppFragment;
        } else if (id == R.id.nav_website) {
            String link = accountManager.getCompanyLink1();
            Intent web = new Intent(Intent.ACTION_VIEW);
            web.setData(Uri.parse(link.startsWith("http") ? link : "http://" + link));
            startActivity(web);
        } else if (id == R.id.nav_accounts) {
            startActivity(new Intent(this, AcountsManagment.class));
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_continer, fragment).commit();
        }
        // The drawer closes for every choice, and returning true marks the item as handled.
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((AccountCursorAdapter) ((ListView) navigationView.getHeaderView(0).findViewById(R.id.lv_accounts)).getAdapter()).getCursor().close();
        accountManager.closeDatabase();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if(id == R.id.itm_refresh){
            // A refresh starts only after the previous sync finished; clearing the flag first
            // makes further taps do nothing until the onCreate listener sees downloadFinished
            // again.
            if(syncState.downloadFinished) {
                syncState.setDownloadFinished(false);
                progressBar.setVisibility(View.VISIBLE);
                SyncManager syncManager = new SyncManager(this);
                syncManager.downloadTypeNotes();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared in onStop, so it is true only while this screen is started.
        isVisible = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isVisible = false;
    }
}

/*
 * Hosts the investor pages as fragments in one container, swapping them through
 * setCurrentFragment, behind a slide-in menu whose expandable list and language radio buttons
 * drive navigation. On create it applies the stored language to the resources before inflating the
 * layout, builds the menu, and picks the first page from an openFragment extra, or shows the home
 * page when the intent has no extras. Fragments call back through FragmentInteractionListener to
 * open pages, push earlier pages for back navigation, and record which data they have downloaded
 * for the current language. Back presses close the menu first, then pop the page stack, then
 * return home, and only then leave.
 */
package com.weltatix.investor;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.weltatix.investor.fragments.BaseFragment;
import com.weltatix.investor.fragments.FragmentAnalystCoverage;
import com.weltatix.investor.fragments.FragmentContactUs;
import com.weltatix.investor.fragments.FragmentCreditorInformation;
import com.weltatix.investor.fragments.FragmentDirectors;
import com.weltatix.investor.fragments.FragmentDownloadedFiles;
import com.weltatix.investor.fragments.FragmentFactSheet;
import com.weltatix.investor.fragments.FragmentFinancialCalendar;
import com.weltatix.investor.fragments.FragmentFinancialResults;
import com.weltatix.investor.fragments.FragmentFleet;
import com.weltatix.investor.fragments.FragmentFlightNetwork;
import com.weltatix.investor.fragments.FragmentGroupCompanies;
import com.weltatix.investor.fragments.FragmentPresentations;
import com.weltatix.investor.fragments.FragmentPublicDisclosures;
import com.weltatix.investor.fragments.FragmentRelatedDocuments;
import com.weltatix.investor.fragments.FragmentShareInformation;
import com.weltatix.investor.fragments.FragmentSustainability;
import com.weltatix.investor.fragments.HomePage;
import com.weltatix.investor.gcm.RegistrationIntentService;
import com.weltatix.investor.network.SingletonRequest;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.reside_menu.ResideMenu;
import com.weltatix.investor.reside_menu.ResideMenuItem;
import com.weltatix.investor.utils.DeviceScreen;
import com.weltatix.investor.utils.GeneralPreferences;
import com.weltatix.investor.utils.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements BaseFragment.FragmentInteractionListener {

    private ResideMenu resideMenu;
    private RelativeLayout mainLayout;
    private LinearLayout page;
    /**
     * -1 means no group has been expanded yet; the expand listener updates it so only one group
     * stays open, and opening a page collapses that group.
     */
    private int lastExpandedPosition = -1;
    private ExpandableListView drawerMenu;
    /**
     * Static title of the page on screen, written by setCurrentFragment; onBackPressed compares it
     * with the home page name to decide whether back should go home. It holds an empty string
     * after returning from the stack.
     */
    public static String currentPage = "HOME";
    private ResideMenuItem item;
    private Resources resources;
    private RadioGroup radioGroup;
    private GeneralPreferences generalPreferences;
    private RadioButton turkish, english;
    /**
     * Set false in onCreate; onBackPressed reads it only after the menu, stack and home checks.
     */
    private boolean isBackButtonShown;
    /**
     * Pages to return to, newest last. It is null rather than empty when there is no history, and
     * onBackPressed and setUpperFragment test for null, so emptying it must also reset it to null.
     * Menu clicks reset it, so a new section starts with no history.
     */
    private ArrayList<Fragment> stackedPages;
    /**
     * Keys of data already fetched, each the item name with the language code appended, so the
     * same item counts as separate entries per language.
     */
    private ArrayList<String> downloadedObjects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full screen and portrait orientation are requested before super.onCreate and before the
        // layout is set.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        downloadedObjects = new ArrayList<>();
        generalPreferences = new GeneralPreferences(getApplicationContext());
        resources = getResources();
        // Apply the preferred language before inflating the layout.
        final String preferredLanguage = generalPreferences.getLanguage();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        // Writing the locale into the configuration and pushing it back to the resources makes
        // getString and the layout inflated below use the stored language, e.g. "tr" selects
        // Turkish strings.
        conf.locale = new Locale(preferredLanguage);
        resources.updateConfiguration(conf, dm);
        setContentView(R.layout.activity_main);

        // Screen width handed to the swipe listener on the main layout.
        int dragWidth = DeviceScreen.getScreenWidth(this);

        isBackButtonShown = false;

        // The container that every page fragment replaces.
        page = (LinearLayout)findViewById(R.id.home_page);
        mainLayout = (RelativeLayout)findViewById(R.id.drawer_layout);
        // attach the RootLayout to menu
        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.drawable.menu_background);
        resideMenu.attachToActivity(this);
        resideMenu.setScaleValue(0.5f);
        resideMenu.setUse3D(false);
        resideMenu.setSwipeDirectionDisable(1);
        resideMenu.addIgnoredView(page);
        // The single menu item holds both the expandable page list and the language radio buttons;
        // it is built with the bar size from DeviceScreen.
        int statusBarSize = DeviceScreen.getSoftButtonsBarSizePort(this);
        item = new ResideMenuItem(this.getApplicationContext(), statusBarSize);
        resideMenu.addMenuItem(item, 0);
        drawerMenu = item.getListView();
        // Single choice mode means setItemChecked highlights one row at a time.
        drawerMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        radioGroup = item.getRadioGroup();
        turkish = item.getTurkish();
        english = item.getEnglish();
        // Any stored language other than "tr" checks the English button.
        if (preferredLanguage.contentEquals("tr")) {
            radioGroup.check(turkish.getId());
        } else {
            radioGroup.check(english.getId());
        }

        // preferredLanguage is the value read at create time, so tapping the active language does
        // nothing, while the other one saves the choice and restarts through updateLanguage.
        turkish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!preferredLanguage.contentEquals("tr")) {
                    generalPreferences.setLanguage("tr");
                    updateLanguage("tr");
                }
            }
        });
        english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!preferredLanguage.contentEquals("en")) {
                    generalPreferences.setLanguage("en");
                    updateLanguage("en");
                }
            }
        });
        // Must run after drawerMenu is taken from the menu item, since the listeners are set on
        // it.
        setMenuListeners();
        // A swipe recognised on the main layout opens the menu on side 0, the same side
        // openCloseMenu uses.
        mainLayout.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this, dragWidth) {
            @Override
            public void onMenuSwipe() {
                super.onMenuSwipe();
                resideMenu.openMenu(0);
            }
        });


        // The openFragment extra is mapped in two steps, string to option number and number to
        // page, e.g. "fleet" gives 6 and opens FragmentFleet with the fleet title. An unknown name
        // gives -1 and falls to the home page, while an empty or absent openFragment value opens
        // nothing here.
        Bundle gotExtras = getIntent().getExtras();
        if (gotExtras != null) {
            String extra = gotExtras.getString("openFragment", "");
            if (extra.length() > 0) {
                int option;
                switch (extra) {
                    case "main-page":
                        option = 0;
                        break;
                    case "public-disclosures":
                        option = 1;
                        break;
                    case "financial-results":
                        option = 2;
                        break;
                    case "presentations":
                        option = 3;
                        break;
                    case "creditor-information":
                        option = 4;
                        break;
                    case "flight-network":
                        option = 5;
                        break;
                    case "fleet":
                        option = 6;
                        break;
                    case "annual-reports":
                        option = 7;
                        break;
                    case "board-of-directors":
                        option = 8;
                        break;
                    case "sustainability":
                        option = 9;
                        break;
                    case "fact-sheet":
                        option = 10;
                        break;
                    case "group-companies":
                        option = 11;
                        break;
                    case "analyst-coverage":
                        option = 12;
                        break;
                    case "management-team":
                        option = 13;
                        break;
                    case "calendar":
                        option = 14;
                        break;
                    default:
                        option = -1;
                }
                switch (option) {
                    case 0:
                        getHomePage();
                        break;
                    case 1:
                        setCurrentFragment(new FragmentPublicDisclosures(),
                                getString(R.string.public_disclosures));
                        break;
                    case 2:
                        setCurrentFragment(new FragmentFinancialResults(),
                                getString(R.string.financial_results));
                        break;
                    case 3:
                        // FragmentPresentations and FragmentDirectors each serve several lists
                        // chosen by the TYPE argument, which is set before the fragment is handed
                        // to setCurrentFragment.
                        FragmentPresentations fP = new FragmentPresentations();
                        Bundle args = new Bundle();
                        args.putString("TYPE", "presentations");
                        fP.setArguments(args);
                        setCurrentFragment(fP, getString(R.string.presentations));
                        break;
                    case 4:
                        setCurrentFragment(new FragmentCreditorInformation(),
                                getString(R.string.creditor_informaiton));
                        break;
                    case 5:
                        setCurrentFragment(new FragmentFlightNetwork(),
                                getString(R.string.flight_network));
                        break;
                    case 6:
                        setCurrentFragment(new FragmentFleet(),
                                getString(R.string.fleet));
                        break;
                    case 7:
                        FragmentPresentations aR = new FragmentPresentations();
                        Bundle args1 = new Bundle();
                        args1.putString("TYPE", "annual-reports");
                        aR.setArguments(args1);
                        setCurrentFragment(aR, getString(R.string.annual_reports));
                        break;
                    case 8:
                        FragmentDirectors bD = new FragmentDirectors();
                        Bundle args2 = new Bundle();
                        args2.putString("TYPE", "board-of-directors");
                        bD.setArguments(args2);
                        setCurrentFragment(bD, getString(R.string.board_of_directors));
                        break;
                    case 9:
                        setCurrentFragment(new FragmentSustainability(),
                                getString(R.string.sustainability));
                        break;
                    case 10:
                        setCurrentFragment(new FragmentFactSheet(),
                                getString(R.string.fact_sheet));
                        break;
                    case 11:
                        setCurrentFragment(new FragmentGroupCompanies(),
                                getString(R.string.group_companies));
                        break;
                    case 12:
                        setCurrentFragment(new FragmentAnalystCoverage(),
                                getString(R.string.analyst_contacts));
                        break;
                    case 13:
                        FragmentDirectors mT = new FragmentDirectors();
                        Bundle args3 = new Bundle();
                        args3.putString("TYPE", "management-team");
                        mT.setArguments(args3);
                        setCurrentFragment(mT, getString(R.string.management_team));
                        break;
                    case 14:
                        setCurrentFragment(new FragmentFinancialCalendar(),
                                getString(R.string.calendar));
                        break;
                    default:
                        getHomePage();
                        break;
                }
            }
        } else {
            // Only this path, option 0 and unknown names also check the home row; the other extras
            // leave the menu unchecked.
            setCurrentFragment(new HomePage(), resources.getString(R.string.home_page_name));
            drawerMenu.setItemChecked(0, true);
        }
        // Starts RegistrationIntentService each time the activity is created.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

    /**
     * Groups without children open a page directly, groups with children expand, and child rows
     * open pages of their section. Group and child positions are hard-coded, so they must match
     * the row order ResideMenuItem supplies.
     */
    private void setMenuListeners() {
        drawerMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                drawerMenu.setItemChecked(groupPosition, true);
                // Positions 0, 1, 4, 5, 7 and 9 open a page here; any other childless position
                // only clears the stack and collapses the open group.
                if (item.getChildrenCount(groupPosition) == 0) {
                    // Choosing from the menu discards the back history of the previous section.
                    stackedPages = null;
                    switch (groupPosition) {
                        case 0:
                            setCurrentFragment(new HomePage(), resources.getString(R.string.home_page_name));
                            break;
                        case 1:
                            setCurrentFragment(new FragmentShareInformation(), resources.getString(R.string.share_information));
                            break;
                        case 4:
                            setCurrentFragment(new FragmentPublicDisclosures(), resources.getString(R.string.public_disclosures));
                            break;
                        case 5:
                            FragmentPresentations aR = new FragmentPresentations();
                            Bundle args1 = new Bundle();
                            args1.putString("TYPE", "annual-reports");
                            aR.setArguments(args1);
                            setCurrentFragment(aR, getString(R.string.annual_reports));
                            break;
                        case 7:
                            setCurrentFragment(new FragmentFinancialCalendar(), getString(R.string.calendar));
                            break;
                        case 9:
                            setCurrentFragment(new FragmentDownloadedFiles(), resources.getString(R.string.downloaded_files));
                            break;
                    }
                    // Closes the section left open from earlier, since a leaf page was chosen.
                    drawerMenu.collapseGroup(lastExpandedPosition);
                } else {
                    // Expanding fires the expand listener below, which collapses the previously
                    // open group.
                    drawerMenu.expandGroup(groupPosition);
                }
                // Returning true marks the click as handled, so the list's own toggle does not
                // run; a tap on an already open group therefore leaves it open.
                return true;
            }
        });
        // Listener for group expand to close old one.
        drawerMenu.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The -1 check skips the collapse on the first expansion, and the position check
                // keeps the group just expanded open.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    drawerMenu.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });
        // Listener for children click.
        drawerMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                stackedPages = null;
                // Sections 2, 3, 6 and 8 have children, numbered by row order, e.g. group 3 child
                // 0 opens FragmentPresentations with TYPE "traffic-figures".
                switch (groupPosition) {
                    case 2:
                        switch (childPosition) {
                            case 0:
                                setCurrentFragment(new FragmentFinancialResults(), getString(R.string.financial_results));
                                break;
                            case 1:
                                FragmentPresentations fP = new FragmentPresentations();
                                Bundle args = new Bundle();
                                args.putString("TYPE", "presentations");
                                fP.setArguments(args);
                                setCurrentFragment(fP, getString(R.string.presentations));
                                break;
                            case 2:
                                setCurrentFragment(new FragmentCreditorInformation(), getString(R.string.creditor_informaiton));
                                break;
                        }
                        break;
                    case 3:
                        switch (childPosition) {
                            case 0:
                                FragmentPresentations fP = new FragmentPresentations();
                                Bundle args = new Bundle();
                                args.putString("TYPE", "traffic-figures");
                                fP.setArguments(args);
                                setCurrentFragment(fP, getString(R.string.traffic_results));
                                break;
                            case 1:
                                setCurrentFragment(new FragmentFlightNetwork(), getString(R.string.flight_network));
                                break;
                            case 2:
                                setCurrentFragment(new FragmentFleet(), getString(R.string.fleet));
                                break;
                        }
                        break;
                    case 6:
                        switch (childPosition) {
                            case 0:
                                FragmentDirectors bD = new FragmentDirectors();
                                Bundle args = new Bundle();
                                args.putString("TYPE", "board-of-directors");
                                bD.setArguments(args);
                                setCurrentFragment(bD, getString(R.string.board_of_directors));
                                break;
                            case 1:
                                FragmentDirectors mT = new FragmentDirectors();
                                Bundle args1 = new Bundle();
                                args1.putString("TYPE", "management-team");
                                mT.setArguments(args1);
                                setCurrentFragment(mT, getString(R.string.management_team));
                                break;
                            case 2:
                                setCurrentFragment(new FragmentSustainability(), getString(R.string.sustainability));
                                break;
                            case 3:
                                setCurrentFragment(new FragmentRelatedDocuments(), getString(R.string.related_documents));
                                break;
                        }
                        break;
                    case 8:
                        switch (childPosition) {
                            case 0:
                                setCurrentFragment(new FragmentFactSheet(), getString(R.string.fact_sheet));
                                break;
                            case 1:
                                setCurrentFragment(new FragmentGroupCompanies(), getString(R.string.group_companies));
                                break;
                            case 2:
                                setCurrentFragment(new FragmentAnalystCoverage(), getString(R.string.analyst_contacts));
                                break;
                            case 3:
                                setCurrentFragment(new FragmentContactUs(), getString(R.string.contact_us));
                                break;
                        }
                        break;
                }
                // Returning false leaves the click unhandled, so the list's default child-click
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * Closes the menu, replaces whatever is in the home_page container without adding to the
     * FragmentManager back stack, and stores the title in the static currentPage. Back navigation
     * therefore depends on stackedPages and currentPage rather than on the FragmentManager.
     */
    public void setCurrentFragment(Fragment fragment, String currentPage) {
        closeDrawer();
        // commit schedules the replace, which is carried out on a later pass of the main thread.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_page, fragment).commit();
        MainActivity.currentPage = currentPage;
    }

    /**
     * Pushes previousFragment, creating the list on first use, then shows fragment;
     * setUpperFragment later reopens that same pushed instance.
     */
    public void setCurrentFragmentWithBackButton(Fragment fragment, Fragment previousFragment, String currentPage) {
        if (stackedPages == null) {
            stackedPages = new ArrayList<>();
        }
        stackedPages.add(previousFragment);
        setCurrentFragment(fragment, currentPage);
    }

    public void showInWeb(InfoObject infoObject) {
    }

    /**
     * Closes only when the menu is open, so calling it with the menu closed does nothing.
     */
    private void closeDrawer() {
        if (resideMenu.isOpened()) {
            resideMenu.closeMenu();
        }
    }

    /**
     * Toggles the menu, opening it on side 0 as the swipe listener does.
     */
    public void openCloseMenu() {
        if (resideMenu.isOpened()) {
            resideMenu.closeMenu();
        } else {
            resideMenu.openMenu(0);
        }
    }

    /**
     * Checked in order: an open menu is closed; a non-null stack is popped; a page other than home
     * goes home; then isBackButtonShown is consulted; otherwise default back handling runs. E.g.
     * after opening Fleet from the menu, the stack is null, so back shows home and a second back
     * falls to the default handling.
     */
    @Override
    public void onBackPressed() {
        if (resideMenu.isOpened()) {
            resideMenu.closeMenu();
        } else if (stackedPages != null) {
            setUpperFragment();
        } else if (!currentPage.contentEquals(resources.getString(R.string.home_page_name))) {
            setCurrentFragment(new HomePage(), resources.getString(R.string.home_page_name));
        } else if (isBackButtonShown) {
            setUpperFragment();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Pops the newest page and shows it with an empty title, resetting the stack to null once it
     * empties. E.g. with [A, B], back shows B and leaves [A]; the next back shows A and nulls the
     * stack; a third back finds currentPage "" unequal to the home name and goes home. With no
     * stack it goes home at once.
     */
    public void setUpperFragment() {
        if (stackedPages == null) {
            getHomePage();
        } else {
            Fragment returnPage = stackedPages.remove(stackedPages.size() - 1);
            if (stackedPages.isEmpty()) {
                stackedPages = null;
            }
            setCurrentFragment(returnPage, "");
        }
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows home, checks its row and collapses the open section, so both the page and the menu
     * show home.
     */
    public void getHomePage() {
        setCurrentFragment(new HomePage(), resources.getString(R.string.home_page_name));
        drawerMenu.setItemChecked(0, true);
        drawerMenu.collapseGroup(lastExpandedPosition);
    }

    /**
     * An empty code does nothing. After the resources take the new locale, UserAgreement is
     * started and this activity finishes rather than recreating itself in place.
     */
    private void updateLanguage(String language) {
        if (!language.contentEquals("")) {
            String lang = "";
            // Only "tr" and "en" are copied; any other code leaves lang empty.
            if ("tr".equals(language)) {
                lang = "tr";
            } else if ("en".equals(language)) {
                lang = "en";
            }
            Locale myLocale = new Locale(lang);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
            startActivity(new Intent(this, UserAgreement.class));
            finish();
        }
    }

    @Override
    public void setDownloadedData(String item) {
        if (downloadedObjects == null) {
            downloadedObjects = new ArrayList<>();
        }
        downloadedObjects.add(item + generalPreferences.getLanguage());
    }

    @Override
    public boolean isDataDownloaded(String item) {
        return downloadedObjects != null &&
                downloadedObjects.contains(item + generalPreferences.getLanguage());
    }

    @Override
    public void returnToHomePage() {
        getHomePage();
    }

    @Override
    public void openFragment(Fragment fragment, String title) {
        // Open given fragment.
        setCurrentFragment(fragment, title);
    }

    @Override
    public void openFragmentWithBackButton(Fragment fragment, Fragment previousFragment, String title) {
        // Open given fragment.
        setCurrentFragmentWithBackButton(fragment, previousFragment, title);
    }

    @Override
    public void showUpperFragment() {
        // Return to the previous fragment.
        setUpperFragment();
    }

    @Override
    public void closeOrOpenMenu() {
        // Close or open menu.
        openCloseMenu();
    }

    /**
     * Every touch goes through ResideMenu, which decides what reaches the views; this method does
     * not call the activity's own dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Take menu dispatch touch event as main dispatch touch event.
        return resideMenu.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // The filter accepts every request, so all pending requests in the SingletonRequest queue
        // are cancelled, not just those this activity started.
        SingletonRequest.getInstance(this.getApplicationContext()).getRequestQueue().
                cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
        super.onDestroy();
    }
}

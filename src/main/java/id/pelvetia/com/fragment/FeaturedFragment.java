/*
 * Fills up to sixteen banner slots from a banner map delivered over EventBus, and opens the
 * matching target when a slot is clicked. setup registers for events and resets the daily flag
 * once the stored day has passed. startLoading maps the page argument into two values for a
 * recordInstall call. After each banner event the same preferences gate a once-per-day upload of
 * the filtered installed-app list, after which the flag is set and today is stored. A second event
 * type turns a list of apps into a single count notification that opens the app management screen.
 */
package id.pelvetia.com.fragment;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.AppManageActivity;
import id.pelvetia.com.ItemBrokerActivity;
import id.pelvetia.com.R;
import id.pelvetia.com.adapter.NotificationHelper;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.model.AppStoreVnApplicationInfo;
import id.pelvetia.com.model.BannerItem;
import id.pelvetia.com.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the featured banner slots and, at most once per calendar day, uploads the installed-app
 * list. Day tracking uses the DATE_PREF_KEY string and the SHOWN_PREF_KEY flag (0 or 1) in the
 * "_Pelvetia" preferences.
 */
public final class FeaturedFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key holding the page type that setup reads and startLoading maps.
     */
    public static final String PAGE_ARG = "page";
    public static final String DATE_PREF_KEY = "_date";
    public static final String SHOWN_PREF_KEY = "_shown";
    public static final String BACK_ONCE_PREF_KEY = "_back_once";
    /**
     * Bundle key under which onSaveInstanceState stores metroId.
     */
    private static final String SAVED_STATE_KEY = "Fragment:Metro";
    /**
     * Request code for the update notification's PendingIntent; combined with FLAG_UPDATE_CURRENT,
     * each new notification intent replaces the extras of the previous one instead of creating a
     * second PendingIntent.
     */
    private static final int REQUEST_CODE_UPDATE = 203;
    /**
     * Starts empty and is set only by newInstance; it is written to the saved state bundle.
     */
    private String metroId = "";
    /**
     * Created in onCreateView; the banner handler draws through it, so the view must exist before
     * a banner event is delivered.
     */
    private AQuery query;
    private String clientId;
    private BackgroundTasks backgroundTasks;
    private EventBus eventBus;
    /**
     * Null until the first banner event; clicks reach openBanner only after that event has
     * attached the listeners, so lookups there see a filled map.
     */
    private Map<String, BannerItem> banners;
    /**
     * Holds the raw page argument after setup, and the rewritten section value after startLoading.
     */
    private String pageType;

    /**
     * Sets metroId directly on the instance rather than through the arguments bundle.
     */
    private static FeaturedFragment newInstance(String metroId) {
        FeaturedFragment fragment = new FeaturedFragment();
        fragment.metroId = metroId;
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.featured_layout, null);

        // The AQ utility class facilitates widget manipulation.
        query = new AQuery(rootView);

        return rootView;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_STATE_KEY, metroId);
    }

    @Override
    protected final void setup() {
        clientId = AppUtils.getAccessToken(getActivity());
        backgroundTasks = new BackgroundTasks(context);
        eventBus = EventBus.getDefault();
        // Registration lets the two onEventMainThread methods below receive banner maps and app
        // lists, delivered on the main thread by EventBus because of their method names.
        eventBus.register(this);
        
        // PAGE_ARG must be present; a null value makes the first equals call in startLoading
        // throw.
        pageType = getArguments().getString(PAGE_ARG);

        Date date = new Date();
        // Formatting today with this day-only pattern and parsing the string back gives midnight
        // of the current day, so every comparison below is by calendar day, not time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        final String dateString = sdf.format(date);

        String lastDateString = getActivity().getSharedPreferences("_Pelvetia", context.MODE_PRIVATE).getString(DATE_PREF_KEY, "");

        // First run: no day is stored yet, so today is stored and the shown flag keeps its default
        // of 0, which lets the banner handler run the upload today.
        if (lastDateString.equals("")) {
            getActivity().getSharedPreferences("_Pelvetia", context.MODE_PRIVATE).edit()
                    .putString(DATE_PREF_KEY, dateString).commit();
        } else {
            try {
                Date currentDate = sdf.parse(dateString);
                Date lastDate = sdf.parse(lastDateString);

                // The same day, or a stored day later than today, leaves the flag as it is; only a
                // later day resets it to 0. Example: the flag is 1 and the stored day is
                // yesterday; today is after it, so the flag becomes 0 and the next banner event
                // uploads again.
                if (!currentDate.after(lastDate)) {

                } else {
                    getActivity().getSharedPreferences("_Pelvetia", context.MODE_PRIVATE).edit()
                            .putInt(SHOWN_PREF_KEY, 0).commit();
                }
            } catch (ParseException e) {
                // A stored value that does not parse leaves both preferences untouched.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void startLoading() {
        getArguments().getString(PAGE_ARG);
        // The local variable becomes the second recordInstall argument and the field, rewritten
        // below, becomes the third.
        String pageType;

        // Example: "games" sends "android" and "game", "books" sends "ebook_android" and "home",
        // and an unlisted value such as "news" is sent unchanged as both. Only "apps" and "movies"
        // match case-insensitively. Because the field is overwritten, a later call sees "game"
        // rather than "games" and takes the final branch.
        if (this.pageType.equals("games")) {
            pageType = "android";
            this.pageType = "game";
        } else if (this.pageType.equalsIgnoreCase("apps")) {
            pageType = "android";
            this.pageType = "app";
        } else if (this.pageType.equals("books")) {
            pageType = "ebook_android";
            this.pageType = "home";
        } else if (this.pageType.equals("comics")) {
            pageType = "comic_android";
            this.pageType = "home";
        } else if (this.pageType.equalsIgnoreCase("movies")) {
            pageType = "film_android";
            this.pageType = "home";
        } else {
            pageType = this.pageType;
        }
        
        String accessToken = AppUtils.getAccessToken(getActivity());
        // The fourth argument is fixed to "feature" for every page type.
        backgroundTasks.recordInstall(accessToken, pageType, this.pageType, "feature");
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Ignores keys that are not in the map. Otherwise it sends an analytics event, then fires a
     * VIEW intent, opens the item screen or views the slug as a URI, depending on the slug and the
     * banner type.
     */
    private void openBanner(String bannerKey) {
        if (!banners.containsKey(bannerKey)) {
            return;
        }
        // GAI.
        String prevScr = AppUtils.getSavedTab(getActivity());
        // The action is the saved tab plus "/BannerClick", the label joins key and name, for
        // example "header11 - Name", and the value is fixed at 10.
        com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("UI-action", prevScr + "/BannerClick", bannerKey + " - "
                + banners.get(bannerKey).getName(), (long) 10);

        String slug = banners.get(bannerKey).getSlug();

        // SKIP INTENT
        if (!slug.equalsIgnoreCase("applicationstore2013") && !slug.equalsIgnoreCase("gamestore2013")
                && !slug.equalsIgnoreCase("appstorevnspingame") && !slug.equalsIgnoreCase("gettymfrommetaps")) {
            Intent itemIntent;
            // Any type other than "app" (case-insensitive) is opened as a URL; when no activity
            // handles it, the click does nothing.
            if (!banners.get(bannerKey).getType().equalsIgnoreCase("app")) {
                itemIntent = new Intent(Intent.ACTION_VIEW);
                itemIntent.setData(Uri.parse(banners.get(bannerKey).getUrl()));
                try {
                    startActivity(itemIntent);
                } catch (ActivityNotFoundException e) {
                    // Ignore
                }
            } else {
                // Runs before either app branch, keyed by the banner URL rather than by the slug.
                backgroundTasks.cancelJob(banners.get(bannerKey).getUrl());
                // Case-sensitive prefix test: a slug beginning with market or http is viewed
                // directly, and anything else is passed as the application id to the item screen.
                if (!slug.startsWith("market") && !slug.startsWith("http")) {
                    itemIntent = new Intent(getActivity(), ItemBrokerActivity.class);
                    itemIntent.putExtra("application_id", slug);
                    itemIntent.putExtra("_prev_scr", prevScr + "/Banner");
                    itemIntent.putExtra("_key_referer", "ads");
                    // Forwards the store value this fragment was created with, together with the
                    // banner's auto-install setting.
                    itemIntent.putExtra("_store_", getArguments().getString(
                            "_store_"));
                    itemIntent.putExtra("_auto_ins", banners.get(bannerKey).getAutoInstall());
                    startActivity(itemIntent);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(slug)));
                    } catch (ActivityNotFoundException e) {
                        // Ignore
                    }
                }
            }
        }
    }

    /**
     * Fills each slot whose key is present and attaches the click listener only to those slots, so
     * slots without data stay unclickable and absent keys are skipped silently. The key-to-view
     * pairs here must match the ones in onClick.
     */
    public final void onEventMainThread(HomeDataHolders.BannerMapHolder event) {
        banners = event.getBanners();

        if (banners.containsKey("header1")) {
            showBanner("header1", banners, R.id.big_ad1);
            query.id(R.id.big_ad1).clicked(this);
        }

        if (banners.containsKey("header11")) {
            showBanner("header11", banners, R.id.medium_ad1);
            query.id(R.id.medium_ad1).clicked(this);
        }
        if (banners.containsKey("header12")) {
            showBanner("header12", banners, R.id.medium_ad2);
            query.id(R.id.medium_ad2).clicked(this);
        }
        if (banners.containsKey("header13")) {
            showBanner("header13", banners, R.id.medium_ad3);
            query.id(R.id.medium_ad3).clicked(this);
        }
        if (banners.containsKey("header14")) {
            showBanner("header14", banners, R.id.medium_ad4);
            query.id(R.id.medium_ad4).clicked(this);
        }

        if (banners.containsKey("header21")) {
            showBanner("header21", banners, R.id.big_ad2);
            query.id(R.id.big_ad2).clicked(this);
        }

        if (banners.containsKey("header31")) {
            showBanner("header31", banners, R.id.medium_ad5);
            query.id(R.id.medium_ad5).clicked(this);
        }
        if (banners.containsKey("header32")) {
            showBanner("header32", banners, R.id.medium_ad6);
            query.id(R.id.medium_ad6).clicked(this);
        }
        if (banners.containsKey("header33")) {
            showBanner("header33", banners, R.id.medium_ad7);
            query.id(R.id.medium_ad7).clicked(this);
        }
        if (banners.containsKey("header34")) {
            showBanner("header34", banners, R.id.medium_ad8);
            query.id(R.id.medium_ad8).clicked(this);
        }

        if (banners.containsKey("header41")) {
            showBanner("header41", banners, R.id.big_ad3);
            query.id(R.id.big_ad3).clicked(this);
        }

        if (banners.containsKey("header51")) {
            showBanner("header51", banners, R.id.medium_ad9);
            query.id(R.id.medium_ad9).clicked(this);
        }
        if (banners.containsKey("header52")) {
            showBanner("header52", banners, R.id.medium_ad10);
            query.id(R.id.medium_ad10).clicked(this);
        }
        if (banners.containsKey("header53")) {
            showBanner("header53", banners, R.id.medium_ad11);
            query.id(R.id.medium_ad11).clicked(this);
        }
        if (banners.containsKey("header54")) {
            showBanner("header54", banners, R.id.medium_ad12);
            query.id(R.id.medium_ad12).clicked(this);
        }

        if (banners.containsKey("footer1")) {
            showBanner("footer1", banners, R.id.big_ad4);
            query.id(R.id.big_ad4).clicked(this);
        }

        // After drawing, runs the once-per-day check that setup prepared.
        Date date = new Date();
        String lastDateString = getActivity().getSharedPreferences("_Pelvetia", context.MODE_PRIVATE).getString(DATE_PREF_KEY, "");
        int shown = getActivity().getSharedPreferences("_Pelvetia", context.MODE_PRIVATE).getInt(SHOWN_PREF_KEY, 0);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        final String dateString = sdf.format(date);
        try {
            final Date currentDate = sdf.parse(dateString);
            Date lastDate = sdf.parse(lastDateString);

            // Skips when today is before the stored day or the flag is already 1, and runs when
            // today equals or follows it with the flag at 0. An empty stored day makes parse
            // throw, and the catch below then skips the whole block.
            if (!(currentDate.compareTo(lastDate) >= 0) || shown != 0) {

            } else {
                // The "_allow_update" preference defaults to "true"; any other stored value skips
                // the upload but still marks the day as done below.
                String showUpdatePref = getActivity().getSharedPreferences("_Pelvetia", context.MODE_PRIVATE).getString(
                        "_allow_update", "true");

                if (showUpdatePref.equalsIgnoreCase("true")) {
                    // Check installed apps for updates.
                    String accessToken = AppUtils.getAccessToken(getActivity());
                    try {
                        // Sends the result of getInstalledAppsJsonFiltered with fixed "apps" and
                        // "android" arguments; a NameNotFoundException skips the upload but not
                        // the flag update.
                        backgroundTasks.logTransaction(accessToken, "apps", "android",
                                AppUtils.getInstalledAppsJsonFiltered(context));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Set the preference to prevent notification being shown.
                getActivity().getSharedPreferences("_Pelvetia", context.MODE_PRIVATE).edit()
                        .putInt(SHOWN_PREF_KEY, 1).commit();
                // Storing today together with flag 1 stops the upload from repeating until setup
                // sees a later day and resets the flag.
                getActivity().getSharedPreferences("_Pelvetia", context.MODE_PRIVATE).edit()
                        .putString(DATE_PREF_KEY, dateString).commit();

            }
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onClick(View v) {
        // Each id maps back to the key the banner handler bound to it; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.big_ad1:
                openBanner("header1");
                break;
            case R.id.medium_ad1:
                openBanner("header11");
                break;
            case R.id.medium_ad2:
                openBanner("header12");
                break;
            case R.id.medium_ad3:
                openBanner("header13");
                break;
            case R.id.medium_ad4:
                openBanner("header14");
                break;
            case R.id.big_ad2:
                openBanner("header21");
                break;
            case R.id.medium_ad5:
                openBanner("header31");
                break;
            case R.id.medium_ad6:
                openBanner("header32");
                break;
            case R.id.medium_ad7:
                openBanner("header33");
                break;
            case R.id.medium_ad8:
                openBanner("header34");
                break;
            case R.id.big_ad3:
                openBanner("header41");
                break;
            case R.id.medium_ad9:
                openBanner("header51");
                break;
            case R.id.medium_ad10:
                openBanner("header52");
                break;
            case R.id.medium_ad11:
                openBanner("header53");
                break;
            case R.id.medium_ad12:
                openBanner("header54");
                break;
            case R.id.big_ad4:
                openBanner("footer1");
                break;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the value from getImages into the view through AQuery, caching it to file but not to
     * memory, with no target width and no fallback image, and fading it in only when fetched over
     * the network.
     */
    private void showBanner(String bannerKey, Map<String, BannerItem> banners, int id) {
        query.id(id).image(banners.get(bannerKey).getImages(), false, true, 0, 0, null, AQuery.FADE_IN_NETWORK);
    }

    /**
     * Runs the same once-per-day check and upload as the end of the banner handler; the two copies
     * share the same preferences and must stay in step.
     */
    private void checkUpdateNotification() {
        Date date = new Date();
        String lastDateString = getActivity().getSharedPreferences("_Pelvetia", context.MODE_PRIVATE).getString(DATE_PREF_KEY, "");
        int shown = getActivity().getSharedPreferences("_Pelvetia", context.MODE_PRIVATE).getInt(SHOWN_PREF_KEY, 0);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        final String dateString = sdf.format(date);
        try {
            final Date currentDate = sdf.parse(dateString);
            Date lastDate = sdf.parse(lastDateString);

            if (!(currentDate.compareTo(lastDate) >= 0) || shown != 0) {

            } else {
                String showUpdatePref = getActivity().getSharedPreferences("_Pelvetia", context.MODE_PRIVATE).getString(
                        "_allow_update", "true");

                if (showUpdatePref.equalsIgnoreCase("true")) {
                    // Check installed apps for updates.
                    String accessToken = AppUtils.getAccessToken(getActivity());
                    try {
                        backgroundTasks.logTransaction(accessToken, "apps", "android",
                                AppUtils.getInstalledAppsJsonFiltered(context));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Set the preference to prevent notification being shown.
                getActivity().getSharedPreferences("_Pelvetia", context.MODE_PRIVATE).edit()
                        .putInt(SHOWN_PREF_KEY, 1).commit();
                getActivity().getSharedPreferences("_Pelvetia", context.MODE_PRIVATE).edit()
                        .putString(DATE_PREF_KEY, dateString).commit();

            }
        } catch (Exception e) {
            // Ignore
        }
    }
    
    /**
     * Does nothing when the flag is false. Otherwise builds one notification whose count is the
     * list size and whose text joins the names with ", "; for example, apps A and B give 2 and "A,
     * B". An enabled empty list still yields a notification with count 0.
     */
    public final void onEventMainThread(HomeDataHolders.AppInfoListFlagHolder event) {
        if (event.getEnabled()) {
            List<AppStoreVnApplicationInfo> updateApps = event.getApps();
            
            NotificationHelper helper = new NotificationHelper(context);
            List<String> allNames = new ArrayList<String>();
            for (AppStoreVnApplicationInfo item : updateApps) {
                allNames.add(item.getName());
            }
            
            // Tapping the notification opens the app management screen with "_store_" set to
            // "apps".
            Intent launchIntent = new Intent(context, AppManageActivity.class);
            launchIntent.putExtra("_store_", "apps");
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    REQUEST_CODE_UPDATE,
                    launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            
            helper.showCountNotification(context.getResources().getString(R.string.update_title),
                    updateApps.size(), 
                    TextUtils.join(", ", allNames), 
                    contentIntent);
        }
    }
}

/*
 * Shows one collection of app lists, each as a titled horizontal strip of app cards, and drives
 * the install, wishlist and purchase actions started from those cards. onCreate sets up the views,
 * the two receivers and the download manager, then asks BackgroundTasks for the collection.
 * Replies are handled by the onEventMainThread methods, which receive EventBus events only between
 * onResume and onPause. A purchase runs checkGiftThenInstall, then startBuyFlow, then
 * buyWithCurrency, and submits a request tagged "collunit"; the timestamp, link, alert and media
 * handlers act only on that tag and carry the chain on until files are queued. The fields
 * currentItem, progressDialog, greenTym and purpleTym are shared across these steps, so
 * currentItem must be set before any handler that reads it runs.
 */
package id.pelvetia.com;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.ralbetec.asdk.topup.TopupAPI;
import com.devspark.appmsg.AppMsg;
import com.google.analytics.tracking.android.EasyTracker;

import de.greenrobot.event.EventBus;

import com.selraro.android.lib.newpopupmenu.ActionListDialog;
import com.selraro.android.lib.newpopupmenu.ChoiceItem;

import id.pelvetia.com.adapter.ContentAdapter;
import id.pelvetia.com.adapter.ContentActionListener;
import id.pelvetia.com.adapter.ErrorMessenger;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.database.DatabaseHelper2;
import id.pelvetia.com.download.DownloadManager;
import id.pelvetia.com.download.DownloadService;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.http.AutoInstallTask;
import id.pelvetia.com.http.DialogHelper;
import id.pelvetia.com.model.CollectionList;
import id.pelvetia.com.model.ContentItemInfo;
import id.pelvetia.com.model.DownloadLaterItem;
import id.pelvetia.com.model.DownloadLink;
import id.pelvetia.com.model.GiftSetting;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.util.StorageUtils;
import id.pelvetia.com.view.AppDialogs;
import id.pelvetia.com.view.ScaleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Handles both the header ListView's row clicks and the ContentAdapter's action callbacks; several
 * of those callbacks have empty bodies and do nothing on this screen.
 */
@SuppressLint("NewApi")
public class CollectionUnitActivity extends SherlockFragmentActivity implements AdapterView.OnItemClickListener, ContentActionListener {
   private AQuery aQuery;
   private String userToken;
   private EventBus eventBus;
   private BackgroundTasks backgroundTasks;
   private LayoutInflater inflater;
   private AQuery listItemAQuery;
   private AQuery itemAQuery;   
   /**
    * horizontalScroll, rowLayout, collectionListView, collectionItemView, listItemAQuery and
    * itemAQuery are overwritten on every loop pass in the collection handler, so afterwards they
    * refer only to the last strip and the last card built.
    */
   private HorizontalScrollView horizontalScroll;
   private LinearLayout rowLayout;
   private LinearLayout unitContainer;
   private View collectionItemView;
   private View collectionListView;
   private Resources resources;
   /**
    * Read from the "coll_list_id" extra; it is -1 when the extra is missing, and then no
    * collection request is made.
    */
   private int collectionListId;
   /**
    * Backing list handed to contentAdapter; PackageChangeReceiver changes its items in place, so
    * it must stay the same instance the adapter was given.
    */
   private List<ContentItemInfo> contentItems;
   private ContentAdapter contentAdapter;
   private ListView listView;
   /**
    * greenTym and purpleTym stay -1 until a user info event arrives; buyWithCurrency treats -1 as
    * an unknown balance and refuses to buy rather than compare it with the price.
    */
   private int greenTym = -1;
   private int purpleTym = -1;
   private boolean loadAllImages = true;
   /**
    * Shared by the install, buy and event handlers: shown before a request is submitted and
    * dismissed when the matching "collunit" link or alert event arrives.
    */
   private ProgressDialog progressDialog;
   private PackageChangeReceiver packageReceiver;
   /**
    * Created together with the activity so that it can be registered in onCreate and unregistered
    * in onDestroy.
    */
   private final TopupResultReceiver topupResults = new TopupResultReceiver(this);
   private DownloadManager downloadManager;
   private String countryCode;
   /**
    * Item that the current install or buy flow acts on; onItemInstall and showNotInstalledAppMenu
    * set it, and checkGiftThenInstall plus the link and media handlers read it.
    */
   private ContentItemInfo currentItem;
   DatabaseHelper2 databaseHelper;
   /**
    * Holds the confirm listener of the last gift dialog built by checkGiftThenInstall.
    */
   DialogInterface.OnClickListener pendingClickListener;
   
   public CollectionUnitActivity() {

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // The theme is set before super.onCreate so that the window is created with it.
      setTheme(R.style.Theme_Styled_Home);
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.activity_coll_unit);
      // Before API 14 the action bar bitmap is tiled horizontally by hand so it fills the full
      // width of the bar.
      if (Build.VERSION.SDK_INT < 14) {
    	  final BitmapDrawable abBackground = (BitmapDrawable)getResources().getDrawable(R.drawable.action_bar_home);
          abBackground.setTileModeX(Shader.TileMode.REPEAT);          
          getSupportActionBar().setBackgroundDrawable(abBackground);
      }
      
      countryCode = AppUtils.getCountryCode(this);
		
      EasyTracker.getInstance().setContext(this);
      
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setTitle(getIntent().getStringExtra("coll_title"));
      
      databaseHelper 	 = new DatabaseHelper2(this);
      packageReceiver    = new PackageChangeReceiver();
      
      loadAllImages = UILApplication.getInstance().isLoadAllImages();
      
      // Package broadcasts carry a package: data URI, so the filter needs the "package" scheme or
      // it would match none of them.
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_PACKAGE_ADDED);
      filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
      filter.addDataScheme("package");
      registerReceiver(packageReceiver, filter);
      // Both receivers registered here stay active while the activity is stopped and are released
      // only in onDestroy.
      registerReceiver(topupResults, TopupResultReceiver.filter());
      
      // The manager is initialized and the download service started here, before any event handler
      // can enqueue a request.
      downloadManager = new DownloadManager(getContentResolver(), getPackageName());
      downloadManager.initialize() ;
      startDownloadService();
      
      listView          = (ListView)   findViewById(R.id.list_coll_item);
      inflater          = getLayoutInflater();
      eventBus          = EventBus.getDefault();
      backgroundTasks   = new BackgroundTasks(this);
      
      String accessToken = AppUtils.getAccessToken(this);
      if (accessToken != "YOUR_DEFAULT_ACCESS_TOKEN") {
          backgroundTasks.requestLanguage(accessToken);
      }
      
      aQuery = new AQuery(this);
      collectionListId  = getIntent().getIntExtra("coll_list_id", -1);
      userToken         = AppUtils.getAccessToken(this);
      
      unitContainer = (LinearLayout) findViewById(R.id.collection_unit_container);
      
      resources         = getResources();
      contentItems      = new ArrayList<ContentItemInfo>();
      // The adapter is bound to the "apps" store and reports row actions back to this activity
      // through ContentActionListener.
      contentAdapter    = new ContentAdapter(this, contentItems);
      contentAdapter.setStore("apps");
      contentAdapter.setActionListener(this);
      
      // The ListView header shows the cover from the "coll_cover" extra, loaded through AQuery
      // with both its memory cache and its file cache turned on.
      View headerView 		= inflater.inflate(R.layout.collection_list_banner, null);
      ScaleImageView banner = (ScaleImageView)headerView.findViewById(R.id.collection_banner);  
      AQuery imgQuery 	    = new AQuery(headerView);
      imgQuery.id(banner).image(
    		  getIntent().getStringExtra("coll_cover"), true, true);
      listView.addHeaderView(headerView);
      aQuery.id(listView).adapter(contentAdapter);  
      aQuery.id(listView).itemClicked(this);
      
      // Only a real id triggers the request; with -1 nothing is requested and the screen keeps its
      // initial views.
      if (collectionListId != -1) {
          backgroundTasks.setFlag(userToken, "android", collectionListId);
       }
   } 
   
   /**
    * Analytics tracking is paired across the lifecycle: activityStart in onStart and activityStop
    * here in onStop.
    */
   @Override
   protected void onStop() {
       super.onStop();
       EasyTracker.getInstance().activityStop(this);
   }
   
   @Override
   protected void onStart() {
       super.onStart();
       EasyTracker.getInstance().activityStart(this);
   }
   
   /**
    * Starts DownloadService with an explicit intent; a repeated start reaches the service that is
    * already running rather than creating a second one.
    */
   private void startDownloadService() {
      final Intent intent = new Intent();
      intent.setClass(this, DownloadService.class);
      startService(intent);
   }
   
   /**
    * Reads the token again on each call, so the value reflects a login that happened after
    * onCreate.
    */
   private void refreshLanguage() {
      final String userToken = AppUtils.getAccessToken(this);
      if (userToken != "YOUR_DEFAULT_ACCESS_TOKEN") {
          backgroundTasks.requestLanguage(userToken);
      }   
   }
   
   /**
    * Caches both balances for buyWithCurrency and stores the user name in the "_Pelvetia"
    * preferences; commit writes synchronously on the main thread.
    */
   public void onEventMainThread(HomeDataHolders.UserInfoHolder holder) {
		 greenTym = holder.getUser().getGreenTym();
		 purpleTym = holder.getUser().getPurpleTym();
		 SharedPreferences mPreferences = getSharedPreferences("_Pelvetia", 0);
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("_username", holder.getUser().getUserName()).commit();
	}

   /**
    * With exactly one list, for example id 7, it opens CollectionListItemActivity for id 7 and
    * finishes, so Back skips this screen. With zero or several lists it adds a banner and then one
    * strip per list, so zero lists gives a banner with no strips.
    */
   public void onEventMainThread(HomeDataHolders.CollectionListHolder holder) {
	   		
		final List<CollectionList> collectionList = holder.getCollections();
		if (collectionList.size() != 1) {
			
			// A second banner, separate from the ListView header, because the container takes the
			// list's place on screen once it is built.
			View headerView 		  = inflater.inflate(R.layout.collection_unit_banner, null);
			ScaleImageView banner = (ScaleImageView)headerView.findViewById(R.id.collection_banner);  
			AQuery imgQuery 	    = new AQuery(headerView);
			imgQuery.id(banner).image(
	    		  getIntent().getStringExtra("coll_cover"), true, true);
			unitContainer.addView(headerView);
			
			for (final CollectionList cl : collectionList) {
				collectionListView = inflater.inflate(R.layout.collection_list_item, null);
				View listName  = collectionListView.findViewById(R.id.collection_name);
				listName.setSelected(true);
				listItemAQuery = new AQuery(collectionListView);
				listItemAQuery.id(R.id.collection_name).text(cl.getName());
				
				// The see-more button opens the full list for the collection captured by this pass
				// of the loop, passing its id, name and cover.
				listItemAQuery.id(R.id.btn_coll_seemore).clicked(new View.OnClickListener() {
								
					@Override
					public void onClick(View v) {
						final Intent intent = new Intent(CollectionUnitActivity.this, CollectionListItemActivity.class);
						intent.putExtra("coll_list_id", cl.getId());
						intent.putExtra("coll_title", cl.getName());
						intent.putExtra("coll_cover", cl.getCover());
						startActivity(intent);
				  }});
				
				horizontalScroll = (HorizontalScrollView) collectionListView.findViewById(R.id.horiz_list_item);
				// Each list gets a new row that holds all its cards side by side inside the
				// horizontal scroll view.
				rowLayout = new LinearLayout(this);
				rowLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				for (int i = 0; i < cl.getContentList().size(); i++) {
					final ContentItemInfo info = cl.getContentList().get(i);
					collectionItemView = inflater.inflate(R.layout.collection_item, null);
					itemAQuery = new AQuery(collectionItemView);
					
					// When image loading is off the icon is set to GONE rather than hidden, so the
					// card closes the gap it would leave.
					if (loadAllImages) {
					itemAQuery.id(R.id.coll_icon).visible();
						// A cached file is decoded at target width 75 with no network request.
						// Otherwise the avatar is fetched with the memory cache off and the file
						// cache on, so a later build can take the cached-file branch.
						if (itemAQuery.getCachedFile(info.getAvatar()) != null) {
							Log.e("NMN", "load images from Cachedfiles");
							itemAQuery.id(R.id.coll_icon).image(itemAQuery.getCachedFile(info.getAvatar()), 75);
						} else {
							Log.e("NMN", "load images from server");
							itemAQuery.id(R.id.coll_icon)
													  .image(info.getAvatar(), false, true, 0,
											   	     	     0, null, -2, 1.0F);
						}
					} else {
						itemAQuery.id(R.id.coll_icon).visibility(View.GONE);
					}
					itemAQuery.id(R.id.coll_name)
							  .text(info.getTitle());
				   // A price of 0 shows the free label, upper-cased with Locale.US so the text
				   // does not change with the device language; any other price shows as the bare
				   // number, so 25 shows "25". price2 is not shown on the card.
				   int price = info.getPrice();
				   if (price == 0) 
					   itemAQuery.id(R.id.coll_price).text(
						  resources.getString(R.string.free).toUpperCase(Locale.US));						   
				   else			   					   
				 	   itemAQuery.id(R.id.coll_price).text(String.valueOf(price));

					// Only a giftbox value of exactly 1 shows the gift ribbon; any other value
					// removes it.
					if (info.getGiftbox() == 1) { 
						 itemAQuery.id(R.id.ribbon_gift).visible();
					} else {
						 itemAQuery.id(R.id.ribbon_gift).gone();
					}

				 	
				 	itemAQuery.id(R.id.coll_rating)
				 			  .rating(info.getRating());
				 	
				 	// Captured as a final local so the click listener can still use it after the
				 	// loop has moved on.
				 	final String applicationId = info.getApplicationId();
				 	    itemAQuery.id(R.id.item_container)
				 	    		  .clicked(new View.OnClickListener() {					
							@Override
							public void onClick(View v) {
								final Intent intent = new Intent(CollectionUnitActivity.this, ItemBrokerActivity.class);
							    intent.putExtra("_prev_scr", "collection");
							    intent.putExtra("application_id", applicationId);
							    intent.putExtra("from",         3);
							    intent.putExtra("_key_referer", "ads");
							    intent.putExtra("_store_", "apps");
								startActivity(intent);							
							}});
				 	// Whether the package counts as installed is decided from the database at
				 	// click time, so the menu reflects installs that happened after the strip was
				 	// built.
				 	itemAQuery.id(R.id.btn_quick_menu)
							  .clicked(new View.OnClickListener() {	
	 
							@Override
							public void onClick(View v) {
								if (databaseHelper.isInstalledApp(info.getPackageName())) 
									showInstalledAppMenu(v, info.getPackageName());						
							    else
							    	showNotInstalledAppMenu(v, info);							
							}							
						});
				 	rowLayout.addView(collectionItemView);
				}
				// The row is attached only after all its cards have been added; strips are
				// appended to the container in list order.
				horizontalScroll.addView(rowLayout);
				unitContainer.addView(collectionListView);
			}
			// Swaps the loading state for the built content: the progress and retry views go, the
			// scroll view and container show, and the header ListView is removed from the layout.
			aQuery.id(R.id.unit_coll_progress).gone();
			aQuery.id(R.id.btn_retry_unit_coll).gone();
			aQuery.id(R.id.scroll).visible();
			aQuery.id(unitContainer).visible();
			aQuery.id(R.id.list_coll_item).gone();
		} else {
			final Intent intent = new Intent(this, CollectionListItemActivity.class);
			intent.putExtra("coll_list_id", collectionList.get(0).getId());
			intent.putExtra("coll_title", collectionList.get(0).getName());
			intent.putExtra("coll_cover", collectionList.get(0).getCover());
			startActivity(intent);
			finish();
		}
	}
   
   /**
    * Error path: it sets this activity on ErrorMessenger before showing the error for the holder's
    * count, hides the container and offers a retry button.
    */
   public void onEventMainThread(HomeDataHolders.CountHolder holder) {
		
	    final ErrorMessenger messenger = ErrorMessenger.getInstance();
	    ErrorMessenger.setActivity(CollectionUnitActivity.this);
		messenger.showError(holder.getCount());
		
		aQuery.id(R.id.unit_coll_progress).gone();
		aQuery.id(R.id.btn_retry_unit_coll).visible().clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aQuery.id(R.id.unit_coll_progress).visible();
				aQuery.id(R.id.btn_retry_unit_coll).gone();
				// The container is cleared before the request is sent again, so a later successful
				// load does not append a second set of strips.
				unitContainer.removeAllViews();
				backgroundTasks.setFlag(userToken, "android", collectionListId);						
			}
		});	
		aQuery.id(unitContainer).gone();
   }
   
   /**
    * Registering here and unregistering in onPause means events posted while the activity is
    * paused are not delivered to it.
    */
   @Override
   protected void onResume() {
      super.onResume();
      eventBus.register(this);
   }
   
   @Override
   protected void onPause() {
      super.onPause();
      eventBus.unregister(this);
   }
     
   
   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Pairs with the registrations in onCreate; unregistering a receiver that was never
      // registered would throw IllegalArgumentException.
      unregisterReceiver(packageReceiver);
      unregisterReceiver(topupResults);
   }
      
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      return super.onCreateOptionsMenu(menu);
   }

   /**
    * The up button only finishes this activity; it does not start a parent screen.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean result = false;
      switch (item.getItemId()) {

         case android.R.id.home: {
        	 finish();
             result = true;
             break;
         }
         default:
            result = super.onOptionsItemSelected(item);
            break;
      }
      return result;
   }
   
   /**
    * Row views with no tag are ignored. Positions count the header, and getItemAtPosition accounts
    * for it through the adapter that the ListView wraps.
    */
   @Override
   public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
	   if (v.getTag() == null)
		   return;
	   
       final ContentItemInfo itemInfo = (ContentItemInfo) parent.getItemAtPosition(index);
       // Ids that begin with "market" or "http" are parsed as URIs and opened with ACTION_VIEW; if
       // no app handles the URI, the exception is caught and nothing happens. Any other id opens
       // the item screen with the same extras that the strip cards use.
       if (itemInfo.getApplicationId().startsWith("market")
        || itemInfo.getApplicationId().startsWith("http")) {
    	   try {
    	   Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(itemInfo.getApplicationId()));
    	      startActivity(launchBrowser);
    	   } catch(ActivityNotFoundException e) {} 
       } else {
       	   final Intent intent = new Intent(this, ItemBrokerActivity.class);
    	   intent.putExtra("_prev_scr", "collection");
           intent.putExtra("application_id", itemInfo.getApplicationId());
           intent.putExtra("from",         3);
           intent.putExtra("_key_referer", "ads");
           intent.putExtra("_store_", "apps");
    	   startActivity(intent);
       }
   }
   
   /**
    * When the country code is not "vn", the item's root link is opened with ACTION_VIEW. For "vn"
    * a login is required. Categories other than apps, games and collunit submit at once with an
    * empty tag; those three first show the permission dialog and submit with the "collunit" tag on
    * confirm. Logged-out users are offered the login screen.
    */
   @Override
   public final void onItemInstall(String category, final ContentItemInfo info) {
	   this.currentItem = info;
	   if (!countryCode.equalsIgnoreCase("vn")) {
		   Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
		   launchBrowser.setData(Uri.parse(info.getRootLink()));
	       startActivity(launchBrowser);
	   } else {   
		   final boolean isLoggedIn = AppUtils.isLoggedIn(this);
		   if (isLoggedIn) {
			   
			   if (!category.equalsIgnoreCase("apps") && !category.equalsIgnoreCase("games")
				&& !category.equalsIgnoreCase("collunit")) {
				   	final String userToken = AppUtils.getAccessToken(this);       
				   	// The progress dialog stays open until a later event dismisses it.
				   	progressDialog = DialogHelper.showProgressDialog(this, R.string.loading);
				   	backgroundTasks.submitTimedEvent("", userToken, info.getApplicationId(), 0);
			   } else {
				   
			        final AppDialogs dialogHelper = new AppDialogs(this);
				    dialogHelper.showPermissionDialog(info.getInstallAttachApplication(),
				    		CollectionUnitActivity.this, info.getPermission(), 
				    		info.getAttachApplicationAvatar(), info.getAttachApplicationTitle(),
				    		new DialogInterface.OnClickListener() {
					   
				    					@Override
				    					public void onClick(DialogInterface dialog, int which) {
				    			    	   	final String userToken = AppUtils.getAccessToken(CollectionUnitActivity.this);       
				    			    	   	progressDialog = DialogHelper.showProgressDialog(CollectionUnitActivity.this, R.string.loading);
				    			    	   	// The "collunit" tag is the value that the timestamp
				    			    	   	// and link handlers below match on.
				    			    	   	backgroundTasks.submitTimedEvent("collunit", userToken, info.getApplicationId(), 0);
				    			    	   	dialog.dismiss();
				    					}
								    });
			   }
		   } else {
			   final AppDialogs dialogHelper = new AppDialogs(this);
			   dialogHelper.showConfirm(R.string.must_login, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
	                case DialogInterface.BUTTON_NEGATIVE: {
	                	dialog.dismiss();
	                } break;
	                case DialogInterface.BUTTON_POSITIVE: {
	                	// The login screen starts in a new task; nothing in this listener resumes
	                	// the install after the login.
	                	Intent intent = new Intent(CollectionUnitActivity.this, LoginActivity.class);
	                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    CollectionUnitActivity.this.startActivity(intent);
	                	} break;
	                 }
				}
			});
		  }	   
	   }
   }
   
   /**
    * Saves the item to the download-later table with both prices, its package and the caller's
    * category as type. A true result shows the saved toast and a false result shows item_exist,
    * each formatted with the title.
    */
   @Override
   public final void onItemUpdate(String category, ContentItemInfo info) {
		DownloadLaterItem item = new DownloadLaterItem(info.getAvatar(), info.getTitle(), info.getAuthor(), info.getApplicationId());
		item.setPrice1(info.getPrice());
		item.setPrice2(info.getPrice2());
		item.setPackageName(info.getPackageName());
		item.setType(category);
		
		boolean succ = databaseHelper.addDownloadLaterItem(item);
		if (succ) {
			Toast.makeText(CollectionUnitActivity.this, String.format(getResources().getString(R.string.saved), info.getTitle()), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(CollectionUnitActivity.this, String.format(getResources().getString(R.string.item_exist), info.getTitle()), Toast.LENGTH_SHORT).show();
		}
   }
   
   /**
    * Uninstall, category and second-click callbacks from the adapter do nothing on this screen.
    */
   @Override
   public final void onItemUninstall(String category,  ContentItemInfo info) {
	   
   }
   
   @Override
   public final void onCategoryClick(String category) {
	   
   }

   @Override
   public final void onItemClick2(ContentItemInfo info) {

   }
   
   /**
    * PopupMenu exists only from Honeycomb on. Older devices get an ActionListDialog whose ids 1
    * and 2 carry the same launch and uninstall actions.
    */
   private void showInstalledAppMenu(View v, final String packageName) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			PopupMenu popupMenu = new PopupMenu(this, v);
			MenuInflater inflater = popupMenu.getMenuInflater();
			inflater.inflate(R.menu.installed_app_menu, popupMenu.getMenu());
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(android.view.MenuItem item) {
					switch (item.getItemId()) {
					case R.id.menu_launch:
						// A package with no launcher activity gives a null intent, and the launch
						// choice then does nothing.
						Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
						if (intent == null)
							break;
						// NEW_TASK is set on the launch intent so the app opens in its own task
						// rather than in this one.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						break;
					case R.id.menu_uninstall:
						AppUtils.uninstallPackage(CollectionUnitActivity.this, packageName);
						break;
					default:
						break;
					}
					return true;
				}
			});
			popupMenu.show();
		} else {
			ActionListDialog listDialog = new ActionListDialog(this);
			listDialog.addItem(1, R.string.menu_launch);
			listDialog.addItem(2, R.string.menu_uninstall);

			listDialog.setOnChoiceSelectedListener(new ActionListDialog.OnChoiceSelectedListener() {

				@Override
				public void onItemSelected(ChoiceItem choiceItem) {
					switch (choiceItem.getId()) {
					case (1):
						Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
						if (intent == null)
							break;
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						break;
					case (2):
						AppUtils.uninstallPackage(CollectionUnitActivity.this, packageName);
					default:
						break;
					}
				}
			});
			listDialog.show(v);
		}
	}
   
  	private boolean isLoggedIn() {
 		return AppUtils.isLoggedIn(this);
 	}
  	
	/**
	 * Picks the currency from the item's prices in order: a nonzero price means green, otherwise a
	 * nonzero price2 means purple, otherwise free. For example, price 0 and price2 20 calls
	 * buyWithCurrency(20, "purple", info). The progress dialog opened first stays up only on the
	 * bought and free paths.
	 */
	final void startBuyFlow(final ContentItemInfo info) {
		progressDialog = DialogHelper.showProgressDialog(this, R.string.loading);
		
		if (info.getPrice() != 0) {
			buyWithCurrency(info.getPrice(), "green", info);
		} else if (info.getPrice2() != 0) {
			buyWithCurrency(info.getPrice2(), "purple", info);
		} else {
			buyWithCurrency(0, "free", info);
		}
	}
	
	/**
	 * Sets currentItem before any menu is shown, because checkGiftThenInstall reads that field
	 * instead of taking a parameter.
	 */
	private void showNotInstalledAppMenu(View v, final ContentItemInfo info) {
		this.currentItem = info;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			PopupMenu popupMenu = new PopupMenu(this, v);
			MenuInflater inflater = popupMenu.getMenuInflater();
			inflater.inflate(R.menu.not_installed_app_menu, popupMenu.getMenu());

			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(android.view.MenuItem item) {
					switch (item.getItemId()) {
					case R.id.menu_install:
						// Records a download analytics event with the title before any country or
						// login check.
						EasyTracker.getTracker().sendEvent("Download", "DownloadAtCollection", info.getTitle() + " in android store", 1L);
						// The same country split as onItemInstall: when the code is not "vn", the
						// root link opens instead of the gift and buy chain.
						if (!countryCode.equalsIgnoreCase("vn")) {
							Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
							launchBrowser.setData(Uri.parse(info.getRootLink()));
						    startActivity(launchBrowser);
					   } else {
							if (isLoggedIn()) {
								checkGiftThenInstall();
							} else {
								final AppDialogs dialogHelper = new AppDialogs(CollectionUnitActivity.this);
								dialogHelper.showConfirm(R.string.must_login, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									switch (which) {
									case DialogInterface.BUTTON_NEGATIVE: {
										dialog.dismiss();
									} break;
									case DialogInterface.BUTTON_POSITIVE: {
										Intent intent = new Intent(CollectionUnitActivity.this, LoginActivity.class);
										    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										    CollectionUnitActivity.this.startActivity(intent);
									   	} break;
									 }
								}
							});
						}
					 }
					break;
					// Wishlist entries from this popup get the type "apps"; the pre-Honeycomb
					// dialog below saves them with the type "android".
					case R.id.menu_add_wishlist:
						DownloadLaterItem wishlistItem = new DownloadLaterItem(info.getAvatar(), info.getTitle(), info.getAuthor(), info.getApplicationId());
						wishlistItem.setPrice1(info.getPrice());
						wishlistItem.setPrice2(info.getPrice2());
						wishlistItem.setPackageName(info.getPackageName());
						wishlistItem.setType("apps");
						
						boolean succ = databaseHelper.addDownloadLaterItem(wishlistItem);
						if (succ) {
							Toast.makeText(CollectionUnitActivity.this, String.format(getResources().getString(R.string.saved), info.getTitle()), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(CollectionUnitActivity.this, String.format(getResources().getString(R.string.item_exist), info.getTitle()), Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						break;
					}
					return true;
				}
			});
			popupMenu.show();
		} else {
			ActionListDialog listDialog = new ActionListDialog(this);
			listDialog.addItem(1, R.string.install);
			listDialog.addItem(2, R.string.add_to_wishlist);

			listDialog.setOnChoiceSelectedListener(new ActionListDialog.OnChoiceSelectedListener() {

				@Override
				public void onItemSelected(ChoiceItem choiceItem) {
					switch (choiceItem.getId()) {
					// This pre-Honeycomb install choice goes straight to the login check, without
					// the country-code branch that the popup menu uses.
					case (1):
						EasyTracker.getTracker().sendEvent("Download", "DownloadAtCollection", info.getTitle() + " in android store", 1L);
						if (isLoggedIn()) {
							checkGiftThenInstall();
						} else {
							final AppDialogs dialogHelper = new AppDialogs(CollectionUnitActivity.this);
							dialogHelper.showConfirm(R.string.must_login, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_NEGATIVE: {
									dialog.dismiss();
								} break;
								case DialogInterface.BUTTON_POSITIVE: {
									Intent intent = new Intent(CollectionUnitActivity.this, LoginActivity.class);
									    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									   CollectionUnitActivity.this.startActivity(intent);
								   	} break;
								 }
							}
						   });
						}
					break;
					case (2):
						DownloadLaterItem item = new DownloadLaterItem(info.getAvatar(), info.getTitle(), info.getAuthor(), info.getApplicationId());
						item.setPrice1(info.getPrice());
						item.setPrice2(info.getPrice2());
						item.setPackageName(info.getPackageName());
						item.setType("android");
						
						boolean succ = databaseHelper.addDownloadLaterItem(item);
						if (succ) {
							Toast.makeText(CollectionUnitActivity.this, String.format(getResources().getString(R.string.saved), info.getTitle()), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(CollectionUnitActivity.this, String.format(getResources().getString(R.string.item_exist), info.getTitle()), Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						break;
					}
				}
			});
			listDialog.show(v);
		}
	}
   
   /**
    * Items with bought equal to 1 skip payment and submit the download request at once, opening a
    * progress dialog if none is showing. Otherwise the currency decides: green and purple compare
    * the cached balance with the price, and free submits the request.
    */
   private  void buyWithCurrency(int price, String currency, final ContentItemInfo info) {
		
		if (info.getBought() == 1) {
			if (progressDialog == null)
				progressDialog = DialogHelper.showProgressDialog(this, R.string.loading);
			
			final String userToken = AppUtils.getAccessToken(this);
			backgroundTasks.submitTimedEvent("collunit", userToken, info.getApplicationId(), 0);
		} else {
			// A priced item asks the user first (top-up, message or confirm screen), so the progress ends here.
			if (!currency.equals("free") && progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (currency.equals("green")) {
				// With price 50: greenTym 30 shows the lack_of_tym dialog, greenTym -1 shows
				// cannot_buy_thistime, and greenTym 50 or more opens the confirm screen, because
				// 50 < 50 is false.
				if (greenTym < price
						&& greenTym != -1) {
					AppDialogs dialogHelper = new AppDialogs(this);
					dialogHelper.showConfirm(R.string.lack_of_tym, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_NEGATIVE: {
								dialog.dismiss();
							} break;
							case DialogInterface.BUTTON_POSITIVE: {
								// On the positive button, a top-up is started through TopupAPI
								// with the user.info and user.email scopes and an empty second
								// argument.
								List<String> loginPinScopes = new ArrayList<String>();
								loginPinScopes.add("user.info");
								loginPinScopes.add("user.email");
								TopupAPI.getInstance().setContext(CollectionUnitActivity.this).topupTYM(loginPinScopes, "");
							}break;
							   }
						   }
					   });
				} else if (greenTym == -1) {
					AppDialogs dialogHelper = new AppDialogs(this);
					dialogHelper.showMessageWithButton(R.string.cannot_buy_thistime, android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();						
						}
					});
				} else {
					// Both prices go to the confirm screen whatever the currency; the version
					// fields are fixed at 0 and empty, and the screen is started for a result with
					// request code 0.
					final Intent intent = new Intent(this, ConfirmBuyActivity.class);
					Bundle localBundle1 = new Bundle();
					localBundle1.putString("buy_image", info.getAvatar());
					localBundle1.putString("buy_name", info.getTitle());
					localBundle1.putString("buy_author", info.getAuthor());
					localBundle1.putInt("buy_price1", info.getPrice());
					localBundle1.putInt("buy_price2", info.getPrice2());
					
					localBundle1.putLong("buy_version", 0);
					localBundle1.putString("veriosn_name", "");
					
					localBundle1.putString("buy_slug", info.getApplicationId());
					intent.putExtras(localBundle1);
					startActivityForResult(intent, 0);
				}
			} else if (currency.equals("purple")) {
				// Same three-way check as the green branch, using purpleTym against price2.
				if (purpleTym < price
						&& purpleTym != -1) {
					AppDialogs dialogHelper = new AppDialogs(this);
					dialogHelper.showConfirm(R.string.lack_of_tym, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_NEGATIVE: {
								dialog.dismiss();
							} break;
							case DialogInterface.BUTTON_POSITIVE: {
								List<String> loginPinScopes = new ArrayList<String>();
								loginPinScopes.add("user.info");
								loginPinScopes.add("user.email");
								TopupAPI.getInstance().setContext(CollectionUnitActivity.this).topupTYM(loginPinScopes, "");
							}break;
							   }
						   }
					   });
				} else if (purpleTym == -1) {
					AppDialogs dialogHelper = new AppDialogs(this);
					dialogHelper.showMessageWithButton(R.string.cannot_buy_thistime, android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();						
						}
					});
				} else {
					final Intent intent = new Intent(this, ConfirmBuyActivity.class);
					Bundle localBundle1 = new Bundle();
					localBundle1.putString("buy_image", info.getAvatar());
					localBundle1.putString("buy_name", info.getTitle());
					localBundle1.putString("buy_author", info.getAuthor());
					localBundle1.putInt("buy_price1", info.getPrice());
					localBundle1.putInt("buy_price2", info.getPrice2());
					
					localBundle1.putLong("buy_version", 0);
					localBundle1.putString("veriosn_name", "");
					
					localBundle1.putString("buy_slug", info.getApplicationId());
					intent.putExtras(localBundle1);
					startActivityForResult(intent, 0);
				}
			} else if (currency.equals("free")) {
				
				// Free items need no confirmation and submit the "collunit" request directly,
				// leaving startBuyFlow's progress dialog open.
				String userToken = AppUtils.getAccessToken(this);
			   	backgroundTasks.submitTimedEvent("collunit", userToken, info.getApplicationId(), 0);
			}
		}
	}
   
   /**
    * Only a timestamp labelled "collunit" is scheduled. The call passes the holder's name and
    * timestamp, whether the device is rooted, and "direct".
    */
   public void onEventMainThread(HomeDataHolders.NamedTimestampHolder holder) {
 		
 	 	if (holder.getLabel().equalsIgnoreCase("collunit")) {
 	        final String userToken = AppUtils.getAccessToken(this);
 	        backgroundTasks.scheduleTaskAsync("collunit", userToken , holder.getName(), holder.getTimestamp(), 
 	        									  AppUtils.isDeviceRooted(this), "direct");
 	 	}
 	}
   
   /**
    * An alert for the "collunit" chain closes any progress dialog and shows the first string as an
    * alert message.
    */
   public void onEventMainThread(HomeDataHolders.StringPairHolder holder) {
		
		if (holder.getSecond().equalsIgnoreCase("collunit")) {
			if (progressDialog != null)
				progressDialog.dismiss();
			AppMsg.makeText(this, holder.getFirst(), AppMsg.STYLE_ALERT).show();
		}
	}
   
   /**
    * Runs the gift check on currentItem. When giftbox is 1 and no setting is stored, or the stored
    * one is not marked received, a gift dialog is shown first; otherwise the buy flow starts
    * directly.
    */
   private void checkGiftThenInstall() {
		if (currentItem.getGiftbox() == 1) {
			final AppDialogs dialogHelper = new AppDialogs(this);
			// A separate helper instance is created here and captured by the dialog listener for
			// the later insert.
			final DatabaseHelper2 mHelper = new DatabaseHelper2(this);
			GiftSetting setting = mHelper.getSettingBySlug(currentItem.getApplicationId());
			if (setting == null || setting.getReceived() != 1) {
				// Zero days builds a setting with no receive time and shows gift_message.
				// Otherwise the receive time comes from AppUtils for that many days ahead, and
				// gift_message_days is shown with the count, for example 3.
				if (currentItem.getGiftboxDaysToGet() == 0) {
					final GiftSetting s = new GiftSetting();
					s.setReceived(0);
					s.setDays(0);
					s.setSlug(currentItem.getApplicationId());
					s.setAppName(currentItem.getTitle());
					s.setName(currentItem.getPackageName());
					s.setPicture(currentItem.getAvatar());
					
					pendingClickListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// On confirm the listener starts the buy flow with whatever
							// currentItem holds at click time, then stores the prepared setting
							// unless one already exists.
							startBuyFlow(currentItem);
							mHelper.insertPackageIfAbsent(s);
						}
					};
					dialogHelper.showGiftDialog(R.string.gift_message, 0, pendingClickListener);
				} else {
					final GiftSetting s = new GiftSetting();
					s.setReceived(0);
					s.setDays(currentItem.getGiftboxDaysToGet());
					s.setName(currentItem.getPackageName());
					s.setSlug(currentItem.getApplicationId());
					s.setAppName(currentItem.getTitle());
					s.setPicture(currentItem.getAvatar());
					
					long time = AppUtils.getFutureTimestamp(currentItem.getGiftboxDaysToGet());
					
					s.setTimeToReceive(time);
					
					pendingClickListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startBuyFlow(currentItem);
							mHelper.insertPackageIfAbsent(s);
						}
					};
					dialogHelper.showGiftDialog(R.string.gift_message_days, currentItem.getGiftboxDaysToGet(), pendingClickListener);
				}
			} else {
				startBuyFlow(currentItem);
			}
		} else {
			startBuyFlow(currentItem);
		}
	}
   
   /**
    * A link labelled "collunit" closes the progress dialog and, when currentItem asks to install
    * an attached application, requests it by slug. Any extra files are queued next, then the main
    * download.
    */
   public void onEventMainThread(HomeDataHolders.DownloadNamedLinkHolder holder) {
		
		if (holder.getUrl().equalsIgnoreCase("collunit")) {
			if (progressDialog != null)
				progressDialog.dismiss();
			
			if (currentItem.getInstallAttachApplication() == 1) {
				userToken = AppUtils.getAccessToken(this);
				backgroundTasks.attachPayload(userToken, currentItem.getAttachApplicationSlug());
			}
			
			DownloadLink link = holder.getLink();
			
			final List<String> listExtra = link.getExtraDownloads();
			// Extras are queued only when the list is non-empty and its first entry is non-empty,
			// so a list holding one empty string queues nothing.
			if (listExtra.size() > 0 && listExtra.get(0).length() > 0) {
			   for (String url : listExtra) {
				   // Spaces are escaped before parsing, so "a b.apk" becomes "a%20b.apk"; the
				   // destination file name is still taken from the unescaped url.
				   Uri uri = Uri.parse(url.replace(" ", "%20"));
				   
				   final Uri source = uri;
				   DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(source);
				   
				   // Files ending in obb go to a folder for the package under
				   // StorageUtils.obbPath, created if it is missing; other extras go to the apps
				   // download folder.
				   if (url.endsWith("obb")) {
					   String appObbPath = StorageUtils.obbPath + currentItem.getPackageName() + "/";
					   File appObbDir = new File(appObbPath);
					   if (!appObbDir.exists()) {
						   appObbDir.mkdirs();
					   }
					   request.setDestinationUri(Uri.fromFile(new File(appObbPath + AppUtils.getFileName(url))));
				   } else {
					   request.setDestinationUri(Uri.fromFile(new File(StorageUtils.appsDownloadPath + AppUtils.getFileName(url))));
				   }
				   // Extras are titled with the additional_file text formatted with the item's
				   // title, and like the main download they carry the avatar as description.
				   request.setTitle(String.format(getResources().getString(R.string.additional_file), currentItem.getTitle()));
				   request.setDescription(currentItem.getAvatar());
				   request.setDestinationDirectory(StorageUtils.appsDownloadPath.toLowerCase(Locale.US));
				   downloadManager.enqueue(request);
			   }
	       }
			
			// The main file is queued after all extras, with the item's own title.
			String url = link.getDownload();
			
			Uri uri = Uri.parse(url.replace(" ", "%20"));
			
			final Uri source = uri;
			DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(source);
			request.setTitle(currentItem.getTitle());
			request.setDescription(currentItem.getAvatar());
			configureDownload(request, url);
			downloadManager.enqueue(request);
		}
	} 
   
   /**
    * Destination setup for the main download: the directory lower-cased with Locale.US, and a file
    * named from the url inside StorageUtils.appsDownloadPath.
    */
   private static void configureDownload(DownloadManager.DownloadRequest request, String url) {
		request.setDestinationDirectory(StorageUtils.appsDownloadPath.toLowerCase(Locale.US));
		request.setDestinationUri(Uri.fromFile(new File(StorageUtils.appsDownloadPath + AppUtils.getFileName(url))));
	}
   
   /**
    * A null title shows nothing. A title containing "exist" offers to install the existing file,
    * delete it or close the dialog, and any other title is shown as an alert. Every path then
    * removes the download entry identified by holder.getSize().
    */
   public void onEventMainThread(final HomeDataHolders.AppMediaHolder holder) {
	    
		if (holder.getTitle() != null) {
			if (holder.getTitle().contains("exist")) {
				AppDialogs dialog = new AppDialogs(this);
				dialog.showFileExistsDialog("apps", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE: {
							// The "_auto_install" preference, false when unset, chooses between
							// AppUtils.installApk and AutoInstallTask; the task receives the file
							// path and currentItem's title.
							boolean autoInstall = CollectionUnitActivity.this.getSharedPreferences("_Pelvetia", 0)
									.getBoolean("_auto_install", false);
							if (!autoInstall) {
								AppUtils.installApk(CollectionUnitActivity.this, 
								 StorageUtils.appsDownloadPath + AppUtils.getFileName(holder.getUrl()));
							} else {
								AutoInstallTask task = new AutoInstallTask(CollectionUnitActivity.this);
								String[] params = new String[2];
								params[0] = StorageUtils.appsDownloadPath + AppUtils.getFileName(holder.getUrl());
								params[1] = currentItem.getTitle();
								task.execute(params);
							}
						} break;
						case DialogInterface.BUTTON_NEGATIVE: {
							// The negative button deletes the downloaded file at the same path the
							// install choice would use.
							String filePath = StorageUtils.appsDownloadPath + AppUtils.getFileName(holder.getUrl());
							AppUtils.deleteFile(filePath);
						} break;
						case DialogInterface.BUTTON_NEUTRAL: {
							dialog.dismiss();
						} break;
						}
					}
				});
			} else {
				AppMsg.makeText(this, holder.getTitle(), AppMsg.STYLE_ALERT).show();
			}
		}
		downloadManager.removeDownload(holder.getSize());
	}
   
   /**
    * Keeps the installed flags in contentItems in step with package broadcasts, then refreshes the
    * adapter. The data string has the form package:name, so splitting on ':' and taking index 1
    * gives the name; for example "package:a.b" gives "a.b".
    */
   private final class PackageChangeReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {			
            String action = intent.getAction();
		    if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
		         String fullPackageName = intent.getDataString();
		         String addedPkg = fullPackageName.split(":")[1];
		         
		         for (ContentItemInfo i : contentItems) {
		        	String p = i.getPackageName();
		        	// Only item package names that contain a dot are compared, ignoring case;
		        	// items with a null or dotless name are never changed.
		        	if (p != null && p.contains(".") 
		        			&& p.equalsIgnoreCase(addedPkg)) {		        		
		        		i.setInstalled(true);
					 }		        	
		         }
		         // The adapter is refreshed once after the whole list has been scanned, even when
		         // no item matched.
		         contentAdapter.notifyDataSetChanged();
		    } else if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
		    	String fullPackageName = intent.getDataString();
		        String removedPackg    = fullPackageName.split(":")[1];
		         
		        for (ContentItemInfo i : contentItems) {
		        	String p = i.getPackageName();
		        	if (p != null && p.contains(".") 
		        			&& p.equalsIgnoreCase(removedPackg)) {		        		
		        		i.setInstalled(false);
					 }		        	
		         }
		         contentAdapter.notifyDataSetChanged();
		      }
		    }
	} 
}

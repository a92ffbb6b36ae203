/*
 * Stores app data in one SQLite database with six tables: download-later entries, downloaded
 * content, recent search queries, installed package/version pairs, per-package gift metadata and
 * slug-keyed settings. Callers pass and receive model objects (GiftSetting, DownloadLaterItem,
 * ContentItem, HomeActivity.KeyValue), and the methods map their getters and setters to columns,
 * mostly through the constant names declared at the top. Almost every method opens the database
 * with getWritableDatabase or getReadableDatabase, does its work and closes it before returning,
 * so no connection is held between calls. Several existence checks scan a whole table in Java and
 * compare ignoring case, while updates, deletes and keyed reads match in SQL with exact equality.
 */
package id.pelvetia.com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import id.pelvetia.com.HomeActivity;
import id.pelvetia.com.model.ContentItem;
import id.pelvetia.com.model.DownloadLaterItem;
import id.pelvetia.com.model.GiftSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Each table and column name below is a constant shared by the CREATE statements and the queries,
 * so renaming one here changes the schema and its queries together. Existing databases only pick
 * up schema changes through onUpgrade.
 */
public final class DatabaseHelper2 extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "AppStoreVn.db";
  /**
   * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
   * drops and recreates all six tables.
   */
  private static final int DATABASE_VERSION = 17;

  private static final String systemMetadataTable = "system_metadata";
  /**
   * systemDataColumn holds a GiftSetting slug and systemStorageColumn holds its received value, as
   * written by insertSettings and read back by getSettingBySlug.
   */
  private static final String systemDataColumn = "system_data";
  private static final String systemStorageColumn = "system_storage";

  // Download Later
  private static final String downloadLaterTable = "Download_Later";
  /**
   * idColumn is the INTEGER PRIMARY KEY of both download tables. No insert sets it, so SQLite
   * assigns it as the rowid.
   */
  private static final String idColumn = "id";
  private static final String slugColumn = "slug";
  private static final String authorColumn = "author";
  private static final String nameColumn = "name";
  private static final String iconUrlColumn = "icon_url";
  private static final String price1Column = "price1";
  private static final String price2Column = "price2";
  private static final String packageNameColumn = "package_name";

  private static final String typeColumn = "type";

  // Downloaded Content
  private static final String downloadedContentTable = "Downloaded_Content";
  private static final String versionColumn = "version";

  // Recent Search
  private static final String recentSearchTable = "Recent_Search";
  private static final String queryColumn = "query";

  private static final String versionNumberColumn = "version_number";

  /**
   * This has the same column name as nameColumn. For downloaded content it holds the ContentItem
   * file name.
   */
  private static final String contentNameColumn = "name";

  // Installed apps
  private static final String installedAppsTable = "InstalledApps";
  private static final String packageMetadataColumn = "package_metadata";
  private static final String appVersionColumn = "app_version";
  /**
   * Holds the GiftSetting days value. getDownloadableSettings selects only rows where this value
   * is not 0.
   */
  private static final String downloadDaysColumn = "dtg_metadata";
  private static final String timeToReceiveColumn = "ttr_metadata";
  private static final String osMetadataTable = "os_metadata";
  /**
   * Holds the GiftSetting received value. insertPackageIfAbsent writes it and
   * updatePackageReceived overwrites it.
   */
  private static final String receivedColumn = "is_rec_metadata";

  // path to file
  private static final String pathColumn = "path";

  /**
   * Passing a null cursor factory selects the default cursor. The file is created or upgraded
   * lazily on the first getWritableDatabase or getReadableDatabase call, not here.
   */
  public DatabaseHelper2(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    String CREATE_DOWNLOAD_LATER_TABLE =
        "CREATE TABLE "
            + downloadLaterTable
            + "("
            + idColumn
            + " INTEGER PRIMARY KEY,"
            + slugColumn
            + " TEXT,"
            + nameColumn
            + " TEXT,"
            + authorColumn
            + " TEXT,"
            + iconUrlColumn
            + " TEXT,"
            + price1Column
            + " TEXT,"
            + price2Column
            + " TEXT,"
            + packageNameColumn
            + " TEXT,"
            + typeColumn
            + " TEXT"
            + ")";
    db.execSQL(CREATE_DOWNLOAD_LATER_TABLE);

    // Columns are created in the order id(0), slug(1), type(2), version(3), version_number(4),
    // name(5), path(6). getDownloadedContentByType reads them by these positions, so inserting or
    // reordering a column here shifts those reads.
    String CREATE_DOWNLOADED_CONTENT_TABLE =
        "CREATE TABLE "
            + downloadedContentTable
            + "("
            + idColumn
            + " INTEGER PRIMARY KEY,"
            + slugColumn
            + " TEXT,"
            + typeColumn
            + " TEXT,"
            + versionColumn
            + " TEXT,"
            + versionNumberColumn
            + " INTEGER,"
            + contentNameColumn
            + " TEXT,"
            + pathColumn
            + " TEXT"
            + ")";
    db.execSQL(CREATE_DOWNLOADED_CONTENT_TABLE);

    // This table has a single TEXT column and no key, so only the check in saveRecentSearch keeps
    // duplicates out. Reads use column index 0.
    String CREATE_RECENT_SEARCH_TABLE =
        "CREATE TABLE " + recentSearchTable + "(" + queryColumn + " TEXT" + ")";
    db.execSQL(CREATE_RECENT_SEARCH_TABLE);

    // There is no primary key or unique constraint, so addInstalledAppIfMissing does its own
    // duplicate check before inserting.
    String CREATE_INSTALLED_APPS_TABLE =
        "CREATE TABLE "
            + installedAppsTable
            + "("
            + packageNameColumn
            + " TEXT,"
            + appVersionColumn
            + " TEXT"
            + ")";
    db.execSQL(CREATE_INSTALLED_APPS_TABLE);

    // package_metadata has no unique constraint either; insertPackageIfAbsent looks for an
    // existing row before it inserts.
    String CREATE_OS_METADATA_TABLE =
        "CREATE TABLE "
            + osMetadataTable
            + "("
            + packageMetadataColumn
            + " TEXT,"
            + slugColumn
            + " TEXT,"
            + nameColumn
            + " TEXT,"
            + iconUrlColumn
            + " TEXT,"
            + downloadDaysColumn
            + " TEXT,"
            + timeToReceiveColumn
            + " TEXT,"
            + receivedColumn
            + " TEXT"
            + ")";
    db.execSQL(CREATE_OS_METADATA_TABLE);

    String CREATE_SYSTEM_METADATA_TABLE =
        "CREATE TABLE "
            + systemMetadataTable
            + "("
            + systemDataColumn
            + " TEXT,"
            + systemStorageColumn
            + " TEXT"
            + ")";
    db.execSQL(CREATE_SYSTEM_METADATA_TABLE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    // Any upgrade, whatever old and new versions are passed, drops all six tables and rebuilds
    // them empty through onCreate, so rows stored under the old version are not carried over. IF
    // EXISTS stops the drop from failing when a table was never created.
    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + downloadLaterTable);
    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + downloadedContentTable);
    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + recentSearchTable);
    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + installedAppsTable);
    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + osMetadataTable);
    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + systemMetadataTable);

    onCreate(sqLiteDatabase);
  }

  /**
   * Inserts one row per item with no duplicate check, reusing one open database for the whole
   * list. An empty list just opens and closes the database.
   */
  public void insertSettings(List<GiftSetting> giftSettings) {
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues value;

    for (GiftSetting github2 : giftSettings) {
      value = new ContentValues();
      value.put(systemDataColumn, github2.getSlug());
      value.put(systemStorageColumn, github2.getReceived());
      db.insert(systemMetadataTable, null, value);
    }

    db.close();
  }

  /**
   * Performs the same insert as insertSettings for a single item. It also skips the duplicate
   * check, so two calls for one slug leave two rows.
   */
  public void insertSetting(GiftSetting giftSetting) {
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues value;

    value = new ContentValues();
    value.put(systemDataColumn, giftSetting.getSlug());
    value.put(systemStorageColumn, giftSetting.getReceived());
    db.insert(systemMetadataTable, null, value);
    db.close();
  }

  public void deleteAllSettings() {
    SQLiteDatabase db = this.getWritableDatabase();
    // delete all data in settings table
    String clearDBQuery = "DELETE FROM " + systemMetadataTable;
    db.execSQL(clearDBQuery);
    db.close();
  }

  /**
   * Matches the slug exactly. When several rows share the slug, each one is read in turn and
   * overwrites giftSetting, so the last row returned wins. Returns null when no row matches.
   */
  public GiftSetting getSettingBySlug(String slug) {
    GiftSetting giftSetting = null;
    String selectPackage =
        "SELECT * FROM " + systemMetadataTable + " WHERE " + systemDataColumn + " = ?";
    SQLiteDatabase db = this.getWritableDatabase();
    Cursor snappedView = db.rawQuery(selectPackage, new String[]{String.valueOf(slug)});

    if (snappedView.moveToFirst()) {
      do {
        giftSetting = new GiftSetting();
        giftSetting.setReceived(snappedView.getInt(snappedView.getColumnIndex(systemStorageColumn)));
        giftSetting.setSlug(snappedView.getString(snappedView.getColumnIndex(systemDataColumn)));
      } while (snappedView.moveToNext());
    }

    snappedView.close();
    db.close();
    return giftSetting;
  }

  // OS package
  public void insertPackageIfAbsent(GiftSetting giftSetting) {
    // hasPackageMetadata opens and closes its own connection before this method opens another for
    // the insert. The check ignores case, so "Com.A" is not inserted when "com.a" is already
    // present.
    if (!hasPackageMetadata(giftSetting.getName())) {
      SQLiteDatabase db = this.getWritableDatabase();
      ContentValues value = new ContentValues();
      value.put(packageMetadataColumn, giftSetting.getName());
      value.put(downloadDaysColumn, giftSetting.getDays());
      value.put(receivedColumn, giftSetting.getReceived());    // status
      value.put(slugColumn, giftSetting.getSlug());    // slug
      value.put(nameColumn, giftSetting.getAppName());    // name
      value.put(iconUrlColumn, giftSetting.getPicture());    // icon_url
      value.put(timeToReceiveColumn, giftSetting.getTimeToReceive());    // time_to_receive
      db.insert(osMetadataTable, null, value);
      db.close();
    }
  }

  /**
   * Unlike hasPackageMetadata, this lookup uses SQL =, which matches exactly. Returns null when
   * nothing matches and the last matching row when several do.
   */
  public GiftSetting getPackageSetting(String packageName) {
    GiftSetting giftSetting = null;
    String selectPackage =
        "SELECT * FROM "
            + osMetadataTable
            + " WHERE "
            + packageMetadataColumn
            + " = ?";
    SQLiteDatabase db = this.getWritableDatabase();
    Cursor snappedView = db.rawQuery(selectPackage, new String[]{String.valueOf(packageName)});

    if (snappedView.moveToFirst()) {
      do {
        giftSetting = new GiftSetting();
        giftSetting.setDays(
            snappedView.getInt(snappedView.getColumnIndex(downloadDaysColumn)));
        giftSetting.setReceived(
            snappedView.getInt(snappedView.getColumnIndex(receivedColumn)));  // status
        // The name comes from the argument, not the row; because = matched, both hold the same
        // text.
        giftSetting.setName(packageName);
        giftSetting.setSlug(
            snappedView.getString(snappedView.getColumnIndex(slugColumn)));
        giftSetting.setAppName(
            snappedView.getString(snappedView.getColumnIndex(nameColumn)));
        giftSetting.setPicture(
            snappedView.getString(snappedView.getColumnIndex(iconUrlColumn)));  // icon_url
        giftSetting.setTimeToReceive(
            snappedView.getLong(
                snappedView.getColumnIndex(timeToReceiveColumn))); // time_to_receive
      } while (snappedView.moveToNext());
    }

    snappedView.close();
    db.close();
    return giftSetting;
  }

  /**
   * Scans every row in Java instead of filtering in SQL, so the comparison can ignore case. The
   * flag is tested at the top of the loop, so after a match the loop stops at the next row instead
   * of reading the rest.
   */
  private boolean hasPackageMetadata(String packageName) {
    SQLiteDatabase db = this.getWritableDatabase();
    boolean bl = false;
    Cursor snappedView = db.rawQuery("SELECT * FROM " + osMetadataTable, null);
    if (snappedView.moveToFirst()) {
      do {
        if (bl) {
          break;
        }
        if (snappedView
            .getString(snappedView.getColumnIndex(packageMetadataColumn))
            .equalsIgnoreCase(packageName)) {
          bl = true;
        }
      } while (snappedView.moveToNext());
    }
    snappedView.close();
    db.close();
    return bl;
  }

  /**
   * Deletes only rows whose package_metadata equals name exactly; rows that differ only in case
   * remain.
   */
  public void deletePackageMetadata(String name) {
    SQLiteDatabase db = this.getWritableDatabase();
    String where = packageMetadataColumn + " = ?";
    db.delete(osMetadataTable, where, new String[]{name});
    // close the database
    db.close();
  }

  /**
   * Rows whose days value is 0 are left out. Rows where it is NULL are left out too, because a
   * comparison with NULL is never true in SQL. Returns an empty list, never null, when nothing
   * matches.
   */
  public List<GiftSetting> getDownloadableSettings() {
    List<GiftSetting> giftSettings = new ArrayList<>();
    GiftSetting giftSetting;
    String selectPackage = "SELECT * FROM " + osMetadataTable + " WHERE " + downloadDaysColumn + "!=0";
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor snappedView = db.rawQuery(selectPackage, null);

    if (snappedView.moveToFirst()) {
      do {
        giftSetting = new GiftSetting();
        giftSetting.setDays(snappedView.getInt(snappedView.getColumnIndex(downloadDaysColumn)));
        giftSetting.setReceived(snappedView.getInt(snappedView.getColumnIndex(receivedColumn)));
        giftSetting.setName(
            snappedView.getString(snappedView.getColumnIndex(packageMetadataColumn)));
        giftSetting.setSlug(snappedView.getString(snappedView.getColumnIndex(slugColumn)));
        giftSetting.setAppName(snappedView.getString(snappedView.getColumnIndex(nameColumn)));
        giftSetting.setPicture(snappedView.getString(snappedView.getColumnIndex(iconUrlColumn)));  // icon_url
        giftSetting.setTimeToReceive(
            snappedView.getLong(
                snappedView.getColumnIndex(timeToReceiveColumn))); // time_to_receive
        giftSettings.add(giftSetting);
      } while (snappedView.moveToNext());
    }

    snappedView.close();
    db.close();
    return giftSettings;
  }

  /**
   * Returns true when at least one row with exactly this package name was updated, and false when
   * none matched. received is stored as the string given.
   */
  private boolean updatePackageReceived(String name, String received) {
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put(receivedColumn, received);
    int rowChanged = db.update(
        osMetadataTable, cv, packageMetadataColumn + " = ?", new String[]{name});
    if (rowChanged == 0) {
      db.close();
      return false;
    }
    db.close();
    return true;
  }

  // Installed Apps
  private void insertInstalledApps(List<HomeActivity.KeyValue> installedApps) {
    // Bulk insert with no duplicate check, unlike addInstalledAppIfMissing. One connection serves
    // the whole list.
    SQLiteDatabase db = this.getWritableDatabase();
    for (HomeActivity.KeyValue app : installedApps) {
      ContentValues values = new ContentValues();
      values.put(packageNameColumn, app.getKey());
      values.put(appVersionColumn, app.getValue());

      db.insert(installedAppsTable, null, values);
    }
    db.close();
  }

  public void addInstalledAppIfMissing(HomeActivity.KeyValue app) {
    // isInstalledApp ignores case, so a key that differs only in case counts as present and is not
    // inserted.
    if (!isInstalledApp(app.getKey())) {
      SQLiteDatabase db = this.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put(packageNameColumn, app.getKey());
      values.put(appVersionColumn, app.getValue());
      db.insert(installedAppsTable, null, values);
      db.close();
    }
  }

  /**
   * Reports whether the table has any row, using the count of a cursor over a full select.
   */
  private boolean hasInstalledApps() {
    boolean isDataSaved = false;

    SQLiteDatabase db = this.getWritableDatabase();
    Cursor c = db.rawQuery("SELECT * FROM " + installedAppsTable, null);
    if (c.getCount() != 0) {
      isDataSaved = true;
    }
    c.close();
    db.close();
    return isDataSaved;
  }

  /**
   * Returns true when at least one row with exactly this package name was removed.
   */
  public boolean deleteInstalledApp(String name) {
    SQLiteDatabase db = this.getWritableDatabase();
    String where = packageNameColumn + " = ?";
    int s = db.delete(installedAppsTable, where, new String[]{name});
    // close the database
    db.close();
    return s != 0;
  }

  /**
   * Scans every installed-app row in Java and compares ignoring case. Returns false for an empty
   * table.
   */
  public boolean isInstalledApp(String packageName) {
    boolean installed = false;
    SQLiteDatabase db = this.getWritableDatabase();
    String selectInstalled = "SELECT * FROM " + installedAppsTable;
    Cursor c = db.rawQuery(selectInstalled, null);
    if (c.moveToFirst()) {
      do {
        if (installed) {
          break;
        }
        if (c.getString(c.getColumnIndex(packageNameColumn)).equalsIgnoreCase(packageName)) {
          installed = true;
        }
      } while (c.moveToNext());
    }
    c.close();
    db.close();
    return installed;
  }

  // Same match as isInstalledApp(String), but leaves the given database open.
  private boolean isInstalledApp(SQLiteDatabase db, String packageName) {
    boolean installed = false;
    Cursor c = db.rawQuery("SELECT * FROM " + installedAppsTable, null);
    // A new cursor starts before the first row, so moveToNext alone reaches the first row. The
    // loop ends at the first match or after the last row.
    while (!installed && c.moveToNext()) {
      installed = c.getString(c.getColumnIndex(packageNameColumn)).equalsIgnoreCase(packageName);
    }
    // Only the cursor is closed here. The caller owns db and may still be reading another cursor
    // from it.
    c.close();
    return installed;
  }

  /**
   * Returns false when no row has exactly this package name, and true when at least one row
   * received the new version.
   */
  private boolean updateInstalledAppVersion(String name, String version) {
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put(appVersionColumn, version);

    if (db.update(installedAppsTable, cv, packageNameColumn + " = ?", new String[]{name}) == 0) {
      db.close();
      return false;
    }
    db.close();
    return true;
  }

  // Recent Search
  public void saveRecentSearch(String query) {
    // Apostrophes are stripped because the query is embedded between single quotes below. The
    // stripped text is both the duplicate key and the stored value, so "don't" is saved as "dont".
    String query2 = query.replace("'", "");
    String checkDuplicate =
        "SELECT * FROM "
            + recentSearchTable
            + " WHERE "
            + queryColumn
            + " = "
            + "'"
            + query2
            + "'";
    SQLiteDatabase db = this.getWritableDatabase();
    Cursor snappedView = db.rawQuery(checkDuplicate, null);
    // Inserts only when no identical row exists. The comparison is SQL =, so "Maps" and "maps" are
    // stored as separate entries.
    if (snappedView.getCount() == 0) {
      ContentValues contentValues = new ContentValues();
      contentValues.put(queryColumn, query2);
      db.insert(recentSearchTable, null, contentValues);
    }
    snappedView.close();
    db.close();
  }

  /**
   * Wrapping the argument in % matches entries that contain it anywhere. Any % or _ in the
   * argument also acts as a wildcard, and SQLite's LIKE ignores case for ASCII letters by default.
   */
  private List<String> searchRecentSearches(String query) {
    List<String> results = new ArrayList<>();
    String q = "SELECT * FROM " + recentSearchTable + " WHERE query LIKE ?";
    SQLiteDatabase db = this.getWritableDatabase();
    Cursor snappedView = db.rawQuery(q, new String[]{"%" + query + "%"});
    if (snappedView.moveToFirst()) {
      do {
        results.add(snappedView.getString(0));
      } while (snappedView.moveToNext());
    }
    snappedView.close();
    db.close();
    return results;
  }

  /**
   * With no ORDER BY, SQLite returns the rows in no guaranteed order. Index 0 is the table's only
   * column.
   */
  public List<String> getRecentSearches() {
    List<String> recentSearches = new ArrayList<>();
    String selectRecents = "SELECT * FROM " + recentSearchTable;
    SQLiteDatabase db = this.getWritableDatabase();
    Cursor snappedView = db.rawQuery(selectRecents, null);
    if (snappedView.moveToFirst()) {
      do {
        recentSearches.add(snappedView.getString(0));
      } while (snappedView.moveToNext());
    }
    snappedView.close();
    db.close();
    return recentSearches;
  }

  // download later
  // true means added, false means already present
  public boolean addDownloadLaterItem(DownloadLaterItem app) {
    // Becomes true only on the path that inserts.
    boolean firstTime = false;
    String checkDuplicate =
        "SELECT * FROM "
            + downloadLaterTable
            + " WHERE "
            + slugColumn
            + " = ?";
    SQLiteDatabase db = this.getWritableDatabase();

    // Duplicates are detected by exact slug match only, so two entries with different slugs but
    // the same package name are both kept.
    Cursor snappedView = db.rawQuery(checkDuplicate, new String[]{String.valueOf(app.getSlug())});
    if (snappedView.getCount() == 0) {
      ContentValues values = new ContentValues();
      values.put(slugColumn, app.getSlug());
      values.put(authorColumn, app.getAuthor());
      values.put(nameColumn, app.getAppName());
      values.put(iconUrlColumn, app.getImageUrl());
      // Prices are stored in TEXT columns as strings. getDownloadLaterItemsByType reads them back
      // with getInt, which converts numeric text such as "15" to 15.
      String price1 = String.valueOf(app.getPrice1());
      String price2 = String.valueOf(app.getPrice2());
      values.put(price1Column, price1);
      values.put(price2Column, price2);
      values.put(packageNameColumn, app.getPackageName());
      values.put(typeColumn, app.getType());
      db.insert(downloadLaterTable, null, values);

      firstTime = true;
    }

    snappedView.close();
    db.close();

    return firstTime;
  }

  // download later
  // true means deleted, false means nothing was deleted
  public boolean deleteDownloadLaterItem(String slug) {
    SQLiteDatabase db = this.getWritableDatabase();
    String where = slugColumn + " = ?";
    // delete returns the number of rows removed, matching the slug exactly.
    int len = db.delete(downloadLaterTable, where, new String[]{slug});
    // close the database
    db.close();

    return len != 0;
  }

  /**
   * Filters by exact type and marks each row by whether its package is in the installed-apps
   * table. The result is therefore only as current as that table, which addInstalledAppIfMissing
   * and deleteInstalledApp maintain.
   */
  public List<DownloadLaterItem> getDownloadLaterItemsByType(String type) {
    List<DownloadLaterItem> downloadLaterItems = new ArrayList<>();
    String selectApps =
        "SELECT * FROM " + downloadLaterTable + " WHERE " + typeColumn + " = ?";
    SQLiteDatabase db = this.getWritableDatabase();

    Cursor snappedView = db.rawQuery(selectApps, new String[]{String.valueOf(type)});
    if (snappedView.moveToFirst()) {
      do {
        DownloadLaterItem item = new DownloadLaterItem();
        item.setSlug(snappedView.getString(snappedView.getColumnIndex(slugColumn)));
        item.setAppName(snappedView.getString(snappedView.getColumnIndex(nameColumn)));
        item.setAuthor(snappedView.getString(snappedView.getColumnIndex(authorColumn)));
        item.setImageUrl(snappedView.getString(snappedView.getColumnIndex(iconUrlColumn)));
        item.setPrice1(snappedView.getInt(snappedView.getColumnIndex(price1Column)));
        item.setPrice2(snappedView.getInt(snappedView.getColumnIndex(price2Column)));
        item.setPackageName(
            snappedView.getString(snappedView.getColumnIndex(packageNameColumn)));
        item.setType(snappedView.getString(snappedView.getColumnIndex(typeColumn)));
        // Uses the overload that takes db, which leaves the connection open while the outer cursor
        // is still being read. The public isInstalledApp closes the database it gets.
        if (isInstalledApp(db, snappedView.getString(snappedView.getColumnIndex(packageNameColumn)))) {
          item.setInstalled(true);
        } else {
          item.setInstalled(false);
        }
        downloadLaterItems.add(item);
      } while (snappedView.moveToNext());
    }

    snappedView.close();
    db.close();

    return downloadLaterItems;
  }

  // Downloaded content
  private void insertDownloadedContent(ContentItem content) {
    // SQLite assigns the row id. There is no duplicate check, so one slug can gain several rows
    // with different version numbers, which getLatestDownloadedContent reduces to the highest.
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues contentValues = new ContentValues();
    contentValues.put(slugColumn, content.getSlug());
    contentValues.put(typeColumn, content.getType());
    contentValues.put(versionColumn, content.getVersion());
    contentValues.put(contentNameColumn, content.getFileName());
    contentValues.put(versionNumberColumn, content.getVersionNumber());
    contentValues.put(pathColumn, content.getPath());
    db.insert(downloadedContentTable, null, contentValues);
    db.close();
  }

  /**
   * Deletes by exact file name in the name column, not by slug, and reports whether any row was
   * removed.
   */
  private boolean deleteDownloadedContentByName(String name) {
    SQLiteDatabase db = this.getWritableDatabase();
    String where = contentNameColumn + " = ?";
    int a = db.delete(downloadedContentTable, where, new String[]{name});
    // close the database
    db.close();
    return a != 0;
  }

  /**
   * Reads columns by position, following the CREATE order. Index 4, version_number, is not copied,
   * so the returned items have no version number set.
   */
  private List<ContentItem> getDownloadedContentByType(String type) {
    List<ContentItem> content = new ArrayList<>();
    String selectContent =
        "SELECT * FROM " + downloadedContentTable + " WHERE " + typeColumn + "=?";
    SQLiteDatabase db = this.getWritableDatabase();
    Cursor snappedView = db.rawQuery(selectContent, new String[]{String.valueOf(type)});
    if (snappedView.moveToFirst()) {
      do {
        ContentItem item = new ContentItem();
        item.setSlug(snappedView.getString(1));
        item.setType(snappedView.getString(2));
        item.setVersion(snappedView.getString(3));
        item.setFileName(snappedView.getString(5));
        item.setPath(snappedView.getString(6));
        content.add(item);
      } while (snappedView.moveToNext());
    }
    snappedView.close();
    db.close();
    return content;
  }

  // highest version number per slug, skipping entries without a version number
  private List<ContentItem> getLatestDownloadedContent(String type) {
    List<ContentItem> contents = new ArrayList<>();
    // For each slug of the given type, MAX picks the highest version_number. For example, rows
    // (a,1), (a,3) and (b,NULL) give the groups (a,3) and (b,NULL).
    String q =
        "SELECT slug,MAX(version_number) FROM "
            + downloadedContentTable
            + " WHERE "
            + typeColumn
            + "=?"
            + " GROUP BY "
            + slugColumn;
    System.out.println(q);
    SQLiteDatabase db = this.getWritableDatabase();
    Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(type)});
    if (cursor.moveToFirst()) {
      while (!cursor.isAfterLast()) {
        // A group whose maximum reads as 0 is skipped; in the example only (a,3) is returned. The
        // cursor must advance before continue, or the loop would revisit the same row forever.
        if (cursor.getInt(1) == 0) {
          cursor.moveToNext();
          continue;
        }
        ContentItem item = new ContentItem();
        item.setSlug(cursor.getString(0));
        item.setVersionNumber(cursor.getInt(1));
        contents.add(item);
        cursor.moveToNext();
      }
    }
    cursor.close();
    db.close();
    return contents;
  }

  /**
   * Fetching the database before closing it means this call opens, or creates, the database when
   * it was not already open.
   */
  private void closeDatabase() {
    SQLiteDatabase db = this.getWritableDatabase();
    db.close();
  }
}

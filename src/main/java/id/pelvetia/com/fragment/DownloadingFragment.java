/*
 * Lists the downloads for one store, lets the user act on a row through dialogs, and keeps a
 * multi-row selection with an action menu. setup builds a DownloadManager query for the store's
 * download path and opens one shared cursor. The adapter, row clicks, cancel logic and selection
 * sync all read this cursor and move its position, so code that reads a column must first position
 * it, as hasDownloadId does. While the fragment is resumed, two observers watch the cursor:
 * content changes prune the selection and may close a pending queued dialog, and data changes
 * refresh the list's visibility. Dialog buttons hand off to small listener classes that call the
 * fragment's DownloadManager.
 */
package id.pelvetia.com.fragment;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import id.pelvetia.com.DownloadedFileManagerActivity;
import id.pelvetia.com.R;
import id.pelvetia.com.adapter.DownloadItemView;
import id.pelvetia.com.adapter.DownloadListAdapter;
import id.pelvetia.com.download.DownloadManager;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.util.StorageUtils;
import id.pelvetia.com.view.AppDialogs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * @description Controller untuk tab downloading
 */
public final class DownloadingFragment extends BaseFragment
	implements android.content.DialogInterface.OnCancelListener,
	android.view.View.OnClickListener,
	android.widget.AdapterView.OnItemClickListener,
	android.widget.ExpandableListView.OnChildClickListener,
	DownloadItemView.ItemCheckListener
{

	/*
	 * @description Controller untuk observe content utama
	 * yang mengakibatkan adanya perubahan status dalam database
	 * */
	private final class CursorContentObserver extends ContentObserver
	{

		/**
		 * Passing a Handler created here means onChange is posted through the Looper of the thread
		 * that constructs the fragment, through this field's initializer, rather than run inline
		 * on the thread that reports the change.
		 */
		public CursorContentObserver()
		{
			super(new Handler());
		}

		@Override
		public final void onChange(boolean flag)
		{
			// A change in the underlying download rows can remove ids, so the selection and any
			// open keep-or-remove dialog are reconciled against the cursor.
			syncSelectionWithCursor();
		}


	}

	private final class CursorDataObserver extends DataSetObserver
	{

		@Override
		public final void onChanged()
		{
			// Fires after a requery, such as the one in onResume, so the list is shown or hidden
			// to match the new row count.
			updateListVisibility();
		}



	}

	private static final String LOG_TAG = "DM";

	private Button viewFullButton;
	private ImageButton deleteButton;
	private ImageButton deselectAllButton;
	private ImageButton closeMenuButton;
	private ViewGroup actionMenu;

	private ListView listView;
	private DownloadListAdapter adapter;
	/**
	 * Package-visible so the pause, resume and retry listeners can reach it through their fragment
	 * reference.
	 */
	DownloadManager downloadController;
	/**
	 * One cursor shared by the adapter and every method here. It is null when the query returned
	 * none, and hasCursor guards the lifecycle methods against that case.
	 */
	private Cursor cursor;
	private CursorContentObserver contentObserver = new CursorContentObserver();
	private CursorDataObserver dataObserver = new CursorDataObserver();
	/**
	 * Store key taken from the arguments. It picks the download path in setup, the button colour
	 * in onCreateView and whether zip files open as comics, and the reader-choice listeners also
	 * read it.
	 */
	String storeName;

	/**
	 * Column indexes are resolved once in setup; if the query returned no cursor they keep Java's
	 * default of zero.
	 */
	private int statusColumn;
	private int idColumn;
	private int uriColumn;
	private int localUriColumn;
	private int reasonColumn;
	/**
	 * Id of the download whose keep-or-remove dialog is open, or null. It is set together with
	 * dialog and cleared together with it in onCancel.
	 */
	private java.lang.Long pendingCancelId = null;
	private android.app.AlertDialog dialog;
	/**
	 * Ids of checked rows. They are saved under the selection key across state changes and pruned
	 * against the cursor when its content changes.
	 */
	private Set<Long> selectedIds = new HashSet<>();

	@Override
	protected final void setup()
	{
		// Keeps this instance, with its cursor and selection, when the activity is recreated
		// instead of rebuilding it.
		setRetainInstance(true);
		Bundle bundle = getArguments();
		storeName = bundle.getString("_store_");
		downloadController = new DownloadManager(context.getContentResolver(), context.getPackageName());
		downloadController.initialize();
		DownloadManager.DownloadQuery query = (new DownloadManager.DownloadQuery()).setDefaults();
		// Matching ignores case, so Books and BOOKS both pick the ebook path. apps, games and home
		// share one path, and any unmatched store name falls back to the apps path.
		if(storeName.equalsIgnoreCase("apps") || storeName.equalsIgnoreCase("games") || storeName.equalsIgnoreCase("home"))
		{
			// The path is lower-cased with Locale.US so the result does not depend on the device
			// locale, for example the Turkish dotted I.
			query.filterByPath(StorageUtils.appsDownloadPath.toLowerCase(Locale.US));
		} else
		if(storeName.equalsIgnoreCase("books"))
		{
			query.filterByPath(StorageUtils.ebookPath.toLowerCase(Locale.US));
		} else
		if(storeName.equalsIgnoreCase("comics"))
		{
			query.filterByPath(StorageUtils.comicPath.toLowerCase(Locale.US));
		} else
		if(storeName.equalsIgnoreCase("movies"))
		{
			query.filterByPath(StorageUtils.moviesPath.toLowerCase(Locale.US));
		} else
		{
			query.filterByPath(StorageUtils.appsDownloadPath.toLowerCase(Locale.US));		
		}
		// Rows come back ordered by last_modified_timestamp, which fixes both the list order and
		// the positions that onItemClick maps back to rows.
		DownloadManager.DownloadQuery query1 = query.orderBy("last_modified_timestamp");
		cursor = downloadController.query(query1);
		// With no cursor nothing below runs: adapter stays null and the column indexes keep their
		// default of zero.
		if (hasCursor())
		{
			// Hands the cursor's deactivate, requery and close calls over to the activity
			// lifecycle.
			getActivity().startManagingCursor(cursor);
			// getColumnIndexOrThrow raises IllegalArgumentException when a column is absent, so a
			// changed schema fails here rather than on the first read.
			statusColumn = cursor.getColumnIndexOrThrow("status");
			idColumn = cursor.getColumnIndexOrThrow("_id");
			uriColumn = cursor.getColumnIndexOrThrow("uri");
			localUriColumn = cursor.getColumnIndexOrThrow("local_uri");
			reasonColumn = cursor.getColumnIndexOrThrow("reason");
			// The fragment is passed as the ItemCheckListener, so row check boxes report through
			// onItemChecked and read their state through isItemChecked.
			adapter = new DownloadListAdapter(context, cursor, this);
		}
	}

	/**
	 * Offers cancel on the negative button, pause on the positive and close on the neutral, for a
	 * row that onItemClick found in status 1 or 2.
	 */
	private void showRunningDialog(final long downloadId)
	{
		(new android.app.AlertDialog.Builder(context)).setTitle(R.string.download_running).setMessage(R.string.dialog_running_body).setNegativeButton(R.string.cancel_running_download, cancelListener(downloadId)).setPositiveButton(R.string.pause_download, pauseListener(downloadId)).setNeutralButton(R.string.close, dismissListener()).show();
	}

	/*
	 * @description Fungsi untuk menulis output dialog yang digunakan
	 * untuk pemrosesan terhadap downloading
	 * */
	private void showQueuedDialog(final long downloadId)
	{
		(new android.app.AlertDialog.Builder(context))
				.setTitle(R.string.download_queued)
				.setMessage(R.string.dialog_paused_body)
				.setNegativeButton(R.string.delete_download,
						cancelListener(downloadId))
				.setPositiveButton(R.string.resume_download,
						resumeListener(downloadId))
				.setNeutralButton(R.string.close, dismissListener()).show();
	}

	/**
	 * Shown for status 16 rows and for completed rows whose local file cannot be opened. The
	 * caller supplies the message, and the buttons delete or retry the download.
	 */
	private void showUnavailableDialog(final long downloadId, String systemFacingReason)
	{
		(new android.app.AlertDialog.Builder(context)).setTitle(R.string.dialog_title_not_available).setMessage(systemFacingReason).setNegativeButton(R.string.delete_download, cancelListener(downloadId)).setPositiveButton(R.string.retry_download, retryListener(downloadId)).setNeutralButton(R.string.close, dismissListener()).show();
	}

	/**
	 * Builds the delete action shared by all three dialogs: it removes the download through
	 * cancelDownload, then broadcasts the cancel action carrying the id under download_id. The id
	 * is captured as a final parameter, so each dialog acts on the row it was opened for even if
	 * the shared cursor has moved since.
	 */
	private DialogInterface.OnClickListener cancelListener(final long downloadId)
	{
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				cancelDownload(downloadId);
				Intent intent = new Intent("com.appstore.vn.CANCEL_DOWNLOAD");
				intent.putExtra("download_id", downloadId);
				getActivity().sendBroadcast(intent);
			}
		};
	}
	
	/**
	 * Pause, resume and retry each wrap the id in a listener class that calls the matching
	 * DownloadManager method on this fragment's controller.
	 */
	private DialogInterface.OnClickListener pauseListener(final long downloadId) {
		return new PauseDownloadListener(this, downloadId);
	}
	
	private DialogInterface.OnClickListener resumeListener(final long downloadId) {
		return new ResumeDownloadListener(this, downloadId);
	}
	
	private DialogInterface.OnClickListener retryListener(final long downloadId) {
		return new RetryDownloadListener(this, downloadId);
	}
	
	/**
	 * Dismissing, unlike cancelling, does not reach a dialog's OnCancelListener.
	 */
	private DialogInterface.OnClickListener dismissListener() {
		return new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialoginterface, int i)
			{
				dialoginterface.dismiss();
			}
		};
	}

	/**
	 * Removes one download and picks between two DownloadManager calls by the row's state. A row
	 * with status 8 or 16 whose local_uri lies under external storage goes to removeRecords,
	 * followed by a broadcast carrying the id under download_item_. Every other case goes to
	 * removeDownload, including an id that is not in the cursor.
	 */
	private void cancelDownload(long downloadId)
	{
		boolean canDeleteFile = false;
		// hasDownloadId both checks for the id and leaves the cursor on that row, which is why
		// status and local_uri are read straight after it.
		if (hasDownloadId(downloadId))
		{
			int status = cursor.getInt(statusColumn);
			if (status == 8 || status == 16)
			{
				String mediaUri = cursor.getString(localUriColumn);
				if (mediaUri != null &&
					Uri.parse(mediaUri).getPath().startsWith(Environment.getExternalStorageDirectory().getPath()))
				{
					canDeleteFile = true;
				}
			}
		}
		if (canDeleteFile) {
			downloadController.removeRecords(new long[] {downloadId});
			Intent intent = new Intent("com.appstore.vn.CANCEL_DOWNLOAD");
			intent.putExtra("download_item_", downloadId);
			context.sendBroadcast(intent);
		} else {
			downloadController.removeDownload(downloadId);
		}
	}
	
	/*
	 * @description Fungsi untuk menampilkan status Download
	 * */
	private void showStatusDialog(Cursor cursor)
	{
		int status = cursor.getInt(statusColumn);
		long downloadId = cursor.getInt(idColumn);
		int reason;
		String systemFacingReason;
		switch (status)
		{
		case 4:
	     	boolean waitingToRetry = (cursor.getInt(reasonColumn) == 3);
        	if (waitingToRetry)
        	{
        	    android.app.AlertDialog dialog = (new android.app.AlertDialog.Builder(context))
        			    .setTitle(R.string.dialog_title_queued_body)
        			    .setMessage(R.string.dialog_queued_body)
        			    .setPositiveButton(R.string.keep_queued_download, null)
        			    .setNegativeButton(R.string.remove_download, cancelListener(downloadId))
        			    .setOnCancelListener(this)
        			    .show();
        		pendingCancelId = downloadId;
                this.dialog = dialog;
        	} else {
        		showQueuedDialog(downloadId);
        	}
	     		return;
	        
		case 2:
		case 1:
	        showRunningDialog(downloadId);
	        return;
	        
	    case 16:
        	reason = cursor.getInt(reasonColumn);
        	switch(reason)
        	{
        	case 1008:
				systemFacingReason = getString(R.string.dialog_cannot_resume);
				break;
				
			case 1007: 
				systemFacingReason = getString(R.string.dialog_media_not_found);
				break;
				
			case 1006: 
				if (isStoredExternally(cursor)) 
				{
					systemFacingReason = getString(R.string.dialog_insufficient_space_on_external);
				} else 
				{
					systemFacingReason = getString(R.string.dialog_insufficient_space_on_cache);
				}
				break;
				
			case 1009: 
				if (isStoredExternally(cursor)) 
				{
					systemFacingReason = getString(R.string.dialog_file_already_exists);
				} else {
					systemFacingReason = getString(R.string.dialog_failed_body);
				}
				break;
				
			default: 
				systemFacingReason = getFailedMessage();
				break;
        	}
        	showUnavailableDialog(downloadId, systemFacingReason);
			return;	    

	    case 8:
	        Uri uri = Uri.parse(cursor.getString(localUriColumn));
	        try {
	          ContentResolver contentResolver = context.getContentResolver();
	          contentResolver.openFileDescriptor(uri, "r").close();
	        } catch (FileNotFoundException exc) {
	          Log.d(LOG_TAG, "Failed to open download " + cursor.getLong(idColumn), exc);
	          downloadId = cursor.getLong(idColumn);
	          systemFacingReason = getString(R.string.dialog_file_missing_body);
	          showUnavailableDialog(downloadId, systemFacingReason);
	          return;
	        } catch (IOException ex) {

	        }
			String fileNameStruct = cursor.getString(uriColumn);
			fileNameStruct = fileNameStruct.substring(fileNameStruct.lastIndexOf(".") + 1,
					fileNameStruct.length());
	        if (fileNameStruct.equalsIgnoreCase("apk")) {
	        	AppUtils.installApk(context, cursor.getString(localUriColumn));
	        } else if (fileNameStruct.equalsIgnoreCase("epub")) {
			    final String fileName = cursor.getString(localUriColumn);
				if (AppUtils.canOpenEpubFile(context, fileName)) {
					Intent intent1 = new Intent(Intent.ACTION_VIEW);
					intent1.setDataAndType(Uri.parse(fileName), "application/epub+zip");
					intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent1);
				} else {
					AppDialogs dialog = new AppDialogs(context);
					dialog.showConfirm(
							R.string.no_ebook_reader,
							new EbookReaderPromptListener(this));
				}	        
	        } else if (!fileNameStruct.equalsIgnoreCase("zip")
					|| !(storeName.equalsIgnoreCase("apps"))) {
			    if (fileNameStruct.equalsIgnoreCase("zip") &&
					    storeName.equalsIgnoreCase("comics")) {
					final String fileName = cursor.getString(localUriColumn);
					if (AppUtils.canOpenComicFile(context, fileName)) {
						Intent intent1 = new Intent(Intent.ACTION_VIEW);
						intent1.setDataAndType(Uri.parse(fileName), "application/x-acv");
						intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent1);
					} else {
						AppDialogs dialog = new AppDialogs(context);
						dialog.showConfirm(
								R.string.no_comic_reader,
								new ComicReaderPromptListener(this));
					}
				}
			}
			return;

		default:
		    break;
		    
		}
	}

	@Override
	protected final void startLoading()
	{

	}

	/*
	 * @description Mengembalikan nilai string pada resource sebagai penanda sistem gagal
	 * */
	private String getFailedMessage()
	{
		return getString(R.string.dialog_failed_body);
	}

	/*
	 * @description Menentukan apakah file di external store
	 * */
	private boolean isStoredExternally(Cursor cursor)
	{
		// Only a file-scheme local_uri can count as external; a null value, or any other scheme
		// such as content, returns false.
		String fileName = cursor.getString(localUriColumn);
		if (fileName != null)
		{
			Uri uri = Uri.parse(fileName);
			if (uri.getScheme().equals("file"))
			{
				// Prefix check against the external storage root: /storage/emulated/0/Download/a
				// passes, while a path under /data does not.
				return Uri.parse(fileName).getPath().startsWith(Environment.getExternalStorageDirectory().getPath());
			}
		}
		return false;
	}

	/*
	 * @description Mengembalikan nilai string ketika download mengalami kegagalan
	 * */
	private String getFailureMessage(Cursor cursor)
	{
	    int reason = cursor.getInt(reasonColumn);
	    switch (reason)
	    {
	    case 1006: 
			return isStoredExternally(cursor) ? getString(R.string.dialog_insufficient_space_on_external) : getString(R.string.dialog_insufficient_space_on_cache);

		case 1008: 
			return getString(R.string.dialog_cannot_resume);

		case 1007: 
			return getString(R.string.dialog_media_not_found);

		case 1009: 
			if (isStoredExternally(cursor)) {
				return getString(R.string.dialog_file_already_exists);
			} else {
				return getFailedMessage();
			}

		default: 
			return getFailedMessage();
		}
	}

	private void openCompletedDownload(Cursor cursor)
	{
		 Uri uri = Uri.parse(cursor.getString(localUriColumn));
	        try {
	            ContentResolver contentResolver = context.getContentResolver();
	            contentResolver.openFileDescriptor(uri, "r").close();
	        } catch (FileNotFoundException exc) {
	            Log.d(LOG_TAG, "Failed to open download " + cursor.getLong(idColumn), exc);
	            showUnavailableDialog(cursor.getLong(idColumn), getString(R.string.dialog_file_missing_body));
	            return;
	        } catch (IOException ex) {
	            
	        }
	        String fileNameStruct = cursor.getString(uriColumn);
			fileNameStruct = fileNameStruct.substring(fileNameStruct.lastIndexOf(".") + 1,
					fileNameStruct.length());
	        if (fileNameStruct.equalsIgnoreCase("apk")) {
	        	AppUtils.installApk(context, cursor.getString(localUriColumn));
	        } else {
				if (fileNameStruct.equalsIgnoreCase("epub")) {
					final String fileName = cursor.getString(localUriColumn);
					if (AppUtils.canOpenEpubFile(context, fileName)) {
						Intent intent1 = new Intent(Intent.ACTION_VIEW);
						intent1.setDataAndType(Uri.parse(fileName), "application/epub+zip");
						intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent1);
					} else {
						AppDialogs dialog = new AppDialogs(context);
						dialog.showConfirm(
								R.string.no_ebook_reader,
								new EbookReaderPromptListener(this));
					}

				} else {
					if (fileNameStruct.equalsIgnoreCase("zip")
							&& storeName.equalsIgnoreCase("apps")) {
						return;
					} else {
						if (fileNameStruct.equalsIgnoreCase("zip")
								&& storeName.equalsIgnoreCase("comics")) {
							final String fileName = cursor
									.getString(localUriColumn);
							if (AppUtils.canOpenComicFile(context, fileName)) {
								Intent intent1 = new Intent(Intent.ACTION_VIEW);
								intent1.setDataAndType(Uri.parse(fileName), "application/x-acv");
								intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent1);
							} else {
								AppDialogs dialog = new AppDialogs(context);
								dialog.showConfirm(
										R.string.no_comic_reader,
										new ComicReaderPromptListener(this));
							}
						}
					}
				}
			}
	}

	private void openEpub(String fileName)
	{
		if (AppUtils.canOpenEpubFile(context, fileName)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(fileName), "application/epub+zip");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			AppDialogs dialog = new AppDialogs(context);
			dialog.showConfirm(
					R.string.no_ebook_reader,
					new EbookReaderPromptListener(this));
		}
	}

	private void openComic(String fileName)
	{
		if (AppUtils.canOpenComicFile(context, fileName)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(fileName), "application/x-acv");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			AppDialogs dialog = new AppDialogs(context);
			dialog.showConfirm(
					R.string.no_comic_reader,
					new ComicReaderPromptListener(this));
		}
	}
	/*
	 * @description Proses yang dijalankan ketika tab downloading muncul ke posisi utama
	 * dan dianggap sedang aktif
	 * */
	@Override
	public final void onResume()
	{
		super.onResume();
		// Observers are registered only while the fragment is resumed, paired with onPause. The
		// requery that follows reloads rows changed while paused and, through dataObserver,
		// refreshes the list.
		if (hasCursor()) {
			cursor.registerContentObserver(contentObserver);
			cursor.registerDataSetObserver(dataObserver);
			requeryCursor();
		}
	}

	/*
	 * @description Melepas observer cursor ketika fragment tidak aktif
	 * */
	@Override
	public final void onPause()
	{
		super.onPause();
		if (hasCursor())
		{
			// Must mirror the registration in onResume, because unregistering an observer that was
			// never registered makes the observable throw IllegalStateException.
			cursor.unregisterContentObserver(contentObserver);
			cursor.unregisterDataSetObserver(dataObserver);
		}
	}

	/*
	 * @description Fungsi untuk menghancurkan fragment
	 * */
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
	}

	private void requeryCursor()
	{
		// Cursor.requery re-runs the query in place and notifies the registered DataSetObservers.
		cursor.requery();
	}

	private boolean hasCursor()
	{
		return cursor != null;
	}

	/*
	 * @description Mengatur visibilitas list download item
	 * */
	private void updateListVisibility()
	{
		// The list is hidden first, so a null or empty cursor leaves it gone. With rows it is
		// shown, and invalidateViews redraws each visible row from the current cursor data.
		listView.setVisibility(View.GONE);
		if (cursor == null || cursor.getCount() == 0) {
			return;
		}
		listView.setVisibility(View.VISIBLE);
		listView.invalidateViews();
	}

	/*
	 * @description Menampilkan atau menyembunyikan menu aksi sesuai item yang terpilih
	 * */
	private void updateActionMenu()
	{
		boolean hasSelected = !selectedIds.isEmpty();
		// Current visibility decides whether this is a transition, so the appear or disappear
		// animation plays only when the menu's state actually changes, not on every check or
		// uncheck.
		boolean inActionMode = actionMenu.getVisibility() == View.VISIBLE;

		if (hasSelected) {
			if (selectedIds.size() == 1) {
				DownloadManager.DownloadQuery query = (new DownloadManager.DownloadQuery())
						.setFilterById(new long[] {((Long) selectedIds.iterator().next()).longValue()});
				Cursor cursor = downloadController.query(query);
				int status;
				try {
					cursor.moveToFirst();
					status = cursor.getInt(statusColumn);
				}
				catch (Throwable throwable) {
					cursor.close();
					throw throwable;
				}
				switch (status) {
					default:
						cursor.close();
						break;
				}
			}

			if (!inActionMode) {
				actionMenu.setVisibility(View.VISIBLE);
				actionMenu.startAnimation(android.view.animation.AnimationUtils
						.loadAnimation(context, R.anim.footer_appear));
			}
			 return;
		}

		if (inActionMode) {
			actionMenu.setVisibility(View.GONE);
			actionMenu.startAnimation(android.view.animation.AnimationUtils
					.loadAnimation(context, R.anim.footer_disappear));
		}
	}

	private void checkSingleSelection()
	{
		if (selectedIds.size() == 1) {
			DownloadManager.DownloadQuery query = (new DownloadManager.DownloadQuery())
					.setFilterById(new long[] {((Long) selectedIds.iterator().next()).longValue()});
			Cursor cursor = downloadController.query(query);
			int status;
			try {
				cursor.moveToFirst();
				status = cursor.getInt(statusColumn);
			}
			catch (Throwable throwable) {
				cursor.close();
				throw throwable;
			}
			switch (status) {
			default:
				cursor.close();
				break;
			}
		}
	}

	private ListView getListView()
	{
		return listView;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		// Cancel listener of the keep-or-remove dialog. A back press or the cancel() call in
		// syncSelectionWithCursor lands here and clears the pending state, so the sync code does
		// not cancel the same dialog twice.
		pendingCancelId = null;
		dialog = null;
		return;
	}

	@Override
	public final void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		// The set is copied into a long array because a Bundle can store long[] but not Set<Long>;
		// the order is whatever the HashSet iterates in.
		long list[] = new long[selectedIds.size()];
		Iterator<Long> iterator = selectedIds.iterator();
		for (int i = 0; i < list.length; i++) {
			list[i] = ((Long) iterator.next()).longValue();
		}

		bundle.putLongArray("selection", list);
	}

	@Override
	public final void onActivityCreated(Bundle bundle)
	{
		super.onActivityCreated(bundle);
		// Runs only when restoring. The saved ids replace the current set, then the list and the
		// menu are redrawn to match; ids whose rows are gone are pruned later by
		// syncSelectionWithCursor.
		if (bundle != null) {
			selectedIds.clear();
			long selection[] = bundle.getLongArray("selection");
			int count = selection.length;
			for (int i = 0; i < count; i++) {
				long l = selection[i];
				selectedIds.add(Long.valueOf(l));
			}

			updateListVisibility();
			updateActionMenu();
		}
	}


	@Override
	public final void onItemChecked(long itemId, boolean itemChecked)
	{
		// Called from adapter rows. Adding an id twice or removing an absent one leaves the set
		// unchanged, and the menu is re-evaluated every time.
		if (itemChecked) {
			selectedIds.add(Long.valueOf(itemId));
		} else {
			selectedIds.remove(Long.valueOf(itemId));
		}
		updateActionMenu();
	}

	@Override
	public final boolean isItemChecked(long itemId)
	{
		return selectedIds.contains(Long.valueOf(itemId));
	}

	@Override
	public final boolean onChildClick(android.widget.ExpandableListView expandablelistview, View view, int i, int j, long l)
	{
		return false;
	}



	/*
	 * @description Fungsi untuk handling item terpilih dari clicking
	 * */
	@Override
	public final void onItemClick(android.widget.AdapterView<?> adapterview, View view, int position, long id)
	{
		// Positions the shared cursor on the clicked row. Every column read below comes from this
		// row, and the cursor stays there afterwards for other code.
		cursor.moveToPosition(position);
		Cursor cursor = this.cursor;
		long downloadId = cursor.getInt(idColumn);
		String systemFacingReason;
		int reason;
		// Branches on the status column: 1 or 2 offer running actions, 4 a queued dialog, 8 opens
		// the file and 16 explains the failure. Any other status does nothing.
		switch (cursor.getInt(statusColumn))
		{
		case 1:
		case 2:
			showRunningDialog(downloadId);
			return;

		default:
			return;
			
		case 4:
       		// Status 4 with reason 3 gets a keep-or-remove dialog that is recorded in
       		// pendingCancelId and dialog, so syncSelectionWithCursor can close it once the row
       		// leaves that state. Any other reason gets the resume-or-delete dialog.
       		boolean waitingToRetry = cursor.getInt(reasonColumn) == 3;
       		if (waitingToRetry)
       		{
       			android.app.AlertDialog dialog = (new android.app.AlertDialog.Builder(context))
       					.setTitle(R.string.dialog_title_queued_body)
       					.setMessage(R.string.dialog_queued_body)
       					.setPositiveButton(R.string.keep_queued_download, null)
       					.setNegativeButton(R.string.remove_download, cancelListener(downloadId))
       					.setOnCancelListener(this).show();
       			pendingCancelId = Long.valueOf(downloadId);
       			this.dialog = dialog;
       		} else {
       		    showQueuedDialog(downloadId);
       		}
       		return;
        case 8:
        	// Before dispatching, the local file is opened read-only and closed at once to check
        	// that it exists. FileNotFoundException turns into the file-missing dialog with retry
        	// and delete, while any other IOException is ignored and the open carries on.
        	Uri uri = Uri.parse(cursor.getString(localUriColumn));
		    try {
		        ContentResolver contentResolver = context.getContentResolver();
		        contentResolver.openFileDescriptor(uri, "r").close();
		    } catch (FileNotFoundException exc) {
		        Log.d(LOG_TAG, "Failed to open download " + cursor.getLong(idColumn), exc);
		        downloadId = cursor.getLong(idColumn);
		        systemFacingReason = getString(R.string.dialog_file_missing_body);
		        showUnavailableDialog(downloadId, systemFacingReason);
		        return;
		    } catch (IOException ex) {
		        
		    }
		    // The extension is everything after the last dot of the uri column, so a uri ending in
		    // Game.APK gives APK, which matches apk ignoring case. A uri with no dot makes
		    // lastIndexOf return -1, so the whole string is kept and no branch matches.
		    String fileNameStruct = cursor.getString(uriColumn);
			fileNameStruct = fileNameStruct.substring(fileNameStruct.lastIndexOf(".") + 1,
					fileNameStruct.length());
			if (fileNameStruct.equalsIgnoreCase("apk")) {

				// installApk receives the local_uri, not the remote uri the extension was taken
				// from.
				AppUtils.installApk(context, cursor.getString(localUriColumn));
			} else if (fileNameStruct.equalsIgnoreCase("epub")) {
				final String fileName = cursor.getString(localUriColumn);
				// When an app can take the epub, the file is sent as ACTION_VIEW with the epub
				// MIME type. Otherwise a confirm prompt leads through EbookReaderPromptListener to
				// a reader choice.
				if (AppUtils.canOpenEpubFile(context, fileName)) {
					Intent intent1 = new Intent(Intent.ACTION_VIEW);
					intent1.setDataAndType(Uri.parse(fileName), "application/epub+zip");
					intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent1);
				} else {
					AppDialogs dialog = new AppDialogs(context);
					dialog.showConfirm(
							R.string.no_ebook_reader,
							new EbookReaderPromptListener(this));
				}

			} else {
				// A zip in the apps store is ignored. A zip in the comics store opens as a comic,
				// or prompts for a viewer through ComicReaderPromptListener. A zip in any other
				// store, or any other extension, does nothing.
				if (fileNameStruct.equalsIgnoreCase("zip")
						&& storeName.equalsIgnoreCase("apps")) {
					return;
				} else {
					if (fileNameStruct.equalsIgnoreCase("zip")
							&& storeName.equalsIgnoreCase("comics")) {
						final String fileName = cursor
								.getString(localUriColumn);
						if (AppUtils.canOpenComicFile(context, fileName)) {
							Intent intent1 = new Intent(Intent.ACTION_VIEW);
							intent1.setDataAndType(Uri.parse(fileName), "application/x-acv");
							intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent1);
						} else {
							AppDialogs dialog = new AppDialogs(context);
							dialog.showConfirm(
									R.string.no_comic_reader,
									new ComicReaderPromptListener(this));
						}
					}
				}
			}
            return;

        case 16:
        	// Reasons map to messages: 1008 gives cannot-resume and 1007 media-not-found. 1006
        	// gives insufficient space, external or cache depending on where local_uri points.
        	// 1009 gives file-exists only for external files, and anything else gets the generic
        	// failed text.
        	reason = cursor.getInt(reasonColumn);
        	switch(reason)
        	{
        	case 1008:
				systemFacingReason = getString(R.string.dialog_cannot_resume);
				break;
				
			case 1007: 
				systemFacingReason = getString(R.string.dialog_media_not_found);
				break;
				
			case 1006: 
				if (isStoredExternally(cursor)) 
				{
					systemFacingReason = getString(R.string.dialog_insufficient_space_on_external);
				} else 
				{
					systemFacingReason = getString(R.string.dialog_insufficient_space_on_cache);
				}
				break;
				
			case 1009: 
				if (isStoredExternally(cursor)) 
				{
					systemFacingReason = getString(R.string.dialog_file_already_exists);
				} else {
					systemFacingReason = getString(R.string.dialog_failed_body);
				}
				break;
				
			default: 
				systemFacingReason = getFailedMessage();
				break;
        	}
        	showUnavailableDialog(downloadId, systemFacingReason);
			return;
		}
	}
	
	
    @Override
    public final void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.selection_delete:
            // Each selected id is removed and broadcast. cancelDownload moves the shared cursor,
            // and any content observer callback arrives later through its Handler post, so it
            // cannot alter selectedIds in the middle of this loop.
            for (Long long1 : selectedIds)
            {
                cancelDownload(long1.longValue());
                Intent intent = new Intent("com.appstore.vn.CANCEL_DOWNLOAD");
                intent.putExtra("download_id", long1);
                getActivity().sendBroadcast(intent);
            }
            // The selection is emptied after the loop, which also hides the action menu.
            clearSelection();
            break;
            
        case R.id.deselect_all:
            // Removes the id of every row in the cursor from the selection.
            if(cursor.moveToFirst())
            {
                do
                {
                    long l = cursor.getLong(idColumn);
                    selectedIds.remove(Long.valueOf(l));
                } while(cursor.moveToNext());
            }
            // Selected ids that are not in the cursor are kept, so the menu stays open while any
            // of them remain.
            updateActionMenu();
            break;
        case R.id.btn_view_full_downloaded_file: 
        	startActivity(new Intent(getActivity(), DownloadedFileManagerActivity.class));
        	break;
            
        case R.id.close_action_menu:
        	// Closing the menu is done by clearing the selection, and updateActionMenu then hides
        	// the menu.
        	clearSelection();
        	break;
        }
    }
	
    private void clearSelection()
    {
        selectedIds.clear();
        updateActionMenu();
    }
    
    /**
     * Reconciles state with the cursor after a content change. First, every selected id without a
     * row is dropped: with rows 3 and 5 and a selection of {3, 7}, the selection becomes {3}.
     * Then, if a keep-or-remove dialog is pending and its row still exists, the dialog is
     * cancelled once that row is no longer status 4 with reason 3. A pending id whose row has
     * vanished leaves the dialog open.
     */
    public final void syncSelectionWithCursor()
    {
        Set<Long> set = new HashSet<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            long l = cursor.getLong(idColumn);
            set.add(Long.valueOf(l));
            cursor.moveToNext();
        }
        
        // Removal goes through the iterator, because calling selectedIds.remove inside this loop
        // would throw ConcurrentModificationException.
        Iterator<Long> iterator = selectedIds.iterator();
        while (iterator.hasNext())
        {
            if (!set.contains(iterator.next()))
            {
                iterator.remove();
            }
        }

        // hasDownloadId leaves the cursor on the pending row, so the status and reason reads below
        // refer to it.
        if(pendingCancelId != null && hasDownloadId(pendingCancelId.longValue()))
        {
        	int status = cursor.getInt(statusColumn);
        	if (status != 4 || !isQueuedReason(cursor))
        	{
        	    // cancel() reaches onCancel through the registered listener, which clears
        	    // pendingCancelId and dialog.
        	    dialog.cancel();
        	}
        }
    }
    
    /*
     * @description Memindahkan cursor ke baris dengan id tersebut bila ada
     * */
    private boolean hasDownloadId(long downloadId)
    {
        // Linear scan from the first row. On a match it returns true with the cursor left on that
        // row, which callers read next; otherwise it returns false with the cursor past the last
        // row.
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            if (cursor.getLong(idColumn) == downloadId)
            {
                return true;
            }
            cursor.moveToNext();
        }
        return false;
    }
    
    private boolean isQueuedReason(Cursor cursor)
    {
        // Reason 3 is the same value onItemClick tests to choose the keep-or-remove dialog.
        return cursor.getInt(reasonColumn) == 3;
    }
    
    private long[] getSelectedIds()
    {
        long al[] = new long[selectedIds.size()];
        Iterator<Long> iterator = selectedIds.iterator();
        for (int i = 0; i < al.length; i++)
        {
            al[i] = iterator.next().longValue();
        }

        return al;
    }
    
    private void pruneSelection()
    {
        Set<Long> set = new HashSet<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            long l = cursor.getLong(idColumn);
            set.add(Long.valueOf(l));
            cursor.moveToNext();
        }

        Iterator<Long> iterator = selectedIds.iterator();
        while (iterator.hasNext())
        {
            if (!set.contains(iterator.next()))
            {
                iterator.remove();
            }
        }

    }

	@Override
	public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
	{
		// Inflated without a parent, so layout parameters from the container are not applied. The
		// view reads storeName and adapter as setup left them.
		rootView = layoutinflater.inflate(R.layout.tab_downloading, null);
		listView = (android.widget.ListView)rootView.findViewById(R.id.list_downloading);
        listView.setOnItemClickListener(this);
        viewFullButton = (Button)rootView.findViewById(R.id.btn_view_full_downloaded_file);
        // Button colour follows the same store groups as the path filter in setup; an unmatched
        // store keeps the layout's own background.
        if(storeName.equalsIgnoreCase("apps") || storeName.equalsIgnoreCase("games") || storeName.equalsIgnoreCase("home"))
        {
            viewFullButton.setBackgroundResource(R.drawable.btn_green_selector);
        } else
        if(storeName.equalsIgnoreCase("books"))
        {
            viewFullButton.setBackgroundResource(R.drawable.btn_orange_selector);
        } else
        if(storeName.equalsIgnoreCase("comics"))
        {
            viewFullButton.setBackgroundResource(R.drawable.btn_blue_selector);
        } else
        if(storeName.equalsIgnoreCase("movies"))
        {
            viewFullButton.setBackgroundResource(R.drawable.btn_red_selector);
        }
        viewFullButton.setOnClickListener(this);
        actionMenu = (ViewGroup)rootView.findViewById(R.id.action_menu);
        deleteButton = (ImageButton)rootView.findViewById(R.id.selection_delete);
        deleteButton.setOnClickListener(this);
        
        deselectAllButton = (ImageButton)rootView.findViewById(R.id.deselect_all);
        deselectAllButton.setOnClickListener(this);
        
        closeMenuButton = (ImageButton)rootView.findViewById(R.id.close_action_menu);
        closeMenuButton.setOnClickListener(this);
        // Without a cursor the adapter is null and the list stays empty, and updateListVisibility
        // then hides it.
        listView.setAdapter(adapter);
        updateListVisibility();
        return rootView;
	}
}

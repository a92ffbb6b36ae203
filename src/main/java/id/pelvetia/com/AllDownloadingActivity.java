/*
 * Shows the download table as a list sorted by last modified time, and lets the user act on a row
 * through a dialog chosen by its status code, or check rows and delete them together. onCreate
 * queries a DownloadManager once, caches column indices and hands the cursor to a
 * DownloadListAdapter. onResume and onPause attach and detach two observers: provider changes
 * prune the selection and close a stale queued dialog, and data changes toggle the list's
 * visibility. The selectedIds set is shared by the check callbacks, the footer action menu and
 * saved instance state. Deletion goes through cancelDownload and is followed by a broadcast
 * carrying the download id.
 */
package id.pelvetia.com;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import id.pelvetia.com.adapter.DownloadItemView;
import id.pelvetia.com.adapter.DownloadListAdapter;
import id.pelvetia.com.download.DownloadManager;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.view.AppDialogs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Acts as its own listener for dialog cancel, button clicks, row clicks and check changes, so
 * every callback shares the cursor, selection and queued-dialog fields below.
 */
public class AllDownloadingActivity extends SherlockFragmentActivity
	implements DialogInterface.OnCancelListener, View.OnClickListener, 
	AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener,
	DownloadItemView.ItemCheckListener {
	
	/**
	 * Created in onCreate and again in reloadCursor; used for the list query, the single-id
	 * queries in updateFooter, and the pause, resume, restart and remove calls.
	 */
	DownloadManager downloadManager;
	/**
	 * Null when the query returns nothing; hasCursor guards setup and the lifecycle methods.
	 * Several methods move its position, so the current row is whatever the last scan or
	 * onItemClick left.
	 */
	private Cursor cursor;
	private DownloadListAdapter adapter;
	private ListView listView;
    /**
     * Registered on the cursor in onResume and removed in onPause, so provider changes are only
     * handled while the activity is in the foreground.
     */
    private AllDownloadingActivity.ContentChangeObserver contentObserver =
    		new AllDownloadingActivity.ContentChangeObserver();
    private AllDownloadingActivity.DataChangeObserver dataSetObserver =
    		new AllDownloadingActivity.DataChangeObserver();
    private static final String logTag = "DM";
    /**
     * Id of the row whose queued dialog is open, or null. Set together with dialog in
     * showStatusDialog and cleared together with it in onCancel.
     */
    private Long queuedDownloadId = null;
	/**
	 * Ids of checked rows. onDownloadsChanged drops ids that left the cursor, and
	 * onSaveInstanceState stores the set under "selection".
	 */
	private Set<Long> selectedIds = new HashSet<Long>();
	private AlertDialog dialog;
    /**
     * Column indices into cursor, assigned only when the cursor is non-null. updateFooter reuses
     * statusColumn on a second query, which assumes that query returns the same column order.
     */
    private int statusColumn;
    private int idColumn;
    private int uriColumn;
    private int localUriColumn;
    private int reasonColumn;
	/**
	 * Opens DownloadedFileManagerActivity through onClick.
	 */
	private Button viewFullButton;
    /**
     * View containing the currently visible action menu.
     */
    private ViewGroup actionMenu;

    /**
     * Action menu button used to delete downloads.
     */
    private ImageButton deleteButton;

    /**
     * Action menu button used to select all downloads.
     */
    private ImageButton deselectAllButton;

    /**
     * Action menu button used to close the action menu.
     */
    private ImageButton closeButton;
    
    /**
     * The Handler is created when the field initializer runs, which happens when the activity is
     * instantiated on the main thread, so onChange is delivered on that thread.
     */
    private final class ContentChangeObserver extends ContentObserver {
        public ContentChangeObserver() {
            super(new Handler());
        }       
        
        @Override
        public final void onChange(boolean selfChange) {
            onDownloadsChanged();
        }       
    }

    
    /**
     * Notified when the cursor's data is refreshed, e.g. by requeryCursor, and re-evaluates
     * whether the list should be shown.
     */
    private final class DataChangeObserver extends DataSetObserver {
        @Override
        public final void onChanged() {
            updateListVisibility();
        }
    }
    
    /**
     * Works in two passes over the cursor. It first collects every current id and removes selected
     * ids that are absent: selection {5, 9} with rows {5, 7} leaves {5}. It then decides whether
     * the open queued dialog is stale.
     */
    public final void onDownloadsChanged() {
    	Set<Long> temp = new HashSet<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            temp.add(cursor.getLong(idColumn));
            cursor.moveToNext();
        }
        for (Iterator<Long> it = selectedIds.iterator(); it.hasNext();) {
            if (!temp.contains(it.next())) {
                it.remove();
            }
        }
        // status 4: paused
        if (queuedDownloadId != null && containsDownload(queuedDownloadId)
                && (cursor.getInt(statusColumn) != 4 || !isQueuedForWifi(cursor))) {
            dialog.cancel();
        }
    }
    
    /**
     * Linear scan from the first row. On a match it returns with the cursor on that row; otherwise
     * it leaves the cursor after the last row. Callers read columns right after a true result.
     */
    private boolean containsDownload(long id) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getLong(idColumn) == id) {
                return true;
            }
            cursor.moveToNext();
        }
        return false;
    }
    
    private boolean isQueuedForWifi(Cursor cursor) {
        // Reads the given cursor's current row, so the caller must have positioned it first.
        return cursor.getInt(reasonColumn) == 3;
    }

    /**
     * Same first pass as onDownloadsChanged: keeps only selected ids that still appear in the
     * cursor, e.g. {3, 8} with rows {8} becomes {8}.
     */
    private void pruneSelection() {
        Set<Long> temp = new HashSet<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            temp.add(cursor.getLong(idColumn));
            cursor.moveToNext();
        }
        for (Iterator<Long> iterator = selectedIds.iterator(); iterator.hasNext();) {
            if (!temp.contains(iterator.next())) {
                iterator.remove();
            }
        }
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both branches apply the same theme. Only below API 14 is the action bar background also
		// replaced by a horizontally tiled bitmap.
		int apiVersion = android.os.Build.VERSION.SDK_INT;
		if (apiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// get actionbar for bg
			setTheme(R.style.Theme_Styled_Home);
	        BitmapDrawable bg = (BitmapDrawable) this.getResources().getDrawable(R.drawable.action_bar_home);
	        bg.setTileModeX(android.graphics.Shader.TileMode.REPEAT);
	        getSupportActionBar().setBackgroundDrawable(bg);
        }else{
        	setTheme(R.style.Theme_Styled_Home);
        }
		
		setContentView(R.layout.tab_downloading);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // initialize runs before the query. The query starts from DownloadQuery defaults and
        // orders rows by last_modified_timestamp.
        downloadManager = new DownloadManager(getContentResolver(), 
				getPackageName());
        downloadManager.initialize();
        // sort the file by last modified
        DownloadManager.DownloadQuery q = new DownloadManager.DownloadQuery().setDefaults();
        cursor = downloadManager.query(q.orderBy("last_modified_timestamp"));
        
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so a
        // changed projection fails here at startup. When the cursor is null the adapter stays null
        // and the list gets no adapter.
        if (hasCursor()) {
            // Hands the cursor's lifecycle to the activity, which deactivates and requeries it
            // with the activity's stops and restarts.
            startManagingCursor(cursor);
            statusColumn = cursor.getColumnIndexOrThrow("status");
            idColumn = cursor.getColumnIndexOrThrow("_id");
            uriColumn = cursor.getColumnIndexOrThrow("uri");
            localUriColumn = cursor.getColumnIndexOrThrow("local_uri");
            reasonColumn = cursor.getColumnIndexOrThrow("reason");
            
            // The third argument is this activity as the ItemCheckListener, whose onItemChecked
            // and isItemChecked work on selectedIds.
            adapter = new DownloadListAdapter(AllDownloadingActivity.this, cursor, this);
        }
        listView = (ListView)findViewById(R.id.list_downloading);
        listView.setOnItemClickListener(this);
        viewFullButton = (Button)findViewById(R.id.btn_view_full_downloaded_file);
        viewFullButton.setOnClickListener(this);
        
        actionMenu = (ViewGroup) findViewById(R.id.action_menu);
        deleteButton = (ImageButton) findViewById(R.id.selection_delete);
        deleteButton.setOnClickListener(this);
        deselectAllButton = (ImageButton) findViewById(R.id.deselect_all);
        deselectAllButton.setOnClickListener(this);
        closeButton = (ImageButton) findViewById(R.id.close_action_menu);
        closeButton.setOnClickListener(this);
        
        // updateListVisibility runs after the adapter is set so an empty or null cursor leaves the
        // list hidden from the start.
        listView.setAdapter(adapter);
        updateListVisibility();
	}
	
    /**
     * Repeats onCreate's query, column lookup and adapter creation with a new DownloadManager. It
     * does not touch listView or the observers.
     */
    private void reloadCursor() {
        downloadManager = new DownloadManager(getContentResolver(), 
				getPackageName());
        downloadManager.initialize();
        // sort the file by last modified
        DownloadManager.DownloadQuery q = new DownloadManager.DownloadQuery().setDefaults();
        cursor = downloadManager.query(q.orderBy("last_modified_timestamp"));
        
        if (hasCursor()) {
            startManagingCursor(cursor);
            statusColumn = cursor.getColumnIndexOrThrow("status");
            idColumn = cursor.getColumnIndexOrThrow("_id");
            uriColumn = cursor.getColumnIndexOrThrow("uri");
            localUriColumn = cursor.getColumnIndexOrThrow("local_uri");
            reasonColumn = cursor.getColumnIndexOrThrow("reason");

            adapter = new DownloadListAdapter(AllDownloadingActivity.this, cursor, this);
        }
    }
    
    /**
     * Negative cancels and removes through createCancelListener, positive pauses the download, and
     * neutral only dismisses.
     */
    private void showRunningDialog(final long downloadId) {
        new AlertDialog.Builder(AllDownloadingActivity.this)
        .setTitle(R.string.download_running)
        .setMessage(R.string.dialog_running_body)
        .setNegativeButton(R.string.cancel_running_download,
                createCancelListener(downloadId))
        .setPositiveButton(R.string.pause_download,
            new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    downloadManager.pauseDownload(downloadId);
                }
            })
        .setNeutralButton(R.string.close, createDismissListener())
        .show();    
    }
    
    /**
     * Same layout as the running dialog, but the positive button resumes instead of pausing.
     */
    private void showPausedDialog(final long downloadId) {
        new AlertDialog.Builder(AllDownloadingActivity.this)
        .setTitle(R.string.download_queued)
        .setMessage(R.string.dialog_paused_body)
        .setNegativeButton(R.string.delete_download,
                createCancelListener(downloadId))
        .setPositiveButton(R.string.resume_download,
            new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    downloadManager.resumeDownload(downloadId);
                }
            })
        .setNeutralButton(R.string.close, createDismissListener())
        .show();
    }
    
    /**
     * msg comes from the reason-code mapping in showStatusDialog or from the file-missing text.
     * The positive button restarts the download.
     */
    private void showFailedDialog(final long downloadId, String msg) {
        new AlertDialog.Builder(AllDownloadingActivity.this)
        .setTitle(R.string.dialog_title_not_available)
        .setMessage(msg)
        .setNegativeButton(R.string.delete_download,
                createCancelListener(downloadId))
        .setPositiveButton(R.string.retry_download,
            new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    downloadManager.restartDownload(downloadId);
                }
            })
        .setNeutralButton(R.string.close, createDismissListener())
        .show();
    }
    
    /**
     * cancelDownload runs before the broadcast, so the record is already handled when the
     * broadcast with extra "download_id" goes out. The delete button in onClick sends the same
     * action.
     */
    private DialogInterface.OnClickListener createCancelListener(final long downloadId) {
        return new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                cancelDownload(downloadId);
                // send broadcast to DownloadService
        		Intent i = new Intent("com.appstore.vn.CANCEL_DOWNLOAD");
        		i.putExtra("download_id", downloadId);
        		sendBroadcast(i);
            }
        };
    }

    /**
     * Same pause call as the running dialog's positive button, wrapped as a reusable listener.
     */
    @SuppressWarnings("unused")
	private DialogInterface.OnClickListener createPauseListener(final long downloadId) {
        return new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                downloadManager.pauseDownload(downloadId);
            }
        };
    }
    
    /**
     * Uses dismiss rather than cancel, so onCancel is not reached through this button.
     */
    private DialogInterface.OnClickListener createDismissListener() {
        return new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

    @SuppressWarnings("unused")
	private DialogInterface.OnClickListener createResumeListener(final long downloadId) {
        return new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                downloadManager.resumeDownload(downloadId);
            }
        };
    }
    
    @SuppressWarnings("unused")
	private DialogInterface.OnClickListener createRetryListener(final long downloadId) {
        return new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                downloadManager.restartDownload(downloadId);
            }
        };
    }
    
    /**
     * Looks up the row first. The status and local_uri reads below rely on containsDownload having
     * left the cursor on that row.
     */
    private void cancelDownload(long downloadId) {
        if(containsDownload(downloadId)){
        	
    		int status = cursor.getInt(statusColumn);
    		// status 8: finished, 16: failed
    		boolean downloadFinished = (status == 8 || status == 16);
    		
        	String localUri = cursor.getString(localUriColumn);
    		if (downloadFinished && localUri != null && Uri.parse(localUri).getPath()
            		.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                downloadManager.removeRecords(new long[] {downloadId});
                // send broadcast to DownloadService
        		Intent i = new Intent("com.appstore.vn.CANCEL_DOWNLOAD");
        		i.putExtra("download_item_", downloadId);
        		sendBroadcast(i);
        		return;
    		}
        }
        // Reached when the id is not in the cursor or the conditions above fail.
        downloadManager.removeDownload(downloadId);
    }
    
    /**
     * Expects the cursor already on the tapped row, as onItemClick arranges. Status 1 and 2 open
     * the running dialog, 4 the queued or paused dialog, 8 opens the file, and 16 a failure
     * dialog. Any other value returns without a dialog.
     */
    private void showStatusDialog(Cursor cursor) {
        String failureMsg = null;
        final long downloadId = cursor.getInt(idColumn);
        
        switch (cursor.getInt(statusColumn)) {
            // download in progress
            case 1:
            case 2:
            	
                showRunningDialog(downloadId);
                break;
            
            // paused
            case 4:
            	// Reason 3 gets a dialog kept in fields so onDownloadsChanged can cancel it when
            	// the row changes. Its positive button passes a null listener, so pressing it only
            	// closes the dialog.
            	if (isQueuedForWifi(cursor)) {
                    queuedDownloadId = downloadId;
                    dialog = new AlertDialog.Builder(AllDownloadingActivity.this)
                    .setTitle(R.string.dialog_title_queued_body)
                    .setMessage(R.string.dialog_queued_body)
                    .setPositiveButton(R.string.keep_queued_download, null)
                    .setNegativeButton(R.string.remove_download,
                    		createCancelListener(downloadId))
                    .setOnCancelListener(this).show();
                    break;
            	}
            	
                showPausedDialog(downloadId);
                break;
            
            // finished
            case 8:
            	// Same steps as openDownload. Opening and closing a read descriptor proves the
            	// file is reachable before anything is launched.
            	Uri uri = Uri.parse(cursor.getString(localUriColumn));

            try {
                getContentResolver().openFileDescriptor(uri, "r").close();
            } catch (FileNotFoundException exc ) {
                Log.d(logTag, "Failed to open download " + cursor.getLong(idColumn), exc);
                showFailedDialog(cursor.getLong(idColumn),
                        getString(R.string.dialog_file_missing_body));
                // Returns after showing the failed dialog, so no install or viewer is started for
                // a missing file.
                return;
            } catch (IOException exc) {
                // close() failed, not a problem
            }
        	String fileUN = cursor.getString(uriColumn).substring(cursor.getString(uriColumn).lastIndexOf(".") + 1, cursor.getString(uriColumn).length());
        	
	        if(fileUN.equalsIgnoreCase("apk")) {
	        	// Installs from the local path, not the remote uri used to pick the type.
	        	AppUtils.installApk(AllDownloadingActivity.this, cursor.getString(localUriColumn));
	        
	        }else if(fileUN.equalsIgnoreCase("epub")) {
        		String filePath = cursor.getString(localUriColumn);
        		// Views the file when AppUtils reports it can be opened. Otherwise a confirm
        		// dialog leads to a one-entry choice dialog that opens the reader's store page
        		// through ItemBrokerActivity.
        		if (AppUtils.canOpenEpubFile(AllDownloadingActivity.this, filePath)) {
        			Intent intent = new Intent(Intent.ACTION_VIEW); 
    				Uri fileUri = Uri.parse(filePath);
    				intent.setDataAndType(fileUri, "application/epub+zip");
    				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				startActivity(intent);
        		}else {
        			// ask user install ebook reader software
        			new AppDialogs(AllDownloadingActivity.this).showConfirm(R.string.no_ebook_reader, 
        					new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							// Any button other than positive closes the prompt without offering a
							// reader.
							if (which != DialogInterface.BUTTON_POSITIVE) return;
							// let the user choose an ebook reader from the store
                        	new AppDialogs(AllDownloadingActivity.this).showChoiceDialog(R.string.choose_book_reader_app, new String[] {
                				"Cool Reader"
                			}, new DialogInterface.OnClickListener() {
                				
                				public void onClick(DialogInterface dialog, int which) {
            						// The extras name the store, the previous screen, the
            						// application id and the referer for ItemBrokerActivity.
            						Intent intent = new Intent(AllDownloadingActivity.this, ItemBrokerActivity.class);
                		        	intent.putExtra("_store_", "apps");
                		        	intent.putExtra("_prev_scr", "manage");
                		        	intent.putExtra("application_id", "cooldreader");
                		        	intent.putExtra("_key_referer", "direct");
                		    		startActivity(intent);
                				}
                			});
        					
        					
        				}
        			});
        		}
    			
    		}else if(fileUN.equalsIgnoreCase("zip")) { 
        		String filePath = cursor.getString(localUriColumn);
        		// zip files are treated as comics and viewed with the application/x-acv type when
        		// AppUtils says they can be opened.
        		if (AppUtils.canOpenComicFile(AllDownloadingActivity.this, filePath)) {
        			Intent intent = new Intent(Intent.ACTION_VIEW); 
    				Uri fileUri = Uri.parse(filePath);
    				intent.setDataAndType(fileUri, "application/x-acv");
    				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				startActivity(intent);
        		}else {
        			// ask user install comic reader software
        			new AppDialogs(AllDownloadingActivity.this).showConfirm(R.string.no_comic_reader, 
        					new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							if (which != DialogInterface.BUTTON_POSITIVE) return;
							// let the user choose a comic reader from the store
                        	new AppDialogs(AllDownloadingActivity.this).showChoiceDialog(R.string.choose_book_reader_app, new String[] {
                				"Droid Comic Viewer"
                			}, new DialogInterface.OnClickListener() {
                				
                				public void onClick(DialogInterface dialog, int which) {
            						Intent intent = new Intent(AllDownloadingActivity.this, ItemBrokerActivity.class);
                					// The choice list has only index 0; any other value does
                					// nothing.
                					switch (which) {
            						case 0:
            							intent.putExtra("application_id", "droiddcomicdviewer");
            							intent.putExtra("_key_referer", "direct");
                			    		intent.putExtra("_store_", "apps");
                			    		intent.putExtra("_prev_scr", "manage");
            							startActivity(intent);
            							break;
            						default:
            							break;
            						}
                				}
                			});
        					
        					
        				}
        			});
        		}
	        } 
            // Returns for every extension, including ones that matched no branch.
            return;
            
            // failed
            case 16:
                // 1006 picks the external or cache insufficient-space text by isOnExternalStorage,
                // 1007 the media-not-found text, and 1008 the cannot-resume text. 1009 gives the
                // file-exists text only for external files and the generic text otherwise. Any
                // other reason gives the generic text. getFailureMessage holds the same mapping.
                switch (cursor.getInt(reasonColumn)) {
                    case 1006:
                        failureMsg = isOnExternalStorage(cursor) ?
                                getString(R.string.dialog_insufficient_space_on_external) :
                                getString(R.string.dialog_insufficient_space_on_cache);
                        break;
                    case 1007:
                        failureMsg = getString(R.string.dialog_media_not_found);
                        break;
                    case 1008:
                        failureMsg = getString(R.string.dialog_cannot_resume);
                        break;
                    case 1009:
                        failureMsg = isOnExternalStorage(cursor) ?
                                getString(R.string.dialog_file_already_exists) :
                                    getGenericFailureMessage();
                        break;
                    default:
                        failureMsg = getGenericFailureMessage();
                        break;
                }
                showFailedDialog(downloadId, failureMsg);
                return;
                
            // Statuses other than 1, 2, 4, 8 and 16 get no dialog.
            default:
                return;
        }        
    }
    
    private String getGenericFailureMessage() {
        return getString(R.string.dialog_failed_body);
    }

    /**
     * A null local_uri, or a scheme other than file, counts as not external. Otherwise this is a
     * plain prefix test: /storage/emulated/0/Download/x.zip is external when that directory is
     * /storage/emulated/0.
     */
    private boolean isOnExternalStorage(Cursor cursor) {
        String localUriString = cursor.getString(localUriColumn);
        if (localUriString == null) {
            return false;
        }
        Uri localUri = Uri.parse(localUriString);
        if (!localUri.getScheme().equals("file")) {
            return false;
        }   
        return localUri.getPath().startsWith(Environment.getExternalStorageDirectory().getPath());
    }
    
    /**
     * Same reason-to-message mapping as the failed case in showStatusDialog, returned instead of
     * assigned.
     */
    private String getFailureMessage(Cursor cursor) {
        switch (cursor.getInt(reasonColumn)) {
            case 1006:
                return isOnExternalStorage(cursor) ?
                        getString(R.string.dialog_insufficient_space_on_external) :
                        getString(R.string.dialog_insufficient_space_on_cache);
            case 1007:
                return getString(R.string.dialog_media_not_found);
            case 1008:
                return getString(R.string.dialog_cannot_resume);
            case 1009:
                return isOnExternalStorage(cursor) ?
                        getString(R.string.dialog_file_already_exists) :
                            getGenericFailureMessage();
            default:
                return getGenericFailureMessage();
        }
    }
    
	/**
	 * Standalone form of the finished branch of showStatusDialog. It reads the cursor's current
	 * row, so the caller must position it first.
	 */
	private void openDownload(Cursor cursor) {
        // make sure we can open the file first
        Uri uri = Uri.parse(cursor.getString(localUriColumn));
        try {
            getContentResolver().openFileDescriptor(uri, "r").close();
        } catch (FileNotFoundException exc ) {
            Log.d(logTag, "Failed to open download " + cursor.getLong(idColumn), exc);
            showFailedDialog(cursor.getLong(idColumn),
                    getString(R.string.dialog_file_missing_body));
            return;
        } catch (IOException exc) {
            // close() failed, not a problem
        }
    	// Same extension rule as in showStatusDialog: text after the last dot of the remote uri,
    	// compared ignoring case.
    	String fileUN = cursor.getString(uriColumn).substring(cursor.getString(uriColumn).lastIndexOf(".") + 1, cursor.getString(uriColumn).length());
    	
        if(fileUN.equalsIgnoreCase("apk")) {
        	AppUtils.installApk(AllDownloadingActivity.this, cursor.getString(localUriColumn));
        
        }else if(fileUN.equalsIgnoreCase("epub")) {
    		String filePath = cursor.getString(localUriColumn);
    		if (AppUtils.canOpenEpubFile(AllDownloadingActivity.this, filePath)) {
    			Intent intent = new Intent(Intent.ACTION_VIEW); 
				Uri fileUri = Uri.parse(filePath);
				intent.setDataAndType(fileUri, "application/epub+zip");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
    		}else {
    			// ask user install ebook reader software
    			new AppDialogs(AllDownloadingActivity.this).showConfirm(R.string.no_ebook_reader, 
    					new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						if (which != DialogInterface.BUTTON_POSITIVE) return;
						// let the user choose an ebook reader from the store
                    	new AppDialogs(AllDownloadingActivity.this).showChoiceDialog(R.string.choose_book_reader_app, new String[] {
            				"Cool Reader"
            			}, new DialogInterface.OnClickListener() {
            				
            				public void onClick(DialogInterface dialog, int which) {
        						Intent intent = new Intent(AllDownloadingActivity.this, ItemBrokerActivity.class);
            		        	intent.putExtra("_store_", "apps");
            		        	intent.putExtra("_prev_scr", "manage");
            		        	intent.putExtra("application_id", "cooldreader");
            		        	intent.putExtra("_key_referer", "direct");
            		    		startActivity(intent);
            				}
            			});
    					
    					
    				}
    			});
    		}
			
		}else if(fileUN.equalsIgnoreCase("zip")) {
    		String filePath = cursor.getString(localUriColumn);
    		if (AppUtils.canOpenComicFile(AllDownloadingActivity.this, filePath)) {
    			Intent intent = new Intent(Intent.ACTION_VIEW); 
				Uri fileUri = Uri.parse(filePath);
				intent.setDataAndType(fileUri, "application/x-acv");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
    		}else {
    			// ask user install comic reader software
    			new AppDialogs(AllDownloadingActivity.this).showConfirm(R.string.no_comic_reader, 
    					new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button continues to the reader choice.
						if (which != DialogInterface.BUTTON_POSITIVE) return;
						// let the user choose a comic reader from the store
                    	new AppDialogs(AllDownloadingActivity.this).showChoiceDialog(R.string.choose_book_reader_app, new String[] {
                				"Droid Comic Viewer"
                			}, new DialogInterface.OnClickListener() {
                				
                				public void onClick(DialogInterface dialog, int which) {
            						Intent intent = new Intent(AllDownloadingActivity.this, ItemBrokerActivity.class);
                					// Index 0 is the single listed viewer; other values do
                					// nothing.
                					switch (which) {
            						case 0:
            							intent.putExtra("application_id", "droiddcomicdviewer");
            							intent.putExtra("_key_referer", "direct");
                			    		intent.putExtra("_store_", "apps");
                			    		intent.putExtra("_prev_scr", "manage");
            							startActivity(intent);
            							break;
            						default:
            							break;
            						}
                				}
                			});
        					
        					
        				}
        			});
        		}
    		}
    }
	 
	// epub
	@SuppressWarnings("unused")
	private void openEpub(String filePath) {
		// Standalone form of the epub branch, taking the local path directly instead of reading it
		// from the cursor.
		if (AppUtils.canOpenEpubFile(AllDownloadingActivity.this, filePath)) {
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			Uri fileUri = Uri.parse(filePath);
			intent.setDataAndType(fileUri, "application/epub+zip");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else {
			new AppDialogs(AllDownloadingActivity.this).showConfirm(R.string.no_ebook_reader, 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which != DialogInterface.BUTTON_POSITIVE) return;
					// let the user choose an ebook reader from the store
					new AppDialogs(AllDownloadingActivity.this).showChoiceDialog(R.string.choose_book_reader_app, new String[] {
            				"Cool Reader"
            			}, new DialogInterface.OnClickListener() {
            				
	                    public void onClick(DialogInterface dialog, int which) {
	                    	Intent intent = new Intent(AllDownloadingActivity.this, 
	                    					ItemBrokerActivity.class);
	                		intent.putExtra("application_id",
	                						"cooldreader");
	                		intent.putExtra("_key_referer", "direct");
	                    	intent.putExtra("_store_", "apps");
	                    	intent.putExtra("_prev_scr", "manage");
	                    	startActivity(intent);
            		}
					});
				}
		});
	}
}
	
	// zip
	@SuppressWarnings("unused")
	private void openComic(String filePath) {
		// Standalone form of the zip branch, taking the local path directly.
		if (AppUtils.canOpenComicFile(AllDownloadingActivity.this, filePath)) {
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			Uri fileUri = Uri.parse(filePath);
			intent.setDataAndType(fileUri, "application/x-acv");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else {
			new AppDialogs(AllDownloadingActivity.this).showConfirm(R.string.no_comic_reader, 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which != DialogInterface.BUTTON_POSITIVE) return;
					// let the user choose a comic reader from the store
					new AppDialogs(AllDownloadingActivity.this).showChoiceDialog(R.string.choose_book_reader_app, new String[] {
            				"Droid Comic Viewer"
            			}, new DialogInterface.OnClickListener() {
            				
	                    public void onClick(DialogInterface dialog, int which) {
	                		// Only index 0 exists in the one-entry choice list.
	                		switch (which) {
	                		
	                		case 0:
	                    		Intent intent = new Intent(AllDownloadingActivity.this, 
	                    						ItemBrokerActivity.class);
	                			intent.putExtra("application_id",
	                							"droiddcomicdviewer");
	                			intent.putExtra("_key_referer", "direct");
	                    		intent.putExtra("_store_", "apps");
	                    		intent.putExtra("_prev_scr", "manage");
	                    		startActivity(intent);
	                			break;

	                		default:
	                				break;
	                		}
            		}
					});
				}
		});
	}
}

	@Override
    public void onResume() {
        super.onResume();
        // Registration happens only with a cursor, and each registration here is paired with the
        // removal in onPause.
        if (hasCursor()) {
            cursor.registerContentObserver(contentObserver);
            cursor.registerDataSetObserver(dataSetObserver);
            // re-query so that the ContentObserver fires when the provider changes
            requeryCursor();
        }
    }
    
	/**
	 * Cursor.requery re-runs the query on the calling thread and notifies registered
	 * DataSetObservers, so dataSetObserver then calls updateListVisibility.
	 */
	private void requeryCursor(){
		cursor.requery();
	}
	
    @Override
    public void onPause() {
        super.onPause();
        // Detaches the observers added in onResume, so a paused activity stops pruning the
        // selection and toggling the list.
        if (hasCursor()) {
            cursor.unregisterContentObserver(contentObserver);
            cursor.unregisterDataSetObserver(dataSetObserver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Guards the setup and lifecycle steps that touch the cursor.
     */
    private boolean hasCursor() {
        return cursor != null;
    }
    
    /**
     * Hides the list first and shows it again only for a non-empty cursor, so a null or empty
     * cursor leaves it GONE. invalidateViews makes the visible rows redraw.
     */
    private void updateListVisibility() {
    	listView.setVisibility(View.GONE);
        if (cursor != null && cursor.getCount() != 0) {
        	listView.setVisibility(View.VISIBLE);
            listView.invalidateViews();
        }
    }
    
    /**
     * Shows the action menu when the selection becomes non-empty and hides it when it empties. It
     * animates only when visibility changes: going from 0 to 1 selected plays footer_appear, while
     * 1 to 2 plays nothing.
     */
    private void updateFooter() {
        boolean haveSelection = !selectedIds.isEmpty();
        boolean footerVisible = (actionMenu.getVisibility() == View.VISIBLE);
        if (haveSelection) {
            // With exactly one selected id, it queries that id and reads its status using
            // statusColumn from the main cursor. The switch has only a default, so the value is
            // not used. finally closes the cursor even if the read throws.
            if (selectedIds.size() == 1) {
            	Cursor c = downloadManager.query(new DownloadManager.DownloadQuery()
                .setFilterById(new long[]{selectedIds.iterator().next()}));
                try {
                    c.moveToFirst();
                    switch (c.getInt(statusColumn)) {
                        default:
                            break;
                    }
                } finally {
                    c.close();
                }
            }
            
            if (!footerVisible) {
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.startAnimation(
                		AnimationUtils.loadAnimation(AllDownloadingActivity.this, 
                				R.anim.footer_appear));
            }
        } else {    
            if (footerVisible) {
                actionMenu.setVisibility(View.GONE);
                actionMenu.startAnimation(
                		AnimationUtils.loadAnimation(AllDownloadingActivity.this, 
                				R.anim.footer_disappear));
            }   
        }
    }
    
    /**
     * Reads the status of the download when exactly one is selected.
     */
    @SuppressWarnings("unused")
	private void checkSingleSelection() {
        // Same single-id query and status read as in updateFooter, with the cursor closed in
        // finally.
        if (selectedIds.size() == 1) {
        	Cursor c = downloadManager.query(new DownloadManager.DownloadQuery()
        								.setFilterById(new long[]{selectedIds.iterator().next()}));
        	try {
	            c.moveToFirst();
	            switch (c.getInt(statusColumn)) {
                    default:
                        break;
                }
        	} finally {
        		c.close();
        	}
        }
    }
	
	private ListView getListView() {
        return listView;
    }

	/**
	 * Reached when the queued dialog is cancelled, either by onDownloadsChanged or by the user
	 * backing out of it. It clears both fields so the next change check skips the dialog.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
        queuedDownloadId = null;
        this.dialog = null;
    }
    
    private void clearSelection() {
        // Clearing before updateFooter makes the footer see an empty set and hide the menu.
        selectedIds.clear();
        updateFooter();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the set into an array for the Bundle. The order follows HashSet iteration, which
        // onRestoreInstanceState does not depend on.
        long[] selectedArray = new long[selectedIds.size()];
        int i = 0;
        for (Iterator<Long> iterator = selectedIds.iterator(); iterator.hasNext();) {
            selectedArray[i] = iterator.next();
            i++;
        }
        outState.putLongArray("selection", selectedArray);
    }
	
	private long[] getSelectedIds() {
		// Same set-to-array copy as onSaveInstanceState, sized to the current selection.
		long[] ids = new long[selectedIds.size()];   
		int i = 0;
        for (Iterator<Long> iterator = selectedIds.iterator(); iterator.hasNext();) {
        	ids[i] = iterator.next();
            i++;
        }
        return ids;
	}
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the selection with the array that onSaveInstanceState always writes under
        // "selection", then refreshes the list and footer to match.
        if (savedInstanceState != null) {
            selectedIds.clear();
            long[] selectedArray = savedInstanceState.getLongArray("selection");
            for (long l : selectedArray) {
                selectedIds.add(l);
            }
            updateListVisibility();
            updateFooter();
        }
    }
    
    @Override
	public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.btn_view_full_downloaded_file:
			Intent intent = new Intent(AllDownloadingActivity.this, DownloadedFileManagerActivity.class);
			startActivity(intent);
			break;
			
		case R.id.close_action_menu:
			clearSelection();
			break;
			
		case R.id.selection_delete:
            // cancelDownload does not change selectedIds, so the loop runs over a stable set. The
            // set is cleared only after the loop, and each id also gets a "download_id" broadcast.
            for (Long id : selectedIds) {
                cancelDownload(id);
                // send broadcast to DownloadService
        		Intent i = new Intent("com.appstore.vn.CANCEL_DOWNLOAD");
        		i.putExtra("download_id", id);
        		sendBroadcast(i);
            }
            clearSelection();
			break;
			
		case R.id.deselect_all:
			// Adds every row's id to the selection. moveToFirst returns false on an empty cursor,
			// so nothing is added then.
			if (cursor.moveToFirst()) {
	            do {
	                selectedIds.add(cursor.getLong(idColumn));
	            } while (cursor.moveToNext());
	        }
			break;

		default:
			break;
		}
	}

	@Override
	public final void onItemChecked(long id, boolean newState) {
		// The footer is updated after every check change, so the first check shows the menu and
		// the last uncheck hides it.
		if (newState) {
            selectedIds.add(id);
        } else {
            selectedIds.remove(id);
        }
		updateFooter();
	}

	@Override
	public final boolean isItemChecked(long downloadId) {
		// Answers from selectedIds, so a row's checked state follows the selection set, including
		// after a restore.
		return selectedIds.contains(downloadId);
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are taken to equal cursor positions. Moving the cursor first is what lets
		// showStatusDialog read the tapped row.
		cursor.moveToPosition(position);
        showStatusDialog(cursor);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Returns false, so child clicks are not consumed here.
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return super.onCreateOptionsMenu(menu);
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The home button enabled in onCreate closes this activity. Other items go to the
		// superclass.
		case android.R.id.home:
			finish();
			result = true;
			break;
			
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onBackPressed() {
		// Keeps the default back behaviour, which finishes the activity.
		super.onBackPressed();
	}
}

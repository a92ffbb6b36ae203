/*
 * Handles a pick from the viewer list that ComicReaderPromptListener shows, starting
 * ItemBrokerActivity with the application id, referer, store and previous-screen extras.
 */
package id.pelvetia.com.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import id.pelvetia.com.ItemBrokerActivity;

final class DroidComicChooseListener implements DialogInterface.OnClickListener
{
	final ComicReaderPromptListener promptListener;

	DroidComicChooseListener(ComicReaderPromptListener comicreaderpromptlistener)
	{
		super();
	    promptListener = comicreaderpromptlistener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Intent intent = new Intent(promptListener.fragment.getActivity(), ItemBrokerActivity.class);
        // Only index 0, the single entry in that list, starts the activity; any other index does
        // nothing.
        switch(which) 
        { 
        case 0:
        	intent.putExtra("application_id", "droiddcomicdviewer");
            intent.putExtra("_key_referer", "direct");
            intent.putExtra("_store_", promptListener.fragment.storeName);
            intent.putExtra("_prev_scr", "manage");
            promptListener.fragment.startActivity(intent);
           	break;
           
        default: 
        break; 
        } 
	}
}

/*
 * Starts ItemBrokerActivity for the reader picked from the list that EbookReaderPromptListener
 * shows, passing the store name, previous screen, application id and referer as extras.
 */
package id.pelvetia.com.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import id.pelvetia.com.ItemBrokerActivity;

final class CoolReaderChooseListener implements DialogInterface.OnClickListener
{
	final EbookReaderPromptListener promptListener;

	CoolReaderChooseListener(EbookReaderPromptListener ebookreaderpromptlistener)
	{
	    promptListener = ebookreaderpromptlistener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The tapped index is not read, so any entry starts the same activity.
		Intent intent = new Intent(promptListener.fragment.getActivity(), ItemBrokerActivity.class);
        intent.putExtra("_store_", promptListener.fragment.storeName);
        intent.putExtra("_prev_scr", "manage");
        intent.putExtra("application_id", "cooldreader");
        intent.putExtra("_key_referer", "direct");
        promptListener.fragment.startActivity(intent);
	}
}

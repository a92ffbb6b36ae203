package id.pelvetia.com.background;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import id.pelvetia.com.event.HomeDataHolders;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a response with a "status" flag. True posts NamedTimestampHolder with the title, the link
 * and a number that is always 0. False posts the server's "message" paired with the link.
 */
final class ApiService$16 extends AjaxCallback
{
    final ApiService outer;
        private final int number;
        private final String link;
        private final String title;
        
        ApiService$16( ApiService apiservice,  String title,  String link)
        {
            super();
            outer = apiservice;
            this.title = title;
            number = 0;
            this.link = link;
        }
        @Override
        public final void callback( String url,  Object response,  AjaxStatus status)
        {
            // A null object means no usable JSON came back. The HTTP code is then forwarded to
            // subscribers in place of a parsed result.
            JSONObject object = (JSONObject)response;
            if(object != null)
            {
                try
                {
                    if(object.getBoolean("status"))
                    {
                        outer.eventBus.post(new HomeDataHolders.NamedTimestampHolder(title, number, link));
                    } else
                    {
                        outer.eventBus.post(new HomeDataHolders.StringPairHolder(object.getString("message"), link));
                    }
                }
                catch(JSONException json)
                {
                    json.printStackTrace();
                    outer.eventBus.post(new HomeDataHolders.CountHolder(-2));
                }
                // Runs after either branch, including after a JSON error, so every non-null
                // response is logged with its code.
                android.util.Log.d(ApiService.TAG, (new StringBuilder(String.valueOf(status.getCode()))).append(":").append(object.toString()).toString());
            } else
            {
                android.util.Log.e(ApiService.TAG, (new StringBuilder("buy attached Error: ")).append(status.getCode()).toString());
                outer.eventBus.post(new HomeDataHolders.CountHolder(status.getCode()));
            }
        }

		
        /**
         * Same handling as callback(), but it takes an already-cast object.
         */
        private void handleResponse(JSONObject object, AjaxStatus status) {
			  if(object != null)
	            {
	                try
	                {
	                    if(object.getBoolean("status"))
	                    {
	                        outer.eventBus.post(new HomeDataHolders.NamedTimestampHolder(title, number, link));
	                    } else
	                    {
	                        outer.eventBus.post(new HomeDataHolders.StringPairHolder(object.getString("message"), link));
	                    }
	                }
	                catch(JSONException json)
	                {
	                    json.printStackTrace();
	                    outer.eventBus.post(new HomeDataHolders.CountHolder(-2));
	                }
	                android.util.Log.d(ApiService.TAG, (new StringBuilder(String.valueOf(status.getCode()))).append(":").append(object.toString()).toString());
	            } else
	            {
	                android.util.Log.e(ApiService.TAG, (new StringBuilder("buy attached Error: ")).append(status.getCode()).toString());
	                outer.eventBus.post(new HomeDataHolders.CountHolder(status.getCode()));
	            }
			
		}
    }

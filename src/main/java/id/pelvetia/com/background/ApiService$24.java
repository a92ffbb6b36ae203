package id.pelvetia.com.background;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.model.AppStoreVnApplicationInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appends parsed apps to the caller's list without clearing it, so repeated calls on one list
 * accumulate entries. flag is always true.
 */
final class ApiService$24 extends AjaxCallback
{
    final ApiService outer;
        private final List items;
        private final boolean flag;
        
        ApiService$24( ApiService apiservice,  List items)
        {
           
            outer = apiservice;
            this.items = items;
            flag= true;
        }
        @Override
        public final void callback( String url,  Object response,  AjaxStatus status)
        {
            JSONObject object = (JSONObject)response;
            if(object != null)
            {
                try
                {
                    if(object.getBoolean("status"))
                    {
                        // LOWER_CASE_WITH_UNDERSCORES maps a JSON key such as "version_name" to
                        // the Java field versionName.
                        Gson gson = (new GsonBuilder()).setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
                        JSONArray jsonArray = object.getJSONArray("data");
                        // An empty "data" array returns early. That also skips the debug log
                        // below, so successful empty responses are never logged.
                        if(jsonArray.length() == 0)
                        {
                            outer.eventBus.post(new HomeDataHolders.NoDataHolder());
                            return;
                        } else
                        {
                            // If element i fails to parse, items 0..i-1 stay in the list. Only
                            // CountHolder(-2) is posted, with no list event.
                            for(int i = 0; i < jsonArray.length(); i++)
                            {
                                AppStoreVnApplicationInfo pInfo = gson.fromJson(jsonArray.getJSONObject(i).toString(), AppStoreVnApplicationInfo.class);
                                items.add(pInfo);
                            }

                            outer.eventBus.post(new HomeDataHolders.AppInfoListFlagHolder(items, flag));
                        }
                    } else
                    {
                        // A false status posts the same NoDataHolder as an empty array.
                        // Subscribers cannot tell "server said no" from "nothing to show".
                        outer.eventBus.post(new HomeDataHolders.NoDataHolder());
                    }
                }
                catch(JSONException json)
                {
                    json.printStackTrace();
                    // -2 marks a JSON shape error and cannot collide with an HTTP status code.
                    outer.eventBus.post(new HomeDataHolders.CountHolder(-2));
                }
                catch(JsonSyntaxException json)
                {
                    json.printStackTrace();
                    outer.eventBus.post(new HomeDataHolders.CountHolder(-2));
                }
                android.util.Log.d(ApiService.TAG, (new StringBuilder(String.valueOf(status.getCode()))).append(":").append(object.toString()).toString());
            } else
            {
                // A null object means the request produced no JSON. The HTTP code is passed on
                // as-is.
                android.util.Log.e(ApiService.TAG, (new StringBuilder("check content update Error: ")).append(status.getCode()).toString());
                outer.eventBus.post(new HomeDataHolders.CountHolder(status.getCode()));
            }
        }
		
        /**
         * Same handling as callback(), including the early return on an empty array.
         */
        private void handleResponse(JSONObject object, AjaxStatus status) {
			  if(object != null)
	            {
	                try
	                {
	                    if(object.getBoolean("status"))
	                    {
	                        Gson gson = (new GsonBuilder()).setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
	                        JSONArray jsonArray = object.getJSONArray("data");
	                        if(jsonArray.length() == 0)
	                        {
	                            outer.eventBus.post(new HomeDataHolders.NoDataHolder());
	                            return;
	                        } else
	                        {
	                            for(int i = 0; i < jsonArray.length(); i++)
	                            {
	                                AppStoreVnApplicationInfo pInfo = gson.fromJson(jsonArray.getJSONObject(i).toString(), AppStoreVnApplicationInfo.class);
	                                items.add(pInfo);
	                            }

	                            outer.eventBus.post(new HomeDataHolders.AppInfoListFlagHolder(items, flag));
	                        }
	                    } else
	                    {
	                        outer.eventBus.post(new HomeDataHolders.NoDataHolder());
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
	                android.util.Log.e(ApiService.TAG, (new StringBuilder("check content update Error: ")).append(status.getCode()).toString());
	                outer.eventBus.post(new HomeDataHolders.CountHolder(status.getCode()));
	            }
			
		}
    }

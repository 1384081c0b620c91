/*
 * Dispatches the page's actions. get and post are queued on Cordova's thread pool, so the network
 * work runs off the calling thread and reports later through callbackContext. acceptAllCerts
 * answers at once. Any other action returns false, which tells Cordova the action is unknown.
 */
package org.apache.cordova.plugins.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that runs CordovaHttpGet and CordovaHttpPost on Cordova's thread pool, and sets
 * whether they accept all certificates.
 */
public class CordovaHttpPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean retvalue = true;
        if (action.equals("get")) {
            // args[0] is the url. A missing args[0] throws JSONException before anything is
            // queued.
            cordova.getThreadPool().execute(new CordovaHttpGet(args.getString(0), callbackContext));
        } else if (action.equals("post")) {
            // args[1] must be a JSON object. Its members are copied with their JSON value types
            // kept, so {"a":1,"b":"x y"} gives a=1 and b="x y", which the test sees sent as
            // a=1&b=x+y.
            JSONObject params = args.getJSONObject(1);
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, params.get(key));
            }
            cordova.getThreadPool().execute(new CordovaHttpPost(args.getString(0), map, callbackContext));
        } else if (action.equals("acceptAllCerts")) {
            // Changes the static switch for every later request, not only those from this caller.
            CordovaHttp.acceptAllCerts(args.getBoolean(0));
            callbackContext.success();
        } else {
            retvalue = false;
        }
        return retvalue;
    }
}

/*
 * Cordova plugin that answers JavaScript calls by action name: memory and CPU figures, launching
 * or checking other apps through the host activity, a read-once received text, private file read,
 * write and delete, and blocking HTTP GET and POST. execute sends each action to a helper and
 * reports success or error on the callback. The file and URL helpers signal failure with the
 * "[ERROR]" text or false instead of throwing. Every call first requests garbage collection, so
 * memory figures are read after that request.
 */
package org.apache.cordova.plugins;

import android.content.Context;
import android.os.Debug;

import com.kakafun.hkshop.ConfigData;
import com.kakafun.hkshop.hkshop;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class KaKaUtil extends CordovaPlugin {

    /**
     * Matches the action name exactly and returns true once it has answered. An unknown action
     * leaves false, which Cordova reports to JavaScript as an invalid action. args.getString
     * throws JSONException when a required argument is missing.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean retvalue = false;

        // Runs before every action, including ones that have nothing to do with memory, so each
        // call pays for finalization and collection.
        freeMemory();
        if (action.equals("getAllocated")) {
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            // Bytes divided by 1048576 give megabytes, formatted in the default locale with at
            // most two fraction digits: 1572864 bytes gives 1.5 and 5242880 gives 5.
            callbackContext.success(df.format(new Double(Debug.getNativeHeapAllocatedSize()) / (1024 * 1024)));
            retvalue = true;
        } else if (action.equals("getFree")) {
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            callbackContext.success(df.format(new Double(Debug.getNativeHeapFreeSize()) / 1048576));
            retvalue = true;
        } else if (action.equals("getAvailable")) {
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            callbackContext.success(df.format(new Double(Debug.getNativeHeapSize()) / 1048576));
            retvalue = true;
        } else if (action.equals("getTotalMemory")) {
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            // The three Runtime actions describe the Java heap, while the three Debug actions
            // above describe the native heap.
            callbackContext.success(df.format(new Double(Runtime.getRuntime().totalMemory()) / 1048576));
            retvalue = true;
        } else if (action.equals("getFreeMemory")) {
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            callbackContext.success(df.format(new Double(Runtime.getRuntime().freeMemory()) / 1048576));
            retvalue = true;
        } else if (action.equals("getMaxMemory")) {
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            callbackContext.success(df.format(new Double(Runtime.getRuntime().maxMemory()) / 1048576));
            retvalue = true;
        } else if (action.equals("getNumCores")) {
            callbackContext.success("" + getNumCores());
            retvalue = true;
        } else if (action.equals("showOtherApp")) {
            String appname = args.getString(0);
            String keyis = args.getString(1);
            // The callback carries only a fixed "success" or "error" text, chosen by the boolean
            // from the host activity.
            if (showOtherApp(appname, keyis)) {
                callbackContext.success("success");
            } else {
                callbackContext.error("error");
            }
            retvalue = true;
        } else if (action.equals("checkOtherApp")) {
            String appname = args.getString(0);
            String keyis = args.getString(1);
            if (checkOtherApp(appname, keyis)) {
                callbackContext.success("success");
            } else {
                callbackContext.error("error");
            }
            retvalue = true;
        } else if (action.equals("getReceiveText")) {
            // Concatenating with "" turns a null field into the text "null". Clearing the field
            // afterwards means each value is delivered once, and later calls get empty text until
            // it is set again.
            callbackContext.success("" + ConfigData.receivetext);
            ConfigData.receivetext = "";
            retvalue = true;
        } else if (action.equals("readFile")) {
            String filename = args.getString(0);
            String resultdata = readFile(filename, hkshop.getAppContext());
            // An empty file reads back as "" and is reported as success.
            if (resultdata.equals("[ERROR]")) {
                callbackContext.error("error");
            } else {
                callbackContext.success("" + resultdata);
            }
            retvalue = true;
        } else if (action.equals("writeFile")) {
            String filename = args.getString(0);
            String content = args.getString(1);
            boolean resultdata = writeFile(filename, content, hkshop.getAppContext());
            if (resultdata) {
                callbackContext.success("success");
            } else {
                callbackContext.error("error");
            }
            retvalue = true;
        } else if (action.equals("delFile")) {
            String filename = args.getString(0);
            // Unlike read and write, this action resolves the name itself against the app's files
            // directory.
            boolean resultdata = delFile(filename);
            if (resultdata) {
                callbackContext.success("success");
            } else {
                callbackContext.error("error");
            }
            retvalue = true;
        } else if (action.equals("getSyncUrl")) {
            String url = args.getString(0);
            // The request blocks the thread that called execute until the response or a failure.
            String urldata = getSyncUrl(url);
            if (urldata.equals("[ERROR]")) {
                callbackContext.error("error");
            } else {
                callbackContext.success("" + urldata);
            }
            retvalue = true;
        } else if (action.equals("postSyncUrl")) {
            String url = args.getString(0);
            String params = args.getString(1);
            String urldata = postSyncUrl(url, params);
            if (urldata.equals("[ERROR]")) {
                callbackContext.error("error");
            } else {
                callbackContext.success("" + urldata);
            }
            retvalue = true;
        }
        return retvalue;
    }

    /**
     * The Cordova activity must be an hkshop, or the cast throws ClassCastException.
     */
    public boolean showOtherApp(String appname, String keyis) {
        return ((hkshop) cordova.getActivity()).startApplication(appname, keyis);
    }

    public boolean checkOtherApp(String appname, String keyis) {
        return ((hkshop) cordova.getActivity()).checkApplication(appname, keyis);
    }

    /**
     * Runs pending finalizers first so objects they release can be reclaimed by the gc calls that
     * follow; the runtime may still ignore the requests.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
        System.gc();
    }

    private int getNumCores() {
        // Starting at 1 means a failure anywhere in the scan still reports one core.
        int numcores = 1;
        try {
            // 利用正則表達式來尋找CPU的總數 目標資料夾
            File dir = new File("/sys/devices/system/cpu/");
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // Matches cpu followed by digits. This excludes entries like cpufreq and cpuidle.
                    if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            // 過濾目標資料夾
            File[] files = dir.listFiles(new CpuFilter());
            // listFiles returns null if the directory can't be read, and the resulting
            // NullPointerException is swallowed, leaving 1. With cpu0 to cpu3 present the count is
            // 4.
            numcores = files.length;
        } catch (Exception ex) {
        }
        // 最差就回應1
        return numcores;
    }

    private boolean writeFile(String filename, String data, Context cts) {
        boolean resultis = false;
        try {
            // MODE_PRIVATE replaces any existing file of that name in the app's private storage.
            // The writer encodes text with the platform default charset.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(cts.openFileOutput(filename, Context.MODE_PRIVATE));
            try {
                outputStreamWriter.write(data);
            } finally {
                // Closing in finally releases the file even when write fails. An IOException from
                // either step leaves false.
                outputStreamWriter.close();
            }
            resultis = true;
        } catch (IOException e) {
        }
        return resultis;
    }

    private boolean delFile(String filename) {
        boolean resultis = false;
        try {
            File base = hkshop.getAppContext().getFilesDir();
            // Relative names are placed under the files directory; absolute names are kept so the
            // check below can test them.
            File file = new File(filename);
            if (!file.isAbsolute()) {
                file = new File(base, filename);
            }
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Canonical paths resolve ".." and symlinks, so "../x" or an absolute path elsewhere
            // fails the prefix test. Requiring the trailing separator also rejects the base
            // directory itself and sibling names such as files2. A missing file makes delete
            // return false.
            if (filePath.startsWith(basePath + File.separator) && file.delete()) {
                resultis = true;
            }
        } catch (Exception ex) {
        }
        return resultis;
    }

    private String readFile(String filename, Context cts) {
        String ret = "";
        try {
            InputStream inputStream = cts.openFileInput(filename);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    // readLine drops line terminators, so lines are joined with no separator: "a"
                    // and "b" on two lines read back as "ab".
                    while ((receiveString = bufferedReader.readLine()) != null) {
                        stringBuilder.append(receiveString);
                    }
                } finally {
                    inputStream.close();
                }
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            // A missing file and any other read error both produce the "[ERROR]" sentinel that
            // execute checks for.
            ret = "[ERROR]";
        } catch (IOException e) {
            ret = "[ERROR]";
        }
        return ret;
    }

    private String getSyncUrl(String url) {
        String retdata = "[ERROR]";
        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            // optional default is GET
            con.setRequestMethod("GET");
            //add request header
            con.setRequestProperty("User-Agent", "Mozilla/5.0");
            // getResponseCode sends the request. For status 400 and above getInputStream throws,
            // so the catch below returns "[ERROR]" without reading a body.
            int responseCode = con.getResponseCode();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();
            try {
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
            } finally {
                in.close();
            }
            // Only codes up to and including 300 return the body. Any other code, and every
            // exception, leaves "[ERROR]".
            if (responseCode <= 300) {
                retdata = response.toString();
            }
        } catch (Exception ex) {
        }
        return retdata;
    }

    /**
     * Unlike getSyncUrl this is public. urlParameters is sent unchanged as the request body, and
     * the result is the response text or "[ERROR]".
     */
    public String postSyncUrl(String url, String urlParameters) {
        String retdata = "[ERROR]";
        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            //add request header
            con.setRequestMethod("POST");
            con.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Send post request
            con.setDoOutput(true);
            // writeBytes writes the low eight bits of each char, so ASCII text such as URL-encoded
            // form data passes unchanged.
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            try {
                wr.writeBytes(urlParameters);
                wr.flush();
            } finally {
                // The body is written and closed before getResponseCode, which completes the
                // exchange.
                wr.close();
            }
            int responseCode = con.getResponseCode();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();
            try {
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
            } finally {
                in.close();
            }
            // Uses the same status rule as getSyncUrl: a code of 300 or less returns the body,
            // anything else leaves "[ERROR]".
            if (responseCode <= 300) {
                retdata = response.toString();
            }
        } catch (Exception ex) {
        }
        return retdata;
    }
}

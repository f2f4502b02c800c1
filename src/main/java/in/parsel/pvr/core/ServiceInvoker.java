/*
 * Sends HTTP requests to the app's server with HttpURLConnection and turns each reply into a
 * ServiceResponse. Every invoke method follows the same order: check connectivity, build a
 * configured connection, and write the body when the method has one. It then lets
 * processHttpResponse throw an AppException for listed redirect and error codes, and reads the
 * body in processServiceResponse, which disconnects. NORMAL calls yield the body as a string,
 * DOWNLOAD calls yield raw bytes with optional progress updates, and UPLOAD calls send a multipart
 * body holding a PNG image and text fields.
 */
package in.parsel.pvr.core;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import in.parsel.pvr.constants.Constants;
import in.parsel.pvr.model.Output;
import in.parsel.pvr.utils.Connectivity;
import in.parsel.pvr.utils.JsonUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.vault.AppException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceInvoker
{
    private static final String USER_AGENT = "Mozilla/5.0";
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_PUT = "PUT";
    private static final String METHOD_DELETE = "DELETE";
    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final String CONTENT_TYPE_MULTIPART = "multipart/form-data;boundary=%s";

    /**
     * Connect and read timeout in milliseconds (70 s), shared by every connection
     * getHttpURLConnection builds.
     */
    private static int timeout = 70000;


    /**
     * Each invoke method calls this first, so no connection is opened when Connectivity reports no
     * fast link; the AppException carries code PAC.0.0.1.
     */
    public static void checkNetworkAvailability() throws AppException {
        if(!Connectivity.isConnectedFast(PVRApplication.getAppContext()))
            throw new AppException("PAC.0.0.1");
    }

    /**
     * Builds the request without connecting; the path is mapped through PVRUtil.toServerUrl.
     * Headers set here can still be replaced until the request is written, which doUploadInput
     * relies on for its Content-Type. When ip is true, device headers are added: the stored
     * gcm_token (empty string if none was saved), the ANDROID_ID from Settings.Secure and the
     * device info constant.
     */
    private static HttpURLConnection getHttpURLConnection(String url, String requestMethod, String contentType, boolean ip) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(PVRUtil.toServerUrl(url)).openConnection();
        con.setRequestMethod(requestMethod);
        con.setConnectTimeout(timeout);
        con.setReadTimeout(timeout);

        //add request header
        con.setRequestProperty("User-Agent", USER_AGENT);
        con.setRequestProperty("Content-Type", contentType);
        con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

        // Only POST and PUT send a body. With output on, Android turns a GET into a POST and
        // refuses a DELETE.
        con.setDoOutput(METHOD_POST.equals(requestMethod) || METHOD_PUT.equals(requestMethod));
        con.setUseCaches(false);

        con.setRequestProperty("Connection", "Keep-Alive");
        con.setRequestProperty("Cache-Control", "no-cache");

        if(ip) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PVRApplication.getAppContext());

            //Obtaining Device Token from preferences.
            String deviceToken = prefs.getString("gcm_token", "");

            //Obtaining Device ID.
            String deviceID = Settings.Secure.getString(PVRApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            String brand = Constants.Device.DEVICE;
            String model = Constants.Device.MODEL;

            con.setRequestProperty("device_token", deviceToken);
            con.setRequestProperty("uuid", deviceID);
            con.setRequestProperty("device_info", "android/" + Constants.Device.DEVICE_INFO);
        }

        return con;
    }

    /**
     * Writes the whole body in slices of at most 2000 bytes and then closes the stream; 4500 bytes
     * go out as 2000, 2000 and 500. An empty array writes nothing but still closes. Must run
     * before getResponseCode, since output cannot be written once the response is read.
     */
    private static void doInput(HttpURLConnection con, byte[] inputStr) throws Exception {
        OutputStream os = con.getOutputStream();

        /*Writing input into stream*/
        int sent = 0;
        int len = inputStr.length;
        while (sent<len) {
            int todo = len - sent;
            if (todo > 2000)
                todo = 2000;
            os.write(inputStr, sent, todo);
            sent += todo;
        }
        os.close();
    }

    /**
     * Writes a multipart/form-data body. First comes a part named file carrying the bitmap as PNG
     * under the filename from ipMap's fname entry, then one text part per other map entry, then
     * the closing boundary. The Content-Type set here replaces the one passed in by
     * invokeUploadService, so the header names the boundary actually written.
     */
    private static void doUploadInput(HttpURLConnection httpUrlConnection,  Bitmap inputFile, Map<String, String> ipMap, ParselUploadListener listener) throws Exception {
        // Built from the current time in milliseconds, so the boundary differs between calls.
        String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
        String crlf = "\r\n";
        String twoHyphens = "--";

        httpUrlConnection.setRequestProperty("Content-Type", String.format(CONTENT_TYPE_MULTIPART, boundary));

        DataOutputStream request = new DataOutputStream(httpUrlConnection.getOutputStream());

        String value, name = "file";
        request.writeBytes(twoHyphens + boundary + crlf);

        request.writeBytes("Content-Disposition: form-data; name="+ name +"; filename="+ ipMap.get("fname") + crlf);
        request.writeBytes(crlf);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 90 does not change the bytes produced.
        inputFile.compress(Bitmap.CompressFormat.PNG, 90, baos);
        byte[] bArray = baos.toByteArray();

        request.write(bArray);

        request.writeBytes(crlf);

        Set <String> keys = ipMap.keySet();

        for (String key : keys) {

            // fname only supplies the file part's filename, so it is skipped case-insensitively
            // instead of being sent as a field.
            if("fname".equalsIgnoreCase(key))
                continue;

            value = ipMap.get(key);
            request.writeBytes(twoHyphens + boundary + crlf);
            request.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + crlf);
            request.writeBytes(crlf);
            // writeBytes keeps only the low byte of each char, so boundaries and headers go out as
            // single bytes while field values are encoded as UTF-8.
            request.write(value.getBytes("UTF-8"));
            request.writeBytes(crlf);
        }

        // The boundary followed by two hyphens marks the end of the body.
        request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
    }

    private static String obtainMimeType(File file) {
        Uri targetUri = Uri.fromFile(file);
        ContentResolver cR = PVRApplication.getAppContext().getContentResolver();
        return cR.getType(targetUri);
    }

    public static ServiceResponse invokeGetService(String url) throws Exception {
        checkNetworkAvailability();
        HttpURLConnection con = getHttpURLConnection(url, METHOD_GET, CONTENT_TYPE_JSON, false);
        processHttpResponse(con);
        return processServiceResponse(con, ServiceType.NORMAL);
    }

    public static ServiceResponse invokeDeleteService(String url) throws Exception {
        checkNetworkAvailability();
        HttpURLConnection con = getHttpURLConnection(url, METHOD_DELETE, CONTENT_TYPE_JSON, false);
        processHttpResponse(con);
        return processServiceResponse(con, ServiceType.NORMAL);
    }

    public static ServiceResponse invokePutService(String url, String ip) throws Exception {
        checkNetworkAvailability();
        HttpURLConnection con = getHttpURLConnection(url, METHOD_PUT, CONTENT_TYPE_JSON, false);
        doInput(con, ip.getBytes());
        processHttpResponse(con);
        return processServiceResponse(con, ServiceType.NORMAL);
    }

    /**
     * The body is written only when PVRUtil.isEmptyString does not report ip as empty; deviceParam
     * decides whether device headers are sent.
     */
    public static ServiceResponse invokePostService(String url, String ip, boolean deviceParam) throws Exception {
        checkNetworkAvailability();
        HttpURLConnection con = getHttpURLConnection(url, METHOD_POST, CONTENT_TYPE_JSON, deviceParam);
        if(!PVRUtil.isEmptyString(ip))
            doInput(con, ip.getBytes());
        processHttpResponse(con);
        return processServiceResponse(con, ServiceType.NORMAL);
    }

    /**
     * Same request as invokeGetService, but the body is kept as raw bytes, and progress goes to
     * the listener when one is given.
     */
    public static ServiceResponse invokeDownloadGetService(String url, ParselDownloadListener listener) throws Exception {
        checkNetworkAvailability();
        HttpURLConnection con = getHttpURLConnection(url, METHOD_GET, CONTENT_TYPE_JSON, false);
        processHttpResponse(con);
        return processServiceResponse(con, ServiceType.DOWNLOAD, listener);
    }

    public static ServiceResponse invokeDownloadPostService(String url, String ip, ParselDownloadListener listener) throws Exception {
        checkNetworkAvailability();
        HttpURLConnection con = getHttpURLConnection(url, METHOD_POST, CONTENT_TYPE_JSON, false);
        doInput(con, ip.getBytes());
        processHttpResponse(con);
        return processServiceResponse(con, ServiceType.DOWNLOAD, listener);
    }

    public static ServiceResponse invokeDownloadPutService(String url, String ip, ParselDownloadListener listener) throws Exception {
        checkNetworkAvailability();
        HttpURLConnection con = getHttpURLConnection(url, METHOD_PUT, CONTENT_TYPE_JSON, false);
        doInput(con, ip.getBytes());
        processHttpResponse(con);
        return processServiceResponse(con, ServiceType.DOWNLOAD, listener);
    }

    /**
     * The reply to an upload is read as text, as for NORMAL calls; only DOWNLOAD changes how the
     * body is read.
     */
    public static ServiceResponse invokeUploadService(String url, Bitmap inputStream, Map<String, String> ipMap, ParselUploadListener listener) throws Exception {
        checkNetworkAvailability();
        HttpURLConnection con = getHttpURLConnection(url, METHOD_POST, String.format(CONTENT_TYPE_MULTIPART, "ARCFormBoundaryil9raf1femcayvi"), false);
        doUploadInput(con, inputStream, ipMap, listener);
        processHttpResponse(con);
        return processServiceResponse(con, ServiceType.UPLOAD);
    }

    /**
     * Throws an AppException for codes 301 to 304, 400 to 405, 415 and 500 to 503. Any other code,
     * for example 200, 201 or 504, returns normally and is handled by processServiceResponse.
     * Calling getResponseCode here sends the request, and the later call reuses the stored code.
     */
    private static void processHttpResponse(HttpURLConnection con) throws AppException, IOException {
        int responseCode = con.getResponseCode();
        switch (responseCode){
            case 301:
                throw new AppException("300");
            case 302:
                throw new AppException("301");
            case 303:
                throw new AppException("302");
            case 304:
                throw new AppException("303");
        }

        switch (responseCode){
            case 400:
                throw new AppException("400");
            case 401:
                throw new AppException("401");
            case 402:
                throw new AppException("402");
            case 403:
                throw new AppException("403");
            case 404:
                throw new AppException("404");
            case 405:
                throw new AppException("405");
        }

        switch (responseCode){
            case 500:
                throw new AppException("500");
            case 501:
                throw new AppException("501");
            case 502:
                throw new AppException("502");
            case 503:
                throw new AppException("503");
        }

        if(responseCode == 415)
            throw new AppException("415");
    }

    /**
     * NORMAL and UPLOAD calls come through here with no listener.
     */
    private static ServiceResponse processServiceResponse(HttpURLConnection con, ServiceType type) throws Exception {
        return processServiceResponse(con, type, null);
    }

    /**
     * On 200, a DOWNLOAD reply becomes OutputBytes with status true, and any other reply is read
     * as a string whose status is whether JsonUtil accepts it as JSON. Other codes that get past
     * processHttpResponse, such as 201 or 504, give status false with errors taken from the body.
     */
    private static ServiceResponse processServiceResponse(HttpURLConnection con, ServiceType type, ParselDownloadListener listener) throws Exception {
        ServiceResponse sr;

        int responseCode = con.getResponseCode();
        if(responseCode == 200) {
            sr = new ServiceResponse();

            if(type == ServiceType.DOWNLOAD) {
                sr.setStatus(true);
                sr.setOutputBytes(getBytes(con, listener));
            }
            else {
                String outputString = getString(con.getInputStream());
                sr.setStatus(JsonUtil.isJSONValid(outputString));
                if(sr.isStatus())
                    sr.setOutput(outputString);
                else
                {
                    JSONArray parentArr = new JSONObject(outputString).getJSONArray("error");
                    sr.setErrors(new ArrayList<>());
                    for(int i = 0; i < parentArr.length(); i++)
                        sr.getErrors().add(new in.parsel.pvr.vault.Error(parentArr.getString(i)));
                }
            }
        }
        else
        {
            // Any other status is read as an Output model and its errors are copied over. Status
            // stays false. An error status has its body on the error stream.
            String errorMsg = getString(responseCode >= 400 ? con.getErrorStream() : con.getInputStream());

            sr = new ServiceResponse();
            sr.setStatus(false);
            // The body must deserialize as an Output; its error list replaces the empty default
            // list.
            sr.setErrors(ModelUtil.deserialize(errorMsg, Output.class).getErrors());
        }

        con.disconnect();

        return sr;
    }

    /**
     * Reads the body into memory in 16 KB blocks. With a listener, progress is the percentage of
     * Content-Length received so far: for 50000 bytes, after the first 16384 it is 1638400 / 50000
     * = 32. total is a long and the product uses 100L, so large files do not overflow before the
     * division.
     */
    private static byte[] getBytes(HttpURLConnection con, ParselDownloadListener listener) throws IOException
    {
        InputStream in = con.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte[] buf = new byte[16 * 1024];
        long total = 0L;
        int count;
        int temp = con.getContentLength();
        while ((count = in.read(buf, 0, buf.length)) != -1) {
            if(listener != null)
            {
                total += count;
                int progress = (int) (total * 100L / temp);
                listener.updateDownloadProgress(progress);
            }
            out.write(buf, 0, count);
        }
        out.flush();
        return out.toByteArray();
    }

    /**
     * readLine drops line breaks, so a body of {, "a":1 and } on three lines comes back as
     * {"a":1}. Decodes with the platform default charset and closes the stream when done.
     */
    private static String getString(InputStream in) throws IOException
    {
        BufferedReader in1 = new BufferedReader(new InputStreamReader(in));
        String inputLine;
        StringBuffer response = new StringBuffer();
        while ((inputLine = in1.readLine()) != null) {
            response.append(inputLine);
        }
        in1.close();

        return response.toString();
    }
}

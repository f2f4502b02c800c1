/*
 * Volley moves the request through its methods in order. getHeaders and getBody build the outgoing
 * call from the fields stored by the constructor, and parseNetworkResponse turns the reply bytes
 * into a T through ModelUtil. deliverResponse then hands a successful result to the listener. A
 * parse failure becomes a ParseError, which Volley routes to the error listener instead.
 */
package in.parsel.pvr.core;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import in.parsel.pvr.utils.ModelUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request that sends a JSON body with the given headers and reads the reply into the given
 * model class.
 */
public class GsonRequest<T> extends Request<T> {

    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final String body;
    private final Response.Listener<? super T> listener;

    public GsonRequest(String url, int method, Class<T> clazz, Map<String, String> headers, String body,
                       Response.Listener<? super T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.body = body;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's own headers, which are empty by default.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // UTF-8 matches the charset declared in getBodyContentType; a null body, or the
            // encoding error below, sends the request with no body.
            return body == null ? null : body.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Reached only for successful parses; a null listener would throw here.
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the reply's Content-Type header, falling back to UTF-8 when
            // none is given; the cache entry is built from the same headers.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(ModelUtil.deserialize(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // A bad charset or malformed JSON becomes a ParseError, so the error listener, not the
            // success listener, hears of it.
            return Response.error(new ParseError(e));
        }
    }
}

/*
 * Turns a Volley request failure into a user-facing string. getMessage tests for a timeout first,
 * then for server or auth failures, then for network or no-connection failures, and falls back to
 * a generic message. Server failures go to handleServerError, which maps the HTTP status in the
 * network response to an AppException code. That code is rendered through AppException.getMessage,
 * so the text comes from MessageUtil. Missing responses and unlisted statuses fall back to string
 * resources instead.
 */
package in.parsel.pvr.vault;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import in.parsel.pvr.R;

public class VolleyErrorHelper {
    /**
     * Determines the type of error and returns appropriate message
     */
    public static String getMessage(Object error, Context context) {

        // The error is typed Object, so any value that matches none of the Volley types falls
        // through every test to the generic message.
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.timeout);
        } else if (isServerProblem(error)) {
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            return context.getResources().getString(R.string.nointernet);
        }
        return context.getResources().getString(R.string.generic_error);
    }

    private static String handleServerError(Object error, Context context) {

        // The cast holds because this method is reached only after isServerProblem matched a
        // ServerError or AuthFailureError, and both are VolleyError subclasses.
        VolleyError volleyError = (VolleyError) error;

        NetworkResponse response = volleyError.networkResponse;

        // A null response gives the generic message rather than a status-based one.
        if (response != null) {
            switch (response.statusCode) {
                // Each listed status is passed as a code string to AppException, whose getMessage
                // looks up the text; for example, a 404 becomes the code "404".
                case 301:
                    return (new AppException("300")).getMessage();
                case 302:
                    return (new AppException("301")).getMessage();
                case 303:
                    return (new AppException("302")).getMessage();

                case 304:
                    return (new AppException("303")).getMessage();

                case 400:
                    return (new AppException("400")).getMessage();

                case 401:
                    return (new AppException("401")).getMessage();

                case 402:
                    return (new AppException("402")).getMessage();

                case 403:
                    return (new AppException("403")).getMessage();

                case 404:
                    return (new AppException("404")).getMessage();

                case 405:
                    return (new AppException("405")).getMessage();

                case 415:
                    return (new AppException("415")).getMessage();

                case 500:
                    return (new AppException("500")).getMessage();

                case 501:
                    return (new AppException("501")).getMessage();

                case 502:
                    return (new AppException("502")).getMessage();

                case 503:
                    return (new AppException("503")).getMessage();


                // Any status not listed, for example 418 or 504, returns the timeout text rather
                // than the generic one.
                default:
                    return context.getResources().getString(R.string.timeout);
            }
        } else {
            return context.getResources().getString(R.string.generic_error);
        }
    }

    private static boolean isServerProblem(Object error) {
        // AuthFailureError counts as a server problem, so it also goes through the status-code
        // mapping.
        return (error instanceof ServerError || error instanceof AuthFailureError);
    }

    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError || error instanceof NoConnectionError);
    }
}

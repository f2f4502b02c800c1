/*
 * Stand-in backend (see StubServer): the account endpoints. Login checks the username and password
 * against the users in the state; logout and forgot-password act on a known user or answer an
 * error code.
 */
package stub;

import com.google.gson.JsonObject;

class Accounts {

    static final String BAD_CREDENTIALS = "TI.0.1.1";
    static final String UNKNOWN_USER = "TI.0.1.2";

    static void register(StubServer stub) {
        stub.on("/pbb/sec/login", request -> login(stub, request));
        stub.on("/pbb/sec/logout", request -> logout(stub, request));
        stub.on("/pbb/sec/forgotpass", request -> forgotPassword(stub, request));
    }

    /** LoginRequest in; LoginOutput out: the user, the vehicle and the versions the server holds. */
    private static JsonObject login(StubServer stub, JsonObject request) {
        JsonObject user = stub.find("users", "email", StubServer.text(request, "username"));
        if (user == null || !StubServer.text(user, "password").equals(StubServer.text(request, "password"))) {
            return StubServer.error(BAD_CREDENTIALS);
        }
        user.addProperty("login", 1);
        JsonObject reply = StubServer.ok();
        reply.add("user", publicUser(user));
        if (user.has("vehicle")) {
            reply.add("vehicle", user.get("vehicle"));
        }
        reply.add("droidVersion", stub.data().get("droidVersion"));
        reply.add("carrierVersion", stub.data().get("carrierVersion"));
        return reply;
    }

    /** LogoutInput in (userId); LogoutOutput out. */
    private static JsonObject logout(StubServer stub, JsonObject request) {
        JsonObject user = stub.user(request, "userId");
        if (user == null) {
            return StubServer.error(UNKNOWN_USER);
        }
        user.addProperty("login", 0);
        return StubServer.ok();
    }

    /** ForgotPasswordRequest in (username); ForgotPasswordResponse out. */
    private static JsonObject forgotPassword(StubServer stub, JsonObject request) {
        JsonObject user = stub.find("users", "email", StubServer.text(request, "username"));
        if (user == null) {
            return StubServer.error(UNKNOWN_USER);
        }
        user.addProperty("resetRequested", 1);
        return StubServer.ok();
    }

    /** The user as the app's User model holds it: without the password and the vehicle. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("vehicle");
        copy.remove("resetRequested");
        return copy;
    }
}

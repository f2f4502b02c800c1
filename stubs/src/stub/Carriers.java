/*
 * Stand-in backend (see StubServer): the carriers. Each carrier in the state's "carriers" is a
 * user as the app's UserPassword reads it (userId, names, email, phone, locality, order,
 * otpAccess); "carrierVersion" is the version of that list. An OTP generated for a carrier with
 * OTP access is kept in "otps" under the carrier's id until it is validated.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

class Carriers {

    static final String UNKNOWN_CARRIER = "TI.0.8.1";
    static final String WRONG_OTP = "TI.0.8.2";

    private static final Random RANDOM = new Random();

    static void register(StubServer stub) {
        stub.on("/pbb/drivr/allcarriers", request -> allCarriers(stub, request));
        stub.on("/pbb/sadm/allcarriers", request -> allUsers(stub));
        stub.on("/pbb/sadm/generateOTP", request -> generateOtp(stub, request));
        stub.on("/pbb/sadm/validateOTP", request -> validateOtp(stub, request));
    }

    /** The carriers of a locality (all of them for an empty one), in their order. */
    static List<JsonObject> carriers(StubServer stub, String locality) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement item : stub.data().getAsJsonArray("carriers")) {
            JsonObject carrier = item.getAsJsonObject();
            if (locality.isEmpty() || locality.equalsIgnoreCase(StubServer.text(carrier, "locality"))) {
                list.add(carrier);
            }
        }
        list.sort(Comparator.comparingInt(carrier -> carrier.has("order") ? carrier.get("order").getAsInt() : 0));
        return list;
    }

    /** AllCarrierRequest in (locality, version); AllCarrierOutput out: the locality's carriers and the list's version. */
    private static JsonObject allCarriers(StubServer stub, JsonObject request) {
        JsonArray carriers = new JsonArray();
        carriers(stub, StubServer.text(request, "locality")).forEach(carriers::add);
        JsonObject reply = StubServer.ok();
        reply.add("carriers", carriers);
        reply.addProperty("count", carriers.size());
        reply.add("version", stub.data().get("carrierVersion"));
        return reply;
    }

    /** GACRequest in; GACResponse out: every carrier as a user. */
    private static JsonObject allUsers(StubServer stub) {
        JsonArray users = new JsonArray();
        carriers(stub, "").forEach(users::add);
        JsonObject reply = StubServer.ok();
        reply.add("users", users);
        return reply;
    }

    /** OTPAccessInput in (carrierId); OTPAccessOutput out: whether the carrier takes an OTP, one being generated if so. */
    private static JsonObject generateOtp(StubServer stub, JsonObject request) {
        String id = StubServer.text(request, "carrierId");
        JsonObject carrier = stub.find("carriers", "userId", id);
        if (carrier == null) {
            return StubServer.error(UNKNOWN_CARRIER);
        }
        boolean access = carrier.has("otpAccess") && carrier.get("otpAccess").getAsInt() == 1;
        if (access) {
            if (!stub.data().has("otps")) {
                stub.data().add("otps", new JsonObject());
            }
            stub.data().getAsJsonObject("otps").addProperty(id, 1000 + RANDOM.nextInt(9000));
        }
        JsonObject reply = StubServer.ok();
        reply.addProperty("isOTPAccess", access);
        return reply;
    }

    /** ValidOTPInput in (carrierId, otp); ValidOTPOutput out: the OTP last generated for the carrier, or an error. */
    private static JsonObject validateOtp(StubServer stub, JsonObject request) {
        JsonObject otps = stub.data().getAsJsonObject("otps");
        String id = StubServer.text(request, "carrierId");
        if (otps == null || !otps.has(id) || otps.get(id).getAsLong() != request.get("otp").getAsLong()) {
            return StubServer.error(WRONG_OTP);
        }
        otps.remove(id);
        JsonObject reply = StubServer.ok();
        reply.addProperty("isValidOTP", true);
        return reply;
    }
}

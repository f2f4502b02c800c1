/*
 * Stand-in backend (see StubServer): PaySo cash deposits. The state's "paysoNetworks" are the
 * outlets, each serving one pincode; "deposits" are the collections drivers started, each with
 * its paysoId, driver, amount, pincode, date, the outlet once confirmed, and its status
 * (INITIATED, then DEPOSITED).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

class Payso {

    static final String UNKNOWN_DEPOSIT = "TI.0.8.3";
    static final String WRONG_NETWORK = "TI.0.8.4";

    static void register(StubServer stub) {
        stub.on("/pbb/payso/cashcollection", request -> collect(stub, request));
        stub.on("/pbb/payso/confirmdeposit", request -> confirm(stub, request));
        stub.on("/pbb/payso/getpaysoids", request -> ids(stub, request));
        stub.on("/pbb/payso/statusenquiry", request -> status(stub, request));
    }

    static JsonArray deposits(StubServer stub) {
        return stub.data().getAsJsonArray("deposits");
    }

    /**
     * PCRequest in (driverId, amount, pincode); PCResponse out. With an outlet at the pincode a
     * deposit is started and its id, amount and the outlets come back with the message "success";
     * otherwise the PaySo text says why.
     */
    private static JsonObject collect(StubServer stub, JsonObject request) {
        if (stub.find("users", "userId", StubServer.text(request, "driverId")) == null) {
            return StubServer.error(Accounts.UNKNOWN_USER);
        }
        String pincode = StubServer.text(request, "pincode");
        JsonArray networks = new JsonArray();
        for (JsonElement item : stub.data().getAsJsonArray("paysoNetworks")) {
            if (pincode.equals(StubServer.text(item.getAsJsonObject(), "pincode"))) {
                networks.add(item);
            }
        }
        JsonObject reply = StubServer.ok();
        long amount = request.get("amount").getAsLong();
        if (networks.size() == 0 || amount <= 0) {
            reply.addProperty("responseMessage", "failure");
            reply.addProperty("paysoResponse", amount <= 0 ? "Amount must be above zero"
                    : "No PaySo network serves pincode " + pincode);
            return reply;
        }
        JsonObject deposit = new JsonObject();
        deposit.addProperty("paysoId", "PS" + (9001 + deposits(stub).size()));
        deposit.add("driverId", request.get("driverId"));
        deposit.addProperty("amount", amount);
        deposit.addProperty("pincode", pincode);
        deposit.addProperty("date", LocalDate.now().toString());
        deposit.addProperty("status", "INITIATED");
        deposits(stub).add(deposit);
        reply.addProperty("responseMessage", "success");
        reply.add("paysoId", deposit.get("paysoId"));
        reply.addProperty("amount", amount);
        reply.add("networkList", networks);
        return reply;
    }

    /** CDRequest in (paysoId, paysoNetworkId, amount, driverId); CDResponse out: the deposit made at an outlet of its pincode. */
    private static JsonObject confirm(StubServer stub, JsonObject request) {
        JsonObject deposit = stub.find("deposits", "paysoId", StubServer.text(request, "paysoId"));
        if (deposit == null) {
            return StubServer.error(UNKNOWN_DEPOSIT);
        }
        JsonObject network = stub.find("paysoNetworks", "paysoNetworkId", StubServer.text(request, "paysoNetworkId"));
        if (network == null || !StubServer.text(network, "pincode").equals(StubServer.text(deposit, "pincode"))) {
            return StubServer.error(WRONG_NETWORK);
        }
        deposit.add("paysoNetworkId", network.get("paysoNetworkId"));
        deposit.add("depositedAmount", request.get("amount"));
        deposit.addProperty("status", "DEPOSITED");
        return StubServer.ok();
    }

    /** GPIDRequest in (driverId, date yyyy-MM-dd); GPIDResponse out: the ids of the driver's deposits of that date. */
    private static JsonObject ids(StubServer stub, JsonObject request) {
        JsonArray ids = new JsonArray();
        for (JsonElement item : deposits(stub)) {
            JsonObject deposit = item.getAsJsonObject();
            if (StubServer.text(deposit, "driverId").equals(StubServer.text(request, "driverId"))
                    && StubServer.text(deposit, "date").equals(StubServer.text(request, "date"))) {
                ids.add(deposit.get("paysoId"));
            }
        }
        JsonObject reply = StubServer.ok();
        reply.add("paysoIds", ids);
        return reply;
    }

    /** StatusEnquiryRequest in (paysoId); StatusEnquiryResponse out: the deposit's receipt number (empty for cash) and status. */
    private static JsonObject status(StubServer stub, JsonObject request) {
        JsonObject deposit = stub.find("deposits", "paysoId", StubServer.text(request, "paysoId"));
        if (deposit == null) {
            return StubServer.error(UNKNOWN_DEPOSIT);
        }
        JsonObject reply = StubServer.ok();
        reply.addProperty("receiptNumber", StubServer.text(deposit, "receiptNumber"));
        reply.add("collectionStatus", deposit.get("status"));
        return reply;
    }
}

/*
 * Stand-in backend (see StubServer): quantum trips. createquantum starts a trip of new shipments
 * for the driver, one per packet (none without packets), already on the way (flow ST), with ids
 * from 1300 up. updatequantum records the outcomes the app cached for them: delivered (ST-ET),
 * turned away (ST-TA) or rejected (ST-RJ). A drop (updateshipmentstate ST to DP, see
 * Shipments.NEXT) delivers the trip's current shipment and answers with the next one and how many
 * remain; END TRIP (ST to ET) delivers the last one. Each outcome, drop and end is dated today
 * (Shipments.complete).
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Quantum {

    static final String RECORDED = "TI.0.3.37";
    static final String UNKNOWN = "TI.0.3.38";
    static final long FIRST_ID = 1300;
    static final List<String> OUTCOMES = Arrays.asList("ET", "TA", "RJ");

    static void register(StubServer stub) {
        stub.on("/pbb/drivr/createquantum", request -> create(stub, request));
        stub.on("/pbb/drivr/updatequantum", request -> update(stub, request));
    }

    /** CQSRequest in; CQSResponse out: the trip's new shipments. Carrier 0 is a trip without one. */
    private static JsonObject create(StubServer stub, JsonObject request) {
        JsonObject driver = stub.find("users", "userId", StubServer.text(request, "driverId"));
        if (driver == null) {
            return StubServer.error(Accounts.UNKNOWN_USER);
        }
        long carrierId = request.has("carrierId") ? request.get("carrierId").getAsLong() : 0;
        JsonObject carrier = stub.find("carriers", "userId", String.valueOf(carrierId));
        if (carrierId != 0 && carrier == null) {
            return StubServer.error(Carriers.UNKNOWN_CARRIER);
        }
        int packets = request.has("packets") ? request.get("packets").getAsInt() : 0;
        long id = FIRST_ID;
        for (JsonElement item : stub.data().getAsJsonArray("shipments")) {
            id = Math.max(id, Shipments.id(item.getAsJsonObject()) + 1);
        }
        JsonArray jobs = new JsonArray();
        for (long tripId = id; id < tripId + packets; id++) {
            JsonObject shipment = new JsonObject();
            shipment.addProperty("shipmentId", id);
            shipment.addProperty("clientId", 8);
            shipment.addProperty("carrierId", carrierId);
            shipment.addProperty("type", StubServer.text(request, "type"));
            shipment.add("createdDate", new Gson().toJsonTree(new Date()));
            if (carrier != null) {
                shipment.add("carrier", carrier.deepCopy());
            }
            JsonObject start = new JsonObject();
            start.addProperty("address", "Pincode " + StubServer.text(request, "pincode"));
            start.addProperty("pincode", StubServer.text(request, "pincode"));
            start.add("lat", request.get("lat"));
            start.add("lng", request.get("lng"));
            JsonArray address = new JsonArray();
            address.add(start);
            shipment.add("address", address);
            JsonObject status = new JsonObject();
            status.addProperty("shipmentId", id);
            status.addProperty("flow", "ST");
            JsonObject job = new JsonObject();
            job.add("driverId", driver.get("userId"));
            job.addProperty("appId", 6);
            job.addProperty("tripId", tripId);
            job.add("shipment", shipment);
            job.add("status", status);
            Shipments.wfValues(job);
            stub.data().getAsJsonArray("shipments").add(job);
            jobs.add(job);
        }
        JsonObject reply = StubServer.ok();
        reply.add("jobs", jobs);
        return reply;
    }

    /**
     * UQRequest in; UQResponse out. Each job still on its way takes the outcome its cached status
     * holds, with its workflow values and payment type. An unknown shipment is refused with
     * TI.0.3.38, one already closed with TI.0.3.37, each with its id as data; the reply is then the
     * first of those errors, and the app marks those ids as sent.
     */
    private static JsonObject update(StubServer stub, JsonObject request) {
        JsonArray recorded = new JsonArray();
        JsonArray errors = new JsonArray();
        for (JsonElement item : request.getAsJsonArray("jobs")) {
            JsonObject sent = item.getAsJsonObject();
            long id = Shipments.id(sent);
            JsonObject job = Shipments.find(stub, id);
            String[] steps = Shipments.flow(sent).split("-");
            String outcome = steps[steps.length - 1];
            String code = job == null ? UNKNOWN : !Shipments.step(job).equals("ST") ? RECORDED
                    : !OUTCOMES.contains(outcome) ? Shipments.WRONG_STATE : null;
            if (code != null) {
                JsonObject error = new JsonObject();
                error.addProperty("code", code);
                error.addProperty("data", String.valueOf(id));
                errors.add(error);
                continue;
            }
            Shipments.advance(job, outcome);
            Shipments.complete(job, sent.getAsJsonObject("status").get("completed").getAsInt());
            JsonObject shipment = sent.getAsJsonObject("shipment");
            for (Map.Entry<String, JsonElement> value : Shipments.wfValues(sent).entrySet()) {
                Shipments.wfValues(job).add(value.getKey(), value.getValue());
            }
            if (shipment.has("tag")) {
                job.getAsJsonObject("shipment").add("tag", shipment.get("tag"));
            }
            recorded.add(job);
        }
        JsonObject reply = errors.size() > 0 ? StubServer.error(errors.get(0).getAsJsonObject().get("code").getAsString())
                : StubServer.ok();
        if (errors.size() > 0) {
            reply.add("errors", errors);
        }
        reply.add("jobs", recorded);
        return reply;
    }

    /**
     * updateshipmentstate from ST to DP (DropPackageResponse out): the shipment is delivered with
     * the values sent, and the reply holds the trip's next shipment still on its way (or this one
     * when none is left) and how many remain.
     */
    static JsonObject drop(StubServer stub, JsonObject job, JsonObject request) {
        Shipments.advance(job, "DP");
        Shipments.complete(job, 1);
        if (request.has("values") && request.get("values").isJsonObject()) {
            for (Map.Entry<String, JsonElement> value : request.getAsJsonObject("values").entrySet()) {
                Shipments.wfValues(job).add(value.getKey(), value.getValue());
            }
        }
        JsonArray jobs = new JsonArray();
        int remaining = 0;
        for (JsonElement item : stub.data().getAsJsonArray("shipments")) {
            JsonObject peer = item.getAsJsonObject();
            if (peer.has("tripId") && peer.get("tripId").equals(job.get("tripId")) && Shipments.step(peer).equals("ST")) {
                if (remaining++ == 0) {
                    jobs.add(peer);
                }
            }
        }
        if (jobs.size() == 0) {
            jobs.add(job);
        }
        JsonObject reply = StubServer.ok();
        reply.add("jobs", jobs);
        reply.addProperty("remaining", remaining);
        reply.addProperty("last", remaining == 0 ? 1 : 0);
        return reply;
    }
}

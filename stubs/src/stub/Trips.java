/*
 * Stand-in backend (see StubServer): what a driver does on a delivery trip besides the state steps
 * (Shipments): SOS, the parked spot, cancelling a refused shipment, the partner's (RJ) reschedule
 * and OTP check, and the orders of a group. Each acts on the shipment the request names and keeps
 * what it was told in the state; an unknown shipment answers TI.0.2.11.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Trips {

    static final String NO_REASON = "TI.0.2.76";

    static void register(StubServer stub) {
        stub.on("/pbb/drivr/sos", request -> sos(stub, request));
        stub.on("/pbb/drivr/saveparkingcoords", request -> park(stub, request));
        stub.on("/pbb/adm/cancelshipment", request -> cancel(stub, request));
        stub.on("/pbb/jio/reschedule", request -> reschedule(stub, request));
        stub.on("/pbb/jio/verifyotp", request -> verifyOtp(stub, request));
        stub.on("/pbb/adm/getgroupshipments", request -> group(stub, request));
    }

    private static long number(JsonObject request, String field) {
        JsonElement v = request.get(field);
        return v == null || v.isJsonNull() ? 0 : v.getAsLong();
    }

    /** SOSInput in (shipmentId, lat, lng, driverId); SOSOutput out. Each alert is kept under "sos". */
    private static JsonObject sos(StubServer stub, JsonObject request) {
        if (stub.user(request, "driverId") == null) {
            return StubServer.error(Accounts.UNKNOWN_USER);
        }
        long shipmentId = number(request, "shipmentId");
        if (shipmentId > 0 && Shipments.find(stub, shipmentId) == null) {
            return StubServer.error(Shipments.DELETED);
        }
        if (!stub.data().has("sos")) {
            stub.data().add("sos", new JsonArray());
        }
        JsonObject alert = request.deepCopy();
        alert.remove("user");
        stub.data().getAsJsonArray("sos").add(alert);
        return StubServer.ok();
    }

    /** SPCRequest in (shipmentId, coords "lat,lng"); SPCResponse out. The shipment keeps the spot as "parkedAt". */
    private static JsonObject park(StubServer stub, JsonObject request) {
        JsonObject job = Shipments.find(stub, number(request, "shipmentId"));
        if (job == null) {
            return StubServer.error(Shipments.DELETED);
        }
        job.addProperty("parkedAt", StubServer.text(request, "coords"));
        return StubServer.ok();
    }

    /**
     * CancelShipmentRequest in (shipmentId, remarks); CancelShipmentResponse out. A shipment not yet
     * finished is cancelled (completed and cancelled both 1) with the remarks kept; a finished one
     * answers cancelled false.
     */
    private static JsonObject cancel(StubServer stub, JsonObject request) {
        JsonObject job = Shipments.find(stub, number(request, "shipmentId"));
        if (job == null) {
            return StubServer.error(Shipments.DELETED);
        }
        boolean open = Shipments.flag(job, "completed") == 0 && Shipments.flag(job, "cancelled") == 0;
        if (open) {
            job.getAsJsonObject("status").addProperty("completed", 1);
            job.getAsJsonObject("status").addProperty("cancelled", 1);
            Shipments.wfValues(job).addProperty("REMARK", StubServer.text(request, "remarks"));
        }
        JsonObject reply = StubServer.ok();
        reply.addProperty("cancelled", open);
        return reply;
    }

    /**
     * JioRescheduleInput in (sId, reason 1-4); BaseOutput out. Only an unfinished RJ shipment moves
     * to another day: its tag's scheduleCount grows and the reason is kept in its workflow values.
     */
    private static JsonObject reschedule(StubServer stub, JsonObject request) {
        JsonObject job = Shipments.find(stub, number(request, "sId"));
        if (job == null) {
            return StubServer.error(Shipments.DELETED);
        }
        long reason = number(request, "reason");
        if (reason < 1 || reason > 4) {
            return StubServer.error(NO_REASON);
        }
        JsonObject shipment = job.getAsJsonObject("shipment");
        if (!"RJ".equalsIgnoreCase(StubServer.text(shipment, "type")) || Shipments.flag(job, "completed") != 0) {
            return StubServer.error(Shipments.WRONG_STATE);
        }
        if (!shipment.has("tag")) {
            shipment.add("tag", new JsonObject());
        }
        JsonObject tag = shipment.getAsJsonObject("tag");
        tag.addProperty("scheduleCount", number(tag, "scheduleCount") + 1);
        Shipments.wfValues(job).addProperty("RESCHEDULE_REASON", String.valueOf(reason));
        return StubServer.ok();
    }

    /** JioOTPInput in (shipmentId, otp); JioOTPOutput out: verified when the otp is the shipment's own. */
    private static JsonObject verifyOtp(StubServer stub, JsonObject request) {
        JsonObject job = Shipments.find(stub, number(request, "shipmentId"));
        if (job == null) {
            return StubServer.error(Shipments.DELETED);
        }
        JsonObject reply = StubServer.ok();
        reply.addProperty("verified", job.has("otp") && StubServer.text(job, "otp").equals(StubServer.text(request, "otp")));
        return reply;
    }

    /** InfiOrdersInput in (groupId); InfiOrdersOutput out: every shipment of that group. */
    private static JsonObject group(StubServer stub, JsonObject request) {
        String groupId = StubServer.text(request, "groupId");
        JsonArray jobs = new JsonArray();
        for (JsonElement item : stub.data().getAsJsonArray("shipments")) {
            if (!groupId.isEmpty() && groupId.equals(StubServer.text(item.getAsJsonObject().getAsJsonObject("shipment"), "grpId"))) {
                jobs.add(item);
            }
        }
        JsonObject reply = StubServer.ok();
        reply.add("jobs", jobs);
        return reply;
    }
}

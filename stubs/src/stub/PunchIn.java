/*
 * Stand-in backend (see StubServer): the shipment tabs' lists, unassigned jobs and punch-in. A
 * shipment with no "driverId" is unassigned and waits on its shipment's carrierId (and, when its
 * tag names one, its run sheet); punching in gives it to the driver, so it leaves the unassigned
 * list and shows among the driver's shipments at its first step.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class PunchIn {

    static final String ASSIGNED = "TI.0.2.91";

    /** The list types retrievechshipments is asked for (OngoingShipmentsInput.type), as Shipments' categories. */
    static int category(int type) {
        return type == 1 ? Shipments.COMPLETED : type == 2 ? Shipments.ATTEMPTED : type == 4 ? Shipments.PENDING : -1;
    }

    static void register(StubServer stub) {
        stub.on("/pbb/drivr/retrievechshipments", request -> driverList(stub, request));
        stub.on("/pbb/drivr/unassignedjobs", request -> unassigned(stub, request));
        stub.on("/pbb/drivr/punchinshipment", request -> punchIn(stub, request));
        stub.on("/pbb/drivr/punchinrunsheet", request -> punchInRunSheet(stub, request));
        stub.on("/pbb/sadm/filtercarriers", request -> filterCarriers(stub, request));
    }

    static boolean unassigned(JsonObject job) {
        return !job.has("driverId") || job.get("driverId").isJsonNull();
    }

    static JsonArray page(List<JsonObject> jobs, JsonObject request) {
        int index = request.has("index") ? request.get("index").getAsInt() : 0;
        int count = request.has("count") ? request.get("count").getAsInt() : jobs.size();
        JsonArray page = new JsonArray();
        for (JsonObject job : jobs.subList(Math.min(index, jobs.size()), Math.min(index + count, jobs.size()))) {
            page.add(job);
        }
        return page;
    }

    /**
     * RSDRequest with no type (retrieveshipments): RetrieveShipmentListOutput, every list of the
     * driver at once: pending, ongoing, completed and turned away, with the app map of them all.
     */
    static JsonObject allLists(StubServer stub, long driverId) {
        String[] names = {"pending", "ongoing", "completed", "turnedAway"};
        int[] categories = {Shipments.PENDING, Shipments.ONGOING, Shipments.COMPLETED, Shipments.ATTEMPTED};
        JsonObject reply = StubServer.ok();
        JsonObject appMap = new JsonObject();
        for (int i = 0; i < names.length; i++) {
            JsonArray list = new JsonArray();
            for (JsonObject job : Shipments.driverJobs(stub, driverId)) {
                if (Shipments.category(job) == categories[i]) {
                    list.add(job);
                    appMap.add(String.valueOf(Shipments.id(job)), Shipments.appState(job));
                }
            }
            reply.add(names[i], list);
        }
        reply.add("appMap", appMap);
        reply.add("droidVersion", stub.data().get("droidVersion"));
        return reply;
    }

    /** OngoingShipmentsInput in; OngoingShipmentsOutput out: a page of the driver's jobs of the asked type. */
    private static JsonObject driverList(StubServer stub, JsonObject request) {
        int category = category(request.get("type").getAsInt());
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject job : Shipments.driverJobs(stub, request.get("driverId").getAsLong())) {
            if (Shipments.category(job) == category) {
                matching.add(job);
            }
        }
        JsonObject reply = StubServer.ok();
        reply.add("jobs", page(matching, request));
        return reply;
    }

    static List<JsonObject> waiting(StubServer stub, String field, String value) {
        List<JsonObject> jobs = new ArrayList<>();
        for (JsonElement item : stub.data().getAsJsonArray("shipments")) {
            JsonObject job = item.getAsJsonObject();
            JsonObject shipment = job.getAsJsonObject("shipment");
            JsonObject holder = field.equals("runsheetId") ? shipment.getAsJsonObject("tag") : shipment;
            if (unassigned(job) && holder != null && StubServer.text(holder, field).equalsIgnoreCase(value)) {
                jobs.add(job);
            }
        }
        return jobs;
    }

    /** UJRequest in; UJResponse out: a page of the carrier's unassigned jobs and how many there are. */
    private static JsonObject unassigned(StubServer stub, JsonObject request) {
        List<JsonObject> jobs = waiting(stub, "carrierId", StubServer.text(request, "carrierId"));
        JsonObject reply = StubServer.ok();
        reply.add("jobs", page(jobs, request));
        reply.addProperty("count", jobs.size());
        return reply;
    }

    /** Gives the unassigned job to the driver at its first step. */
    static void assign(JsonObject job, long driverId) {
        job.addProperty("driverId", driverId);
        if (Shipments.flow(job).isEmpty()) {
            Shipments.advance(job, "AS");
        }
    }

    /**
     * PISRequest in; PIOResponse out: the jobs now the driver's, and in failed the ids that could
     * not be punched in under their error code (unknown, or already with a driver).
     */
    private static JsonObject punchIn(StubServer stub, JsonObject request) {
        long driverId = request.get("driverId").getAsLong();
        JsonArray jobs = new JsonArray();
        JsonObject failed = new JsonObject();
        for (JsonElement id : request.getAsJsonArray("sIds")) {
            JsonObject job = Shipments.find(stub, id.getAsLong());
            String code = job == null ? Shipments.DELETED : unassigned(job) ? null : ASSIGNED;
            if (code == null) {
                assign(job, driverId);
                jobs.add(job);
            } else {
                if (!failed.has(code)) {
                    failed.add(code, new JsonArray());
                }
                failed.getAsJsonArray(code).add(id.getAsString());
            }
        }
        JsonObject reply = StubServer.ok();
        reply.add("jobs", jobs);
        reply.add("failed", failed);
        return reply;
    }

    /** RunSheetInput in; RunSheetOuput out: every unassigned job of the run sheet, now the driver's. */
    private static JsonObject punchInRunSheet(StubServer stub, JsonObject request) {
        JsonArray jobs = new JsonArray();
        for (JsonObject job : waiting(stub, "runsheetId", StubServer.text(request, "runsheetId"))) {
            assign(job, request.get("driverId").getAsLong());
            jobs.add(job);
        }
        JsonObject reply = StubServer.ok();
        reply.add("jobs", jobs);
        return reply;
    }

    /** FCRequest in; FCResponse out: the carriers of the locality whose name holds the typed text. */
    private static JsonObject filterCarriers(StubServer stub, JsonObject request) {
        String filter = StubServer.text(request, "filterString").toLowerCase();
        String locality = StubServer.text(request, "locality");
        JsonArray carriers = new JsonArray();
        for (JsonElement item : stub.data().getAsJsonArray("carriers")) {
            JsonObject carrier = item.getAsJsonObject();
            String name = (StubServer.text(carrier, "firstName") + " " + StubServer.text(carrier, "lastName")).toLowerCase();
            if (name.contains(filter) && (locality.isEmpty() || locality.equalsIgnoreCase(StubServer.text(carrier, "locality")))) {
                carriers.add(carrier);
            }
        }
        JsonObject reply = StubServer.ok();
        reply.add("carriers", carriers);
        return reply;
    }
}

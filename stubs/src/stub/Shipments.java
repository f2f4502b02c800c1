/*
 * Stand-in backend (see StubServer): the driver's shipments. Each shipment in the state is a
 * ShipperJob as the app reads it (shipment, status) plus the stub's own "driverId" and "appId".
 * A shipment's flow is its steps so far, such as AS-RC-CP; a step is taken only from the step
 * before it, so the state moves just along the flow the app asks for.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Shipments {

    static final String DELETED = "TI.0.2.11";
    static final String WRONG_STATE = "TI.0.2.75";
    static final String NOT_ONGOING = "TI.0.2.90";

    /** The list types the app asks for (RSDRequest.type, the dashboard's order_type). */
    static final int PENDING = 1, IR = 2, ONGOING = 3, COMPLETED = 4, ATTEMPTED = 5, EXPIRED = 6, RETURNED = 8,
            CANCELLED = 10;

    /** The steps that may follow each step. */
    static final Map<String, List<String>> NEXT = new HashMap<>();

    static {
        NEXT.put("AS", Arrays.asList("RC"));
        NEXT.put("RC", Arrays.asList("CP"));
        NEXT.put("CP", Arrays.asList("ST"));
        // A quantum trip drops its packets shipment by shipment, each from ST to DP (Quantum.drop).
        NEXT.put("ST", Arrays.asList("ET", "DP"));
        NEXT.put("ET", Arrays.asList("CA", "TA"));
    }

    static void register(StubServer stub) {
        stub.on("/pbb/drivr/retrieveshipments", request -> retrieve(stub, request));
        stub.on("/pbb/drivr/drivershipmentcount", request -> count(stub, request));
        stub.on("/pbb/drivr/updateshipmentstate", request -> updateState(stub, request));
        stub.on("/pbb/drivr/statusdelivery", request -> acknowledge(stub, request));
        stub.on("/pbb/drivr/updatefkshipments", request -> completeFk(stub, request));
    }

    static String flow(JsonObject job) {
        return job.has("status") ? StubServer.text(job.getAsJsonObject("status"), "flow") : "";
    }

    /** The flow's last step: AS for AS, CP for AS-RC-CP. */
    static String step(JsonObject job) {
        String[] steps = flow(job).split("-");
        return steps[steps.length - 1];
    }

    static boolean hasStep(JsonObject job, String step) {
        return Arrays.asList(flow(job).split("-")).contains(step);
    }

    static long id(JsonObject job) {
        return job.getAsJsonObject("shipment").get("shipmentId").getAsLong();
    }

    static int flag(JsonObject job, String field) {
        JsonObject status = job.getAsJsonObject("status");
        return status != null && status.has(field) ? status.get(field).getAsInt() : 0;
    }

    /** The list type a shipment shows under. */
    static int category(JsonObject job) {
        if (flag(job, "cancelled") == 1) return CANCELLED;
        if (flag(job, "expired") == 1) return EXPIRED;
        if (hasStep(job, "RT")) return RETURNED;
        if (flag(job, "completed") == 1) return COMPLETED;
        if (flag(job, "completed") == -1) return ATTEMPTED;
        if (hasStep(job, "ST")) return ONGOING;
        if (hasStep(job, "IR")) return IR;
        return PENDING;
    }

    static boolean urgent(JsonObject job) {
        JsonObject shipment = job.getAsJsonObject("shipment");
        return "QT_FK".equalsIgnoreCase(StubServer.text(shipment, "type")) && shipment.has("tag")
                && "AMZL 111".equalsIgnoreCase(StubServer.text(shipment.getAsJsonObject("tag"), "shipmentOption"))
                && category(job) == ONGOING;
    }

    static List<JsonObject> driverJobs(StubServer stub, long driverId) {
        List<JsonObject> jobs = new ArrayList<>();
        for (JsonElement item : stub.data().getAsJsonArray("shipments")) {
            JsonObject job = item.getAsJsonObject();
            if (job.has("driverId") && !job.get("driverId").isJsonNull() && job.get("driverId").getAsLong() == driverId) {
                jobs.add(job);
            }
        }
        return jobs;
    }

    static JsonObject find(StubServer stub, long shipmentId) {
        for (JsonElement item : stub.data().getAsJsonArray("shipments")) {
            if (id(item.getAsJsonObject()) == shipmentId) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The app and the steps a shipment may take next, as the app's AppState holds them. */
    static JsonObject appState(JsonObject job) {
        JsonObject app = new JsonObject();
        app.addProperty("appId", job.has("appId") ? job.get("appId").getAsLong() : 1);
        JsonArray states = new JsonArray();
        for (String next : NEXT.getOrDefault(step(job), new ArrayList<>())) {
            JsonObject state = new JsonObject();
            state.addProperty("code", next);
            states.add(state);
        }
        JsonObject appState = new JsonObject();
        appState.add("app", app);
        appState.add("states", states);
        return appState;
    }

    /**
     * RSDRequest in; RSDResponse out: the driver's jobs of the asked type, a page of them when index
     * and count are set. With no type, every list at once (see PunchIn.allLists).
     */
    private static JsonObject retrieve(StubServer stub, JsonObject request) {
        long driverId = request.get("driverId").getAsLong();
        int type = request.get("type").getAsInt();
        if (type == 0) {
            return PunchIn.allLists(stub, driverId);
        }
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject job : driverJobs(stub, driverId)) {
            if (category(job) == type) {
                matching.add(job);
            }
        }
        int index = request.has("index") ? request.get("index").getAsInt() : -1;
        int count = request.has("count") ? request.get("count").getAsInt() : -1;
        List<JsonObject> page = index < 0 || count < 0 ? matching
                : matching.subList(Math.min(index, matching.size()), Math.min(index + count, matching.size()));
        JsonArray jobs = new JsonArray();
        JsonObject appMap = new JsonObject();
        for (JsonObject job : page) {
            jobs.add(job);
            appMap.add(String.valueOf(id(job)), appState(job));
        }
        JsonObject reply = StubServer.ok();
        reply.add("jobs", jobs);
        reply.addProperty("count", matching.size());
        reply.add("appMap", appMap);
        reply.addProperty("type", type);
        reply.add("droidVersion", stub.data().get("droidVersion"));
        return reply;
    }

    /** DSCRequest in; DSCResponse out: the driver's shipments counted by list type. */
    private static JsonObject count(StubServer stub, JsonObject request) {
        int[] byType = new int[11];
        int urgent = 0;
        for (JsonObject job : driverJobs(stub, request.get("driverId").getAsLong())) {
            byType[category(job)]++;
            urgent += urgent(job) ? 1 : 0;
        }
        long carrierId = request.has("carrierId") ? request.get("carrierId").getAsLong() : 0;
        int unassigned = 0;
        for (JsonElement item : stub.data().getAsJsonArray("shipments")) {
            JsonObject job = item.getAsJsonObject();
            JsonObject shipment = job.getAsJsonObject("shipment");
            if ((!job.has("driverId") || job.get("driverId").isJsonNull()) && shipment.has("carrierId")
                    && shipment.get("carrierId").getAsLong() == carrierId) {
                unassigned++;
            }
        }
        JsonObject reply = StubServer.ok();
        reply.addProperty("pendingCount", byType[PENDING]);
        reply.addProperty("irCount", byType[IR]);
        reply.addProperty("onGoingCount", byType[ONGOING]);
        reply.addProperty("completedCount", byType[COMPLETED]);
        reply.addProperty("turnAwayCount", byType[ATTEMPTED]);
        reply.addProperty("expiredCount", byType[EXPIRED]);
        reply.addProperty("returnCount", byType[RETURNED]);
        reply.addProperty("cancelledCount", byType[CANCELLED]);
        reply.addProperty("rejectedCount", 0);
        reply.addProperty("unassignedCount", unassigned);
        reply.addProperty("urgentCount", urgent);
        return reply;
    }

    /**
     * UpdateShipmentStateInput in; UpdateShipmentStateOutput out. The step is taken only when
     * ctState is the shipment's current step and nextState may follow it. The values sent are kept
     * in the shipment's workflow values; CA completes it and TA marks it turned away. For a
     * grouped shipment, last is 1 once every shipment of the group is collected.
     */
    private static JsonObject updateState(StubServer stub, JsonObject request) {
        JsonObject job = find(stub, request.get("shipmentId").getAsLong());
        if (job == null) {
            return StubServer.error(DELETED);
        }
        String next = StubServer.text(request, "nextState");
        if (!step(job).equalsIgnoreCase(StubServer.text(request, "ctState"))
                || !NEXT.getOrDefault(step(job), new ArrayList<>()).contains(next)) {
            return StubServer.error(WRONG_STATE);
        }
        if (next.equals("DP")) {
            return Quantum.drop(stub, job, request);
        }
        advance(job, next);
        if (request.has("values") && request.get("values").isJsonObject()) {
            JsonObject wfValues = wfValues(job);
            for (Map.Entry<String, JsonElement> value : request.getAsJsonObject("values").entrySet()) {
                wfValues.add(value.getKey(), value.getValue());
            }
        }
        String group = StubServer.text(job.getAsJsonObject("shipment"), "grpId");
        int remaining = 0;
        if (!group.isEmpty()) {
            for (JsonObject peer : driverJobs(stub, job.get("driverId").getAsLong())) {
                if (group.equals(StubServer.text(peer.getAsJsonObject("shipment"), "grpId")) && !hasStep(peer, "CP")) {
                    remaining++;
                }
            }
        }
        JsonObject reply = StubServer.ok();
        JsonArray jobs = new JsonArray();
        jobs.add(job);
        reply.add("jobs", jobs);
        reply.addProperty("last", remaining == 0 ? 1 : 0);
        reply.addProperty("remaining", remaining);
        return reply;
    }

    /**
     * Appends the step to the flow, completing the shipment on CA (on ET for a quantum trip's
     * shipment, whose trip ends there) and marking it turned away on TA.
     */
    static void advance(JsonObject job, String next) {
        JsonObject status = job.getAsJsonObject("status");
        status.addProperty("flow", flow(job).isEmpty() ? next : flow(job) + "-" + next);
        if (next.equals("CA") || next.equals("ET") && job.has("tripId")) {
            complete(job, 1);
        } else if (next.equals("TA")) {
            complete(job, -1);
        }
    }

    /** Sets the shipment's completed flag and records today as its deliveryDate, the day MainScreen counts it on. */
    static void complete(JsonObject job, int completed) {
        job.getAsJsonObject("status").addProperty("completed", completed);
        job.getAsJsonObject("shipment").addProperty("deliveryDate", LocalDate.now().toString());
    }

    static JsonObject wfValues(JsonObject job) {
        JsonObject shipment = job.getAsJsonObject("shipment");
        if (!shipment.has("wfDetails")) {
            shipment.add("wfDetails", new JsonObject());
        }
        JsonObject details = shipment.getAsJsonObject("wfDetails");
        if (!details.has("wfValues")) {
            details.add("wfValues", new JsonObject());
        }
        return details.getAsJsonObject("wfValues");
    }

    /** DriverAckRequest in; DriverAckResponse out: the driver has seen the assigned shipment. */
    private static JsonObject acknowledge(StubServer stub, JsonObject request) {
        JsonObject job = find(stub, request.get("shipmentId").getAsLong());
        if (job == null) {
            return StubServer.error(DELETED);
        }
        if (!step(job).equalsIgnoreCase(StubServer.text(request, "state"))) {
            return StubServer.error(WRONG_STATE);
        }
        job.addProperty("acknowledged", 1);
        JsonObject reply = StubServer.ok();
        reply.add("job", job);
        return reply;
    }

    /**
     * UFKSRequest in (action, jobDetails: shipment id to its workflow details); UFKSResponse out.
     * Each ongoing shipment takes the action with its workflow values; the others come back in
     * failed with TI.0.2.90 and their id as data. When none could take it, the reply is that error.
     */
    private static JsonObject completeFk(StubServer stub, JsonObject request) {
        String action = StubServer.text(request, "action");
        JsonArray jobs = new JsonArray();
        JsonArray failed = new JsonArray();
        for (Map.Entry<String, JsonElement> detail : request.getAsJsonObject("jobDetails").entrySet()) {
            JsonObject job = find(stub, Long.parseLong(detail.getKey()));
            if (job == null || category(job) != ONGOING) {
                JsonObject error = new JsonObject();
                error.addProperty("code", NOT_ONGOING);
                error.addProperty("data", detail.getKey());
                failed.add(error);
                continue;
            }
            advance(job, action);
            JsonElement values = detail.getValue().getAsJsonObject().get("wfValues");
            if (values != null && values.isJsonObject()) {
                for (Map.Entry<String, JsonElement> value : values.getAsJsonObject().entrySet()) {
                    wfValues(job).add(value.getKey(), value.getValue());
                }
            }
            jobs.add(job);
        }
        JsonObject reply = jobs.size() == 0 && failed.size() > 0 ? StubServer.error(NOT_ONGOING) : StubServer.ok();
        if (jobs.size() == 0 && failed.size() > 0) {
            reply.add("errors", failed);
        }
        reply.add("jobs", jobs);
        reply.add("failed", failed);
        return reply;
    }
}

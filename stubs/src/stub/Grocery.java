/*
 * Stand-in backend (see StubServer): grocery (MM) trips. The state holds the grocery stores (with
 * the drivers who made each a favourite and the groups that visited it empty) and the MM shipments
 * (ShipperJobs of type MM, see Shipments). A shipment's loads are in its first drop address; each
 * load counts what was ordered, cancelled, picked, delivered and returned, and every pick,
 * delivery, cancellation and return is also logged in the shipment's history, with the store for
 * picks and returns. Shipments of one group (grpId) are picked together until one is unassigned
 * to pick on its own (IR). Flows: AS, AS-RC (picked at a store), AS-RC-IR (unassigned from the
 * group), ...-ST (trip started), -ET (delivered), -CA (cash collected) or -TA (turned away), and
 * -RT once everything left over is returned; partial returns keep the flow, so the shipment stays
 * in its list (Shipments.category) until all is back.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Grocery {

    static final String UNKNOWN_STORE = "TI.0.7.1";
    static final String TOO_MANY = "TI.0.7.2";

    static void register(StubServer stub) {
        stub.on("/pbb/adm/pickupgrocery", request -> stores(stub, request));
        stub.on("/pbb/drivr/favgrocery", request -> favourite(stub, request, true));
        stub.on("/pbb/drivr/unfavgrocery", request -> favourite(stub, request, false));
        stub.on("/pbb/adm/getloads", request -> loads(stub, request));
        stub.on("/pbb/drivr/markemptygrocery", request -> emptyVisit(stub, request));
        stub.on("/pbb/drivr/updatemmshipment", request -> update(stub, request));
        stub.on("/pbb/drivr/irunassign", request -> unassign(stub, request));
        stub.on("/pbb/adm/returngrocery", request -> returns(stub, request));
    }

    static int num(JsonObject object, String field) {
        JsonElement v = object.get(field);
        return v == null || v.isJsonNull() ? 0 : v.getAsInt();
    }

    static JsonArray loadsOf(JsonObject job) {
        return job.getAsJsonObject("shipment").getAsJsonArray("dest").get(0).getAsJsonObject().getAsJsonArray("loads");
    }

    static JsonArray history(JsonObject job) {
        JsonObject shipment = job.getAsJsonObject("shipment");
        if (!shipment.has("history")) {
            shipment.add("history", new JsonArray());
        }
        return shipment.getAsJsonArray("history");
    }

    /** What is left to pick of a load: ordered less cancelled less picked. */
    static int toPick(JsonObject load) {
        return num(load, "quantity") - num(load, "cancelQuantity") - num(load, "pickedQuantity");
    }

    /** Adds n to the load's counter and logs it in the history under the history's own field name. */
    static void record(JsonObject job, JsonObject load, String counter, String historyField, int n, long storeId) {
        load.addProperty(counter, num(load, counter) + n);
        JsonObject entry = new JsonObject();
        entry.addProperty("shipmentId", Shipments.id(job));
        entry.addProperty("loadId", load.get("loadId").getAsLong());
        entry.addProperty("sku", StubServer.text(load, "name"));
        entry.addProperty("type", StubServer.text(load, "type"));
        entry.addProperty("unitPrice", load.get("price").getAsDouble());
        if (storeId > 0) {
            entry.addProperty("locationId", storeId);
        }
        entry.addProperty(historyField, n);
        history(job).add(entry);
    }

    /** The quantities a request's InfiInput sends, by load name. */
    static Map<String, Integer> quantities(JsonObject input) {
        Map<String, Integer> quantities = new LinkedHashMap<>();
        if (input != null && input.has("sku") && input.get("sku").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : input.getAsJsonObject("sku").entrySet()) {
                quantities.put(e.getKey(), (int) e.getValue().getAsDouble());
            }
        }
        return quantities;
    }

    /** Items the driver still holds once the trip ended: picked less delivered less returned. */
    static int returnItems(JsonObject job) {
        if (Shipments.flag(job, "completed") == 0) {
            return 0;
        }
        int items = 0;
        for (JsonElement item : loadsOf(job)) {
            JsonObject load = item.getAsJsonObject();
            items += num(load, "pickedQuantity") - num(load, "deliveredQuantity") - num(load, "returnQuantity");
        }
        return items;
    }

    /** What of a load may go back to a store: picked there less returned there, at most what is left over. */
    static int returnable(JsonObject job, JsonObject load, long storeId) {
        int atStore = 0;
        for (JsonElement item : history(job)) {
            JsonObject entry = item.getAsJsonObject();
            if (entry.get("loadId").getAsLong() == load.get("loadId").getAsLong() && entry.has("locationId")
                    && entry.get("locationId").getAsLong() == storeId) {
                atStore += num(entry, "pickupQuantity") - num(entry, "returnedQuantity");
            }
        }
        int left = num(load, "pickedQuantity") - num(load, "deliveredQuantity") - num(load, "returnQuantity");
        return Math.max(0, Math.min(atStore, left));
    }

    /**
     * The shipments a pick (RC, ST) or a load list is for: the one shipment when its id is sent
     * (it picks on its own after IR), else the group's shipments still picking (AS or AS-RC).
     */
    static List<JsonObject> picking(StubServer stub, String group, String shipmentId) {
        List<JsonObject> jobs = new ArrayList<>();
        if (!shipmentId.isEmpty()) {
            JsonObject job = Shipments.find(stub, Long.parseLong(shipmentId));
            if (job != null && Shipments.step(job).equals("IR")) {
                jobs.add(job);
            }
            return jobs;
        }
        for (JsonElement item : stub.data().getAsJsonArray("shipments")) {
            JsonObject job = item.getAsJsonObject();
            String step = Shipments.step(job);
            if (!group.isEmpty() && group.equals(StubServer.text(job.getAsJsonObject("shipment"), "grpId"))
                    && (step.equals("AS") || step.equals("RC"))) {
                jobs.add(job);
            }
        }
        return jobs;
    }

    static JsonObject store(StubServer stub, long storeId) {
        return stub.find("stores", "groceryId", String.valueOf(storeId));
    }

    static boolean contains(JsonArray array, String value) {
        for (JsonElement item : array) {
            if (item.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** A store as GroceryStore reads it, without the stub's own lists. */
    static JsonObject storeView(JsonObject store) {
        JsonObject view = store.deepCopy();
        view.remove("favourites");
        view.remove("visitedBy");
        return view;
    }

    /** GroceryListRequest in; GPResponse out: every store, the driver's favourites first, marked visited once the group picked there or found it empty. */
    private static JsonObject stores(StubServer stub, JsonObject request) {
        String group = StubServer.text(request, "groupId");
        String driver = StubServer.text(request, "driverId");
        List<JsonObject> favourites = new ArrayList<>(), others = new ArrayList<>();
        for (JsonElement item : stub.data().getAsJsonArray("stores")) {
            JsonObject store = item.getAsJsonObject();
            JsonObject view = storeView(store);
            boolean favourite = contains(store.getAsJsonArray("favourites"), driver);
            view.addProperty("favourite", favourite ? 1 : 0);
            view.addProperty("visited", contains(store.getAsJsonArray("visitedBy"), group)
                    || pickedAt(stub, group, store.get("groceryId").getAsLong()) ? 1 : 0);
            (favourite ? favourites : others).add(view);
        }
        favourites.addAll(others);
        JsonArray pgStores = new JsonArray();
        favourites.forEach(pgStores::add);
        JsonObject reply = StubServer.ok();
        reply.add("pgStores", pgStores);
        reply.addProperty("count", pgStores.size());
        return reply;
    }

    static boolean pickedAt(StubServer stub, String group, long storeId) {
        for (JsonElement item : stub.data().getAsJsonArray("shipments")) {
            JsonObject job = item.getAsJsonObject();
            if (!group.isEmpty() && group.equals(StubServer.text(job.getAsJsonObject("shipment"), "grpId"))) {
                for (JsonElement entry : history(job)) {
                    JsonObject e = entry.getAsJsonObject();
                    if (num(e, "pickupQuantity") > 0 && e.has("locationId") && e.get("locationId").getAsLong() == storeId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** FGRequest in; UFGResponse out: the store joins or leaves the driver's favourites. */
    private static JsonObject favourite(StubServer stub, JsonObject request, boolean add) {
        JsonObject store = store(stub, request.get("groceryId").getAsLong());
        if (store == null) {
            return StubServer.error(UNKNOWN_STORE);
        }
        JsonArray favourites = store.getAsJsonArray("favourites");
        String driver = StubServer.text(request, "driverId");
        favourites.remove(new JsonPrimitive(Long.parseLong(driver)));
        if (add) {
            favourites.add(Long.parseLong(driver));
        }
        return StubServer.ok();
    }

    /** LoadsRequest in; LoadsResponse out: the loads to pick, one row a name summed over the group's shipments. */
    private static JsonObject loads(StubServer stub, JsonObject request) {
        Map<String, JsonObject> byName = new LinkedHashMap<>();
        for (JsonObject job : picking(stub, StubServer.text(request, "groupId"), StubServer.text(request, "shipmentId"))) {
            for (JsonElement item : loadsOf(job)) {
                JsonObject load = item.getAsJsonObject();
                JsonObject row = byName.get(StubServer.text(load, "name"));
                if (row == null) {
                    row = new JsonObject();
                    for (String field : new String[]{"loadId", "name", "price", "type"}) {
                        row.add(field, load.get(field));
                    }
                    byName.put(StubServer.text(load, "name"), row);
                }
                for (String field : new String[]{"quantity", "cancelQuantity", "pickedQuantity"}) {
                    row.addProperty(field, num(row, field) + num(load, field));
                }
            }
        }
        JsonArray pickLoads = new JsonArray();
        byName.values().forEach(pickLoads::add);
        JsonObject reply = StubServer.ok();
        reply.add("pickLoads", pickLoads);
        return reply;
    }

    /** MEGRequest in; MEGResponse out: the group found nothing to pick at the store. */
    private static JsonObject emptyVisit(StubServer stub, JsonObject request) {
        JsonObject store = store(stub, request.get("locationId").getAsLong());
        if (store == null) {
            return StubServer.error(UNKNOWN_STORE);
        }
        String group = StubServer.text(request, "groupId");
        if (!contains(store.getAsJsonArray("visitedBy"), group)) {
            store.getAsJsonArray("visitedBy").add(group);
        }
        return StubServer.ok();
    }

    /** IRInput in; IROutput out: a started shipment leaves its group to pick what is missing on its own. */
    private static JsonObject unassign(StubServer stub, JsonObject request) {
        JsonObject job = Shipments.find(stub, request.get("shipmentId").getAsLong());
        if (job == null) {
            return StubServer.error(Shipments.DELETED);
        }
        if (!Shipments.step(job).equals("ST")) {
            return StubServer.error(Shipments.WRONG_STATE);
        }
        job.getAsJsonObject("status").addProperty("flow", "AS-RC-IR");
        return StubServer.ok();
    }

    /** ReturnLoadListInput in; ReturnGroceryListOutput out: the stores the shipment picked at, with what may go back to each. */
    private static JsonObject returns(StubServer stub, JsonObject request) {
        JsonObject job = Shipments.find(stub, request.get("shipmentId").getAsLong());
        if (job == null) {
            return StubServer.error(Shipments.DELETED);
        }
        JsonArray stores = new JsonArray();
        for (JsonElement item : stub.data().getAsJsonArray("stores")) {
            JsonObject store = storeView(item.getAsJsonObject());
            JsonArray returnLoads = new JsonArray();
            for (JsonElement l : loadsOf(job)) {
                JsonObject load = l.getAsJsonObject();
                int n = returnable(job, load, store.get("groceryId").getAsLong());
                if (n > 0) {
                    JsonObject row = new JsonObject();
                    for (String field : new String[]{"loadId", "name", "price", "type"}) {
                        row.add(field, load.get(field));
                    }
                    row.addProperty("returnQuantity", n);
                    returnLoads.add(row);
                }
            }
            if (returnLoads.size() > 0) {
                store.add("returnLoads", returnLoads);
                stores.add(store);
            }
        }
        JsonObject reply = StubServer.ok();
        reply.add("returnGrocerys", stores);
        return reply;
    }

    /**
     * UMMSRequest in; UMMSResponse out with the shipments changed. RC picks the sent quantities
     * at the store for the group (or the IR shipment), filling its shipments in turn; ST picks
     * likewise and starts their trip. ET delivers, CA collects the amount, TA turns the shipment
     * away (ending its trip first when needed), RT returns items to a store. A step from another
     * state is refused, and so is a quantity beyond what is left to pick, deliver or return.
     */
    private static JsonObject update(StubServer stub, JsonObject request) {
        String action = StubServer.text(request, "action");
        JsonObject input = request.has("sku") && request.get("sku").isJsonObject() ? request.getAsJsonObject("sku") : new JsonObject();
        Map<String, Integer> quantities = quantities(input);
        List<JsonObject> jobs;
        if (action.equals("RC") || action.equals("ST")) {
            long storeId = input.has("locationId") ? input.get("locationId").getAsLong() : 0;
            if (store(stub, storeId) == null) {
                return StubServer.error(UNKNOWN_STORE);
            }
            jobs = picking(stub, StubServer.text(input, "grpId"),
                    num(input, "shipmentId") > 0 ? StubServer.text(input, "shipmentId") : "");
            if (jobs.isEmpty()) {
                return StubServer.error(Shipments.WRONG_STATE);
            }
            String refused = pick(jobs, quantities, storeId);
            if (refused != null) {
                return StubServer.error(refused);
            }
            for (JsonObject job : jobs) {
                if (Shipments.step(job).equals("AS")) {
                    Shipments.advance(job, "RC");
                }
                if (action.equals("ST")) {
                    Shipments.advance(job, "ST");
                }
            }
        } else {
            JsonObject job = Shipments.find(stub, num(input, "shipmentId"));
            if (job == null) {
                return StubServer.error(Shipments.DELETED);
            }
            String refused = finish(stub, job, action, input, quantities);
            if (refused != null) {
                return StubServer.error(refused);
            }
            jobs = new ArrayList<>();
            jobs.add(job);
        }
        JsonArray replyJobs = new JsonArray();
        for (JsonObject job : jobs) {
            job.getAsJsonObject("shipment").addProperty("returnItems", returnItems(job));
            replyJobs.add(job);
        }
        JsonObject reply = StubServer.ok();
        reply.add("jobs", replyJobs);
        return reply;
    }

    /** Picks each name's quantity over the loads of that name, in shipment order; all or nothing. */
    private static String pick(List<JsonObject> jobs, Map<String, Integer> quantities, long storeId) {
        for (Map.Entry<String, Integer> q : quantities.entrySet()) {
            int room = 0;
            for (JsonObject job : jobs) {
                for (JsonObject load : named(job, q.getKey())) {
                    room += toPick(load);
                }
            }
            if (q.getValue() < 0 || q.getValue() > room) {
                return TOO_MANY;
            }
        }
        for (Map.Entry<String, Integer> q : quantities.entrySet()) {
            int left = q.getValue();
            for (JsonObject job : jobs) {
                for (JsonObject load : named(job, q.getKey())) {
                    int n = Math.min(left, toPick(load));
                    if (n > 0) {
                        record(job, load, "pickedQuantity", "pickupQuantity", n, storeId);
                        left -= n;
                    }
                }
            }
        }
        return null;
    }

    static List<JsonObject> named(JsonObject job, String name) {
        List<JsonObject> loads = new ArrayList<>();
        for (JsonElement item : loadsOf(job)) {
            if (StubServer.text(item.getAsJsonObject(), "name").equals(name)) {
                loads.add(item.getAsJsonObject());
            }
        }
        return loads;
    }

    /** ET, CA, TA and RT on one shipment; the error code when refused, else null. */
    private static String finish(StubServer stub, JsonObject job, String action, JsonObject input, Map<String, Integer> quantities) {
        String step = Shipments.step(job);
        switch (action) {
            case "ET":
                if (!step.equals("ST")) {
                    return Shipments.WRONG_STATE;
                }
                for (Map.Entry<String, Integer> q : quantities.entrySet()) {
                    List<JsonObject> loads = named(job, q.getKey());
                    if (loads.isEmpty() || q.getValue() > num(loads.get(0), "pickedQuantity") - num(loads.get(0), "deliveredQuantity")) {
                        return TOO_MANY;
                    }
                }
                for (Map.Entry<String, Integer> q : quantities.entrySet()) {
                    record(job, named(job, q.getKey()).get(0), "deliveredQuantity", "deliveredQuantity", q.getValue(), 0);
                }
                Shipments.advance(job, "ET");
                return null;
            case "CA":
                if (!step.equals("ET")) {
                    return Shipments.WRONG_STATE;
                }
                Shipments.advance(job, "CA");
                Shipments.wfValues(job).addProperty("AMOUNT_COLLECTED", input.has("amount") ? input.get("amount").getAsDouble() : 0);
                return null;
            case "TA":
                if (!step.equals("ST") && !step.equals("ET")) {
                    return Shipments.WRONG_STATE;
                }
                if (step.equals("ST")) {
                    Shipments.advance(job, "ET");
                }
                Shipments.advance(job, "TA");
                Shipments.wfValues(job).addProperty("REMARKS", StubServer.text(input, "remarks"));
                return null;
            case "RT":
                if (Shipments.flag(job, "completed") == 0 || step.equals("RT")) {
                    return Shipments.WRONG_STATE;
                }
                long storeId = input.has("locationId") ? input.get("locationId").getAsLong() : 0;
                if (store(stub, storeId) == null) {
                    return UNKNOWN_STORE;
                }
                for (Map.Entry<String, Integer> q : quantities.entrySet()) {
                    List<JsonObject> loads = named(job, q.getKey());
                    if (loads.isEmpty() || q.getValue() > returnable(job, loads.get(0), storeId)) {
                        return TOO_MANY;
                    }
                }
                for (Map.Entry<String, Integer> q : quantities.entrySet()) {
                    record(job, named(job, q.getKey()).get(0), "returnQuantity", "returnedQuantity", q.getValue(), storeId);
                }
                if (returnItems(job) == 0) {
                    Shipments.advance(job, "RT");
                }
                return null;
            default:
                return Shipments.WRONG_STATE;
        }
    }
}

/*
 * Stand-in backend (see StubServer): what the main screen's pages ask for. The driver's manager
 * (the user his "managerId" names), his earnings and summaries computed from his delivered
 * shipments of a day (a shipment's "deliveryDate"), the online switch, and the SKU summary's
 * slots and driver SKUs (state "slots" and "driverSkus", each SKU row for a driver, carrier,
 * slot and date).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class MainScreen {

    static final String UNKNOWN_USER = "TI.0.1.2";

    static void register(StubServer stub) {
        stub.on("/pbb/drivr/getmanager", request -> manager(stub, request));
        stub.on("/pbb/drivr/retrievearnings", request -> earnings(stub, request));
        stub.on("/pbb/drivr/driversummary", request -> summary(stub, request));
        stub.on("/pbb/drivr/quantumreport", request -> report(stub, request));
        stub.on("/pbb/drivr/manageonline", request -> online(stub, request));
        stub.on("/pbb/adm/userslots", request -> slots(stub, request));
        stub.on("/pbb/adm/driverskus", request -> skus(stub, request));
        stub.on("/pbb/adm/updatedriversku", request -> updateSkus(stub, request));
    }

    /** The driver's shipments delivered (completed) with a delivery date from..to (yyyy-MM-dd). */
    static List<JsonObject> delivered(StubServer stub, long driverId, String from, String to) {
        List<JsonObject> jobs = new ArrayList<>();
        for (JsonObject job : Shipments.driverJobs(stub, driverId)) {
            String date = StubServer.text(job.getAsJsonObject("shipment"), "deliveryDate");
            if (Shipments.category(job) == Shipments.COMPLETED && date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                jobs.add(job);
            }
        }
        return jobs;
    }

    /** GMRequest in; GMResponse out: the manager as a User, or none. */
    private static JsonObject manager(StubServer stub, JsonObject request) {
        JsonObject driver = stub.user(request, "driverId");
        if (driver == null) {
            return StubServer.error(UNKNOWN_USER);
        }
        JsonObject manager = driver.has("managerId") ? stub.find("users", "userId", driver.get("managerId").getAsString()) : null;
        JsonObject reply = StubServer.ok();
        if (manager != null) {
            reply.add("manager", Accounts.publicUser(manager));
        }
        return reply;
    }

    /** RDRRequest in; RDRResponse out: shipping charges of the day's deliveries, grocery (MM) ones as other earnings. */
    private static JsonObject earnings(StubServer stub, JsonObject request) {
        if (stub.user(request, "driverId") == null) {
            return StubServer.error(UNKNOWN_USER);
        }
        String date = StubServer.text(request, "date");
        double ecom = 0, other = 0;
        for (JsonObject job : delivered(stub, request.get("driverId").getAsLong(), date, date)) {
            JsonObject shipment = job.getAsJsonObject("shipment");
            double charge = shipment.has("shippingCharge") ? shipment.get("shippingCharge").getAsDouble() : 0;
            if ("MM".equalsIgnoreCase(StubServer.text(shipment, "type"))) {
                other += charge;
            } else {
                ecom += charge;
            }
        }
        JsonObject reply = StubServer.ok();
        reply.add("driverId", request.get("driverId"));
        reply.addProperty("ecomEarnings", ecom);
        reply.addProperty("otherEarnings", other);
        return reply;
    }

    /**
     * DSDRequest in; DSDResponse out: the day's deliveries counted prepaid (no COD) and COD with
     * the COD total, and a distributor row (the drop address) for each load dropped.
     */
    private static JsonObject summary(StubServer stub, JsonObject request) {
        if (stub.user(request, "driverId") == null) {
            return StubServer.error(UNKNOWN_USER);
        }
        String date = StubServer.text(request, "date");
        int prepaid = 0, cod = 0;
        double totalCod = 0;
        JsonArray distributors = new JsonArray();
        for (JsonObject job : delivered(stub, request.get("driverId").getAsLong(), date, date)) {
            JsonObject shipment = job.getAsJsonObject("shipment");
            double amount = shipment.has("cod") ? shipment.get("cod").getAsDouble() : 0;
            if (amount > 0) {
                cod++;
                totalCod += amount;
            } else {
                prepaid++;
            }
            for (JsonElement dest : shipment.has("dest") ? shipment.getAsJsonArray("dest") : new JsonArray()) {
                JsonObject drop = dest.getAsJsonObject();
                for (JsonElement item : drop.has("loads") ? drop.getAsJsonArray("loads") : new JsonArray()) {
                    JsonObject load = item.getAsJsonObject();
                    int returned = load.has("returnQuantity") ? load.get("returnQuantity").getAsInt() : 0;
                    int cancelled = load.has("cancelQuantity") ? load.get("cancelQuantity").getAsInt() : 0;
                    JsonObject row = new JsonObject();
                    row.addProperty("sapCode", drop.has("sapCode") ? StubServer.text(drop, "sapCode") : StubServer.text(drop, "addressId"));
                    row.add("name", drop.get("name"));
                    row.add("address", drop.get("address"));
                    row.add("pincode", drop.get("pincode"));
                    row.addProperty("skuCode", StubServer.text(load, "loadId"));
                    row.add("skuDescription", load.get("name"));
                    row.addProperty("deliveredQuantity", Grocery.num(load, "deliveredQuantity"));
                    row.addProperty("returnQty", returned);
                    row.addProperty("cancelledQty", cancelled);
                    distributors.add(row);
                }
            }
        }
        JsonObject reply = StubServer.ok();
        reply.addProperty("prepaidCount", prepaid);
        reply.addProperty("codCount", cod);
        reply.addProperty("totalCod", totalCod);
        reply.add("distributors", distributors);
        return reply;
    }

    /**
     * QRRequest in; QRResponse out: a QuantumDriverReport per driver over the dates, the
     * deliveries counted by the payment type the driver recorded (COD, C2D as wallet, MPOS,
     * Pay Link, Prepaid).
     */
    private static JsonObject report(StubServer stub, JsonObject request) {
        String from = StubServer.text(request, "fromDate"), to = StubServer.text(request, "toDate");
        JsonArray reports = new JsonArray();
        for (JsonElement id : request.getAsJsonArray("driverIds")) {
            JsonObject report = new JsonObject();
            report.add("driverId", id);
            report.addProperty("dt", from);
            String[] types = {"COD", "C2D", "MPOS", "Pay Link", "Prepaid"};
            String[] fields = {"cod", "wallet", "mpos", "paylink", "prepaid"};
            int[] counts = new int[types.length];
            List<JsonObject> jobs = delivered(stub, id.getAsLong(), from, to);
            for (JsonObject job : jobs) {
                JsonObject shipment = job.getAsJsonObject("shipment");
                String type = shipment.has("tag") ? StubServer.text(shipment.getAsJsonObject("tag"), "paymentType") : "";
                for (int i = 0; i < types.length; i++) {
                    counts[i] += types[i].equalsIgnoreCase(type) ? 1 : 0;
                }
            }
            for (int i = 0; i < types.length; i++) {
                report.addProperty(fields[i], counts[i]);
            }
            report.addProperty("delivered", jobs.size());
            reports.add(report);
        }
        JsonObject reply = StubServer.ok();
        reply.add("qdrs", reports);
        return reply;
    }

    /** ManageOnlineInput in (state 1 online, 0 offline); ManageOnlineOutput out with the state kept. */
    private static JsonObject online(StubServer stub, JsonObject request) {
        JsonObject driver = stub.user(request, "driverId");
        if (driver == null) {
            return StubServer.error(UNKNOWN_USER);
        }
        driver.add("online", request.get("state"));
        if (request.has("lat")) {
            driver.add("lat", request.get("lat"));
            driver.add("lng", request.get("lng"));
        }
        JsonObject reply = StubServer.ok();
        reply.add("state", driver.get("online"));
        return reply;
    }

    /** USLRequest in; USLResponse out: the carrier's delivery slots. */
    private static JsonObject slots(StubServer stub, JsonObject request) {
        JsonArray slots = new JsonArray();
        for (JsonElement item : stub.data().getAsJsonArray("slots")) {
            if (StubServer.text(item.getAsJsonObject(), "carrierId").equals(StubServer.text(request, "carrierId"))) {
                slots.add(item);
            }
        }
        JsonObject reply = StubServer.ok();
        reply.add("slots", slots);
        return reply;
    }

    /** The SKU rows for the driver, carrier and slot a request names (dId, cId, sId), dated frmDt..toDt. */
    static List<JsonObject> skuRows(StubServer stub, JsonObject request) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement item : stub.data().getAsJsonArray("driverSkus")) {
            JsonObject row = item.getAsJsonObject();
            String date = StubServer.text(row, "date");
            if (StubServer.text(row, "driverId").equals(StubServer.text(request, "dId"))
                    && StubServer.text(row, "carrierId").equals(StubServer.text(request, "cId"))
                    && StubServer.text(row, "slotId").equals(StubServer.text(request, "sId"))
                    && date.compareTo(StubServer.text(request, "frmDt")) >= 0 && date.compareTo(StubServer.text(request, "toDt")) <= 0) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** DSKRequest in; DSKResponse out: the driver's SKUs for the slot, to be picked and picked. */
    private static JsonObject skus(StubServer stub, JsonObject request) {
        JsonArray skus = new JsonArray();
        for (JsonObject row : skuRows(stub, request)) {
            JsonObject sku = new JsonObject();
            sku.add("sku", row.get("sku"));
            sku.add("toBePicked", row.get("toBePicked"));
            sku.add("picked", row.get("picked"));
            skus.add(sku);
        }
        JsonObject reply = StubServer.ok();
        reply.add("skus", skus);
        return reply;
    }

    /**
     * USKRequest in; USKResponse out. Each SKU sent sets its row's picked quantity; a SKU the
     * driver has no row for, or a quantity above the one to be picked, is left unchanged and
     * named in returnedErrorMap, which is absent when all were taken.
     */
    private static JsonObject updateSkus(StubServer stub, JsonObject request) {
        JsonObject errors = new JsonObject();
        List<JsonObject> rows = skuRows(stub, request);
        for (JsonElement item : request.getAsJsonArray("skus")) {
            JsonObject sku = item.getAsJsonObject();
            JsonObject match = null;
            for (JsonObject row : rows) {
                match = StubServer.text(row, "sku").equals(StubServer.text(sku, "sku")) ? row : match;
            }
            if (match == null || sku.get("picked").getAsInt() > match.get("toBePicked").getAsInt()) {
                errors.addProperty(StubServer.text(sku, "sku"), 1);
            } else {
                match.add("picked", sku.get("picked"));
            }
        }
        JsonObject reply = StubServer.ok();
        if (errors.size() > 0) {
            reply.add("returnedErrorMap", errors);
        }
        return reply;
    }
}

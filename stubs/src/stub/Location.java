/*
 * Stand-in backend (see StubServer): the drivers' positions. LocationService posts each fix with
 * the battery level; the state keeps every driver's last one under "locations", by driver id.
 */
package stub;

import com.google.gson.JsonObject;

class Location {

    static void register(StubServer stub) {
        stub.on("/pbb/drivr/updatedriverlocation", request -> update(stub, request));
    }

    /** UpdateDriverLocationInput in (driverId, lat, lng, battery); BaseOutput out. */
    private static JsonObject update(StubServer stub, JsonObject request) {
        JsonObject driver = stub.user(request, "driverId");
        if (driver == null) {
            return StubServer.error(Accounts.UNKNOWN_USER);
        }
        if (!stub.data().has("locations")) {
            stub.data().add("locations", new JsonObject());
        }
        JsonObject last = new JsonObject();
        last.add("lat", request.get("lat"));
        last.add("lng", request.get("lng"));
        last.add("battery", request.get("battery"));
        stub.data().getAsJsonObject("locations").add(StubServer.text(driver, "userId"), last);
        return StubServer.ok();
    }
}

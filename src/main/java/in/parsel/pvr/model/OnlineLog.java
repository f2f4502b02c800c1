package in.parsel.pvr.model;

/**
 * One entry of the driver's online log, as DriverLogCache stores it as JSON. No caller reads or
 * sets anything in it, so it carries no fields.
 */
public class OnlineLog {

    /**
     * Rebuilds a log from the JSON that DriverLogCache stored. With no fields there is nothing to
     * copy from it.
     */
    public OnlineLog(String json) {
    }
}

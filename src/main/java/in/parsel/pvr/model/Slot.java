package in.parsel.pvr.model;

/**
 * A delivery slot: its id and its start and stop times, kept as text in whatever form the server
 * sends.
 */
public class Slot {

    private long slotId;
    private String startTime;
    private String stopTime;

    public long getSlotId() {
        return slotId;
    }

    public void setSlotId(long slotId) {
        this.slotId = slotId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }
}

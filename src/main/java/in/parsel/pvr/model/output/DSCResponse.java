package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;

/**
 * Holds one int counter per shipment state. The counters are independent fields, and nothing here
 * sums them or checks one against another.
 */
public class DSCResponse extends BaseOutput {

    /**
     * Unset counters read 0, so a zero here cannot be told apart from a count that was never
     * filled in.
     */
    private int turnAwayCount;
    private int pendingCount;
    private int onGoingCount;
    private int completedCount;
    private int rejectedCount;
    private int unassignedCount;
    private int irCount;
    private int expiredCount;
    private int cancelledCount;
    /**
     * Each counter is an int, so a total above 2,147,483,647 would not fit.
     */
    private int returnCount;
    
    /**
     * These accessors come before the urgentCount declaration, which Java allows; field order does
     * not change their behaviour.
     */
    public int getUrgentCount() {
        return urgentCount;
    }
    public void setUrgentCount(int urgentCount) {
        this.urgentCount = urgentCount;
    }
    /**
     * Declared apart from the other counters but treated the same way: an int that defaults to 0.
     */
    private int urgentCount;
    
    /**
     * @param unassignedCount
     *            the unassignedCount to set
     */
    public void setUnassignedCount(int unassignedCount) {
        this.unassignedCount = unassignedCount;
    }
    /**
     * @param pendingCount
     *            the pendingCount to set
     */
    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }
    /**
     * @param onGoingCount
     *            the onGoingCount to set
     */
    public void setOnGoingCount(int onGoingCount) {
        this.onGoingCount = onGoingCount;
    }
    /**
     * @param completedCount
     *            the completedCount to set
     */
    public void setCompletedCount(int completedCount) {
        this.completedCount = completedCount;
    }
    /**
     * @param rejectedCount
     *            the rejectedCount to set
     */
    public void setRejectedCount(int rejectedCount) {
        this.rejectedCount = rejectedCount;
    }
    /**
     * @param turnAwayCount
     *            the turnAwayCount to set
     */
    public void setTurnAwayCount(int turnAwayCount) {
        this.turnAwayCount = turnAwayCount;
    }
    /**
     * @param irCount
     *            the irCount to set
     */
    public void setIrCount(int irCount) {
        this.irCount = irCount;
    }
    /**
     * @param expiredCount
     *            the expiredCount to set
     */
    public void setExpiredCount(int expiredCount) {
        this.expiredCount = expiredCount;
    }
    /**
     * @param cancelledCount
     *            the cancelledCount to set
     */
    public void setCancelledCount(int cancelledCount) {
        this.cancelledCount = cancelledCount;
    }
    /**
     * @param returnCount
     *            the returnCount to set
     */
    public void setReturnCount(int returnCount) {
        this.returnCount = returnCount;
    }
    /**
     * @return the unassignedCount
     */
    public int getUnassignedCount() {
        return unassignedCount;
    }
    /**
     * @return the pendingCount
     */
    public int getPendingCount() {
        return pendingCount;
    }
    /**
     * @return the onGoingCount
     */
    public int getOnGoingCount() {
        return onGoingCount;
    }
    /**
     * @return the completedCount
     */
    public int getCompletedCount() {
        return completedCount;
    }
    /**
     * @return the turnAwayCount
     */
    public int getTurnAwayCount() {
        return turnAwayCount;
    }
    /**
     * @return the rejectedCount
     */
    public int getRejectedCount() {
        return rejectedCount;
    }
    /**
     * @return the irCount
     */
    public int getIrCount() {
        return irCount;
    }
    /**
     * @return the expiredCount
     */
    public int getExpiredCount() {
        return expiredCount;
    }
    /**
     * @return the cancelledCount
     */
    public int getCancelledCount() {
        return cancelledCount;
    }
    /**
     * @return the returnCount
     */
    public int getReturnCount() {
        return returnCount;
    }
}

/*
 * Plain holder for one ping measurement plus its summary statistics, filled field by field through
 * setters and read back through matching getters. Numbers start at zero, status at an empty string
 * and timestamp at null, which is what a caller reads for any field never set.
 */
package com.quasarel.ping;

public class PingResult {
    /**
     * Text as read back from the database; the only field with no initial value, so it reads null
     * until set.
     */
    private String timestamp;
    private int ttl = 0;
    /**
     * The CSV export labels this column in milliseconds.
     */
    private float responseTime = 0;
    private int packetSize = 0;
    private String status = "";
    /**
     * The two counts are set separately; nothing here relates them or derives the loss percentage
     * from them.
     */
    private int transmittedPackets = 0;
    private int receivedPackets = 0;
    /**
     * Min, avg and max are independent fields; no ordering among them is enforced here.
     */
    private float minTime = 0;
    private float maxTime = 0;
    private float avgTime = 0;
    /**
     * Only setRowId changes this value.
     */
    private int rowId = 0;
    /**
     * The CSV export marks this column with %; nothing here bounds it to 0 to 100.
     */
    private float packetLossPercent = 0;
    /**
     * ip and hostName are public fields with no accessors. Both start empty.
     */
    public String ip = "";
    public String hostName = "";

    public String getTimestamp() {
        return timestamp;
    }

    public float getResponseTime() {
        return responseTime;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public String getStatus() {
        return status;
    }

    public int getTransmittedPackets() {
        return transmittedPackets;
    }

    public int getReceivedPackets() {
        return receivedPackets;
    }

    public int getTtl() {
        return ttl;
    }

    public float getMinTime() {
        return minTime;
    }

    public float getAvgTime() {
        return avgTime;
    }

    public float getMaxTime() {
        return maxTime;
    }

    public int getRowId() {
        return rowId;
    }

    public float getPacketLossPercent() {
        return packetLossPercent;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setResponseTime(float responseTime) {
        this.responseTime = responseTime;
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTransmittedPackets(int transmittedPackets) {
        this.transmittedPackets = transmittedPackets;
    }

    public void setReceivedPackets(int receivedPackets) {
        this.receivedPackets = receivedPackets;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setMinTime(float minTime) {
        this.minTime = minTime;
    }

    public void setAvgTime(float avgTime) {
        this.avgTime = avgTime;
    }

    public void setMaxTime(float maxTime) {
        this.maxTime = maxTime;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setPacketLossPercent(float packetLossPercent) {
        this.packetLossPercent = packetLossPercent;
    }

    // The value is not stored; rowId keeps its current value.
    public void setRowIdIgnored(int rowid) {}
}

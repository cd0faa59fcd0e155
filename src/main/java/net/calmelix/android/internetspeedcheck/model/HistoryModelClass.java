/*
 * Holds one history row as an int id and eight String fields, filled either through the full
 * constructor or through the setters. The tests show that the packetloss field carries the
 * connection type text, for example "Wi-Fi", and that date holds preformatted date-time text.
 */
package net.calmelix.android.internetspeedcheck.model;

/**
 * One saved speed test result. Every value is kept as the text that was shown or stored.
 */
public class HistoryModelClass {
    /**
     * Set only through the full constructor or setId; a row built with the empty constructor keeps
     * 0 until setId is called.
     */
    private int id;
    /**
     * Every measurement is kept as text, so readers parse it back when they need a number. The
     * locale test in SpeedTestTest relies on that round trip.
     */
    private String networkname, download, upload, ping, jitter, packetloss, date, overallstatus;

    /**
     * Leaves id at 0 and every String null; Support.save and SpeedTestTest.measured fill the
     * object field by field afterwards.
     */
    public HistoryModelClass() {
    }

    public HistoryModelClass(int id, String networkname, String download, String upload, String ping, String jitter, String packetloss, String date, String overallstatus) {
        this.id = id;
        this.networkname = networkname;
        this.download = download;
        this.upload = upload;
        this.ping = ping;
        this.jitter = jitter;
        this.packetloss = packetloss;
        this.date = date;
        this.overallstatus = overallstatus;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNetworkname() {
        return networkname;
    }

    public void setNetworkname(String networkname) {
        this.networkname = networkname;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    public String getPing() {
        return ping;
    }

    public void setPing(String ping) {
        this.ping = ping;
    }

    public String getJitter() {
        return jitter;
    }

    public void setJitter(String jitter) {
        this.jitter = jitter;
    }

    public String getPacketloss() {
        return packetloss;
    }

    public void setPacketloss(String packetloss) {
        this.packetloss = packetloss;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOverallstatus() {
        return overallstatus;
    }

    public void setOverallstatus(String overallstatus) {
        this.overallstatus = overallstatus;
    }
}

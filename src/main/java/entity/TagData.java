/*
 * A mutable holder for one tag's fields as text, filled through setters by whoever parses the
 * reader's answer. All fields start null, so a getter returns null for any field that no setter
 * has filled.
 */
package entity;

/** One tag as the reader reports it. */
public class TagData {
    /**
     * In UhfReaderTest the EPC is upper-case hex text, such as E20000000000000000000001.
     */
    private String epc;
    private String user;
    private String tid;
    private String pc;
    private String rssi;
    private String tidHex;
    private String epcHex;
    private String ascii;

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setPc(String pc) {
        this.pc = pc;
    }

    /**
     * In UhfReaderTest this is dBm text with two decimals, so a -45.5 reading comes back as
     * "-45.50".
     */
    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public void setTidHex(String tidHex) {
        this.tidHex = tidHex;
    }

    public void setEpcHex(String epcHex) {
        this.epcHex = epcHex;
    }

    public void setAscii(String ascii) {
        this.ascii = ascii;
    }
}

// Stand-in for the low-code platform's org tree query (kd.bos): the org view's number.
package kd.bos.org.model;

public class OrgTreeParam {

    private String orgViewNumber;

    public String getOrgViewNumber() {
        return orgViewNumber;
    }

    public void setOrgViewNumber(String orgViewNumber) {
        this.orgViewNumber = orgViewNumber;
    }
}

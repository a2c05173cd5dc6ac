// Stand-in for the low-code platform's report query parameter (kd.bos): the query's filter.
package kd.bos.entity.report;

import java.io.Serializable;

public class ReportQueryParam implements Serializable {

    private final FilterInfo filter = new FilterInfo();

    public FilterInfo getFilter() {
        return filter;
    }
}

// Stand-in for the treasury framework's org-view report plug-in base (kd.tmc.fbp): before a query, the org filter
// item holds the chosen orgs' ids (an ArrayList<Long>), or null where none is chosen.
package kd.tmc.fbp.report.form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.tmc.fbp.common.util.EmptyUtil;

public abstract class AbstractTmcOrgViewRptFormPlugin extends AbstractReportFormPlugin {

    protected abstract String getFilterOrgField();

    protected abstract String getFilterOrgViewField();

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        FilterItemInfo orgItem = queryParam.getFilter().getFilterItem(getFilterOrgField());
        Collection<?> orgs = (Collection<?>) orgItem.getValue();
        List<Long> orgIds = new ArrayList<>();
        if (orgs != null) {
            orgs.forEach(org -> orgIds.add(((DynamicObject) org).getLong("id")));
        }
        orgItem.setValue(EmptyUtil.isEmpty(orgIds) ? null : orgIds);
    }
}

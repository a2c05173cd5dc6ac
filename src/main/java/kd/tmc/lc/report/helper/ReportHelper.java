/*
 * Static helpers for report plugins that append optional conditions to a caller's QFilter, read
 * filter values and resolve which organizations a query may cover. The filter builders change the
 * QFilter passed in, add nothing when the value is empty, and return nothing. getReportQueryInfo
 * resolves the organizations to query from the query way, an org view or the current user's
 * rights, and packs them into a ReportQueryInfo. Other methods map unit codes to divisors, fetch
 * exchange rates for the currencies in a data set, and keep paired start and end date pickers
 * consistent.
 */
package kd.tmc.lc.report.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.field.DateEdit;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.tmc.fbp.common.enums.ReportOrgQueryWayEnum;
import kd.tmc.fbp.common.errorcode.TmcErrorCode;
import kd.tmc.fbp.common.exception.TmcBizException;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 报表辅助类
 */
public class ReportHelper {

    /**
     * 构建文本型过滤条件
     *
     * @param qFilter 过滤条件
     * @param value   值
     * @param field   过滤字段
     */
    public static void buildStrFilter(QFilter qFilter, String value, String field) {
        if (EmptyUtil.isNoEmpty(value)) {
            // Empty values add no condition, so a blank filter field leaves the query unrestricted
            // on that field.
            qFilter.and(field, "=", value);
        }
    }


    /**
     * 构建基础资料过滤条件
     *
     * @param qFilter       过滤条件
     * @param dynamicObject 值
     * @param field         过滤字段
     */
    public static void buildDynamicObjectFilter(QFilter qFilter, DynamicObject dynamicObject, String field) {
        if (EmptyUtil.isNoEmpty(dynamicObject)) {
            // Matches on the primary key, so the field should name the foreign-key column of the
            // base data.
            qFilter.and(field, "=", dynamicObject.getPkValue());
        }
    }

    /**
     * 构建日期范围过滤条件
     *
     * @param qFilter   过滤条件
     * @param beforeKey 参数前缀
     * @param dateType  日期范围类型
     * @param dateField 日期字段
     * @param paramMap  自定义日期范围的参数
     */
    public static void buildDateRangesFilter(QFilter qFilter, String beforeKey, String dateType, String dateField, Map<String, Object> paramMap) {
        // 起始日期和结束日期
        Date startDate, endDate;
        Date today = DateUtils.getCurrentDate();
        int currYear = DateUtils.getYear(today);
        // A null, empty or unknown dateType adds no date condition; paramMap is only read in the
        // "defined" case.
        if (EmptyUtil.isNoEmpty(dateType)) {
            switch (dateType) {
                case "today":
                    qFilter.and(dateField, ">=", DateUtils.getDataFormat(today, true));
                    qFilter.and(dateField, "<=", DateUtils.getDataFormat(today, false));
                    break;
                case "month":
                    qFilter.and(dateField, ">=", DateUtils.getMinMonthDate(today));
                    qFilter.and(dateField, "<=", DateUtils.getMaxMonthDate(today));
                    break;
                case "year":
                    qFilter.and(dateField, ">=", DateUtils.getYearFirst(currYear));
                    qFilter.and(dateField, "<=", DateUtils.getYearLast(currYear));
                    break;
                // Half-open range: for a day in month M, the lower bound is the first day of M-1
                // and the upper bound excludes the first day of M, so the whole previous month is
                // covered.
                case "last_month":
                    endDate = DateUtils.getMinMonthDate(today);
                    qFilter.and(dateField, ">=", DateUtils.getLastMonth(endDate,1));
                    qFilter.and(dateField, "<", endDate);
                    break;
                case "last_year":
                    qFilter.and(dateField, ">=", DateUtils.getYearFirst(currYear - 1));
                    qFilter.and(dateField, "<=", DateUtils.getYearLast(currYear - 1));
                    break;
                case "defined":
                    // Keys are built from the prefix, so beforeKey "filter" reads
                    // "filter_startdate" and "filter_enddate"; either bound may be missing, which
                    // leaves that side open.
                    startDate = (Date) paramMap.get(beforeKey + "_startdate");
                    if (startDate != null) {
                        qFilter.and(dateField, ">=", startDate);
                    }
                    endDate = (Date) paramMap.get(beforeKey + "_enddate");
                    if (endDate != null) {
                        qFilter.and(dateField, "<=", endDate);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the divisor as text for a display unit code; unknown codes fall back to "1".
     * currUnit must not be null, because switching on a null String throws.
     */
    public static String getUnit(String currUnit) {
        String unit = "1";
        switch (currUnit) {
            case "TenThousand":
                unit = "10000";
                break;
            case "Thousand":
                unit = "1000";
                break;
            case "Million":
                unit = "1000000";
                break;
            case "Billion":
                unit = "100000000";
                break;
            default:
                break;
        }
        return unit;
    }

    public static DataSet getExchgRateDataSet(DataSet unExchangeDataSet, DynamicObject targetCurrency, Map<String, Object> map) {
        // Iterates a copy so the caller's data set stays usable; this pass only gathers the
        // distinct currency ids used as source currencies.
        Iterator<Row> it = unExchangeDataSet.copy().iterator();
        Long targetCurrencyId = targetCurrency.getLong("id");
        // The map must hold "orgid"; a missing key fails here.
        Long org = Long.parseLong(map.get("orgid").toString());
        Set<Long> currencySet = new HashSet<>();
        while (it.hasNext()) {
            Row row = it.next();
            Long currencyId = row.getLong("currency");
            currencySet.add(currencyId);
        }
        List<Long> currencyIds = new ArrayList<>(currencySet);
        String queryWay = (String) map.get("filter_queryway");
        // Sub-organizations are included unless the query way is the org-view mode.
        boolean includeSubOrg = !ReportOrgQueryWayEnum.ORGVIEW.getValue().equals(queryWay);
        DataSet exChangeDataSet = TmcBusinessBaseHelper.getExChangeDataSet(currencyIds, targetCurrencyId, org, DateUtils.getCurrentDate(),
                includeSubOrg);
        // Adds a tarcurrency column to the rate rows and fills it with the target currency id as
        // text, so callers can join on it.
        exChangeDataSet = exChangeDataSet.addField("tarcurrency", "currency");
        exChangeDataSet = exChangeDataSet.updateField("tarcurrency", targetCurrencyId.toString());
        return exChangeDataSet;
    }

    /**
     * 设置日期控件的约束日期
     *
     * @param view            表单视图
     * @param changedDateName 发生变化的日期字段
     */
    public static void controlFilterDate(IFormView view, String changedDateName) {
        IDataModel model = view.getModel();
        // Any field name without "startdate" is treated as an end date; its partner is found by
        // swapping "startdate" and "enddate" in the name.
        boolean isStartDate = changedDateName.contains("startdate");
        Date changedDate = (Date) model.getValue(changedDateName);
        if (isStartDate) {
            String endDateName = changedDateName.replace("startdate", "enddate");
            Date endDate = (Date) model.getValue(endDateName);
            // If the new start is later than the current end, the end is moved up to the start, so
            // the range never inverts.
            if (endDate != null && changedDate != null && endDate.compareTo(changedDate) < 0) {
                model.setValue(endDateName, changedDate);
            }
            DateEdit dateEdit = view.getControl(endDateName);
            if (changedDate == null) {
                // A cleared start sets the end picker's minimum to 100 years back, which in effect
                // removes the limit.
                changedDate = DateUtils.getLastYear(new Date(), 100);
            }
            dateEdit.setMinDate(changedDate);
        } else {
            String startDateName = changedDateName.replace("enddate", "startdate");
            Date startDate = (Date) model.getValue(startDateName);
            // Mirrors the start case: an end earlier than the start pulls the start back to the
            // end.
            if (startDate != null && changedDate != null && startDate.compareTo(changedDate) > 0) {
                model.setValue(startDateName, changedDate);
            }
            DateEdit dateEdit = view.getControl(startDateName);
            if (changedDate == null) {
                changedDate = DateUtils.getNextYear(new Date(), 100);
            }
            dateEdit.setMaxDate(changedDate);
        }
    }

    public static String getFirstColumnText(Map<String, Object> paramMap) {
        // "filter_statdim" must be present; only its first comma-separated entry is used, aliased
        // as orgtext in the select list.
        String statdim = (String) paramMap.get("filter_statdim");
        String[] str = statdim.split(",");
        if (str.length > 0) {
            return "," + str[0] + ".name as orgtext";
        }
        return "";
    }

    public static String getGroupColums(String statdim) {
        String[] str = statdim.split(",");
        if (str.length > 0) {
            return str[0];
        }
        return "";
    }

    public static Map<String, LocaleString> getColumnField(CreateColumnEvent event) {
        List<AbstractReportColumn> cols = event.getColumns();
        // Each column must be a ReportColumn or the cast fails; on duplicate field keys the first
        // caption is kept.
        return cols.stream().collect(Collectors.toMap(k -> ((ReportColumn) k).getFieldKey(),
                AbstractReportColumn::getCaption, (e1, e2) -> e1));
    }

    public static ReportQueryInfo getReportQueryInfo(ReportQueryParam queryParam, String appId, String permItemId) {
        // The "filter_queryway" item must exist; its value picks either the org-view branch or the
        // org-list branch.
        String queryType = (String) queryParam.getFilter().getFilterItem("filter_queryway").getValue();
        String orgRootId;
        //权限校验
        long userId = RequestContext.get().getCurrUserId();
        if (ReportOrgQueryWayEnum.ORGVIEW.getValue().equals(queryType)) {
            DynamicObject orgView = (DynamicObject) queryParam.getFilter().getFilterItem("filter_orgview").getValue();
            String orgViewNumber = orgView.getString("number");
            // In org-view mode the view's root node is the org the permission check runs against;
            // a view with no root is rejected.
            orgRootId = getOrgRootId(orgViewNumber);
            if (EmptyUtil.isEmpty(orgRootId)) {
                throw new TmcBizException(TmcErrorCode.COMMON, new String[]{ReportHelper.loadKDString("资金组织视图[%s]配置异常，请检查。",
                        "CimReportCommon_4", orgViewNumber)});
            }
            // 权限校验
            long entityPermOrgId = Long.parseLong(orgRootId == null ? "0" : orgRootId);
            TmcOrgDataHelper.checkFunctionPermission(appId, userId, entityPermOrgId, permItemId,
                    "47150e89000000ac");
            // Every organization in the view is queried, so an empty view is rejected rather than
            // producing an unfiltered report.
            List<Long> orgIdList = OrgUnitServiceHelper.getAllOrg(orgViewNumber);
            if (EmptyUtil.isEmpty(orgIdList)) {
                throw new TmcBizException(TmcErrorCode.COMMON, new String[]{ReportHelper.loadKDString("资金组织视图对应的组织为空。",
                        "CimReportCommon_1")});
            }
            return ReportQueryInfo.build(orgRootId, orgIdList);
        } else {
            // Outside org-view mode the root is the request's current org.
            orgRootId = String.valueOf(RequestContext.get().getOrgId());
        }
        FilterInfo filter = queryParam.getFilter();
        List<Long> orgItem = (List<Long>) filter.getFilterItem("filter_org").getValue();
        // An explicit org selection is used as given, even if it is empty; only a null value falls
        // through to the user's authorized orgs.
        if (orgItem != null) {
            return ReportQueryInfo.build(orgRootId, orgItem);
        }
        orgItem = TmcOrgDataHelper.getAuthorizedBankOrgId(userId, appId, permItemId,
                "47150e89000000ac");
        // Fails when the user has no authorized organization for this permission item.
        if (EmptyUtil.isEmpty(orgItem)) {
            throw new TmcBizException(TmcErrorCode.COMMON, new String[]{ReportHelper.loadKDString("当前用户没有该报表查询权限的资金组织。",
                    "CimReportCommon_2")});
        }
        return ReportQueryInfo.build(orgRootId, orgItem);
    }

    public static String loadKDString(String key, String subSystemCode, Object... params) {
        // Looks the text up in the "tmc-lc-report" resource project; params fill placeholders such
        // as %s.
        return ResManager.loadKDString(key, subSystemCode, "tmc-lc-report", params);
    }

    public static String getOrgRootId(String orgViewNumber) {
        OrgTreeParam orgTreeParam = new OrgTreeParam();
        orgTreeParam.setOrgViewNumber(orgViewNumber);
        TreeNode rootNode = OrgUnitServiceHelper.getTreeRootNodeById(orgTreeParam);
        // Returns null when the org view has no root node.
        return rootNode != null ? rootNode.getId() : null;
    }
}

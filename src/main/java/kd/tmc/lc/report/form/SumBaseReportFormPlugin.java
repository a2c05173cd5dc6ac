/*
 * Drives a letter-of-credit summary report form. Before each query it copies the statistic
 * dimension and the set of column keys into the query filter. After columns are built it drops or
 * renames columns to match that dimension and whether a statistic currency is chosen. Changing the
 * dimension re-runs the search, and changing a business or registration date bound goes to
 * ReportHelper.controlFilterDate. Clicking a totalnumber cell or the querydetail toolbar item
 * opens a detail report in a new main tab, with the current filters serialized to Base64 under the
 * custom parameter "filter" and organization items renamed to filter_org_id.
 */
package kd.tmc.lc.report.form;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.filter.ReportFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.form.AbstractTmcOrgViewRptFormPlugin;
import kd.tmc.lc.report.helper.ReportHelper;

/**
 * @Description: 信用证汇总表插件
 */
public class SumBaseReportFormPlugin extends AbstractTmcOrgViewRptFormPlugin implements HyperLinkClickListener, BeforeF7SelectListener {

    /**
     * Registers this plugin for hyperlink clicks on the report list reportlistap and for item
     * clicks on the toolbar toolbarap; without these calls hyperLinkClick and itemClick would
     * never be reached.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ReportList reportList = this.getControl("reportlistap");
        reportList.addHyperClickListener(this);

        this.addItemClickListeners("toolbarap");
    }

    /**
     * Adds the chosen statistic dimension and the current column keys from getAllFields to the
     * filter before the base class runs, so the base query receives both in the same filter; it
     * also forces filter_isshowsubtotal to true on every query.
     */
    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        String statdim = (String) this.getModel().getValue("filter_statdim");
        queryParam.getFilter().addFilterItem("filter_statdim", statdim);

        this.getModel().setValue("filter_isshowsubtotal", true);

        // 动态列
        queryParam.getFilter().addFilterItem("fields", getAllFields());

        super.beforeQuery(queryParam);
    }

    @Override
    protected String getFilterOrgField() {
        return "filter_org";
    }

    @Override
    protected String getFilterOrgViewField() {
        return "filter_orgview";
    }


    /**
     * Each column is kept or removed in one pass. When grouping is not by org, the orgtext column
     * takes the caption of the dimension's group column. A column is removed when no statistic
     * currency is chosen and its key contains "cal", or when its key equals the group column.
     * Example: with no statistic currency a key containing cal is dropped; with a currency set,
     * only the group column key is dropped.
     */
    @Override
    public void afterCreateColumn(CreateColumnEvent event) {
        super.afterCreateColumn(event);
        Map<String, LocaleString> columnFieldMap = ReportHelper.getColumnField(event);

        //统计维度字段
        String groupColum = ReportHelper.getGroupColums((String) this.getModel().getValue("filter_statdim"));
        // 统一币别
        DynamicObject toCurrency = (DynamicObject) this.getModel().getValue("filter_statcurrency");

        List<AbstractReportColumn> columns = event.getColumns();
        columns.removeIf(column -> {
            ReportColumn reportColumn = (ReportColumn) column;
            if ("orgtext".equals(reportColumn.getFieldKey()) && !"org".equals(groupColum)) {
                reportColumn.setCaption(columnFieldMap.get(groupColum));
            }
            // && binds tighter than ||, so the group-column key is removed whether or not a
            // statistic currency is set.
            return EmptyUtil.isEmpty(toCurrency) && reportColumn.getFieldKey().contains("cal") || reportColumn.getFieldKey().equals(groupColum);
        });
    }

    /**
     * Each bound of the business date and registration date ranges goes to
     * ReportHelper.controlFilterDate with its own key. A change of filter_statdim runs a new
     * search, so afterCreateColumn reads the new dimension. A KDBizException from that search is
     * shown as an error notification instead of propagating.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        switch (key) {
            case "filter_bizdate_startdate":
                ReportHelper.controlFilterDate(this.getView(), "filter_bizdate_startdate");
                break;
            case "filter_bizdate_enddate":
                ReportHelper.controlFilterDate(this.getView(), "filter_bizdate_enddate");
                break;
            case "filter_redate_startdate":
                ReportHelper.controlFilterDate(this.getView(), "filter_redate_startdate");
                break;
            case "filter_redate_enddate":
                ReportHelper.controlFilterDate(this.getView(), "filter_redate_enddate");
                break;
            case "filter_statdim":
                final ReportFilter rptFilter = this.getControl("reportfilterap");
                try {
                    rptFilter.search();
                } catch (KDBizException bizEx) {
                    this.getView().showErrorNotification(bizEx.getMessage());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the totalnumber column acts as a link. The row's data, including its sumlevel, is read
     * from the report model at the clicked index and passed to showDetailReport.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        int rowIndex = evt.getRowIndex();
        ReportList reportList = (ReportList) evt.getSource();
        IReportListModel reportModel = reportList.getReportModel();
        DynamicObject rowData = reportModel.getRowData(rowIndex);
        String fieldName = evt.getFieldName();
        if ("totalnumber".equals(fieldName)) {
            this.showDetailReport(rowData);
        }
    }

    /**
     * For the lc_sum_lettercredit form, a query with no filter_queryenddate is refused with a tip.
     * Every query that gets past that also needs filter_statcurrency, and the result of
     * TmcViewInputHelper.checkMustInput becomes the answer.
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        String formId = this.getView().getFormShowParameter().getFormId();
        if ("lc_sum_lettercredit".equals(formId)) {
            Date queryEndDate = (Date) this.getModel().getValue("filter_queryenddate");
            if (EmptyUtil.isEmpty(queryEndDate)) {
                this.getView().showTipNotification(ResManager.loadKDString("查询截止日期不能为空",
                        "DetailBaseReportFormPlugin_4",
                        "tmc-lc-report", new Object[0]));
                return false;
            }
        }
        return TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, "filter_statcurrency");
    }

    /**
     * Builds the detail filter from the current query filter according to the clicked row's
     * sumlevel. Sumlevel 0 replaces the org, bank and currency items with the row's values, 1
     * replaces only the dimensions named in filter_statdim, and 2 reuses the whole filter. Any
     * other sumlevel leaves the filter empty apart from the arrival date item. It then opens
     * lc_detail_lettercredit from the letter-credit summary form and lc_detail_receipt from any
     * other form.
     */
    private void showDetailReport(DynamicObject rowData) {
        ReportQueryParam queryParam = getQueryParam();
        FilterInfo queryFilter = queryParam.getFilter();
        FilterInfo toDetailFilter = new FilterInfo();
        // A null sumlevel makes this unboxing throw a NullPointerException.
        int sumlevel = (Integer) rowData.get("sumlevel");

        // 总计、机构、币别
        if (sumlevel == 0) {
            // Items for these three keys are left out of the copy and re-added below with the
            // clicked row's org, bank and currency, so the detail report is narrowed to that row.
            List resetList = Arrays.asList("filter_org", "filter_bank", "filter_bizcurrency");
            for (FilterItemInfo item : queryFilter.getFilterItems()) {
                if (resetList.contains(item.getPropName())) {
                    continue;
                }
                toDetailFilter.getFilterItems().add(item);
            }
            DynamicObject org = rowData.getDynamicObject("org");
            DynamicObject bank = rowData.getDynamicObject("bank");
            DynamicObject currency = rowData.getDynamicObject("currency");

            // The org goes through generateMultiPropValue with the form's data entity, while bank
            // and currency are passed as the row's own objects.
            toDetailFilter.addFilterItem("filter_org", TmcDataServiceHelper.generateMultiPropValue(this.getModel().getDataEntity(), "filter_org", org));
            toDetailFilter.addFilterItem("filter_bank", bank);
            toDetailFilter.addFilterItem("filter_bizcurrency", currency);
        }
        // 按统计维度
        if (sumlevel == 1) {
            // 获取维度
            String statdim = (String) this.getModel().getValue("filter_statdim");
            // 不需要再次过滤
            for (FilterItemInfo item : queryFilter.getFilterItems()) {
                // This is a substring test on the dimension string: an item is skipped when its
                // property name occurs anywhere inside filter_statdim.
                if (statdim.contains(item.getPropName())) {
                    continue;
                }
                toDetailFilter.getFilterItems().add(item);
            }
            // 按机构维度统计时
            if (statdim.contains("org")) {
                // 清除机构过滤项
                List<FilterItemInfo> filterItems = toDetailFilter.getFilterItems();
                // Removes filter_org items before the row's org is added, so the detail filter
                // carries the clicked row's organization.
                for (int i = 0; i < filterItems.size(); i++) {
                    if ("filter_org".equals(filterItems.get(i).getPropName())) {
                        filterItems.remove(i);
                    }
                }
                DynamicObject org = rowData.getDynamicObject("org");
                toDetailFilter.addFilterItem("filter_org", TmcDataServiceHelper.generateMultiPropValue(this.getModel().getDataEntity(), "filter_org", org));
            } else {
                // When not grouped by org, the org item keeps its value but is renamed to
                // filter_org_id.
                removeOrgFilterItem(toDetailFilter);
            }
            // 按银行统计时 改变为银行值变相过滤
            if (statdim.contains("bank")) {
                DynamicObject bank = rowData.getDynamicObject("bank");
                toDetailFilter.addFilterItem("filter_bank", bank);
            }
            // 按币别统计时 改变为币别值变相过滤
            if (statdim.contains("currency")) {
                DynamicObject currency = rowData.getDynamicObject("currency");
                toDetailFilter.addFilterItem("filter_bizcurrency", currency);
            }
        }
        // 明细级 取全部过滤项
        if (sumlevel == 2) {
            // At detail level the query's own filter object is reused after its org item is
            // renamed, so the arrival date item added below lands in that same object.
            removeOrgFilterItem(queryParam);
            toDetailFilter = queryParam.getFilter();
        }

        IFormView view = this.getView();
        String formId = view.getFormShowParameter().getFormId();
        // Only the letter-credit summary adds arrivaldate <= the query end date, which verifyQuery
        // has already required to be set.
        if ("lc_sum_lettercredit".equals(formId)) {
            Date queryEndDate = (Date) this.getModel().getValue("filter_queryenddate");
            toDetailFilter.addFilterItem("arrivaldate", queryEndDate, "<=");
        }

        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setCustomParam("filter", SerializationUtils.serializeToBase64(toDetailFilter));
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("lc_sum_lettercredit".equals(formId) ? "lc_detail_lettercredit" : "lc_detail_receipt");
        view.showForm(parameter);
    }

    /**
     * Collects the field key of every column currently on the report list; as a Set, duplicate
     * keys collapse and order is not kept. beforeQuery sends it under the key fields, the same key
     * DetailReportHelper.getSelectFields reads from its parameter map.
     */
    private Set<String> getAllFields() {
        ReportList reportList = this.getControl("reportlistap");
        List<AbstractReportColumn> columns = reportList.getColumns();
        return columns.stream()
                .map(s -> ((ReportColumn) s).getFieldKey())
                .collect(Collectors.toSet());
    }

    /**
     * 将机构过滤项替换为 filter_org_id 过滤项
     *
     * @param queryParam
     */
    private void removeOrgFilterItem(ReportQueryParam queryParam) {
        // Acts only when a filter_org item with a non-null value exists. Walking backwards lets an
        // item be removed without skipping the next one, and the appended filter_org_id item
        // carries the same value.
        FilterItemInfo filterItem = queryParam.getFilter().getFilterItem("filter_org");
        if (filterItem != null && filterItem.getValue() != null) {
            List<FilterItemInfo> filterItems = queryParam.getFilter().getFilterItems();
            for (int i = filterItems.size() - 1; i >= 0; i--) {
                if (filterItems.get(i).getPropName().equals("filter_org")) {
                    FilterItemInfo filterItemInfo = new FilterItemInfo();
                    filterItemInfo.setPropName("filter_org_id");
                    filterItemInfo.setValue(filterItems.get(i).getValue());

                    filterItems.remove(i);
                    filterItems.add(filterItemInfo);
                }
            }
        }
    }

    /**
     * 将机构过滤项替换为 filter_org_id 过滤项
     * @param filterInfo
     */
    private void removeOrgFilterItem(FilterInfo filterInfo) {
        // Does the same renaming as the ReportQueryParam overload but without its null-value
        // check, so a filter_org item with a null value is still turned into filter_org_id.
        List<FilterItemInfo> filterItems = filterInfo.getFilterItems();
        for (int i = filterItems.size() - 1; i >= 0; i--) {
            if (filterItems.get(i).getPropName().equals("filter_org")) {
                FilterItemInfo filterItemInfo = new FilterItemInfo();
                filterItemInfo.setPropName("filter_org_id");
                filterItemInfo.setValue(filterItems.get(i).getValue());

                filterItems.remove(i);
                filterItems.add(filterItemInfo);
            }
        }
    }

    /**
     * The querydetail button opens lc_detail_lettercredit with queryDetail set to the string true.
     * It passes the whole ReportQueryParam serialized under filter, where showDetailReport passes
     * a FilterInfo. Org items are renamed to filter_org_id first, and no row narrowing is applied.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if ("querydetail".equals(itemKey)) {
            ReportQueryParam queryParam = this.getQueryParam();
            ReportShowParameter showParameter = new ReportShowParameter();
            removeOrgFilterItem(queryParam);
            showParameter.getCustomParams().put("queryDetail", "true");
            showParameter.getCustomParams().put("filter", SerializationUtils.serializeToBase64(queryParam));
            showParameter.setFormId("lc_detail_lettercredit");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(showParameter);
        }
    }

}

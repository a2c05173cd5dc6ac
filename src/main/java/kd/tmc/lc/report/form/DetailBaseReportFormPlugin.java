/*
 * Drives the letter-of-credit detail report shared by the issuing form ("lc_detail_lettercredit")
 * and the receiving form ("lc_detail_receipt"), and changes its checks, captions and link targets
 * by form id. When the form is opened with a serialized filter in its custom params, it copies
 * that filter into the model and searches at once. Before each query it adds the grouping
 * dimension and the list's column keys to the filter. After the columns are built it drops or
 * renames some of them based on currency and grouping. Row links open the letter bill or its
 * arrival or presentation records, and filter changes reset dependent fields.
 */
package kd.tmc.lc.report.form;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PackageDataEvent;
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
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.form.AbstractTmcOrgViewRptFormPlugin;
import kd.tmc.lc.common.enums.ArrivalStatusEnum;
import kd.tmc.lc.common.enums.PresentStatusEnum;
import kd.tmc.lc.report.helper.DetailReportHelper;
import kd.tmc.lc.report.helper.ReportHelper;

/**
 * 开证、收证明细查询插件基类
 *
 */
public class DetailBaseReportFormPlugin extends AbstractTmcOrgViewRptFormPlugin
    implements HyperLinkClickListener, BeforeF7SelectListener {

  @Override
  public void registerListener(EventObject e) {
    // The base listeners are registered first. The hyperlink listener lets hyperLinkClick handle
    // clicks in the report list, and the F7 listener lets beforeF7Select restrict the
    // letter-credit picker.
    super.registerListener(e);
    ReportList reportList = this.getControl("reportlistap");
    reportList.addHyperClickListener(this);

    BasedataEdit letterCreditEdit = this.getControl("filter_lettercredit");
    letterCreditEdit.addBeforeF7SelectListener(this);
  }

  @Override
  public void initDefaultQueryParam(ReportQueryParam queryParam) {
    // After the base defaults are set, this fills the filter from the caller's custom params and
    // runs the search, so a drill-down opens with results already shown.
    super.initDefaultQueryParam(queryParam);
    this.initQueryFromSum();
  }

  public boolean verifyQuery(ReportQueryParam queryParam) {
    String formId = this.getView().getFormShowParameter().getFormId();
    // Only the issuing form requires a query end date, which showLetterCreditList also uses as the
    // arrival cutoff. Returning false here stops the query and shows a tip.
    if ("lc_detail_lettercredit".equals(formId)) {
      Date queryEndDate = (Date) this.getModel().getValue("filter_queryenddate");
      if (EmptyUtil.isEmpty(queryEndDate)) {
        this.getView().showTipNotification(
            ResManager.loadKDString("查询截止日期不能为空", "DetailBaseReportFormPlugin_4", "tmc-lc-report", new Object[]{}));
        return false;
      }
    }
    // For both forms the stat currency is also checked, and the helper's boolean becomes the
    // result.
    return TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, "filter_statcurrency");
  }

  private void initQueryFromSum() {
    ReportShowParameter formShowParameter = (ReportShowParameter) this.getView().getFormShowParameter();
    Map<String, Object> customParams = formShowParameter.getCustomParams();
    // 获取条件过滤
    Object filterStr = customParams.get("filter");
    // Without a "filter" param the form was opened directly, so there is nothing to prefill or
    // search.
    if (EmptyUtil.isEmpty(filterStr)){
      return;
    }
    // Any non-null "queryDetail" value selects the full serialized ReportQueryParam format.
    // Otherwise the payload is a bare FilterInfo.
    if (customParams.get("queryDetail") != null) {
      this.queryDetailByConditionFilter(customParams);
    } else {
      this.queryDetailByClickLetterNum(customParams);
    }
    // The search runs only after the model values are set, so the query uses the copied filter.
    ReportFilter rptFilter = this.getControl("reportfilterap");
    rptFilter.search();
  }

  /**
   * 根据条件过滤带出查询
   *
   */
  private void queryDetailByConditionFilter(Map<String, Object> customParams) {
    //  查询条件过滤查询参数
    ReportQueryParam queryParam =
        (ReportQueryParam) SerializationUtils.deSerializeFromBase64(customParams.get("filter").toString());
    // Each item is copied to the model field of the same name when this view has a control with
    // that key. Otherwise only filter_org_id is mapped onto filter_org, and all other items are
    // dropped.
    List<FilterItemInfo> filterItems = queryParam.getFilter().getFilterItems();
    for (FilterItemInfo filterItem : filterItems) {
      String propName = filterItem.getPropName();
      Object value = filterItem.getValue();
      if (this.getView().getControl(propName) != null) {
        // Multi-select basedata values arrive as a collection of objects, but the model is given
        // an array of their primary keys. For example, two orgs with keys 10 and 20 become {10,
        // 20}.
        if (value instanceof DynamicObjectCollection) {
          DynamicObjectCollection objs = (DynamicObjectCollection) value;
          List<Object> ids = new ArrayList<>();
          objs.forEach(v -> {
            ids.add(v.getPkValue());
          });
          this.getModel().setValue(propName, ids.toArray(new Object[]{}));
          continue;
        }
        this.getModel().setValue(propName, value);
        continue;
      }
      if ("filter_org_id".equals(propName)) {
        // filter_org_id holds a plain list of org ids, which is turned into an array for the
        // multi-select filter_org.
        List<Long> orgList = (List<Long>) value;
        this.getModel().setValue("filter_org", orgList.toArray());
      }
    }
  }

  private void queryDetailByClickLetterNum(Map<String, Object> customParams) {

    Object filterStr = customParams.get("filter");
    if (EmptyUtil.isEmpty(filterStr)){
      return;
    }
    // This payload is a FilterInfo rather than a full query param. Its values are set as they are,
    // without the collection-to-key conversion.
    FilterInfo filter = (FilterInfo) SerializationUtils.deSerializeFromBase64((String) filterStr);
    List<FilterItemInfo> filterItems = filter.getFilterItems();
    for (FilterItemInfo filterItem : filterItems) {
      String propName = filterItem.getPropName();
      Object value = filterItem.getValue();
      if (this.getView().getControl(propName) != null) {
        this.getModel().setValue(propName, value);
        continue;
      }
      if ("filter_org_id".equals(propName)) {
        // An empty org id list is skipped here, which leaves filter_org unchanged.
        if (EmptyUtil.isEmpty(value)) {
          continue;
        }
        List<Long> orgList = (List<Long>) value;
        this.getModel().setValue("filter_org", orgList.toArray());
      }
    }
  }

  /**
   * 信用证选择，根据已选组织过滤
   */
  public void beforeF7Select(BeforeF7SelectEvent evt) {
    String key = ((Control) evt.getSource()).getKey();
    if ("filter_lettercredit".equals(key)) {
      // filter_org is multi-select, and each entry holds the chosen org under "fbasedataid".
      DynamicObjectCollection orgs = (DynamicObjectCollection) this.getModel().getValue("filter_org");
      if (EmptyUtil.isEmpty(orgs)) {
        String formId = this.getView().getFormShowParameter().getFormId();
        // Both tips ask the user to fill filter_org first, but the receiving form calls it the
        // beneficiary and the issuing form calls it the applicant.
        String tips = "lc_detail_receipt".equals(formId)
            ? ResManager.loadKDString("请先选择受益人", "DetailBaseReportFormPlugin_2", "tmc-lc-report", new Object[]{})
            : ResManager.loadKDString("请先选择开证人", "DetailBaseReportFormPlugin_1", "tmc-lc-report", new Object[]{});
        this.getView().showTipNotification(tips);
        // Cancelling the event keeps the picker closed, so no letter can be chosen before an org
        // is.
        evt.setCancel(true);
      } else {
        Set<Object> orgIds = new HashSet<>(orgs.size());
        for (DynamicObject org : orgs) {
          DynamicObject data = org.getDynamicObject("fbasedataid");
          orgIds.add(data.getPkValue());
        }
        // The filter is appended to the picker's existing list filters, so only letters whose org
        // is among the selected orgs are offered.
        QFilter filter = new QFilter("org", "in", orgIds);
        ListShowParameter parameter = (ListShowParameter) evt.getFormShowParameter();
        parameter.getListFilterParameter().getQFilters().add(filter);
      }
    }
  }

  @Override
  public void afterCreateColumn(CreateColumnEvent event) {
    super.afterCreateColumn(event);
    DynamicObject currency = (DynamicObject) this.getModel().getValue("filter_statcurrency");
    List<AbstractReportColumn> columns = event.getColumns();
    Map<String, LocaleString> columnFieldMap = ReportHelper.getColumnField(event);
    // 分组列表 不为空时如果分组列名称和明细分组列一致,需去除
    String groupColum = ReportHelper.getGroupColums((String) this.getModel().getValue("filter_statdim"));
    // The loop runs backwards so that remove(i) never shifts a column that has not yet been
    // visited.
    for (int i = columns.size() - 1; i >= 0; i--) {
      ReportColumn column = (ReportColumn) columns.get(i);

      // The rateamount column is removed whenever no stat currency is selected.
      if (EmptyUtil.isEmpty(currency) && "rateamount".equals(column.getFieldKey())) {
        columns.remove(i);
        continue;
      }
      // The orgtext column takes the caption that ReportHelper maps to the group key, unless the
      // grouping is by org.
      if ("orgtext".equals(column.getFieldKey())) {
        if (!"org".equals(groupColum)) {
          column.setCaption(columnFieldMap.get(groupColum));
        }
      }
      // 如果分组列名和明细列名一致 删除
      if (column.getFieldKey().equals(groupColum)) {
        // The detail column whose key equals the group key is removed, so the grouped value is not
        // shown twice.
        columns.remove(i);
      }
    }
  }

  @Override
  public void beforeQuery(ReportQueryParam queryParam) {
    String statdim = (String) this.getModel().getValue("filter_statdim");
    // The grouping dimension is sent with the query filter so that the query side can read it.
    queryParam.getFilter().addFilterItem("filter_statdim", statdim);
    // 分组列表默认显示合计
    this.getModel().setValue("filter_isshowsubtotal", true);
    // 记录查询列，插件按列设置取值
    queryParam.getFilter().addFilterItem("fields", this.getAllFields());

    // The base handling runs last, after the extra filter items have already been added.
    super.beforeQuery(queryParam);
  }

  /**
   * Both overrides return this form's own keys for the org filter and the org view filter.
   */
  protected String getFilterOrgField() {
    return "filter_org";
  }

  protected String getFilterOrgViewField() {
    return "filter_orgview";
  }

  public void hyperLinkClick(HyperLinkClickEvent evt) {
    int rowIndex = evt.getRowIndex();
    ReportList reportList = (ReportList) evt.getSource();
    IReportListModel reportModel = reportList.getReportModel();
    String fieldName = evt.getFieldName();
    // Only the creditno and arrnum cells act as links; clicks on any other field are ignored.
    switch (fieldName) {
      case "creditno":
        showLetterCredit(rowIndex, reportModel);
        break;
      case "arrnum":
        showLetterCreditList(rowIndex, reportModel);
        break;
      default:
        break;
    }
  }

  public void propertyChanged(PropertyChangedArgs e) {
    String key = e.getProperty().getName();
    switch (key) {
      case "filter_lettercredit":
        String formId = this.getView().getFormShowParameter().getFormId();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change entry is read. A non-empty value means a specific letter credit
        // was chosen.
        Object newValue = changeData[0].getNewValue();
        if (EmptyUtil.isNoEmpty(newValue)) {
          // Picking a letter clears the filters that describe letters: dates are set to "" and
          // basedata fields to null. filter_redate is cleared only on the receiving form, and
          // filter_credittypes only on the issuing form.
          this.getModel().setValue("filter_bizdate", "");
          if ("lc_detail_receipt".equals(formId)) {
            this.getModel().setValue("filter_redate", "");
          }
          this.getModel().setValue("filter_vadate", "");
          this.getModel().setValue("filter_bank", null);
          this.getModel().setValue("filter_bizcurrency", null);
          this.getModel().setValue("filter_isnationalcard", "");
          this.getModel().setValue("filter_isforward", "");
          this.getModel().setValue("filter_credittype", null);
          if ("lc_detail_lettercredit".equals(formId)) {
            this.getModel().setValue("filter_credittypes", null);
          }
        } else {
          // Clearing the letter restores the "month" range on the form's main date field, which is
          // redate for receiving and bizdate otherwise.
          String date = "lc_detail_receipt".equals(formId) ? "filter_redate" : "filter_bizdate";
          this.getModel().setValue(date, "month");
        }
        // These fields stay enabled only while no letter credit is selected.
        this.getView().setEnable(EmptyUtil.isEmpty(newValue), "filter_bizdate", "filter_redate", "filter_bank",
            "filter_bizcurrency", "filter_isnationalcard", "filter_isforward", "filter_credittypes",
            "filter_credittype", "filter_vadate");
        break;
      case "filter_bizdate_startdate":
        // Each start or end date change is passed to ReportHelper together with the key of the
        // field that changed.
        ReportHelper.controlFilterDate(this.getView(), "filter_bizdate_startdate");
        break;
      case "filter_bizdate_enddate":
        ReportHelper.controlFilterDate(this.getView(), "filter_bizdate_enddate");
        break;
      case "filter_vadate_startdate":
        ReportHelper.controlFilterDate(this.getView(), "filter_vadate_startdate");
        break;
      case "filter_vadate_enddate":
        ReportHelper.controlFilterDate(this.getView(), "filter_vadate_enddate");
        break;
      case "filter_redate_startdate":
        ReportHelper.controlFilterDate(this.getView(), "filter_redate_startdate");
        break;
      case "filter_redate_enddate":
        ReportHelper.controlFilterDate(this.getView(), "filter_redate_enddate");
        break;
      case "filter_org":
        // The letter picker depends on the selected orgs, so changing the orgs clears the chosen
        // letter.
        this.getModel().setValue("filter_lettercredit", null);
        break;
      case "filter_statdim": // 分组维度变更 刷新报表
        ReportFilter rptFilter = this.getControl("reportfilterap");
        // A change of grouping reruns the query at once. A KDBizException from the search is shown
        // as an error notification instead of being thrown on.
        try {
          rptFilter.search();
        } catch (KDBizException bizEx) {
          this.getView().showErrorNotification(bizEx.getMessage());
        }
      default:
        break;
    }
  }

  private void showLetterCreditList(int index, IReportListModel reportModel) {
    DynamicObject rowData = reportModel.getRowData(index);
    DynamicObject lett = rowData.getDynamicObject("id");
    IFormView view = this.getView();
    String formId = view.getFormShowParameter().getFormId();
    // The receiving report links to presentation records (lc_present), while the issuing report
    // links to arrival records (lc_arrival).
    String entryName = "lc_detail_receipt".equals(formId) ? "lc_present" : "lc_arrival";
    List<QFilter> filters = new ArrayList<>(16);
    boolean isArrival = entryName.equals("lc_arrival");
    // 根据查询截止日期过滤
    if ("lc_detail_lettercredit".equals(formId)) {
      Date queryEndDate = (Date) this.getModel().getValue("filter_queryenddate");
      // On the issuing form, the query end date is normalized by DateUtils before it serves as the
      // arrivaldate <= cutoff.
      queryEndDate = DateUtils.getDataFormat(queryEndDate, false);
      filters.add(new QFilter("arrivaldate", "<=", queryEndDate));
    }
    // Records still in the register status of their type are excluded.
    filters.add(new QFilter("arrivalstatus", "!=",
        isArrival ? ArrivalStatusEnum.ARRIVAL_REGISTER.getValue() : PresentStatusEnum.PRESENT_REGISTER.getValue()));
    if (EmptyUtil.isEmpty(lett)) {
      // When a row has no letter under "id", DetailReportHelper collects the letter ids that
      // belong to that row instead.
      Set<Long> lettIds = DetailReportHelper.getLettIds(reportModel, index);
      filters.add(new QFilter("lettercredit", "in", lettIds));
    } else {
      filters.add(new QFilter("lettercredit", "=", lett.getPkValue()));
    }
    DynamicObjectCollection arrs =
        QueryServiceHelper.query(entryName, "id", filters.toArray(new QFilter[0]));

    if (EmptyUtil.isEmpty(arrs)) {
      return;
    }
    // A single match opens that bill in view mode in a new tab. Several matches open a list
    // limited to their ids, with the filter panel hidden and the custom param "report" set to "1".
    if (arrs.size() == 1) {
      BillShowParameter parameter = new BillShowParameter();
      Long arrId = arrs.get(0).getLong("id");
      parameter.setPkId(arrId);
      parameter.setStatus(OperationStatus.VIEW);
      parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
      parameter.setFormId(entryName);
      view.showForm(parameter);
    } else {
      ListShowParameter showParameter = new ListShowParameter();
      showParameter.setBillFormId(entryName);
      showParameter.getListFilterParameter().getQFilters()
          .add(new QFilter("id", "in", arrs.stream().map(d -> d.get("id")).collect(Collectors.toSet())));
      showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
      showParameter.setShowFilter(false);
      showParameter.setCustomParam("report", "1");
      view.showForm(showParameter);
    }
  }

  private void showLetterCredit(int index, IReportListModel reportModel) {
    DynamicObject rowData = reportModel.getRowData(index);
    DynamicObject lett = rowData.getDynamicObject("id");
    IFormView view = this.getView();
    String formId = view.getFormShowParameter().getFormId();
    BillShowParameter parameter = new BillShowParameter();
    // The row's "id" letter is opened in view mode, and the parent form id is passed on. The
    // target bill is lc_receipt for the receiving form and lc_lettercredit otherwise.
    parameter.setPkId(lett.getPkValue());
    parameter.setParentFormId(view.getFormShowParameter().getParentFormId());
    parameter.setStatus(OperationStatus.VIEW);
    parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
    parameter.setFormId("lc_detail_receipt".equals(formId) ? "lc_receipt" : "lc_lettercredit");
    view.showForm(parameter);
  }

  private Set<String> getAllFields() {
    // This gathers the field key of every current list column, and beforeQuery sends the set as
    // the "fields" filter item.
    Set<String> fields = new HashSet<>(16);
    ReportList reportList = this.getControl("reportlistap");
    List<AbstractReportColumn> columns = reportList.getColumns();
    for (AbstractReportColumn column : columns) {
      fields.add(((ReportColumn) column).getFieldKey());
    }
    return fields;
  }

  @Override
  public void packageData(PackageDataEvent e) {
    super.packageData(e);
    DynamicObject row = e.getRowData();
    Object source = e.getSource();
    if (source instanceof ReportColumn) {
      String sumlevel = row.getString("sumlevel");
      ReportColumn column = (ReportColumn) source;
      String fieldType = column.getFieldType();
      // On rows whose sumlevel is "1" or "2", every amount-type column except rateamount shows as
      // blank. Only the formatted text is emptied: a sumlevel "2" row with amount 500 shows
      // nothing in that cell, while its rateamount still shows.
      if (("1".equals(sumlevel) || "2".equals(sumlevel)) && !"rateamount".equals(column.getFieldKey()) && "amount"
          .equals(fieldType)) {
        e.setFormatValue("");
      }
    }
  }
}

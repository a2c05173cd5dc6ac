/*
 * Builds the data for the letter-of-credit detail report. getFilter turns a parameter map into a
 * QFilter over audited bills, and getSelectFields builds the select list from the report's column
 * keys minus computed ones. getLetterCreditByRateUnit enriches an already queried letter-credit
 * DataSet: it adds fixed tarcurrency and rate columns, then by reportType either adds arrival
 * totals cut off at filter_queryenddate or adds totals from the given bill type without a date
 * bound. Both paths join on the letter credit id and derive unpaid and unarrived amounts from
 * amount raised by the amountscaleupper percent. getLettIds collects ids from report rows above a
 * summary row.
 */
package kd.tmc.lc.report.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.IReportListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.ArrivalStatusEnum;
import kd.tmc.lc.common.enums.PresentStatusEnum;
import kd.tmc.lc.common.property.LetterCreditProp;

/**
 * @Description: 信用证明细表帮助类
 */
public class DetailReportHelper {

    /**
     * 获取到单的记录
     *
     * @param letterCreditDatas 信用证数据
     * @param entryName         单据名称
     * @return
     */
    public static DataSet getArrivalSet(DataSet letterCreditDatas, String entryName) {
        // 根据信用证获取到单信息
        List<Long> dataSetIds = getDataSetIds(letterCreditDatas);
        boolean isArrival = entryName.equals("lc_arrival");
        return QueryServiceHelper.queryDataSet("DetailReportDataListPluginArr",
                entryName,
                "id,lettercredit,doneamount,todoamount,arrivalamount",
                new QFilter[]{new QFilter("lettercredit", "in", dataSetIds),
                        new QFilter("arrivalstatus", "!=", isArrival ? ArrivalStatusEnum.ARRIVAL_REGISTER.getValue() : PresentStatusEnum.PRESENT_REGISTER.getValue())},
                null)
                .groupBy(new String[]{"lettercredit"})
                .count()
                .sum("arrivalamount")
                .sum("doneamount")
                .sum("todoamount").finish();
    }

    /**
     * 根据汇率获取到汇率
     *
     * @param letterCreditData 信用证数据
     * @param entryName        单据名称
     * @param  paramMap 过滤条件
     * @return
     */
    public static DataSet getLetterCreditByRateUnit(DataSet letterCreditData, String entryName, Map<String, Object> paramMap, String[] fields) {
        // Every row gets tarcurrency 0 and rate 1 as constant columns before either path runs;
        // only reportType letterReport takes the date-bounded path.
        letterCreditData = letterCreditData.addField("0L", "tarcurrency")
                .addField("1", "rate");
        DataSet select;
        if ("letterReport".equals(paramMap.get("reportType"))) {
            select = getLetterArrivalData(letterCreditData, entryName, fields, paramMap);
        } else {
            select = getReceiptArrivalData(letterCreditData, entryName, fields);
        }
        return select;
    }

    /**
     * 添加到单信息
     *
     * @param letterCreditDatas 信用证信息
     * @return DataSets
     */
    private static DataSet getReceiptArrivalData(DataSet letterCreditDatas,String entryName, String[] fields) {
        // letmount is the credit amount raised by the upper tolerance percent; for example, amount
        // 1000 with a 10 percent upper tolerance gives 1100.
        letterCreditDatas = letterCreditDatas.addField("amount * (1 + amountscaleupper/100)", "letmount");
        DataSet arrivalSet = getArrivalSet(letterCreditDatas,entryName);
        // The left join keeps letter credits with no arrivals. For them lettercredit is null, so
        // both derived columns fall back to the full raised amount instead of subtracting a null
        // sum. Example: raised amount 1100, doneamount 300 and arrivalamount 700 give
        // letnotpayamount 800 and notarramount 400.
        return letterCreditDatas.leftJoin(arrivalSet)
                .on("id", "lettercredit")
                .select(fields, new String[]{"lettercredit", "count as arrnum", "arrivalamount as arramount", "doneamount as arrpayamount", "todoamount as arrnotpayamount", "doneamount", "arrivalamount"})
                .finish().addField("case when lettercredit==null then (amount * (1 + amountscaleupper/100)) else (amount * (1 + amountscaleupper/100) -doneamount) end", "letnotpayamount")
                .addField("case when lettercredit==null then (amount * (1 + amountscaleupper/100)) else (amount * (1 + amountscaleupper/100)-arrivalamount) end", "notarramount");
    }

    /**
     * 信用证客户到单数据
     *
     * @param letterCreditDatas 信用证数据
     * @param entryName         基础单据(单据名称)
     * @param fields            取值字段
     * @return DataSet
     */
    private static DataSet getLetterArrivalData(DataSet letterCreditDatas, String entryName, String[] fields, Map<String, Object> paramMap) {
        // Three queries run in order. The first finds the ids of non-register arrivals for these
        // credits. The second counts and sums, per credit, those arrivals dated on or before the
        // end date. The third sums, per credit, entry payments whose real pay date is on or before
        // it.
        List<Long> creditSetIds = getDataSetIds(letterCreditDatas);
        Date queryEndDate = (Date) paramMap.get("filter_queryenddate");
        queryEndDate = DateUtils.getDataFormat(queryEndDate, false);
        DataSet arrivalSet = QueryServiceHelper.queryDataSet("DetailReportDataListPluginArr",
                "lc_arrival",
                "id,lettercredit,arrivalamount",
                new QFilter[]{new QFilter("lettercredit", "in", creditSetIds),
                        new QFilter("arrivalstatus", "!=", ArrivalStatusEnum.ARRIVAL_REGISTER.getValue())},
                null);
        List<Long> arrivalSetIds = getDataSetIds(arrivalSet);
        DataSet arrAmountSet = QueryServiceHelper.queryDataSet("DetailReportDataListPluginArr",
                        "lc_arrival",
                        "id,lettercredit,arrivalamount",
                        new QFilter[]{new QFilter("id", "in", arrivalSetIds),new QFilter("arrivaldate", "<=", queryEndDate)},null)
                .groupBy(new String[]{"lettercredit"})
                .count("arrnum")
                .sum("arrivalamount", "arramount").finish();
        DataSet arrPayAmountSet = QueryServiceHelper.queryDataSet("DetailReportDataListPluginArr",
                        "lc_arrival",
                        "id,lettercredit,arrivalamount,entrys.arrpayamount",
                        new QFilter[]{new QFilter("id", "in", arrivalSetIds), new QFilter("entrys.realpaydate", "<=", queryEndDate)}, null)
                .groupBy(new String[]{"lettercredit"})
                .sum("entrys.arrpayamount", "arrpayamount").finish();
        // arramount is zeroed when null before notarramount is computed, so a credit with no
        // qualifying arrival gets its full raised amount; arrnum stays null in that case.
        DataSet result = letterCreditDatas.leftJoin(arrAmountSet).on("id", "lettercredit")
                .select(fields, new String[]{"arrnum", "arramount"}).finish().updateField("arramount",
                        "case when arramount is null then 0 else arramount end").addField("amount * (1 + amountscaleupper/100) - arramount",
                        "notarramount");
        // The second join keeps every column built so far and adds arrpayamount, again zeroed when
        // null. Example: raised amount 1100, arrivals 600 and payments 200 give notarramount 500,
        // letnotpayamount 900 and arrnotpayamount 400.
        result = result.leftJoin(arrPayAmountSet).on("id", "lettercredit")
                .select(result.getRowMeta().getFieldNames(), new String[]{"arrpayamount"}).finish()
                .updateField("arrpayamount", "case when arrpayamount is null then 0 else arrpayamount end")
                .addField("amount * (1 + amountscaleupper/100) - arrpayamount", "letnotpayamount")
                .addField("arramount-arrpayamount", "arrnotpayamount");
        return result;
    }

    /**
     * 获取过滤条件
     *
     * @param paramMap 过滤条件
     * @return QFilter
     */
    public static QFilter getFilter(Map<String, Object> paramMap) {
        // 已审核单据
        QFilter filter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        // 组织
        List<Long> orgIds = (ArrayList) paramMap.get("filter_org");
        // Bills must be audited and belong to one of the organizations listed under filter_org.
        filter.and("org", "in", orgIds);

        // 信用证编号
        DynamicObjectCollection letterCredits = (DynamicObjectCollection) paramMap.get("filter_lettercredit");
        // Choosing specific letter credits returns right after the id restriction, so date, bank,
        // currency, flag and type filters are ignored; only the audit and organization conditions
        // still apply.
        if (letterCredits != null && letterCredits.size() > 0) {
            List<Object> ids = letterCredits.stream()
                    .map(DataEntityBase::getPkValue)
                    .collect(Collectors.toList());
            filter.and("id", "in", ids);
            return filter;
        }

        // 开证日期
        String bizDateRanges = (String) paramMap.get("filter_bizdate");
        // The date ranges go to ReportHelper with their filter key, the entity field and the whole
        // map; bank, currency and the two flags go with just the value and entity field.
        ReportHelper.buildDateRangesFilter(filter, "filter_bizdate", bizDateRanges, "bizdate", paramMap);

        // 银行
        DynamicObject bank = (DynamicObject) paramMap.get("filter_bank");
        ReportHelper.buildDynamicObjectFilter(filter, bank, "bank");

        // 币别
        DynamicObject currency = (DynamicObject) paramMap.get("filter_bizcurrency");
        ReportHelper.buildDynamicObjectFilter(filter, currency, "currency");

        // 失效日期
        String validDateRanges = (String) paramMap.get("filter_vadate");
        ReportHelper.buildDateRangesFilter(filter, "filter_vadate", validDateRanges, "validdate", paramMap);

        // 进口信用证
        String isNationalcard = (String) paramMap.get("filter_isnationalcard");
        ReportHelper.buildStrFilter(filter, isNationalcard, LetterCreditProp.ISNATIONALCARD);

        // 远期信用证
        String isForward = (String) paramMap.get("filter_isforward");
        ReportHelper.buildStrFilter(filter, isForward, "isforward");

        // 信用证类型
        DynamicObject credittype = (DynamicObject) paramMap.get("filter_credittype");
        // A single credit type and a list of credit types are each added only when present, so
        // both can restrict the result together.
        if (EmptyUtil.isNoEmpty(credittype)) {
            ReportHelper.buildDynamicObjectFilter(filter, credittype, "credittype");
        }

        // 按信用证类型列表过滤
        DynamicObjectCollection creditTypes = (DynamicObjectCollection) paramMap.get("filter_credittypes");
        if (EmptyUtil.isNoEmpty(creditTypes)) {
            filter.and("credittype", "in", creditTypes.stream()
                    .map(DataEntityBase::getPkValue)
                    .collect(Collectors.toList()));
        }
        return filter;
    }

    /**
     * 获取数据集中的id
     *
     * @param dataSet
     * @return
     */
    public static List<Long> getDataSetIds(DataSet dataSet) {
        List<Long> ids = new ArrayList<>(16);
        // Reads from a copy, leaving the given DataSet for the joins that getReceiptArrivalData
        // and getLetterArrivalData run on it after collecting its ids.
        for (Row row : dataSet.copy()) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /**
     * 获取当前索引值的id
     *
     * @param reportModel
     * @param index
     * @return
     */
    public static Set<Long> getLettIds(IReportListModel reportModel, int index) {
        // Walks upward from the row above index and stops before row 0, which is never visited. A
        // row with an id ends the walk when its sumlevel is at or above the starting row's;
        // otherwise its id is collected. Example: a start row at index 3 with sumlevel 1 collects
        // row 2 (id, sumlevel 0), then stops at row 1 (id, sumlevel 1).
        Set<Long> ids = new HashSet<>(16);
        DynamicObject rowIdxData = reportModel.getRowData(index);
        int initLevel = rowIdxData.getInt("sumlevel");
        for (int i = index - 1; i > 0; i--) {
            DynamicObject rowData = reportModel.getRowData(i);
            // 如果对方行数据获取不到id 判断汇总级别 是否退出当前合计行节点 终止循环
            if (initLevel != 2 && EmptyUtil.isEmpty(rowData.getDynamicObject("id"))) {
                break;
            }
            // 判断id是否存在
            if (!EmptyUtil.isEmpty(rowData.getDynamicObject("id"))) {
                if (rowData.getInt("sumlevel") >= initLevel) {
                    break;
                }
                ids.add(rowData.getDynamicObject("id").getLong("id"));
            }
        }
        return ids;
    }

    /**
     * 拼接查询字段
     *
     * @param paramMap
     * @param selectField
     * @return
     */
    public static String getSelectFields(Map<String, Object> paramMap, String selectField) {
        // The fields entry must be present as a Set<String>. Appended keys follow the set's
        // iteration order.
        Set<String> fields = (Set<String>) paramMap.get("fields");
        Set<String> noSelectFields = getNoSelectField();
        StringBuilder builder = new StringBuilder();
        builder.append(selectField);
        for (String field : fields) {
            // A key is skipped when it occurs as a substring of selectField or is a computed
            // column; for example, selectField "id,amount" with fields {amount, bank, rate} yields
            // "id,amount,bank".
            if (selectField.contains(field) || noSelectFields.contains(field)) {
                continue;
            }
            builder.append(",");
            builder.append(field);
        }
        return builder.toString();
    }

    /**
     * 过滤字段
     *
     * @return
     */
    public static Set<String> getNoSelectField() {
        // Names columns not read from the entity. rate, tarcurrency, arrnum, arramount,
        // notarramount, letnotpayamount, arrpayamount and arrnotpayamount are added by
        // getLetterCreditByRateUnit and the arrival joins.
        Set<String> fields = new HashSet<>(16);
        fields.add("orgtext");
        fields.add("contractnums");
        fields.add("rate");
        fields.add("rateamount");
        fields.add("arrnum");
        fields.add("arramount");
        fields.add("notarramount");
        fields.add("letnotpayamount");
        fields.add("arrpayamount");
        fields.add("arrnotpayamount");

        fields.add("sumlevel");
        fields.add("statcurrency");
        fields.add("tarcurrency");
        return fields;
    }

}

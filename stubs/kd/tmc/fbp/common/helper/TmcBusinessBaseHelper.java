// Stand-in for the treasury framework's exchange rates (kd.tmc.fbp): rates registered by the caller's set-up.
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;

public class TmcBusinessBaseHelper {

    private static final Map<List<Long>, BigDecimal> RATES = new HashMap<>();

    public static void setExChangeRate(Long currencyId, Long targetCurrencyId, BigDecimal rate) {
        RATES.put(Arrays.asList(currencyId, targetCurrencyId), rate);
    }

    /**
     * one row (tarcurrency: the currency's id, rate) per given currency with a rate to the target; the target at 1
     */
    public static DataSet getExChangeDataSet(List<Long> currencyIds, Long targetCurrencyId, Long orgId, Date date,
            boolean includeSubOrg) {
        StringJoiner sql = new StringJoiner(" union all ");
        sql.add("select cast(null as bigint) as \"tarcurrency\", cast(null as decimal(23, 10)) as \"rate\" where 1 = 0");
        List<Object> params = new ArrayList<>();
        for (Long currencyId : currencyIds) {
            BigDecimal rate = currencyId.equals(targetCurrencyId) ? BigDecimal.ONE
                    : RATES.get(Arrays.asList(currencyId, targetCurrencyId));
            if (rate != null) {
                sql.add("select cast(? as bigint), cast(? as decimal(23, 10))");
                params.add(currencyId);
                params.add(rate);
            }
        }
        return new DataSet(sql.toString(), params);
    }
}

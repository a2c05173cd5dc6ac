// Stand-in for the treasury framework's data helpers (kd.tmc.fbp): the rows that set a multi-select field.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class TmcDataServiceHelper {

    /**
     * the value of a mulbasedata property holding just the given basedata (none where it is null)
     */
    public static DynamicObjectCollection generateMultiPropValue(DynamicObject dataEntity, String prop,
            DynamicObject value) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        if (value != null) {
            DynamicObject row = new DynamicObject();
            row.set("fbasedataid", value);
            rows.add(row);
        }
        return rows;
    }
}

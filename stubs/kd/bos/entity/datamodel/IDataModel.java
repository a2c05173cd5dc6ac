// Stand-in for the low-code platform's page model (kd.bos): the values of a page's fields.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

    Object getValue(String key);

    void setValue(String key, Object value);

    DynamicObject getDataEntity();
}

// Stand-in for the low-code platform's field-changed event (kd.bos): which field changed, and how.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PropertyChangedArgs {

    private final String name;
    private final ChangeData changeData;

    public PropertyChangedArgs(String name, Object oldValue, Object newValue) {
        this.name = name;
        this.changeData = new ChangeData(oldValue, newValue);
    }

    public IDataEntityProperty getProperty() {
        return () -> name;
    }

    public ChangeData[] getChangeSet() {
        return new ChangeData[]{changeData};
    }
}

// Stand-in for the low-code platform's data entity base (kd.bos): an entity with a primary key.
package kd.bos.dataentity.entity;

import java.io.Serializable;

public abstract class DataEntityBase implements Serializable {

    public abstract Object getPkValue();
}

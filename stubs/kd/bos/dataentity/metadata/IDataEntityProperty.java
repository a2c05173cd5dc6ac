// Stand-in for the low-code platform's entity property (kd.bos): its name.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}

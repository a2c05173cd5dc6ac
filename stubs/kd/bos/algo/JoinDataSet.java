// Stand-in for the low-code platform's data set join step (kd.bos): a left join of two data sets, in H2.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private String on;
    private String select;

    JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        on = "l." + DataSet.quote(leftField) + " = r." + DataSet.quote(rightField);
        return this;
    }

    /**
     * a right field may be renamed: "a as b"
     */
    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        StringJoiner fields = new StringJoiner(", ");
        for (String field : leftFields) {
            fields.add("l." + DataSet.quote(field));
        }
        for (String field : rightFields) {
            String[] nameAndAlias = field.split(" as ");
            fields.add("r." + DataSet.quote(nameAndAlias[0]) + " as " + DataSet.quote(nameAndAlias[nameAndAlias.length - 1]));
        }
        select = fields.toString();
        return this;
    }

    public DataSet finish() {
        List<Object> params = new ArrayList<>(left.params);
        params.addAll(right.params);
        return new DataSet("select " + select + " from (" + left.sql + ") l left join (" + right.sql + ") r on " + on,
                params);
    }
}

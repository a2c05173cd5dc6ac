// Stand-in for the low-code platform's data set grouping step (kd.bos): counts and sums per group, in H2.
package kd.bos.algo;

import java.util.StringJoiner;

public class GroupbyDataSet {

    private final DataSet dataSet;
    private final String groupFields;
    private final StringJoiner aggregates = new StringJoiner(", ");

    GroupbyDataSet(DataSet dataSet, String[] fields) {
        this.dataSet = dataSet;
        StringJoiner quoted = new StringJoiner(", ");
        for (String field : fields) {
            quoted.add(DataSet.quote(field));
        }
        this.groupFields = quoted.toString();
    }

    public GroupbyDataSet count() {
        return count("count");
    }

    public GroupbyDataSet count(String alias) {
        aggregates.add("count(*) as " + DataSet.quote(alias));
        return this;
    }

    public GroupbyDataSet sum(String field) {
        return sum(field, field);
    }

    public GroupbyDataSet sum(String field, String alias) {
        aggregates.add("sum(" + DataSet.quote(field) + ") as " + DataSet.quote(alias));
        return this;
    }

    public DataSet finish() {
        return dataSet.wrap(groupFields + ", " + aggregates, " group by " + groupFields);
    }
}

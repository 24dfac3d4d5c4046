// Stand-in for the platform's Algo: the entry to building DataSets by hand, under a job name.
package kd.bos.algo;

public class Algo {

    private final String name;

    private Algo(String name) {
        this.name = name;
    }

    public static Algo create(String name) {
        return new Algo(name);
    }

    public String getName() {
        return name;
    }

    /** A builder of a DataSet with the given columns. */
    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }
}

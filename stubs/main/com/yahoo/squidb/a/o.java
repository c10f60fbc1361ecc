// Stand-in for SquiDB's Property: a column of a model table, typed by its nested class.
package com.yahoo.squidb.a;

public abstract class o<T> extends i {
    final String columnDefinition;
    final String sqlType;

    protected o(u table, String name, String columnDefinition, String sqlType) {
        super(name);
        this.qualifier = table.e();
        this.columnDefinition = columnDefinition;
        this.sqlType = sqlType;
    }

    /** The name a select of all columns gives this column, so joined tables' columns stay apart. */
    public String columnAlias() {
        return qualifier + "_" + e();
    }

    public static class a_2 extends o<Boolean> {
        public a_2(u table, String name) {
            super(table, name, null, "INTEGER");
        }
    }

    public static class b_2 extends o<Double> {
        public b_2(u table, String name) {
            super(table, name, null, "REAL");
        }
    }

    public static class c_2 extends o<Integer> {
        public c_2(u table, String name) {
            super(table, name, null, "INTEGER");
        }
    }

    public static class d_2 extends o<Long> {
        public d_2(u table, String name, String columnDefinition) {
            super(table, name, columnDefinition, "INTEGER");
        }
    }

    public static class g extends o<String> {
        public g(u table, String name) {
            super(table, name, null, "TEXT");
        }
    }
}

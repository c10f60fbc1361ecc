// Stand-in for SquiDB's TableModel: a model stored as a row of a table, with its row id.
package com.yahoo.squidb.data;

import com.yahoo.squidb.a.o;

public abstract class TableModel extends AbstractModel {
    /** The row id column. */
    public abstract o.d_2 a();

    /** Sets the row id; 0 means none. */
    public TableModel b(long id) {
        if (id == 0) {
            values.remove(a().e());
            setValues.remove(a().e());
        } else {
            b(a(), id);
        }
        return this;
    }

    /** The row id, null while the model is not saved. */
    public Long getId() {
        Long id = a(a());
        // This gives null for no id, whereas SquiDB's TableModel returns 0 instead.
        return id == null || id == 0 ? null : id;
    }
}

// Stand-in for SquiDB's Table: a model's table, its properties (kept by reference), id column and constraint.
package com.yahoo.squidb.a;

import com.yahoo.squidb.data.TableModel;

public class w extends u {
    private final Class<? extends TableModel> modelClass;
    private final o[] properties;
    private final String tableConstraint;
    private o.d_2 idProperty;

    /**
     * The database name is dropped here, whereas SquiDB's Table keeps it and qualifies the table
     * name with it.
     */
    public w(Class<? extends TableModel> modelClass, o[] properties, String name, String databaseName, String tableConstraint) {
        super(name);
        this.modelClass = modelClass;
        this.properties = properties;
        this.tableConstraint = tableConstraint;
    }

    public void a(o.d_2 idProperty) {
        this.idProperty = idProperty;
    }

    public Class<? extends TableModel> modelClass() {
        return modelClass;
    }

    public o[] properties() {
        return properties;
    }

    public String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(e()).append(" (");
        for (int index = 0; index < properties.length; index++) {
            o property = properties[index];
            sql.append(index > 0 ? ", " : "").append(property.e()).append(" ").append(property.sqlType);
            if (property.columnDefinition != null) {
                sql.append(" ").append(property.columnDefinition);
            }
        }
        if (tableConstraint != null) {
            sql.append(", ").append(tableConstraint);
        }
        return sql.append(")").toString();
    }
}

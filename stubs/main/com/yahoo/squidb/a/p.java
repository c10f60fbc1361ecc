// Stand-in for SquiDB's Query: SELECT ... FROM ... LEFT JOIN ... WHERE ... ORDER BY ... LIMIT. A frozen query
// is never changed; each change to it returns a changed copy.
package com.yahoo.squidb.a;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class p extends x {
    private final List<i> fields = new ArrayList<i>();
    private final List<l> joins = new ArrayList<l>();
    private final List<f> criteria = new ArrayList<f>();
    private final List<n> orders = new ArrayList<n>();
    private u from;
    private int limit = -1;
    private boolean frozen;

    private p() {
    }

    public static p a(i... fields) {
        p query = new p();
        query.fields.addAll(Arrays.asList(fields));
        return query;
    }

    public p a(u table) {
        if (frozen) {
            return d().a(table);
        }
        from = table;
        return this;
    }

    public p a(u table, f... onCriteria) {
        if (frozen) {
            return d().a(table, onCriteria);
        }
        joins.add(l.a(table, onCriteria));
        return this;
    }

    public p a(f criterion) {
        if (frozen) {
            return d().a(criterion);
        }
        if (criterion != null) {
            criteria.add(criterion);
        }
        return this;
    }

    public p a(n... orderBy) {
        if (frozen) {
            return d().a(orderBy);
        }
        orders.addAll(Arrays.asList(orderBy));
        return this;
    }

    public p a(int limit) {
        if (frozen) {
            return d().a(limit);
        }
        this.limit = limit;
        return this;
    }

    /** A changeable copy. */
    public p d() {
        p copy = new p();
        copy.fields.addAll(fields);
        copy.joins.addAll(joins);
        copy.criteria.addAll(criteria);
        copy.orders.addAll(orders);
        copy.from = from;
        copy.limit = limit;
        return copy;
    }

    public p e() {
        frozen = true;
        return this;
    }

    @Override
    void d(s sql, boolean forceParentheses) {
        sql.a.append("SELECT ");
        if (fields.isEmpty()) {
            // Every column of the FROM table and the joined tables, each under its own alias.
            List<u> tables = new ArrayList<u>();
            tables.add(from);
            for (l join : joins) {
                tables.add(join.a);
            }
            boolean first = true;
            for (u table : tables) {
                for (o property : ((w) table).properties()) {
                    sql.a.append(first ? "" : ", ");
                    property.a(sql, forceParentheses);
                    // Each select-all column is written with the alias qualifier_name, which the
                    // cursor's get() looks up first. SquiDB writes these columns without such
                    // aliases.
                    sql.a.append(" AS ").append(property.columnAlias());
                    first = false;
                }
            }
        } else {
            for (int index = 0; index < fields.size(); index++) {
                sql.a.append(index > 0 ? ", " : "");
                fields.get(index).d(sql, forceParentheses);
            }
        }
        sql.a.append(" FROM ");
        from.d(sql, forceParentheses);
        for (l join : joins) {
            sql.a.append(" ");
            join.d(sql, forceParentheses);
        }
        if (!criteria.isEmpty()) {
            sql.a.append(" WHERE ");
            sql.a(criteria, " AND ", forceParentheses);
        }
        if (!orders.isEmpty()) {
            sql.a.append(" ORDER BY ");
            sql.a(orders, ", ", forceParentheses);
        }
        if (limit >= 0) {
            sql.a.append(" LIMIT ").append(limit);
        }
    }
}

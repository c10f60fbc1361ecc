// Stand-in for SquiDB's DBObject: an SQL expression (column or table name) with an optional qualifier and alias.
package com.yahoo.squidb.a;

public abstract class g extends c_2 {
    private final String expression;
    private final String alias;
    String qualifier;

    protected g(String expression) {
        this(expression, null);
    }

    protected g(String expression, String alias) {
        this.expression = expression;
        this.alias = alias;
    }

    public String e() {
        return expression;
    }

    protected String c() {
        return qualifier == null ? expression : qualifier + "." + expression;
    }

    protected void a(s sql, boolean forSqlValidation) {
        sql.a.append(qualifier == null ? expression : qualifier + "." + expression);
    }

    @Override
    void d(s sql, boolean forceParentheses) {
        a(sql, forceParentheses);
        if (alias != null) {
            sql.a.append(" AS ").append(alias);
        }
    }
}

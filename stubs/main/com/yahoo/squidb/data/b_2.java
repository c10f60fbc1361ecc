// Stand-in for SquiDB's SquidCursor: a cursor over model rows that reads a Property's column by its type.
package com.yahoo.squidb.data;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.yahoo.squidb.a.o;

public class b_2<T extends AbstractModel> extends CursorWrapper {
    public b_2(Cursor cursor) {
        super(cursor);
    }

    /** The column under the property's select-all alias, else under its own name. */
    public Object get(o<?> property) {
        int index = getColumnIndex(property.columnAlias());
        if (index < 0) {
            index = getColumnIndexOrThrow(property.e());
        }
        if (isNull(index)) {
            return null;
        } else if (property instanceof o.g) {
            return getString(index);
        } else if (property instanceof o.a_2) {
            return getInt(index) != 0;
        } else if (property instanceof o.b_2) {
            return getDouble(index);
        } else if (property instanceof o.c_2) {
            return getInt(index);
        }
        return getLong(index);
    }
}

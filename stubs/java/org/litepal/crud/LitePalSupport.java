// Stands in for LitePal's org.litepal.crud.LitePalSupport: a model class maps to a table of its fields.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LitePalSupport {

    /** Row id; 0 while the object is not saved. A field named id mirrors it, as in LitePal. */
    private long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts the object, or updates its row once saved. False when the database refuses it. */
    public boolean save() {
        try {
            SQLiteDatabase db = LitePal.getDatabase();
            String table = ensureTable(getClass());
            ContentValues values = new ContentValues();
            for (Field field : fields(getClass())) {
                putValue(values, field, field.get(this));
            }
            if (isSaved()) {
                return db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
            }
            long rowId = db.insert(table, null, values);
            if (rowId == -1) {
                return false;
            }
            setId(this, rowId);
            return true;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    /** Deletes the saved row; returns the number of rows deleted. */
    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        int rows = LitePal.getDatabase().delete(ensureTable(getClass()), "id = ?",
                new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    public static <T> List<T> findRows(Class<T> modelClass, String[] conditions) {
        String table = ensureTable(modelClass);
        String where = conditions.length > 0 ? " where " + conditions[0] : "";
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        List<T> list = new ArrayList<T>();
        Cursor cursor = LitePal.getDatabase().rawQuery("select * from " + table + where, args);
        try {
            while (cursor.moveToNext()) {
                T row = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : fields(modelClass)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(row, readValue(cursor, index, field.getType()));
                    }
                }
                setId((LitePalSupport) row, cursor.getLong(cursor.getColumnIndex("id")));
                list.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static void setId(LitePalSupport row, long id) throws IllegalAccessException {
        row.baseObjId = id;
        Field idField = idField(row.getClass());
        if (idField != null) {
            if (idField.getType() == int.class || idField.getType() == Integer.class) {
                idField.set(row, (int) id);
            } else {
                idField.set(row, id);
            }
        }
    }

    private static synchronized String ensureTable(Class<?> modelClass) {
        String table = modelClass.getSimpleName().toLowerCase();
        if (LitePal.TABLES.contains(table)) {
            return table;
        }
        StringBuilder sql = new StringBuilder("create table if not exists " + table
                + " (id integer primary key autoincrement");
        for (Field field : fields(modelClass)) {
            sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            Column column = field.getAnnotation(Column.class);
            if (column != null && column.unique()) {
                sql.append(" unique");
            }
            if (column != null && column.defaultValue().length() > 0) {
                sql.append(" default ").append(DatabaseUtils.sqlEscapeString(column.defaultValue()));
            }
        }
        LitePal.getDatabase().execSQL(sql.append(')').toString());
        LitePal.TABLES.add(table);
        return table;
    }

    /** Stored fields: non-static, non-transient, of a column type, except id (the primary key). */
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || sqlType(field.getType()) == null
                        || isId(field)) {
                    continue;
                }
                field.setAccessible(true);
                list.add(field);
            }
        }
        return list;
    }

    private static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (isId(field) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static boolean isId(Field field) {
        Class<?> t = field.getType();
        return (field.getName().equalsIgnoreCase("id") || field.getName().equalsIgnoreCase("_id"))
                && (t == int.class || t == long.class || t == Integer.class || t == Long.class);
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "text";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "real";
        }
        if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class
                || t == Boolean.class) {
            return "integer";
        }
        return null;
    }

    private static void putValue(ContentValues values, Field field, Object value) {
        String key = field.getName();
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Number) {
            if (value instanceof Float || value instanceof Double) {
                values.put(key, ((Number) value).doubleValue());
            } else {
                values.put(key, ((Number) value).longValue());
            }
        } else {
            values.put(key, String.valueOf(value));
        }
    }

    private static Object readValue(Cursor cursor, int index, Class<?> t) {
        if (t == String.class) return cursor.getString(index);
        if (t == boolean.class || t == Boolean.class) return cursor.getInt(index) == 1;
        if (t == int.class || t == Integer.class) return cursor.getInt(index);
        if (t == long.class || t == Long.class) return cursor.getLong(index);
        if (t == short.class || t == Short.class) return cursor.getShort(index);
        if (t == byte.class || t == Byte.class) return (byte) cursor.getInt(index);
        if (t == float.class || t == Float.class) return cursor.getFloat(index);
        if (t == double.class || t == Double.class) return cursor.getDouble(index);
        String s = cursor.getString(index);
        return s.isEmpty() ? null : s.charAt(0);
    }
}

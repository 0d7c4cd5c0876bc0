// Stand-in for LitePal's org.litepal.crud.DataSupport (outside library that no registry serves): model classes
// extend it and are kept in one SQLite database (the dbname of assets/litepal.xml, else litepal.db), one table per
// class named after it, with an "id" row key and a column for each non-static int, String or Date field.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {
    private static final List<Class<?>> COLUMN_TYPES = Arrays.<Class<?>>asList(int.class, String.class, Date.class);

    private static SQLiteDatabase database;
    private static Context databaseContext;
    private static final Set<Class<?>> createdTables = new HashSet<Class<?>>();

    private long baseObjId;

    public synchronized boolean save() {
        try {
            synchronized (DataSupport.class) {
                SQLiteDatabase db = tableFor(getClass());
                ContentValues values = new ContentValues();
                for (Field field : columnFields(getClass())) {
                    putValue(values, field.getName(), field.get(this));
                }
                if (baseObjId > 0) {
                    db.update(tableName(getClass()), values, "id = ?", new String[]{String.valueOf(baseObjId)});
                } else {
                    baseObjId = db.insertOrThrow(tableName(getClass()), null, values);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Updates the matching rows with the fields of this object that do not hold their type's default value.
    public synchronized int updateAll(String... conditions) {
        try {
            synchronized (DataSupport.class) {
                ContentValues values = new ContentValues();
                for (Field field : columnFields(getClass())) {
                    Object value = field.get(this);
                    if (!isDefault(value)) {
                        putValue(values, field.getName(), value);
                    }
                }
                return tableFor(getClass()).update(tableName(getClass()), values, whereOf(conditions), argsOf(conditions));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized ClusterQuery where(String... conditions) {
        return new ClusterQuery(whereOf(conditions), argsOf(conditions));
    }

    public static synchronized <T> T findLast(Class<T> modelClass) {
        List<T> list = query(modelClass, null, null, "id desc", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null, null, null);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T max(Class<?> modelClass, String columnName, Class<T> columnType) {
        Cursor cursor = tableFor(modelClass).rawQuery("select max(" + columnName + ") from " + tableName(modelClass), null);
        try {
            cursor.moveToFirst();
            return (T) readValue(cursor, 0, columnType);
        } finally {
            cursor.close();
        }
    }

    public static synchronized double average(Class<?> modelClass, String columnName) {
        Cursor cursor = tableFor(modelClass).rawQuery("select avg(" + columnName + ") from " + tableName(modelClass), null);
        try {
            cursor.moveToFirst();
            return cursor.getDouble(0);
        } finally {
            cursor.close();
        }
    }

    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        return tableFor(modelClass).delete(tableName(modelClass), whereOf(conditions), argsOf(conditions));
    }

    static synchronized <T> List<T> query(Class<T> modelClass, String where, String[] whereArgs, String orderBy, String limit) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = tableFor(modelClass).query(tableName(modelClass), null, where, whereArgs, null, null, orderBy, limit);
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                long id = cursor.getLong(cursor.getColumnIndex("id"));
                ((DataSupport) model).baseObjId = id;
                for (Field field : columnFields(modelClass)) {
                    field.set(model, readValue(cursor, cursor.getColumnIndex(field.getName()), field.getType()));
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static SQLiteDatabase tableFor(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        if (database == null || databaseContext != context) {
            if (database != null) {
                database.close();
            }
            database = context.openOrCreateDatabase(databaseName(context), Context.MODE_PRIVATE, null);
            databaseContext = context;
            createdTables.clear();
        }
        if (!createdTables.contains(modelClass)) {
            StringBuilder sql = new StringBuilder("create table if not exists " + tableName(modelClass)
                    + " (id integer primary key autoincrement");
            for (Field field : columnFields(modelClass)) {
                sql.append(", ").append(field.getName()).append(field.getType() == String.class ? " text" : " integer");
            }
            database.execSQL(sql.append(")").toString());
            createdTables.add(modelClass);
        }
        return database;
    }

    private static String databaseName(Context context) {
        String name = "litepal";
        try {
            InputStream in = context.getAssets().open("litepal.xml");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "dbname".equalsIgnoreCase(parser.getName())) {
                        name = parser.getAttributeValue(null, "value");
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // no litepal.xml: keep the default name
        }
        return name + ".db";
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    private static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && COLUMN_TYPES.contains(field.getType())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean isDefault(Object value) {
        return value == null || Integer.valueOf(0).equals(value);
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else {
            values.put(column, (String) value);
        }
    }

    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index) && !type.isPrimitive()) {
            return null;
        }
        if (type == int.class) {
            return cursor.getInt(index);
        } else if (type == Date.class) {
            return new Date(cursor.getLong(index));
        }
        return cursor.getString(index);
    }

    private static String whereOf(String[] conditions) {
        return conditions[0];
    }

    private static String[] argsOf(String[] conditions) {
        return conditions.length <= 1 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}

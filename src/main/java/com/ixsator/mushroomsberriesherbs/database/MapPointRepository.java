/*
 * Maps MapPoint objects to the map_point SQLite table. It supplies the table and column names, the
 * CREATE TABLE statement, the ContentValues for a write, and the conversion of a cursor row back
 * into a MapPoint. getInstance builds one shared instance on first use and records MapPoint as its
 * entity class. Callers must go through getInstance, since the constructor is private.
 */
package com.ixsator.mushroomsberriesherbs.database;

import android.content.ContentValues;
import android.database.Cursor;

public class MapPointRepository extends EntityRepository {
    private static MapPointRepository instance = null;

    private MapPointRepository() {
    }

    public static MapPointRepository getInstance() {
        if (instance == null) {
            instance = new MapPointRepository();
            // Sets the inherited entity field once, before the instance is first returned.
            instance.entity = MapPoint.class;
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return MapPoint.TABLE_NAME;
    }

    @Override
    public String getIdFieldName() {
        return MapPoint.FIELD_ID;
    }

    @Override
    public String[] getFieldNames() {
        // Keep this order in step with the indexes read in buildEntityFromCursorData: 0 is Id, 1
        // is item_id, and so on up to 6, which is longitude.
        return new String[]{MapPoint.FIELD_ID, MapPoint.FIELD_ITEM_ID, MapPoint.FIELD_ICON, MapPoint.FIELD_NAME, MapPoint.FIELD_DESCRIPTION, MapPoint.FIELD_LATITUDE, MapPoint.FIELD_LONGITUDE};
    }

    @Override
    public String getSQLCreateTable() {
        return "CREATE TABLE IF NOT EXISTS " + MapPoint.TABLE_NAME + "(" +
                MapPoint.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                MapPoint.FIELD_ITEM_ID + " INTEGER," + MapPoint.FIELD_ICON + " INTEGER," + MapPoint.FIELD_NAME + " TEXT," + MapPoint.FIELD_DESCRIPTION + " TEXT," +
                MapPoint.FIELD_LATITUDE + " DOUBLE," + MapPoint.FIELD_LONGITUDE + " DOUBLE," +
                "FOREIGN KEY(" + MapPoint.FIELD_ITEM_ID + ") REFERENCES item(Id)" +
                ")";
    }

    @Override
    public ContentValues getContentValues(Entity entity) {
        MapPoint mapPoint = (MapPoint) entity;
        ContentValues values = new ContentValues();
        // Id is left out, so on insert the AUTOINCREMENT primary key assigns it.
        values.put(MapPoint.FIELD_ITEM_ID, mapPoint.getItemId());
        values.put(MapPoint.FIELD_ICON, mapPoint.getIcon());
        values.put(MapPoint.FIELD_NAME, mapPoint.getName());
        values.put(MapPoint.FIELD_DESCRIPTION, mapPoint.getDescription());
        values.put(MapPoint.FIELD_LATITUDE, mapPoint.getLatitude());
        values.put(MapPoint.FIELD_LONGITUDE, mapPoint.getLongitude());
        return values;
    }

    @Override
    public MapPoint buildEntityFromCursorData(Cursor cursor) {
        MapPoint mapPoint = new MapPoint();
        // MapPoint has no public id setter, so the id goes through the inherited setId while the
        // other columns use the chained setters.
        setId(mapPoint, cursor.getInt(0));
        mapPoint
                .setItemId(cursor.getInt(1))
                .setIcon(cursor.getInt(2))
                .setName(cursor.getString(3))
                .setDescription(cursor.getString(4))
                .setLatitude(cursor.getDouble(5))
                .setLongitude(cursor.getDouble(6));
        return mapPoint;
    }
}

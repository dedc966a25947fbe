/*
 * Holds one map marker's data: the item it belongs to, an icon code, a name, a description and its
 * latitude and longitude. The FIELD_ constants are the column names MapPointRepository uses to
 * build the table, write ContentValues and read cursors. Setters return the same object, so a
 * cursor row can be copied in one chained call. The id has no setter here; the repository's setId
 * fills it when a row is loaded.
 */
package com.ixsator.mushroomsberriesherbs.database;

public class MapPoint extends Entity {
    public static final String TABLE_NAME = "map_point";

    public static final String FIELD_ID = "Id";
    public static final String FIELD_ITEM_ID = "item_id";
    public static final String FIELD_ICON = "icon";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_LATITUDE = "latitude";
    public static final String FIELD_LONGITUDE = "longitude";

    /**
     * Defaults to 0 on a new object; buildEntityFromCursorData fills it through the repository's
     * setId.
     */
    private int Id;
    private int itemId;
    private int icon;
    private String name;
    private String description;
    private double latitude;
    private double longitude;

    /**
     * Codes meant for the icon field; setIcon accepts any int and does not check it against this
     * range.
     */
    public static final int ICON_PIN1 = 1;
    public static final int ICON_PIN2 = 2;
    public static final int ICON_PIN3 = 3;
    public static final int ICON_PIN4 = 4;
    public static final int ICON_PIN5 = 5;
    public static final int ICON_PIN6 = 6;

    /**
     * Every MapPoint hands back the one shared MapPointRepository from getInstance.
     */
    @Override
    public MapPointRepository getRepository() {
        return MapPointRepository.getInstance();
    }

    @Override
    public int getId() {
        return Id;
    }

    public MapPoint setItemId(int itemId) {
        this.itemId = itemId;
        return this;
    }

    public int getItemId() {
        return itemId;
    }

    public MapPoint setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public int getIcon() {
        return icon;
    }

    public MapPoint setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public MapPoint setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public MapPoint setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public double getLatitude() {
        return latitude;
    }

    public MapPoint setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }
}

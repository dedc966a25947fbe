/*
 * Maps Harvest objects to the harvest table and back, as a lazily created singleton used by
 * EntityManager and by ItemRepository's join.
 */
package com.ixsator.mushroomsberriesherbs.database;

import android.content.ContentValues;
import android.database.Cursor;

public class HarvestRepository extends EntityRepository {
	
	private static HarvestRepository instance;
		
	private HarvestRepository(){}
	
	/**
	 * Creates the single instance on first call and records Harvest as its entity class.
	 */
	public static HarvestRepository getInstance(){
		if( instance == null ){
			instance = new HarvestRepository();
			instance.entity = Harvest.class;
		}
		return instance;
	}

	@Override
	public String getTableName(){
		return Harvest.TABLE_NAME;
	}
	
	@Override
	public String getIdFieldName(){
		return Harvest.FIELD_ID;
	}
	
	@Override
	public String[] getFieldNames(){
		// This order is the column order of query results, which buildEntityFromCursorData reads
		// by position 0 to 6.
		return new String[]{
			Harvest.FIELD_ID, 
			Harvest.FIELD_ITEM_ID, 
			Harvest.FIELD_TYPE, 
			Harvest.FIELD_MONTH, 
			Harvest.FIELD_DECADE, 
			Harvest.FIELD_DAY_MIN, 
			Harvest.FIELD_DAY_MAX
		};		
	}
	
	@Override
	public String getSQLCreateTable(){
		
		// Id is assigned by AUTOINCREMENT, and item_id references item.Id, tying each harvest row
		// to one item.
		return
			"CREATE TABLE IF NOT EXISTS " + Harvest.TABLE_NAME +
			"(" +
				Harvest.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				Harvest.FIELD_ITEM_ID + " INTEGER," +
				Harvest.FIELD_TYPE + " INTEGER," +
				Harvest.FIELD_MONTH + " INTEGER," +
				Harvest.FIELD_DECADE + " INTEGER," +
				Harvest.FIELD_DAY_MIN + " INTEGER," +
				Harvest.FIELD_DAY_MAX + " INTEGER," +
			
				"FOREIGN KEY(" + Harvest.FIELD_ITEM_ID + ") REFERENCES " + Item.TABLE_NAME + "(" + Item.FIELD_ID + ")" +
			
			")";
		
	}
	
	@Override
	public ContentValues getContentValues( Entity entity ){
		
		Harvest item = (Harvest) entity;
		
		ContentValues values = new ContentValues();
		// Id is left out, so insert lets SQLite assign it and update never changes it.
		values.put( Harvest.FIELD_ITEM_ID, item.getItemId() );
		values.put( Harvest.FIELD_TYPE, item.getType() );
		values.put( Harvest.FIELD_MONTH, item.getMonth() );
		values.put( Harvest.FIELD_DECADE, item.getDecade() );
		values.put( Harvest.FIELD_DAY_MIN, item.getDayMin() );
		values.put( Harvest.FIELD_DAY_MAX, item.getDayMax() );
				
		return values;
				
	}
	
	/**
	 * Entity buildEntityFromCursorData - build entity
	 * @param cursor SQLiteDatabase cursor
	 * @return build entity
	 */
	@Override
	public Harvest buildEntityFromCursorData( Cursor cursor ){
		
		Harvest item = new Harvest();
		
		// Each column is read as text and parsed, in getFieldNames order; the id goes through
		// setId because Harvest has no id setter.
		setId( item, Integer.parseInt( cursor.getString(0) ) );
		
		item
			.setItemId( Integer.parseInt( cursor.getString(1) ) )
			.setType( Integer.parseInt( cursor.getString(2) ) )
			.setMonth( Integer.parseInt( cursor.getString(3) ) )
			.setDecade( Integer.parseInt( cursor.getString(4) ) )
			.setDayMin( Integer.parseInt( cursor.getString(5) ) )
			.setDayMax( Integer.parseInt( cursor.getString(6) ) );
		
		return item;
	}
	
}

/*
 * Maps Item objects to the item table and back, and adds a query joining item with harvest to
 * report each item's harvest type for the current month and ten-day period. That query reads rows
 * through its own list builder, which fills Item.harvestType from the column after the item
 * columns.
 */
package com.ixsator.mushroomsberriesherbs.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsator.mushroomsberriesherbs.app.Common;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ItemRepository extends EntityRepository {
	
	private static ItemRepository instance;
		
	private ItemRepository(){}
	
	/**
	 * Creates the single instance on first call and records Item as its entity class.
	 */
	public static ItemRepository getInstance(){
		if( instance == null ){
			instance = new ItemRepository();
			instance.entity = Item.class;
		}
		return instance;
	}

	@Override
	public String getTableName(){
		return Item.TABLE_NAME;
	}
	
	@Override
	public String getIdFieldName(){
		return Item.FIELD_ID;
	}
	
	@Override
	public String[] getFieldNames(){
		// The order matches the CREATE TABLE column order, so both these projections and SELECT
		// i.* give the positions 0 to 9 that buildEntityFromCursorData reads.
		return new String[]{
			Item.FIELD_ID, 
			Item.FIELD_CATEGORY_ID, 
			Item.FIELD_ITEM_ID, 
			Item.FIELD_EDIBILITY_ID, 
			Item.FIELD_TITLE, 
			Item.FIELD_TITLE_ADVANCED, 
			Item.FIELD_ADDITIONAL, 
			Item.FIELD_PROLOGUE, 
			Item.FIELD_TEXT, 
			Item.FIELD_NOTES 
		};		
	}
	
	@Override
	public String getSQLCreateTable(){
		
		return
			"CREATE TABLE IF NOT EXISTS " + Item.TABLE_NAME +
			"(" +
				Item.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				Item.FIELD_CATEGORY_ID + " INTEGER," +
				Item.FIELD_ITEM_ID + " INTEGER," +
				Item.FIELD_EDIBILITY_ID + " INTEGER," +
				Item.FIELD_TITLE + " TEXT," +
				Item.FIELD_TITLE_ADVANCED + " TEXT," +
				Item.FIELD_ADDITIONAL + " TEXT," +
				Item.FIELD_PROLOGUE + " TEXT," + 
				Item.FIELD_TEXT + " TEXT," +
				Item.FIELD_NOTES + " TEXT" +
			")";
		
	}
	
	@Override
	public ContentValues getContentValues( Entity entity ){
		
		Item item = (Item) entity;
		
		// Id and harvestType are left out: Id is assigned by AUTOINCREMENT on insert, and
		// harvestType has no column.
		ContentValues values = new ContentValues();
		values.put( Item.FIELD_CATEGORY_ID, item.getCategoryId() );
		values.put( Item.FIELD_ITEM_ID, item.getItemId() );
		values.put( Item.FIELD_EDIBILITY_ID, item.getEdibilityId() );
		values.put( Item.FIELD_TITLE, item.getTitle() );
		values.put( Item.FIELD_TITLE_ADVANCED, item.getTitleAdvanced() );
		values.put( Item.FIELD_ADDITIONAL, item.getAdditional() );
		values.put( Item.FIELD_PROLOGUE, item.getPrologue() );
		values.put( Item.FIELD_TEXT, item.getText() );
		values.put( Item.FIELD_NOTES, item.getNotes() );
				
		return values;
				
	}
	
	/**
	 * Entity buildEntityFromCursorData - build entity
	 * @param cursor SQLiteDatabase cursor
	 * @return build entity
	 */
	@Override
	public Item buildEntityFromCursorData( Cursor cursor ){
		
		Item item = new Item();
		
		// Reads by position in getFieldNames order; the id goes through setId since Item has no id
		// setter.
		setId( item, cursor.getInt(0) ); //id

		item
			.setCategoryId( cursor.getInt(1) )
			.setItemId( cursor.getInt(2) )
			.setEdibilityId( cursor.getInt(3) )
			.setTitle( cursor.getString(4) )
			.setTitleAdvanced( cursor.getString(5) )
			.setAdditional( cursor.getString(6) )
			.setPrologue( cursor.getString(7) )
			.setText( cursor.getString(8) )
			.setNotes( cursor.getString(9) );
		
		return item;
	}
	
	/**
	 * Entity findWithHarvestType - find harvest items with harvest type for current date
	 * @param em entity manager
	 * @param categoryId category id
	 * @param filterIds filter ids
	 * @param isStrict only with harvest
	 * @param orderBy sort
	 * @return list
	 */
	public List<Entity> findWithHarvestType( EntityManager em, int categoryId, List<Integer> filterIds, boolean isStrict, String orderBy ){
		
		// Integer ids are turned into strings for the IN list; null or empty filterIds leaves the
		// array empty and adds no id filter.
		List<String> filterIdsStrings = new ArrayList<String>();
		
		String[] filterIdsArray = {};
		if( filterIds != null && !filterIds.isEmpty() ){
			
			for( Integer filterId : filterIds ){
				filterIdsStrings.add( String.valueOf(filterId) );
			}
			
			filterIdsArray =
					filterIdsStrings.toArray( new String[filterIdsStrings.size()] );

		}
		
		Date currentDate = new Date();
		
		// Days 1–10 give decade 1, 11–20 decade 2 and 21 onward decade 3, e.g. the 10th gives 1,
		// the 15th 2 and the 21st 3.
		int decade = 1;
		if( currentDate.getDate() > 10 && currentDate.getDate() < 21 ){
			decade = 2;
		}
		else if( currentDate.getDate() > 20 ){
			decade = 3;
		}
		
		// INNER keeps only items with a harvest row for this month and decade; LEFT keeps all
		// items, with harvest_type NULL where none matched, and an item with several matching rows
		// appears once per row. Date.getMonth counts January as 0, so on 15 March with categoryId
		// 2 the join matches month 2 and decade 2 and the WHERE becomes 1=1 AND i.category_id=2;
		// 1=1 lets each optional clause start with AND.
		String selectQuery =
				"SELECT i.*, h." + Harvest.FIELD_TYPE + " AS harvest_type FROM " + getTableName() + " i " +
				( isStrict ? "INNER" : "LEFT" ) + " JOIN " + HarvestRepository.getInstance().getTableName() + " h ON " +
						"i." + Item.FIELD_ID + "=h." + Harvest.FIELD_ITEM_ID + " AND " +
						"h." + Harvest.FIELD_MONTH + "=" + currentDate.getMonth() + " AND " +
						"h." + Harvest.FIELD_DECADE + "=" + decade + " " +			  
				"WHERE " +
				"1=1" +
				( categoryId > 0 ? " AND i." + Item.FIELD_CATEGORY_ID + "=" + categoryId : "" ) +
				( filterIds != null && !filterIds.isEmpty() ? " AND i." + Item.FIELD_ID + " IN (" + Common.implodeArray( filterIdsArray, "," ) + ")" : "" ) +
				( orderBy != null ? " ORDER BY " + orderBy : "" );
		
		// Opens through the manager and closes after reading, like EntityManager's own queries.
		SQLiteDatabase db = em.getReadableDatabase();
		Cursor cursor = db.rawQuery( selectQuery, null );
		
		List<Entity> entities = selectToListWithHarvestType(cursor);
		
		cursor.close();
		db.close();
		
		return entities;
	}
	/**
	 * Reads items with buildEntityFromCursorData, which uses columns 0 to 9, then takes the join's
	 * extra column.
	 */
	private List<Entity> selectToListWithHarvestType( Cursor cursor ){

		List<Entity> result = new ArrayList<Entity>();
		
		if( cursor.moveToFirst() ){
			do{
				Item e = buildEntityFromCursorData( cursor );
				// column 10 is harvest_type from the join
				e.setHarvestType( cursor.getInt(10) );
				result.add( e );
			}
			while( cursor.moveToNext() );
		}
		
		return result;
	}
	
}

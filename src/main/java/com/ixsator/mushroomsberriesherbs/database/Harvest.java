/*
 * Holds one harvest row for an item: the type of harvest in a given month and decade plus a day
 * range, with chainable setters used when loading from a cursor.
 */
package com.ixsator.mushroomsberriesherbs.database;

//TABLE harvest
public class Harvest extends Entity {
	
	/**
	 * Named like FIELD_ID because EntityRepository.setId finds it by that column name; it has no
	 * setter, so only loading fills it.
	 */
	private int Id;
	
	public static final String TABLE_NAME = "harvest";
	
	public static final String FIELD_ID = "Id";
	public static final String FIELD_ITEM_ID = "item_id";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_MONTH = "month";
	/**
	 * findWithHarvestType matches only decades 1, 2 and 3, putting days 1–10, 11–20 and 21 onward
	 * into them, and compares month with java.util.Date.getMonth, which counts January as 0.
	 */
	public static final String FIELD_DECADE = "decade";
	public static final String FIELD_DAY_MIN = "day_min";
	public static final String FIELD_DAY_MAX = "day_max";

	/**
	 * Values for the type column; findWithHarvestType copies the matched type into
	 * Item.harvestType.
	 */
	public static final int TYPE_START = 1;
	public static final int TYPE_POOR = 2;
	public static final int TYPE_MASS = 3;
	public static final int TYPE_END = 4;
	
	private int itemId;
	private int type;
	private int month;
	private int decade;
	private int dayMin;
	private int dayMax;
	
	@Override
	public HarvestRepository getRepository(){
		return HarvestRepository.getInstance();		
	}
	
	@Override
	public int getId(){ return Id; }
	
	public Harvest setItemId( int itemId ){
		
		this.itemId = itemId;
		
		return this;
	}
	public int getItemId(){ return itemId; }
	
	public Harvest setType( int type ){
		
		this.type = type;
		
		return this;
	}
	public int getType(){ return type; }
	
	public Harvest setMonth( int month ){
		
		this.month = month;
		
		return this;
	}
	public int getMonth(){ return month; }
	
	public Harvest setDecade( int decade ){
		
		this.decade = decade;
		
		return this;
	}
	public int getDecade(){ return decade; }
	
	public Harvest setDayMin( int dayMin ){
		
		this.dayMin = dayMin;
		
		return this;
	}
	public int getDayMin(){ return dayMin; }
	
	public Harvest setDayMax( int dayMax ){
		
		this.dayMax = dayMax;
		
		return this;
	}
	public int getDayMax(){ return dayMax; }
	
}

/*
 * Holds one catalogue entry from the item table: category, edibility, title and text fields, plus
 * harvestType, which only ItemRepository.findWithHarvestType fills from a join and which is never
 * written back.
 */
package com.ixsator.mushroomsberriesherbs.database;

//TABLE item
public class Item extends Entity {
	
	/**
	 * Named like FIELD_ID because EntityRepository.setId finds the field by that column name; new
	 * items keep 0 until loaded.
	 */
	private int Id;
	
	public static final String TABLE_NAME = "item";
	
	public static final String FIELD_ID = "Id";
	public static final String FIELD_CATEGORY_ID = "category_id";
	/**
	 * A column of its own, separate from the primary key Id.
	 */
	public static final String FIELD_ITEM_ID = "item_id";
	public static final String FIELD_EDIBILITY_ID = "edibility_id";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_ADDITIONAL = "additional";
	public static final String FIELD_TITLE_ADVANCED = "title_advanced";
	public static final String FIELD_PROLOGUE = "prologue";
	public static final String FIELD_TEXT = "text";
	public static final String FIELD_NOTES = "notes";

	/**
	 * Stored in category_id; findWithHarvestType filters by one of these when its categoryId is
	 * above 0.
	 */
	public static final int CATEGORY_MUSHROOMS = 1;
	public static final int CATEGORY_BERRIES = 2;
	public static final int CATEGORY_HERBS = 3;

	private int categoryId;
	private int itemId;
	private int edibilityId;
	/**
	 * Not a column of the item table: filled from the joined harvest row's type and left out of
	 * getContentValues, so it is never written.
	 */
	private int harvestType;
	
	private String title;
	private String additional;
	private String titleAdvanced;
	private String prologue;
	private String text;
	private String notes;
	
	/**
	 * Values stored in edibility_id.
	 */
	public static final int EDIBILITY_1 = 1;
	public static final int EDIBILITY_2 = 2;
	public static final int EDIBILITY_3 = 3;
	public static final int EDIBILITY_4 = 4;
	public static final int EDIBILITY_5 = 5;
	public static final int EDIBILITY_6 = 6;
	
	@Override
	public ItemRepository getRepository(){
		return ItemRepository.getInstance();
	}
	
	@Override
	public int getId(){ return Id; }
	
	public Item setCategoryId( int categoryId ){
		
		this.categoryId = categoryId;
		
		return this;
	}
	public int getCategoryId(){ return categoryId; }
	
	public Item setItemId( int itemId ){
		
		this.itemId = itemId;
		
		return this;
	}
	public int getItemId(){ return itemId; }
	
	public Item setEdibilityId( int edibilityId ){

		this.edibilityId = edibilityId;
		
		return this;
	}
	public int getEdibilityId(){ return edibilityId; }
	
	public Item setTitle( String title ){

		this.title = title;
		
		return this;
	}
	public String getTitle(){ return title; }
	
	public Item setTitleAdvanced( String titleAdvanced ){

		this.titleAdvanced = titleAdvanced;
		
		return this;
	}
	public String getTitleAdvanced(){ return titleAdvanced; }
	
	public Item setAdditional( String additional ){

		this.additional = additional;
		
		return this;
	}
	public String getAdditional(){ return additional; }
	
	public Item setPrologue( String prologue ){

		this.prologue = prologue;
		
		return this;
	}
	public String getPrologue(){ return prologue; }
	
	public Item setText( String text ){

		this.text = text;
		
		return this;
	}
	public String getText(){ return text; }
	
	public Item setNotes( String notes ){

		this.notes = notes;
		
		return this;
	}
	public String getNotes(){ return notes; }
	
	/**
	 * Set only by ItemRepository.selectToListWithHarvestType; loads through EntityManager leave it
	 * 0.
	 */
	public Item setHarvestType( int harvestType ){

		this.harvestType = harvestType;
		
		return this;
	}
	public int getHarvestType(){ return harvestType; }
	
}

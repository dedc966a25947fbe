/*
 * Opens the app's SQLite database, builds its schema through versioned migrations, and runs entity
 * insert, update, delete and lookup queries for the repository classes. Each entity names its
 * repository, which supplies the table, column names, ContentValues and cursor-to-entity mapping,
 * while this class builds the SQL and owns the database handle. Query methods open the database,
 * read, and close it again, so each call stands alone. The write methods can instead reuse a
 * handle passed by the caller and leave it open. A Handler that wants migration progress must be
 * registered before the first open, since create or upgrade runs inside that open.
 */
package com.ixsator.mushroomsberriesherbs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;

import com.ixsator.mushroomsberriesherbs.app.Common;
import com.ixsator.mushroomsberriesherbs.database.migrations.AbstractMigration;
import com.ixsator.mushroomsberriesherbs.database.migrations.Version20130310;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityManager extends SQLiteOpenHelper {

	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "mbh_db";

	/**
	 * Every repository the app uses; filled once in the constructor and returned as-is by
	 * getRepositories.
	 */
	private List<EntityRepository> repositories;
	/**
	 * Migrations keyed by the database version they bring the schema to; migrate runs those above
	 * the installed version and no higher than DATABASE_VERSION.
	 */
	private HashMap<Integer, AbstractMigration> migrations;

	//helpers

	private Context context;
	/**
	 * One-shot receiver of migration start and end messages; migrate clears it after sending the
	 * end message.
	 */
	private Handler migrationHandler;
	/**
	 * Stays 0 on a fresh install, which makes migrate run every key.
	 */
	private int oldVersion = 0;

	/**
	 * Lets onOpen delay only the first open in a process; migrate clears it so an open that has
	 * just created or upgraded the schema is not delayed again.
	 */
	public boolean sleepOnFirstOpen = true;

	public EntityManager( Context context ){
		super( context, DATABASE_NAME, null, DATABASE_VERSION );
		
		this.context = context;
		repositories = new ArrayList<EntityRepository>();

		//add repositories
		repositories.add( ItemRepository.getInstance() );
		repositories.add( HarvestRepository.getInstance() );
		repositories.add( MapPointRepository.getInstance() );
		
		//add migrations
		migrations = new HashMap<Integer, AbstractMigration>();
		// Key 1 equals DATABASE_VERSION, so this is the migration a fresh install runs; a later
		// key runs only once DATABASE_VERSION is raised to reach it.
		migrations.put( 1, new Version20130310() );
		
	}

	public Context getContext(){
		return context;
	}

	public List<EntityRepository> getRepositories(){
		return repositories;
	}

	@Override
	public void onOpen( SQLiteDatabase db ){
		// SQLiteOpenHelper calls onOpen every time a connection is opened, and the query methods
		// close the database after each call, so without this flag every query would wait 2.5
		// seconds.
		if( sleepOnFirstOpen ){
			try{ Thread.sleep( 2500 ); } catch( InterruptedException x ){}
			sleepOnFirstOpen = false;
		}
	}

	@Override
	public void onCreate( SQLiteDatabase db ){
		// oldVersion is still 0 here, so migrate runs all migrations up to DATABASE_VERSION and
		// builds the schema from scratch.
		migrate(db);
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ){
		// Kept for migrate, which skips the keys up to it: the installed version already has them,
		// e.g. upgrading from 1 to 2 runs key 2 only.
		this.oldVersion = oldVersion;
		migrate(db);
	}

	/**
	 * Must be set before the first getWritableDatabase or getReadableDatabase call that triggers
	 * onCreate or onUpgrade, because migrate sends its messages only then and afterwards clears
	 * the handler.
	 */
	public void setMigrationHandler( Handler h ){
		migrationHandler = h;
	}

	private void migrate( SQLiteDatabase db ){

		//send message about beginning of migration
		if( migrationHandler != null ){
			// obj 1 marks the start of migration and obj 0 its end; the pause runs on the thread
			// that is opening the database, before the message is sent.
			Message msg = Message.obtain();
			try{ Thread.sleep( 520 ); } catch( InterruptedException x ){}
			msg.obj = 1;
			migrationHandler.sendMessage( msg );
		}

		//migrations

		for( Integer key : migrations.keySet() ){

			//skip if migration version <= old version
			if( oldVersion != 0 && key <= oldVersion ){ continue; }

			//skip if migration version > current version
			if( key > DATABASE_VERSION ){ continue; }

			//execute migration for current version
			migrations.get(key).execute( this, db );
		}

		//send message about end of migration, then drop the handler

		if( migrationHandler != null ){

			Message msg = Message.obtain();
			msg.obj = 0;
			migrationHandler.sendMessage( msg );

			//delay after ending migrations
			try{ Thread.sleep( 520 ); } catch( InterruptedException x ){}

			// Cleared so a later migration through this object sends nothing unless a new handler
			// is set.
			migrationHandler = null;
		}

		// Keeps onOpen, which runs right after this open's create or upgrade, from adding its own
		// delay.
		sleepOnFirstOpen = false;
	}

	/**
	 * Entity persist - save new entity
	 * @param entity entity
	 * @param db db
	 * @return int last id
	 */
	public int persist( final Entity entity, SQLiteDatabase db ){
		// True only when this call opened the database itself, so only then is it closed; a handle
		// passed by the caller stays open for further writes.
		boolean isOpened = false;
		if( db == null ){
			db = this.getWritableDatabase();
			isOpened = true;
		}

		// Hooks run around the insert in this order: prePersist before the values are read,
		// postPersist after the row exists.
		entity.prePersist();

		EntityRepository entityRepository = entity.getRepository();
		// The Item and Harvest repositories leave the id column out of these values, so SQLite
		// assigns it on insert.
		ContentValues values = entityRepository.getContentValues( entity );

		// SQLiteDatabase.insert returns the new row id as a long, or -1 on failure, narrowed to
		// int here; the entity's own id field is not set, so callers keep the returned value if
		// they need it.
		int id = (int) db.insert( entityRepository.getTableName(), null, values );

		entity.postPersist();

		if( isOpened ){ db.close(); }
		return id;
	}

	public int persist( final Entity entity ){
		return persist( entity, null );
	}

	/**
	 * Entity update - update record
	 * @param entity entity
	 * @return number of updated rows
	 */
	public int update( final Entity entity, SQLiteDatabase db ){
		boolean isOpened = false;
		if( db == null ){
			db = this.getWritableDatabase();
			isOpened = true;
		}

		entity.preUpdate();

		EntityRepository entityRepository = entity.getRepository();
		ContentValues values = entityRepository.getContentValues( entity );

		// Matches on the id column, e.g. Id = ? bound to the entity's id as text; an entity that
		// was never loaded has id 0, which no AUTOINCREMENT row uses, so the result is 0.
		int result = db.update( entityRepository.getTableName(), values, entityRepository.getIdFieldName() + " = ?",
				new String[]{ String.valueOf(entity.getId()) } );

		entity.postUpdate();

		if( isOpened ){ db.close(); }
		return result;
	}

	public int update( final Entity entity ){
		return update( entity, null );
	}

	/**
	 * Entity remove - remove record
	 * @param entity entity
	 * @return number of removed rows
	 */
	public int remove( final Entity entity, SQLiteDatabase db ) {

		boolean isOpened = false;

		if( db == null ){
			db = this.getWritableDatabase();
			isOpened = true;
		}

		entity.preRemove();

		EntityRepository entityRepository = entity.getRepository();

		// Deletes by id the same way update matches; the result counts deleted rows, 0 when none
		// matched.
		int result = db.delete( entityRepository.getTableName(), entityRepository.getIdFieldName() + " = ?",
				new String[] { String.valueOf(entity.getId()) });

		entity.postRemove();

		if( isOpened ){ db.close(); }
		return result;
	}

	public int remove( final Entity entity ){
		return remove( entity, null );
	}

	/**
	 * Entity find - find entity by id
	 * @param id
	 * @return found entity or null
	 */
	public Entity find( EntityRepository entityRepository, int id ){
		Map<String, String> values = new HashMap<String, String>();
		// Looks up by the repository's id column, e.g. id 5 becomes the condition Id = ? with
		// parameter "5".
		values.put( entityRepository.getIdFieldName(), String.valueOf(id) );
		return findOneBy( entityRepository, values );
	}

	/**
	 * Entity findOneBy - find entity by parameters
	 * @param values
	 * @return found entity or null
	 */
	public Entity findOneBy( EntityRepository entityRepository, Map<String, String> values, String orderBy ){

		SQLiteDatabase db = this.getReadableDatabase();

		List<String> fieldsList = new ArrayList<String>();
		// Builds one "column = ?" per map key, joined with AND; parameters come from values() of
		// the same map, so they follow the keys' order, e.g. {category_id: 2, item_id: 7} gives
		// category_id = ? AND item_id = ? bound to 2 and 7.
		for( Map.Entry<String, String> entry : values.entrySet() ){
			fieldsList.add( entry.getKey() + " = ?" );
		}

		String fields =
				Common.implodeArray( fieldsList.toArray( new String[values.size()] ), " AND " );
		String[] parameters =
				values.values().toArray( new String[values.size()] );

		Cursor cursor = db.query( entityRepository.getTableName(), entityRepository.getFieldNames(), fields, parameters, null, null, orderBy, null );

		Entity entity = null;
		// Only the first row is used, so orderBy decides which entity is returned when several
		// rows match; with no row the result is null.
		if( cursor != null && cursor.moveToFirst() ){
			entity = entityRepository.buildEntityFromCursorData(cursor);
			entity.postLoad();
		}

		cursor.close();
		db.close();

		return entity;
	}

	public Entity findOneBy( EntityRepository entityRepository, Map<String, String> values ){
		return findOneBy( entityRepository, values, null );
	}

	/**
	 * Entity findBy - find entities by parameters
	 * @param values
	 * @return list of entities
	 */
	public List<Entity> findBy( EntityRepository entityRepository, Map<String, String> values, String orderBy ){

		SQLiteDatabase db = this.getReadableDatabase();

		List<String> fieldsList = new ArrayList<String>();
		// Same AND-joined equality filter as findOneBy, but every matching row is returned.
		for( Map.Entry<String, String> entry : values.entrySet() ){
			fieldsList.add( entry.getKey() + " = ?" );
		}

		String fields =
				Common.implodeArray( fieldsList.toArray( new String[values.size()] ), " AND " );
		String[] parameters =
				values.values().toArray( new String[values.size()] );

		Cursor cursor = db.query( entityRepository.getTableName(), entityRepository.getFieldNames(), fields, parameters, null, null,
				orderBy, null );

		List<Entity> entities = entityRepository.selectToList(cursor);

		cursor.close();
		db.close();

		return entities;
	}

	public List<Entity> findBy( EntityRepository entityRepository, Map<String, String> values  ){
		return findBy( entityRepository, values, null );
	}

	/**
	 * Entity findByIds - find entities by ids
	 * @param values
	 * @return list of entities
	 */
	public List<Entity> findByIds( EntityRepository entityRepository, List<Integer> values, String orderBy ){

		List<String> valuesStrings = new ArrayList<String>();
		for( Integer value : values ){
			valuesStrings.add( String.valueOf(value) );
		}

		String[] valuesArray =
				valuesStrings.toArray( new String[valuesStrings.size()] );

		// Ids are integers, so they are written into the IN list directly rather than bound, e.g.
		// [3, 7] gives Id IN (3,7).
		String selectQuery = "SELECT  * FROM " + entityRepository.getTableName() +
				" WHERE " + entityRepository.getIdFieldName() + " IN (" + Common.implodeArray( valuesArray, "," ) + ")" +
				( orderBy != null ? " ORDER BY " + orderBy : "" );

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery( selectQuery, null );

		List<Entity> entities = entityRepository.selectToList(cursor);

		cursor.close();
		db.close();

		return entities;
	}

	public List<Entity> findByIds( EntityRepository entityRepository, List<Integer> values  ){
		return findByIds( entityRepository, values, null );
	}

	/**
	 * Entity findAll - find all entities
	 * @param orderBy
	 * @return list of entities
	 */
	public List<Entity> findAll( EntityRepository entityRepository, String orderBy ){
		// orderBy is appended as raw SQL, so it must be a valid ORDER BY clause such as a column
		// name.
		String selectQuery = "SELECT  * FROM " + entityRepository.getTableName() +
				( orderBy != null ? " ORDER BY " + orderBy : "" );

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery( selectQuery, null );

		List<Entity> entities = entityRepository.selectToList(cursor);

		cursor.close();
		db.close();

		return entities;
	}

	public List<Entity> findAll( EntityRepository entityRepository ){
		return findAll( entityRepository, null );
	}

	/**
	 * Entity searchBy - search by parameters
	 * @param values
	 * @param keywords
	 * @return list of entities
	 */
	public List<Entity> searchBy( EntityRepository entityRepository, List<String> values, String keywords ){

		SQLiteDatabase db = this.getReadableDatabase();

		// Collapses runs of spaces and splits on single spaces, so "  red   cap " gives [red,
		// cap]; a blank string gives one empty keyword, whose pattern %% matches every non-NULL
		// value.
		String[] keywordsList = keywords.trim().replaceAll(" +", " ").split(" ");

		List<String> fieldsList = new ArrayList<String>();
		List<String> parametersList = new ArrayList<String>();

		for( String fieldName : values ){

			// Every field is paired with every keyword and the pairs are ORed, so fields [title,
			// text] with [red, cap] give four LIKE conditions, and a row matches if any field
			// contains any keyword.
			for( int i = 0; i < keywordsList.length; i++ ){
				fieldsList.add( fieldName + " LIKE ?" );
				parametersList.add( "%" + keywordsList[i] + "%" );
			}
		}

		String fields =
				Common.implodeArray( fieldsList.toArray( new String[values.size()] ), " OR " );
		String[] parameters =
				parametersList.toArray( new String[values.size()] );

		Cursor cursor = db.query( entityRepository.getTableName(), entityRepository.getFieldNames(), fields, parameters, null, null, null, null );

		List<Entity> entities = entityRepository.selectToList(cursor);

		cursor.close();
		db.close();

		return entities;
	}

	/**
	 * Entity count - find entities count
	 * @return number of entities
	 */
	public int count( EntityRepository entityRepository ){
		// Counts by fetching every row and reading the cursor's row count.
		String countQuery = "SELECT  * FROM " + entityRepository.getTableName();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery( countQuery, null );

		int result = cursor.getCount();

		cursor.close();
		db.close();

		return result;
	}

	/**
	 * Runs one SQL statement on its own opened and closed connection and returns this so calls can
	 * be chained.
	 */
	public EntityManager write( String query ) throws SQLException {
		SQLiteDatabase db = getWritableDatabase();
		
		db.execSQL(query);
		
		db.close();
		return this;
	}
	/**
	 * Same as write, but the connection comes from getReadableDatabase.
	 */
	public EntityManager read( String query ) throws SQLException {
		SQLiteDatabase db = getReadableDatabase();
		
		db.execSQL(query);
		
		db.close();
		return this;
	}

}

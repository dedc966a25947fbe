/*
 * Base for per-table repositories: each subclass names its table, id and columns and converts
 * between entities and rows, while EntityManager builds the SQL. selectToList turns a cursor into
 * entities, calling postLoad on each.
 */
package com.ixsator.mushroomsberriesherbs.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class EntityRepository {

	protected Class<? extends Entity> entity;
	
	abstract public String getTableName();
	abstract public String getIdFieldName();
	abstract public String[] getFieldNames();
	
	abstract public String getSQLCreateTable();
	
	abstract public ContentValues getContentValues( Entity entity );
	abstract public Entity buildEntityFromCursorData( Cursor cursor );
	
	public List<Entity> selectToList( Cursor cursor ){
		
		List<Entity> result = new ArrayList<Entity>();
		
		if( cursor.moveToFirst() ){
			do{
				Entity e = buildEntityFromCursorData(cursor);
				e.postLoad();
				result.add(e);
			}
			while( cursor.moveToNext() );
		}
		
		return result;
	}
	
	// the id field is private, so it is set through reflection
	protected void setId( Entity e, Integer id ){
		try{
			Class<?> c = e.getClass();
			// Looks the field up by the id column name, so the entity class itself must declare a
			// field spelled exactly like it, e.g. Id; on any failure the trace is printed and the
			// id stays 0.
			Field f = c.getDeclaredField( e.getRepository().getIdFieldName() );
			f.setAccessible( true );
			f.setInt( e, id );
			f.setAccessible( false );
		}
		catch( NoSuchFieldException x ){
			x.printStackTrace();
		}
		catch( IllegalArgumentException x ){
			x.printStackTrace();
		}
		catch( IllegalAccessException x ){
			x.printStackTrace();
		}
	}
}

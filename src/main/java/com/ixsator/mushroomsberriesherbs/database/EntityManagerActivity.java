/*
 * Base activity that keeps one EntityManager in a static field shared by every subclass and static
 * caller, created on first need from the application context rather than an activity.
 */
package com.ixsator.mushroomsberriesherbs.database;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class EntityManagerActivity extends Activity {

	protected static EntityManager em = null;

	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );

		getEntityManager();
	}

	protected EntityManager getEntityManager(){
		if( em == null ){
			em = new EntityManager( getApplicationContext() );
		}
		return em;
	}

	public static EntityManager getEntityManagerStatic( Context ctx ){
		if( em == null ){
			em = new EntityManager( ctx.getApplicationContext() );
		}
		return em;
	}
}

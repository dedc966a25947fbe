/*
 * Defines what every stored row must supply, its repository and its integer id. It also has empty
 * lifecycle hooks a subclass overrides to act around a write, a removal or a load.
 */
package com.ixsator.mushroomsberriesherbs.database;

/**
 * Base of the table rows. EntityManager and EntityRepository call the hooks around each write
 * and after each load; they do nothing unless a subclass overrides them.
 */
public abstract class Entity {

	abstract public EntityRepository getRepository();

	abstract public int getId();

	public void prePersist(){
	}

	public void postPersist(){
	}

	public void preUpdate(){
	}

	public void postUpdate(){
	}

	public void preRemove(){
	}

	public void postRemove(){
	}

	public void postLoad(){
	}
}

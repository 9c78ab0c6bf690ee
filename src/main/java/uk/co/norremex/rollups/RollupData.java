/*
 * Base for mergeable rollup statistics; each subclass shown serialises totalNumberOfEvents first
 * and increases it on every add.
 */
package uk.co.norremex.rollups;

import java.io.Serializable;

public abstract class RollupData implements Serializable {

	protected int totalNumberOfEvents;

	public int getTotalNumberOfEvents() {
		return totalNumberOfEvents;
	};

	public abstract byte[] serialise();

	public abstract void add(Double valueToAdd);
	
	public abstract void add(RollupData rollupData);

	public abstract String toString();
}

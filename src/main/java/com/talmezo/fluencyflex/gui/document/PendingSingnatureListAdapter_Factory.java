package com.talmezo.fluencyflex.gui.document;

import dagger.internal.Factory;

/**
 * <p>
 * This class contains static factory methods for creating instances of
 * {@link PendingSingnatureListAdapter}.
 * </p>
 */
public final class PendingSingnatureListAdapter_Factory
	implements Factory<PendingSingnatureListAdapter> {
	/**
	 * <p>
	 * The one and only instance of this class.
	 * </p>
	 */
	private static final PendingSingnatureListAdapter_Factory INSTANCE =
		new PendingSingnatureListAdapter_Factory();

	/**
	 * <p>
	 * Returns the one and only instance of this class.
	 * </p>
	 *
	 * @return The injection factory for {@link PendingSingnatureListAdapter}.
	 */
	public static Factory<PendingSingnatureListAdapter> create() {
		// The factory holds no state, so every caller gets this one instance.
		return INSTANCE;
	}

	/**
	 * <p>
	 * Creates an instance of {@link PendingSingnatureListAdapter}.
	 * </p>
	 *
	 * @return The dependency-injected instance of
	 * {@link PendingSingnatureListAdapter}.
	 */
	@Override
	public PendingSingnatureListAdapter get() {
		// Every call creates a separate adapter, so no two screens share rows or selection state.
		return new PendingSingnatureListAdapter();
	}
}

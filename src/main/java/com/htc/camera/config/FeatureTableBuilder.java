/*
 * Maps project IDs to builders and builds a project's table by first building its parent project's
 * table, recursively, then letting the subclass add its own table on top. Each builder is
 * registered once, in a static block, under every project ID it lists.
 */
package com.htc.camera.config;

import com.htc.camera.LOG;

import java.util.HashMap;
import java.util.Map;

public abstract class FeatureTableBuilder {

	private static final Map<Integer, FeatureTableBuilder> m_AllBuilders;

	static {
		// This block must stay above the registration block: static blocks run in text order, and
		// addBuilder would otherwise meet a null map.
		m_AllBuilders = new HashMap<Integer, FeatureTableBuilder>();
	}

	private final int m_ParentProjectId;
	private final int[] m_ProjectIds;

	static {
		// Add builder
		addBuilder(new SweepPanoramaTableBuilder());
		addBuilder(new ShutterSoundTableBuilder());
		addBuilder(new CaptureModeDisableBuilder());
		addBuilder(new UFocusDisabledBuilder());
		addBuilder(new ProjectUFocusDisabledBuilder());
		addBuilder(new InfiniteDurationBuilder());
		addBuilder(new EmptyTableBuilder());
		addBuilder(new ActionScreenFeatureBuilder());
		addBuilder(new ProjectTableBuilder02());
		addBuilder(new SmallRamFeatureBuilder());
		addBuilder(new ProjectTableBuilder04());
		addBuilder(new DualLensUFocusBuilder());
		addBuilder(new ProjectTableBuilder05());
		addBuilder(new ProjectTableBuilder06());
		addBuilder(new OpenGlPreviewFeatureBuilder());
		addBuilder(new ProjectTableBuilder08());
		addBuilder(new ProjectTableBuilder09());
		addBuilder(new ProjectTableBuilder10());
		addBuilder(new ProjectTableBuilder11());
		addBuilder(new ProjectTableBuilder12());
		addBuilder(new ProjectTableBuilder13());
		addBuilder(new ProjectTableBuilder14());
		addBuilder(new ProjectTableBuilder15());
		addBuilder(new ProjectTableBuilder16());
		addBuilder(new SameSizePreviewTableBuilder());
		addBuilder(new AndroidVersionTableBuilder());
		addBuilder(new ShoppingCaptureTableBuilder());
		addBuilder(new HumanJointTableBuilder());
		addBuilder(new FrontPreviewSizeTableBuilder());
	}

	protected FeatureTableBuilder(int parentProjectId, int... projectIds) {
		// Set parent project ID and project IDs
		m_ParentProjectId = parentProjectId;
		m_ProjectIds = projectIds;
	}

	/**
	 * Rejects ID 0 and any ID already mapped, so each project has one builder; a throw here fails
	 * class initialization and shows up as ExceptionInInitializerError on first use.
	 */
	private static void addBuilder(FeatureTableBuilder builder) {
		// Add this builder to map by all project IDs
		final int[] PROJECT_IDS = builder.m_ProjectIds;
		for (int i = PROJECT_IDS.length - 1; i >= 0; --i) {
			if (PROJECT_IDS[i] == 0) {
				throw new IllegalArgumentException("Cannot use UNKNOWN project ID");
			}

			if (m_AllBuilders.put(PROJECT_IDS[i], builder) != null) {
				throw new IllegalArgumentException("Duplicate builder for project " + PROJECT_IDS[i]);
			}
		}
	}

	public final FeatureTable create(int projectId, int skuId) {
		// Check if project ID valid
		boolean isValidProjectId = false;

		for (int i = m_ProjectIds.length - 1; i >= 0; --i) {
			if (m_ProjectIds[i] == projectId) {
				isValidProjectId = true;
				break;
			}
		}

		if (!isValidProjectId) {
			throw new IllegalArgumentException("Invalid project : " + projectId);
		}

		// Create parent table
		FeatureTable parentTable = null;
		{
			// Recursion: the parent builder runs this whole method for the parent ID with the same
			// SKU, so the chain 1361, 1356, 1350, 1602 is built from the top ancestor down. Parent
			// links must not loop, or the recursion never ends.
			FeatureTableBuilder builder = findBuilder(m_ParentProjectId);
			if (builder != null) {
				LOG.V("FeatureTableBuilder", "create() - Use parent table builder for project ", m_ParentProjectId);
			}

			parentTable = (builder != null) ?
					builder.create(m_ParentProjectId, skuId) :
					null;
		}

		// Create table
		FeatureTable table = create(parentTable, projectId, skuId);

		// Complete table
		if (table == parentTable) {
			// A pass-through result, including null when there is no parent, is wrapped in an
			// empty completed table for this project and SKU, so a pass-through never hands back
			// the parent's own table or null.
			table = new FeatureTable(parentTable, projectId, skuId);
			table.complete();
		}

		// Return table
		return table;
	}

	public static FeatureTableBuilder findBuilder(int projectId) {
		FeatureTableBuilder builder = m_AllBuilders.get(projectId);
		return builder;
	}

	/**
	 * Subclass hook: gets the parent table, possibly null, and returns this project's table;
	 * returning parentTable itself asks create(int, int) to wrap it.
	 */
	public abstract FeatureTable create(FeatureTable parentTable, int projectId, int skuId);

}

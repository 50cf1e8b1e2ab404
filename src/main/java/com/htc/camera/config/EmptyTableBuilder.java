/*
 * Gives projects 1430 and 1432 a completed table with no entries over a null parent, so every
 * getter on it returns the caller's default.
 */
package com.htc.camera.config;

/*package*/ final class EmptyTableBuilder extends PassThroughTableBuilder {

    EmptyTableBuilder() {
        super(0,
                1430,
                1432
        );
    }

    @Override
    public FeatureTable create(FeatureTable parentTable, int projectId, int skuId) {
        final FeatureTable table = new FeatureTable(parentTable, projectId, skuId);
        table.complete();
        return table;
    }

}

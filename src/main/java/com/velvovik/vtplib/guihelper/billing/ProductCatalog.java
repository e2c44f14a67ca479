package com.velvovik.vtplib.guihelper.billing;

import java.util.List;

/**
 * The app's in-app products. productIds, productTitles and productFlags are parallel by position.
 */
public abstract class ProductCatalog {
    protected List<String> productIds;
    protected List<String> productTitles;
    protected int[] productFlags;

    protected abstract String getDecodedValue();
}

/*
 * Ordered holder of product codes. add does not check for duplicates, and getList returns the live
 * list, so a caller's changes to it change this holder.
 */
package com.sydalia.infra.setup.core.types;

import java.util.LinkedList;

public class ProductsCodes {

    private LinkedList<ProductCode> m_products = new LinkedList<ProductCode>();

    public void add(ProductCode productCode) {
        m_products.add(productCode);
    }

    public LinkedList<ProductCode> getList() {
        return m_products;
    }

    public boolean contains(ProductCode productCode) {
        return m_products.contains(productCode);
    }

}

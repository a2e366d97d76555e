/*
 * A serializable order line that holds a product, its store, its SKU, a unit price kept as a
 * String, and a quantity.
 */
package com.teldelix.bean;

import java.io.Serializable;

public class GoodMessage implements Serializable{

        private static final long serialVersionUID = 6807506198767730293L;
        public long productId; // 商品ID
        public int storeId; // 所属店铺ID
        public int skuId; // 商品SKUID
        public String unitPrice; // 商品价格
        public int quantum; // 购买数量
}

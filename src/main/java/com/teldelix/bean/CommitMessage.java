/*
 * A serializable order submission that carries the goods, delivery, invoice and contact details.
 * The goods and cards go into HashMaps whose values are the Serializable GoodMessage and
 * CardMessage types. The whole object graph therefore serializes with standard Java serialization.
 */
package com.teldelix.bean;

import java.io.Serializable;
import java.util.HashMap;

public class CommitMessage implements Serializable {
        private static final long serialVersionUID = 4319531554796387292L;

        /**
         * Starts as an empty map, so entries can be put straight away; the String key format is
         * decided by the callers.
         */
        public HashMap<String, GoodMessage> goodArray = new HashMap<String, GoodMessage>(); // 商品信息
        public String deliveryArea; // 配送方式
        public int payment = 14; // 付款方式 默认14
        public String deliveryAddress; // 收货地址
        public String deliveryZip; // 收货邮编
        public int receiptType; // 发票类型
        public String invoice; // 发票抬头
        public String leaveMessage; // 买家留言
        public String receiveUserName; // 收货人姓名
        public String receiveUserTel; // 收货人手机号
        public String payContactName; // 付款人姓名
        public String payContactTel; // 付款人手机号
        public String province;	//省  
        public String city;	 //城市 
        /**
         * Starts as an empty map like goodArray, and is keyed by String.
         */
        public HashMap<String, CardMessage> cardArray = new HashMap<String, CardMessage>(); // 卡信息
}

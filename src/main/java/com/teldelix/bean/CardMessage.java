/*
 * A serializable holder for a card's id, face value and balance, stored in
 * CommitMessage.cardArray.
 */
package com.teldelix.bean;

import java.io.Serializable;

public class CardMessage implements Serializable{
        private static final long serialVersionUID = 2011072848533589861L;

        public String cardid;
        public Double facevalue;
        public Double balance;
}

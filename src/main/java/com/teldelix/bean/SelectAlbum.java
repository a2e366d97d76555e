/*
 * A serializable photo album, holding its bucket name, its photos, a count and a selected flag.
 */
package com.teldelix.bean;

import java.io.Serializable;
import java.util.List;

public class SelectAlbum implements Serializable {

        private static final long serialVersionUID = -1576155020034249695L;

        /**
         * Stays null until it is assigned; nothing here creates the list.
         */
        public List<SelectPhoto> imageList;
        public String bucketName;
        public int count = 0;
        public boolean selected = false;
}

/*
 * A serializable photo entry, holding an id, a source path, a thumbnail path, a name and a
 * selection flag.
 */
package com.teldelix.bean;

import java.io.Serializable;

public class SelectPhoto implements Serializable {

        private static final long serialVersionUID = 4605951133496003792L;

        public String imageId;
        public String sourcePath;
        public String thumbnailPath;
        public String name;
        public boolean isSelected = false;

}

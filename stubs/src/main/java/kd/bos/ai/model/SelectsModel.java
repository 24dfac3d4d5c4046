// Stand-in for the platform's SelectsModel: an AI reply offering choices (a title and its items).
package kd.bos.ai.model;

import java.io.Serializable;
import java.util.List;

public class SelectsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private List<SelectItem> items;

    public SelectsModel() {
    }

    public SelectsModel(String title, List<SelectItem> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<SelectItem> getItems() {
        return items;
    }

    /** One choice: the value sent back and the text shown. */
    public static class SelectItem implements Serializable {

        private static final long serialVersionUID = 1L;

        private String value;

        private String text;

        public SelectItem() {
        }

        public SelectItem(String value, String text) {
            this.value = value;
            this.text = text;
        }

        public String getValue() {
            return value;
        }

        public String getText() {
            return text;
        }
    }
}
